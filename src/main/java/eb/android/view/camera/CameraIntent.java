/*
 * Extra keys, mode values and helpers for the intents exchanged with CameraActivity.
 * genBitmapIntent and genFileIntent build request intents holding size and save mode. setImage and
 * getImage move a photo as JPEG bytes under IMAGE, and getPath reads the path back. The built
 * intents name no component, so callers must set the target activity themselves.
 */
package eb.android.view.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 拍照界面(CameraActivity 等)的参数与结果. 参数: width/height 图片尺寸, preview 是否预览确认,
 * process 图片处理(0原图 1灰度 9自定义类 process_class), save 保存方式(0保存文件 1返回图片 2压缩保存并返回),
 * path 保存文件; 结果: image 图片(JPEG 字节), path 文件
 */
public class CameraIntent {

	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String PREVIEW = "preview";
	public static final String PROCESS = "process";
	public static final String PROCESS_CLASS = "process_class";
	public static final String SAVE = "save";
	public static final String PATH = "path";
	public static final String IMAGE = "image";

	/**
	 * These are the values CameraActivity compares the save extra against.
	 */
	public static final int SAVE_FILE = 0;
	public static final int SAVE_BITMAP = 1;
	public static final int SAVE_COMPRESS = 2;

	/**
	 * 拍照后返回图片
	 */
	public static Intent genBitmapIntent(int width, int height) {
		Intent it = new Intent();
		it.putExtra(WIDTH, width);
		it.putExtra(HEIGHT, height);
		it.putExtra(SAVE, SAVE_BITMAP);
		return it;
	}

	/**
	 * 拍照后保存到文件 path, 返回文件路径
	 */
	public static Intent genFileIntent(int width, int height, String path) {
		Intent it = new Intent();
		it.putExtra(WIDTH, width);
		it.putExtra(HEIGHT, height);
		it.putExtra(SAVE, SAVE_FILE);
		it.putExtra(PATH, path);
		return it;
	}

	public static void setHasPreview(Intent it, boolean hasPreview) {
		it.putExtra(PREVIEW, hasPreview);
	}

	/**
	 * 结果中的图片, 没有为 null
	 */
	public static Bitmap getImage(Intent data) throws Exception {
		// A null intent or a missing extra gives null; only bytes that fail to decode throw.
		byte[] bs = data == null ? null : data.getByteArrayExtra(IMAGE);
		if (bs == null) {
			return null;
		}
		Bitmap img = BitmapFactory.decodeByteArray(bs, 0, bs.length);
		if (img == null) {
			throw new Exception("图片数据无法解码");
		}
		return img;
	}

	/**
	 * 把图片(按 JPEG 编码)放入结果
	 */
	public static void setImage(Intent it, Bitmap img) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Quality is fixed at 90 here, regardless of the surface's jpgRate; the whole byte array
		// travels inside the intent.
		if (!img.compress(Bitmap.CompressFormat.JPEG, 90, bos)) {
			throw new Exception("图片编码失败");
		}
		it.putExtra(IMAGE, bos.toByteArray());
	}

	public static String getPath(Intent data) {
		return data == null ? null : data.getStringExtra(PATH);
	}
}
