/*
 * Demonstrates two ways of taking a picture through CameraActivity and showing the result in an
 * ImageView. The whole UI is built in code: a vertical column holds a row of two buttons above an
 * image view that takes the remaining space. Each button sends a differently configured camera
 * intent with its own request code. onActivityResult uses that code to read the image back, either
 * as a bitmap carried in the result intent or as bytes loaded from the file path the camera wrote.
 */
package eb.android.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.view.camera.CameraActivity;
import eb.android.view.camera.CameraIntent;
import eb.android.view.image.ImageView;
import eb.io.IOUtils;

import java.io.File;

public class CameraTestActivity extends Activity {
	private ImageView imageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Context context = this.getApplicationContext();
		
		LinearLayout llCenter =new LinearLayout(context);
		llCenter.setOrientation(LinearLayout.VERTICAL);
		this.setContentView(llCenter);
		
		LinearLayout llOp=new LinearLayout(context);
		llOp.setOrientation(LinearLayout.HORIZONTAL);
		llCenter.addView(llOp);
		// The row only has layout parameters after addView, because addView gives default
		// LinearLayout parameters to a view created without any; reading them before the view is
		// added would return null.
		llOp.getLayoutParams().width = LayoutParams.FILL_PARENT;
		llOp.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		
		Button btBitmap =new Button(context);
		btBitmap.setText("Bitmap");
		btBitmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Request code 0 asks for an in-memory bitmap of 1750 by 2400 with a preview step;
				// onActivityResult matches this code to read the image from the returned intent.
				Intent intent =CameraIntent.genBitmapIntent(1750, 2400);
				CameraIntent.setHasPreview(intent, true);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setClass(CameraTestActivity.this, CameraActivity.class);
				CameraTestActivity.this.startActivityForResult(intent, 0);
			}
		});
		llOp.addView(btBitmap);
		
		Button btFile =new Button(context);
		btFile.setText("文件");
		btFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file name carries the current time in milliseconds, so a capture at millis
				// 123 is saved as camera_123.jpg under the app's camera directory and each press
				// gets a distinct file.
				String path= AndroidUtils.getAppDir("camera")+File.separator
						+"camera_"+System.currentTimeMillis()+".jpg";
				Intent intent =CameraIntent.genFileIntent(1080, 1920, path);
				CameraIntent.setHasPreview(intent, false);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setClass(CameraTestActivity.this, CameraActivity.class);
				CameraTestActivity.this.startActivityForResult(intent, 1);
			}
		});
		llOp.addView(btFile);
		
		// Added after the button row, so it sits below the buttons and fills the rest of the
		// column.
		imageView=new ImageView(context,null);
		imageView.setLeftToolBarVisibility(View.GONE);
		imageView.setDrawType(ImageView.DRAW_VIEW);
		llCenter.addView(imageView);
		imageView.getLayoutParams().width = LayoutParams.FILL_PARENT;
		imageView.getLayoutParams().height = LayoutParams.FILL_PARENT;
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, from either request code, shows the cancel message.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0) {
				try {
					Bitmap img= CameraIntent.getImage(data);
					imageView.setImage(img);
				} catch (Exception e) {
					DialogUtils.showMessageDialog(this, "异常:"+e.getMessage());
				}
			}else if (requestCode == 1) {
				// Request code 1 gets back only a path, and the image bytes are loaded from disk;
				// a read or decode failure is reported in a dialog.
				String path = CameraIntent.getPath(data);
				try {
					imageView.setImageWithByte(IOUtils.loadFromFile(path));
				} catch (Exception e) {
					DialogUtils.showMessageDialog(this, e.getMessage());
				}
			}
		} else {
			DialogUtils.showMessageDialog(this, "取消");
		}
	}

}
