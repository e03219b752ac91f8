/*
 * Mutable record of one message object's local file and transfer state, with a hand-written binary
 * form. toBytes writes the fields in a fixed order through DataOutputStream, and init reads them
 * back in the same order, so the two must change together. Each nullable string is preceded by a
 * presence flag.
 */
package com.dortavo.jsxx.imc.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 本机记录的消息对象(聊天中的图片、语音、视频、文件): 对应的本地文件和上传、下载状态,
 * 由 MessageObjectFile 按 objid 保存.
 * 状态(zt): 0 未开始, 1 进行中, 2 完成; 每次改变状态时 flag 加 1, 等待的一方据此发现变化.
 */
public class MessageObject {

	/**
	 * Status 0, not started, has no constant; the default short value 0 stands for it.
	 */
	private static final short ZT_DOING = 1;
	private static final short ZT_DONE = 2;

	private String objid;//消息对象标识
	private String localPath;//本地文件
	private int len;//文件长度
	private short uploadZt;//上传状态
	/**
	 * Nothing in this class increments the counter; callers set it through setUploadFlag, and the
	 * same holds for downloadFlag.
	 */
	private int uploadFlag;
	private short downloadZt;//下载状态
	private int downloadFlag;

	public MessageObject() {
	}

	public boolean isUpload() {
		return uploadZt == ZT_DONE;
	}

	public boolean isUploading() {
		return uploadZt == ZT_DOING;
	}

	public boolean isDownload() {
		return downloadZt == ZT_DONE;
	}

	public boolean isDownloading() {
		return downloadZt == ZT_DOING;
	}

	/**
	 * The layout is string, string, int len, short, int, short, int. For example, a null objid and
	 * a localPath of "a" begin with byte 0, then byte 1, then writeUTF's two-byte length 1 and the
	 * byte for a.
	 */
	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		writeString(out, objid);
		writeString(out, localPath);
		out.writeInt(len);
		out.writeShort(uploadZt);
		out.writeInt(uploadFlag);
		out.writeShort(downloadZt);
		out.writeInt(downloadFlag);
		out.flush();
		return bos.toByteArray();
	}

	/**
	 * 读入 toBytes 的结果
	 */
	public void init(byte[] datas) throws IOException {
		// A truncated array throws EOFException from DataInputStream, and the fields read before
		// that point are already overwritten.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(datas));
		objid = readString(in);
		localPath = readString(in);
		len = in.readInt();
		uploadZt = in.readShort();
		uploadFlag = in.readInt();
		downloadZt = in.readShort();
		downloadFlag = in.readInt();
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		out.writeBoolean(s != null);
		if (s != null) {
			// writeUTF allows at most 65535 encoded bytes per string and throws
			// UTFDataFormatException beyond that.
			out.writeUTF(s);
		}
	}

	private static String readString(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}

	public String getObjid() {
		return objid;
	}

	public void setObjid(String objid) {
		this.objid = objid;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public void setUploadZt(short uploadZt) {
		this.uploadZt = uploadZt;
	}

	public int getUploadFlag() {
		return uploadFlag;
	}

	public void setUploadFlag(int uploadFlag) {
		this.uploadFlag = uploadFlag;
	}

	public void setDownloadZt(short downloadZt) {
		this.downloadZt = downloadZt;
	}

	public int getDownloadFlag() {
		return downloadFlag;
	}

	public void setDownloadFlag(int downloadFlag) {
		this.downloadFlag = downloadFlag;
	}
}
