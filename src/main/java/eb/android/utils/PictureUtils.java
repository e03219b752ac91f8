package eb.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Environment;

import eb.client.ParamProviderFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图片工具: 拍照文件的路径、按尺寸读取、旋转、缩放、圆角、字节与文件的转换、网页中图片地址的转换
 */
public class PictureUtils {

	private static final Pattern IMG_SRC = Pattern.compile("(<img\\b[^>]*?\\bsrc\\s*=\\s*)([\"'])(.*?)\\2",
			Pattern.CASE_INSENSITIVE);

	/**
	 * 新照片的保存路径: 参数是目录(含路径分隔符)时, 在该目录下按时间命名; 否则参数就是照片名, 放在存储卡的相机目录下.
	 * 目录不存在时创建.
	 */
	public static String getImagePath(String dirOrName) {
		File file;
		if (dirOrName.indexOf('/') > -1) {
			String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
			file = new File(dirOrName, "IMG_" + name + ".jpg");
		} else {
			file = new File(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), dirOrName + ".jpg");
		}
		file.getParentFile().mkdirs();
		return file.getAbsolutePath();
	}

	/**
	 * 用户目录下的子目录(不存在时创建)
	 */
	public static String getSaveTemp(String dir, String sub) {
		File file = new File(dir, sub);
		file.mkdirs();
		return file.getAbsolutePath();
	}

	/**
	 * 用户头像文件的路径
	 */
	public static String getHeadPhotoPath(String dir, String userid) {
		return getSaveTemp(dir, "head") + "/" + userid + ".jpg";
	}

	/**
	 * 字节写入文件(目录不存在时创建)
	 */
	public static File getFileFromBytes(byte[] b, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(b);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return file;
	}

	/**
	 * 照片的旋转角度(EXIF), 读不到时为 0
	 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * 按不超过 reqWidth x reqHeight 的比例缩小读取图片, 读不出时为 null
	 */
	public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 旋转图片; bitmap 为 null 时返回 null
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (bitmap == null || angle == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 缩放到 width x height
	 */
	public static Bitmap getBitmapResize(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 圆角图片, roundPx 为圆角半径
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 字节转图片, 没有或不是图片时为 null
	 */
	public static Bitmap Bytes2Bimap(byte[] b) {
		if (b == null || b.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/**
	 * 读图的缩小倍数(2 的幂): 短边不小于 minSideLength(-1 不限), 像素数不超过 maxNumOfPixels(-1 不限)
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = minSideLength == -1 ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initialSize;
		if (upperBound < lowerBound) {
			initialSize = lowerBound;
		} else if (maxNumOfPixels == -1 && minSideLength == -1) {
			initialSize = 1;
		} else if (minSideLength == -1) {
			initialSize = lowerBound;
		} else {
			initialSize = upperBound;
		}
		int size = 1;
		while (size < initialSize) {
			size <<= 1;
		}
		return size;
	}

	/**
	 * 网页中相对地址的图片改为应用服务器上的绝对地址
	 */
	public static String convertHtmlImage(String html) {
		if (html == null || html.length() == 0) {
			return html;
		}
		Matcher m = IMG_SRC.matcher(html);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String src = m.group(3).trim();
			if (src.length() > 0 && !src.matches("^[A-Za-z][A-Za-z0-9+.-]*:.*") && !src.startsWith("//")) {
				String base = ParamProviderFactory.getParamProvider().getAppURL();
				try {
					src = new URL(new URL(base.endsWith("/") ? base : base + "/"), src).toString();
				} catch (MalformedURLException e) {
					src = base + "/" + src;
				}
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + m.group(2) + src + m.group(2)));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
