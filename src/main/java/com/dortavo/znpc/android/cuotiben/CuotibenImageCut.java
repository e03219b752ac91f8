/*
 * Lets the user rotate a picture and drag out a crop rectangle over it, then saves the crop over
 * the source file and opens CuotibenZpbjActivity with the same path. onCreate loads the bitmap
 * named by the "path" extra, or a bundled drawable when that file does not exist, and adds a
 * CutImageView overlay on top of the layout. onTouch stores the finished drag in x, y, width and
 * height, plus the status bar and title heights. The OK handler reads those fields to cut the
 * region out of a snapshot of the whole window.
 */
package com.dortavo.znpc.android.cuotiben;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;

import eb.android.utils.PictureUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CuotibenImageCut extends Activity implements OnTouchListener{

    private ImageView imgeView;
    private Button btnRightRotate;
    private Button btnLeftRotate;
    private Button btnCancel;
    private Button btnOk;
    private CutImageView myView;
    private Bitmap bitmap;
    private String picPathName;
    /**
     * Crop rectangle in imgeView coordinates, set by onTouch on ACTION_UP with x and y moved to
     * the top-left corner; width and height stay 0 until a drag ends, and the OK handler treats 0
     * as no selection.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    private RelativeLayout titleView;
    /**
     * Captured on ACTION_UP and added to y when cropping, because the drawing cache covers the
     * whole decor view while touch coordinates are relative to imgeView.
     */
    private int topHeight;
    private int titleHeight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 使用自定义标题栏
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.cuotiben_imge_cut);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.biaozhun_top);
        this.initTitle();
        // initData must run before initViewData, which shows the decoded bitmap, and initView must
        // run before addContentView, which needs myView to exist.
        this.initData();
        this.initView();
        this.initViewData();
        this.initListener();
        this.addContentView(myView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(bitmap!=null){
            bitmap.recycle();
        }
    }

    private void initTitle() {
        Button btnBack = (Button) findViewById(R.id.ib_top_back);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTopTitle.setText("图片");
        Button btnOk = (Button) findViewById(R.id.btn_top_ok);
        btnOk.setVisibility(View.GONE);
    }

    private void initData() {
        Intent i = this.getIntent();
        Bundle b = i.getExtras();
        // The "path" extra is both the image source here and the file that the OK handler later
        // overwrites.
        this.picPathName = (String) b.get("path");
        File file = new File(picPathName);
        if(file.exists()){
            // BitmapFactory.decodeFile returns null for a file it cannot decode, so bitmap can be
            // null even on this branch.
            this.bitmap = BitmapFactory.decodeFile(picPathName);
        }else{
            Resources res = this.getResources();
            this.bitmap = BitmapFactory.decodeResource(res, R.drawable.nopicture);
        }
    }
    @SuppressLint("NewApi")
    private void initView() {
        myView = new CutImageView(this);
        btnLeftRotate = (Button) this.findViewById(R.id.btn_cuotiben_imge_cut_left);
        btnRightRotate = (Button) this.findViewById(R.id.btn_cuotiben_imge_cut_right);
        btnCancel = (Button) this.findViewById(R.id.btn_cuotiben_imge_cut_cancel);
        btnOk = (Button) this.findViewById(R.id.btn_cuotiben_imge_cut_ok);
        imgeView = (ImageView) this.findViewById(R.id.img_cuotiben_imge_cut_img);
        titleView = (RelativeLayout) this.findViewById(R.id.rl_title);
    }
    private void initViewData() {
        imgeView.setImageBitmap(bitmap);
    }
    private void initListener() {
        btnLeftRotate.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each press replaces bitmap with the result of PictureUtils.rotaingImageView, -90
                // here and +90 on the right button, and shows the new bitmap.
                bitmap = PictureUtils.rotaingImageView(-90, bitmap);
                imgeView.setImageBitmap(bitmap);
            }
        });
        btnRightRotate.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                bitmap = PictureUtils.rotaingImageView(90, bitmap);
                imgeView.setImageBitmap(bitmap);
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnOk.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                View localView = getWindow().getDecorView();
                localView.setDrawingCacheEnabled(true);
                localView.buildDrawingCache();
                // The crop is taken from a screenshot of the whole decor view, so it holds what is
                // on screen, including the overlay, rather than pixels of the source bitmap.
                bitmap = localView.getDrawingCache();
                // Example: a drag from (200,150) to (50,300) leaves x=50, y=150, width=150,
                // height=150; with a 50 px status bar and a 96 px title, the cut starts at window
                // row 296 and column 50.
                if(width != 0 && height != 0){
                    bitmap = Bitmap.createBitmap(bitmap, x, y+topHeight+titleHeight, width, height);
                }else{
                    // No finished drag (for example a tap, which gives width 0), so the whole
                    // image view is cut out at its on-screen position instead.
                    int[] location = new int[2];
                    imgeView.getLocationOnScreen(location);
                    bitmap = Bitmap.createBitmap(bitmap, location[0], location[1], imgeView.getWidth(), imgeView.getHeight());
                }
                File f = new File(picPathName);
                FileOutputStream fos = null;
                // Write errors are printed and shown to the user, and the next screen is not
                // opened.
                try {
                    fos = new FileOutputStream(f);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                if (bitmap != null && bos != null) {
                    // Writes JPEG at quality 90 over the file at picPathName; closing bos also
                    // closes fos, and the finally block closes fos once more.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                }
                bos.flush();
                bos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(CuotibenImageCut.this, "保存失败", Toast.LENGTH_SHORT).show();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(CuotibenImageCut.this, "保存失败", Toast.LENGTH_SHORT).show();
                    return;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
               
                // Only reached after the write succeeded; the next screen gets the same path,
                // which now holds the cropped image, and finishing means Back does not return
                // here.
                Intent intent = new Intent(CuotibenImageCut.this, CuotibenZpbjActivity.class);
                intent.putExtra("path", picPathName);
                startActivity(intent);
                CuotibenImageCut.this.finish();
            }
        });
        imgeView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	// ACTION_DOWN starts a new selection, so the previous rectangle is cleared before the
    	// start point is stored.
    	if(event.getAction() == MotionEvent.ACTION_DOWN){
    		x=0;
    		y=0;
    		width=0;
    		height=0;
    		x = (int) event.getX();
    		y = (int) event.getY();
    	}
        if(event.getAction() == MotionEvent.ACTION_MOVE){
            int x1 = 0;
            int y1 = 0;
            int x2 = 0;
            int y2 = 0;
            // Orders the corners so that x1<=x2 and y1<=y2 whichever way the finger moves; only
            // the far edges are clamped to the view size here, while ACTION_UP also clamps below
            // zero.
            if(x>event.getX()){
                x1 = (int) event.getX();
                x2 = x;
            }else{
              x1 = x;
              x2 = (int) event.getX();
            }
            if(y>event.getY()){
                y1 = (int) event.getY();
                y2 = y;
            }else{
              y1 = y;
              y2 = (int) event.getY();
            }
            if(x2>imgeView.getWidth()){
                x2 = imgeView.getWidth();
            }
            if(y2>imgeView.getHeight()){
                y2 = imgeView.getHeight();
            }
            myView.setSeat(x1, y1, x2, y2);
            myView.postInvalidate();
        }
        if(event.getAction() == MotionEvent.ACTION_UP){
            // performClick keeps accessibility click handling working for a view that has a custom
            // touch listener.
            v.performClick();
            int x1 = (int) event.getX();
            int y1 = (int) event.getY();
            if(x1>imgeView.getWidth()){
                x1 = imgeView.getWidth();
            }
            if(y1>imgeView.getHeight()){
                y1 = imgeView.getHeight();
            }
            if(x1<0){
                x1 = 0;
            }
            if(y1<0){
                y1 = 0;
            }
            // Takes the size from the clamped release point, then moves x and y to the smaller
            // corner so Bitmap.createBitmap gets a top-left origin.
            width = Math.abs(x1 - x);
            if(x1<x){
                x = x1;
            }
            height = Math.abs(y1-y);
            if(y1<y){
                y = y1;
            }
            Rect outRect = new Rect();
            // The top of the visible display frame is the space the status bar takes above the
            // window content.
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect); 
            topHeight = outRect.top;
            titleHeight = titleView.getHeight();
        }
        // Returning false on ACTION_DOWN makes Android stop sending the rest of that gesture to
        // this listener, so a drag is tracked only while myView.isSign() is false.
        return !myView.isSign();
    }
    
}
