/*
 * Static helpers for photo handling in the app: choosing save paths and writing bytes to files,
 * decoding images at reduced sample sizes, reading EXIF rotation, rotating, resizing and rounding
 * bitmaps. convertHtmlImage rewrites relative img src values in HTML into absolute URLs on the
 * application server, attaching the login token for res.do resources through toAppUrl.
 */
package eb.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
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
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import eb.android.AndroidUtils;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.io.IOUtils;
import eb.pub.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图片工具: 照片路径, 缩放, 旋转, 圆角, 字节与位图互转, 网页中的图片地址
 */
public class PictureUtils {

	private static final String TAG = "PictureUtils";
	/**
	 * Group 1 is the "<img ... src=" prefix, group 2 the opening quote, and group 3 the value up
	 * to the same quote, matched through the \2 backreference.
	 */
	private static final Pattern IMG_SRC = Pattern.compile("(<img\\b[^>]*?\\bsrc\\s*=\\s*)([\"'])(.*?)\\2",
			Pattern.CASE_INSENSITIVE);

	/**
	 * 新照片的保存路径(.jpg). 参数是目录(绝对路径)时, 照片放在它的 camera 子目录中, 以时间命名;
	 * 否则参数是文件名, 照片放在应用的 camera 目录中
	 */
	public static String getImagePath(String dirOrName) {
		File dir;
		String name;
		// An absolute argument such as "/data/x" gives "/data/x/camera/<timestamp>.jpg"; anything
		// else, such as "abc", gives "abc.jpg" in the app's camera directory.
		if (dirOrName != null && dirOrName.startsWith(File.separator)) {
			dir = new File(dirOrName, "camera");
			// Millisecond precision keeps two photos taken in the same second from sharing a name.
			name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date());
		} else {
			dir = new File(AndroidUtils.getAppDir("camera"));
			name = dirOrName;
		}
		// mkdirs() returns false for a directory that already exists, so isDirectory() is checked
		// first to avoid throwing in that case.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IllegalStateException("无法建立照片目录:" + dir);
		}
		return new File(dir, name + ".jpg").getPath();
	}

	/**
	 * 用户头像的保存路径
	 */
	public static String getHeadPhotoPath(String dir, String userid) {
		File d = new File(dir, "head");
		// The mkdirs() result is not checked; the path is returned either way.
		d.mkdirs();
		return new File(d, userid + ".jpg").getPath();
	}

	/**
	 * dir 下的临时子目录(不存在时建立)
	 */
	public static String getSaveTemp(String dir, String sub) {
		File d = new File(dir, sub);
		d.mkdirs();
		return d.getPath();
	}

	/**
	 * 字节写入文件, 失败时返回 null
	 */
	public static File getFileFromBytes(byte[] b, String path) {
		File file = new File(path);
		// Made absolute so that a bare relative file name still has a parent directory to create.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(b);
			out.flush();
			return file;
		} catch (IOException e) {
			Log.d(TAG, "写文件失败:" + path, e);
			return null;
		} finally {
			IOUtils.closeOutputStream(out);
		}
	}

	public static Bitmap Bytes2Bimap(byte[] b) {
		// Null or empty input returns null without calling the decoder.
		if (b == null || b.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/**
	 * 读入 raw 资源中的图片(如"未找到图片"), 读完关闭资源流
	 */
	public static Bitmap decodeRawResource(Resources res, int id) {
		InputStream in = res.openRawResource(id);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			IOUtils.close(in);
		}
	}

	/**
	 * 相册中选取的图片的文件路径(MediaStore 的 DATA 列, 第一行); 取不到时抛出异常, 游标总会关闭
	 */
	public static String getGalleryImagePath(Context context, Uri uri) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
		try {
			// The DATA column is read from the first row only.
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
		} finally {
			cursor.close();
		}
	}

	/**
	 * 按不超过 width x height 的大小读入图片(按2的幂缩小)
	 */
	public static Bitmap getSmallBitmap(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubling stops once the next step would drop either side below the target. Example:
		// 4000x3000 with target 800x600 goes 1, 2, 4 and stops, since 4000/8 is 500 and under 800,
		// giving about 1000x750.
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 按最小边长 minSideLength(-1 不限) 和最多像素数 maxNumOfPixels(-1 不限) 计算 inSampleSize,
	 * 8 以下取2的幂, 以上取8的倍数
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initial = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		// Examples: initial 5 becomes 8 and initial 8 stays 8, while initial 11 becomes 16, the
		// next multiple of 8.
		if (initial <= 8) {
			int size = 1;
			while (size < initial) {
				size <<= 1;
			}
			return size;
		}
		return (initial + 7) / 8 * 8;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// Example: 4000x3000 with maxNumOfPixels 1,000,000 gives ceil(sqrt(12)) = 4.
		int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// With no side limit the upper bound is 128; otherwise it is the largest factor that keeps
		// both sides at or above minSideLength.
		int upper = minSideLength == -1 ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the two bounds conflict, the pixel-count bound wins.
		if (upper < lower) {
			return lower;
		}
		if (maxNumOfPixels == -1 && minSideLength == -1) {
			return 1;
		}
		return minSideLength == -1 ? lower : upper;
	}

	/**
	 * 照片的 EXIF 旋转角度(0, 90, 180, 270)
	 */
	public static int readPictureDegree(String path) {
		try {
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Orientation codes other than the three rotations, flips included, map to 0, and so
			// does a file that cannot be read.
			switch (o) {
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
	 * 旋转 angle 度后的新图片(bitmap 为 null 时返回 null)
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// No rotation needed, so the same instance comes back rather than a copy.
		if (bitmap == null || angle % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// For 90 and 270 degrees the new bitmap has width and height swapped; true turns on
		// bilinear filtering.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 缩放到 width x height
	 */
	public static Bitmap getBitmapResize(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		// Width and height are applied as given, so the aspect ratio is not preserved.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 圆角为 pixels 的图片
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn as a mask first; SRC_IN then keeps source pixels only
		// where the mask was painted, leaving the corners transparent.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 网页(试题等)中的相对图片地址转为应用服务器上的绝对地址; 服务器资源(res.do)加上登录令牌
	 */
	public static String convertHtmlImage(String html) {
		// Input that Utils.isEmpty reports as empty is returned unchanged.
		if (Utils.isEmpty(html)) {
			return html;
		}
		Matcher m = IMG_SRC.matcher(html);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String src = m.group(3).trim();
			// Values with a scheme (http:, data: and so on), protocol-relative "//" values and
			// empty values are kept as they are.
			if (!src.isEmpty() && !src.matches("^[A-Za-z][A-Za-z0-9+.-]*:.*") && !src.startsWith("//")) {
				src = toAppUrl(src);
			}
			// quoteReplacement stops '$' and '\' in a URL from being read as group references by
			// appendReplacement.
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + m.group(2) + src + m.group(2)));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static String toAppUrl(String src) {
		String base = ParamProviderFactory.getParamProvider().getAppURL();
		String url;
		try {
			url = new URL(new URL(base.endsWith("/") ? base : base + "/"), src).toString();
		} catch (MalformedURLException e) {
			// Fallback when the base itself cannot be parsed: plain concatenation.
			url = base + "/" + src;
		}
		if (url.contains("res.do")) {
			try {
				url = Utils.genSsoUrl(url, ClientLoginUser.getClientUser().getUser().getToken());
			} catch (Exception e) {
				Log.d(TAG, "取登录令牌失败", e);
			}
		}
		return url;
	}
}
