package eb.android.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;

import eb.android.view.camera.CameraActivity;
import eb.android.view.camera.CameraIntent;
import eb.android.view.image.ImageView;

/**
 * The camera demo: its two buttons ask the camera screen for a picture (returned as data, or saved
 * to a file under the app's camera folder) and show what comes back; a cancelled shot says so. The
 * camera's picture is one the test provides.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTestActivityTest {

	private static Bitmap photo(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(40, 120, 200));
		return b;
	}

	@Test
	public void takenPicturesAreShown() throws Exception {
		CameraTestActivity a = Robolectric.buildActivity(CameraTestActivity.class).setup().get();
		ViewGroup center = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup ops = (ViewGroup) center.getChildAt(0);
		ImageView shown = (ImageView) center.getChildAt(1);

		// to a file
		((Button) ops.getChildAt(1)).performClick();
		Intent ask = shadowOf(a).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), ask.getComponent().getClassName());
		String path = CameraIntent.getPath(ask);
		try (FileOutputStream out = new FileOutputStream(path)) {
			photo(64, 48).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(CameraIntent.PATH, path));
		assertEquals(64, shown.getImage().get(0).getWidth());

		// as data
		((Button) ops.getChildAt(0)).performClick();
		ask = shadowOf(a).getNextStartedActivity();
		assertEquals(1750, ask.getIntExtra(CameraIntent.WIDTH, 0));
		Intent data = new Intent();
		CameraIntent.setImage(data, photo(32, 24));
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, data);
		assertEquals(32, shown.getImage().get(0).getWidth());

		// cancelled
		((Button) ops.getChildAt(0)).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("取消", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
