package server.chat;

import com.dortavo.jsxx.imc.service.MessageObjectService;

import eb.service.multipart.DownloadClient;
import eb.service.multipart.MultipartInputStream;
import eb.service.multipart.MultipartOutputStream;
import eb.service.multipart.UploadClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.UUID;

import server.Data;
import server.SchoolServer;

/**
 * Stand-in for the school server: the message objects of chat (pictures, voice, files). create
 * gives a new object id that keeps the file's extension (the app picks the message kind by it);
 * upload stores the object's bytes from the multipart upload; download answers them as a multipart
 * download. Table im_msgobj: objid, userid (who created it), name, size, finished, data (the bytes).
 */
public class MessageObjectServiceImpl implements MessageObjectService {

	static final String TABLE = "im_msgobj";

	/**
	 * @param fileName
	 *            the file's name
	 * @param size
	 *            the voice's seconds, or 0
	 */
	@Override
	public String create(String fileName, int size) throws Exception {
		String name = fileName == null ? "" : fileName;
		int dot = name.lastIndexOf('.');
		String objid = UUID.randomUUID().toString().replace("-", "") + (dot >= 0 ? name.substring(dot).toLowerCase() : "");
		Data.insert(TABLE, "objid", objid, "userid", Chat.me(), "name", name, "size", size, "finished", false);
		return objid;
	}

	@Override
	public void upload(String objid, UploadClient uploadClient) throws Exception {
		Map<String, Object> row = row(objid);
		MultipartInputStream mis = SchoolServer.getRequestStream();
		mis.assertStart();
		mis.readInt();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		mis.readStream(data);
		mis.assertEnd();
		row.put("data", data.toByteArray());
		row.put("finished", true);
	}

	@Override
	public boolean isUploadFinish(String objid) throws Exception {
		return Boolean.TRUE.equals(row(objid).get("finished"));
	}

	@Override
	public void download(String objid, DownloadClient downloadClient) throws Exception {
		Map<String, Object> row = row(objid);
		if (!Boolean.TRUE.equals(row.get("finished"))) {
			throw new Exception("文件还没有上传完");
		}
		byte[] data = (byte[]) row.get("data");
		MultipartOutputStream mos = SchoolServer.getResponseStream();
		mos.start();
		mos.writeInt(data.length);
		mos.writeStream(new ByteArrayInputStream(data));
		mos.end();
	}

	private static Map<String, Object> row(String objid) throws Exception {
		Map<String, Object> row = Data.first(TABLE, "objid", objid);
		if (row == null) {
			throw new Exception("没有此消息对象:" + objid);
		}
		return row;
	}
}
