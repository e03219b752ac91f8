/*
 * Runs the logged-in user's settings screen. It shows and changes the head photo, clears cached
 * files, exits the app after a confirm dialog, and opens the account, default-setting, about,
 * email, booking and order screens. onCreate loads the "znpc_sp" preferences, binds the views,
 * loads the head photo and then attaches the click listeners, because both later steps use the
 * bound views. The head photo comes from bytes in the intent, from a cached file at the user's
 * head photo path, or from a server fetch that writes that file and stores the icon id in
 * preferences. A new photo taken with the camera or picked from the gallery comes back through
 * onActivityResult, and its path is passed to ChangeHeadPhotoActivity.
 */
package com.dortavo.znpc.android.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.jsxx.imc.service.IMCIconService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.hudong.huihua.ChangeHeadPhotoActivity;
import com.dortavo.znpc.android.hudong.taolunzu.ListViewSelected;
import com.dortavo.znpc.android.utils.CloseActivity;
import com.dortavo.znpc.android.zf.main.BookingOrderActivity;
import com.dortavo.znpc.android.zf.main.MyOrderActivity;

import eb.android.AndroidUtils;
import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;

import java.io.File;

public class SettingActivity extends BaseActivity {
	private LinearLayout layoutUserName;
	private TextView tvAppName;
	private Button btnExit;
	/**
	 * Holds the most recently shown confirm dialog so onDestroy can dismiss it; each new confirm
	 * dialog replaces the earlier reference.
	 */
	private Dialog dlg;
	protected LinearLayout btnXgmrcs;
	protected LinearLayout btnXgma;
	protected LinearLayout btnQlhh;
	protected LinearLayout btnGyyxx;
	protected LinearLayout btnXgyx;
	private LinearLayout llSetting;
	/**
	 * Preferences that keep the "iconId" of the last head photo fetched from the server.
	 */
	private SharedPreferences spZyse;
	private ImageView headPhoto;
	/**
	 * File path the camera is told to write to; it is set before the camera starts and read back
	 * when the camera result arrives.
	 */
	private String fn;
	/**
	 * Icon id passed in the intent, compared with the stored preference to decide whether a fetch
	 * is needed.
	 */
	private String iconId;
	protected LinearLayout btnBooking;
    protected LinearLayout llWdddd;
    protected View v1;
    protected View v2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spZyse = getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		CloseActivity.activityList.add(this);
		setContentView(R.layout.setting_layout);
		// initView must run before initHeadData and initListener, since both use the views it
		// binds.
		initView();
		initHeadData();
		initListener();
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog before the activity goes away keeps Android from reporting a
		// leaked window.
		if (dlg != null)
			dlg.dismiss();
		super.onDestroy();
	};

	private void initView() {
		layoutUserName = (LinearLayout) findViewById(R.id.layout_user_name_img);
		btnXgmrcs = (LinearLayout) findViewById(R.id.layout_setting_mrcs);
		btnXgma = (LinearLayout) findViewById(R.id.layout_setting_xgmm);
		btnQlhh = (LinearLayout) findViewById(R.id.layout_setting_qlhh);
		btnGyyxx = (LinearLayout) findViewById(R.id.layout_setting_gyyxx);
		btnXgyx = (LinearLayout) findViewById(R.id.layout_setting_xgyx);
		tvAppName = (TextView) findViewById(R.id.tv_setting_appname);
		tvAppName.setText("关于" + getString(R.string.app_name));
		btnExit = (Button) findViewById(R.id.exit);
		llSetting = (LinearLayout) findViewById(R.id.ll_setting_touxiang);
		headPhoto = (ImageView) findViewById(R.id.iv_setting_touxiang);
		btnBooking = (LinearLayout) findViewById(R.id.layout_setting_fxsz);
		llWdddd = (LinearLayout)findViewById(R.id.layout_setting_wddd);
		v1 =  findViewById(R.id.view_h1);
		v2=findViewById(R.id.view_h2);
		setBookingOrderVisibility();
	}

	/**
	 * The booking and order entries and their two dividers v1 and v2 are shown only to parent or
	 * student users; for any other user all four are hidden together.
	 */
	protected void setBookingOrderVisibility (){
		if(!LoginUser.isParent()&&!LoginUser.isStudent()){
			btnBooking.setVisibility(View.GONE);
			llWdddd.setVisibility(View.GONE);
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.GONE);
		}else{
			btnBooking.setVisibility(View.VISIBLE);
			llWdddd.setVisibility(View.VISIBLE);
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.VISIBLE);
		}
	}
	private void initHeadData() {
		// The intent must carry extras, because this read sits outside the try below.
		boolean isShow = getIntent().getExtras().getBoolean("isShow");
		try {
			String path = PictureUtils.getHeadPhotoPath(LoginUser.userDir, LoginUser.getUserid());
			// With isShow, the photo is fetched only when the intent's icon id differs from the
			// stored one. Bytes carried in the intent are then written to the head photo path and
			// displayed, replacing any cached file. A missing iconId extra throws at equals and is
			// caught below, so the rest of this block is skipped.
			if(isShow){
				byte[] b = getIntent().getByteArrayExtra("bitmap");
				iconId = getIntent().getStringExtra("iconId");
				String prefIconId = spZyse.getString("iconId", "");
				if (iconId.equals(prefIconId)) {
					System.out.println("==");
				} else {
					getMyIcon(path);
				}
				if (b != null) {
					PictureUtils.getFileFromBytes(b, path);
					setImageViewBitmap(path);
				}
			}else{
				// Without isShow, getMyIcon uses the cached file if it exists and otherwise
				// fetches the photo.
				getMyIcon(path);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent.getExtras().getString("style").equals("yxx")) {
			llSetting.setBackgroundColor(getResources().getColor(
					R.color.shenlanse_bg));
		} else {
			llSetting.setBackgroundColor(getResources().getColor(
					R.color.cus_bg_theme));
		}
	}

	protected void initListener() {
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg = DialogUtils.showConfirmDialog(SettingActivity.this,
						"退出", "确实要退出系统吗?\n注意退出系统后将接收不到系统推送的信息",
						new DialogAction() {

							@Override
							public boolean action() {
								try {
									// Stops the IM service before exiting. Any failure in either
									// call is shown as a toast instead of being thrown.
									IMManager.stopService();
									AndroidUtils.exit(SettingActivity.this);
								} catch (Exception e) {
									DialogUtils.showShortToast(SettingActivity.this,
											"异常：" + e);
								}
								return true;
							}
						});
			}

		});
		btnQlhh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogAction okAction = new DialogAction() {

					@Override
					public boolean action() {
						// The ProgressExecutor runs the deletion in execute and reports the
						// outcome as a toast, through doResult on success or doException on
						// failure.
						ProgressExecutor<Void> clientCache = new ProgressExecutor<Void>(
								SettingActivity.this) {

							@SuppressLint("SdCardPath") 
							@Override
							public Void execute() throws Exception {
								Log.i("TAG", "LoginUser.userDir=" + LoginUser.userDir);
								// Removes the whole user directory tree, and then the files
								// directly inside the app's databases directory, whose path is
								// built from the package name.
								RecursionDeleteFile(new File(LoginUser.userDir));
								deleteFilesByDirectory(new File("/data/data/"
										+ SettingActivity.this.getPackageName() + "/databases"));
								return null;
							}

							@Override
							public void doResult(Void t) {
								DialogUtils.showShortToast(SettingActivity.this,
										"清理完成");
							}

							@Override
							public void doException(Exception ex) {
								DialogUtils.showShortToast(SettingActivity.this,
										"清理失败：" + ex.getMessage());
							}
						};
						clientCache.start();
						return true;
					}
				};
				dlg = DialogUtils.showConfirmDialog(SettingActivity.this, "提示",
						"确实要清理缓存吗?", okAction);
			}
		});
		btnXgma.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SettingActivity.this, UserMsg.class);
				SettingActivity.this.startActivity(intent);
			}
		});
		btnXgmrcs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this,
						DefualSetting.class));
			}
		});
		btnGyyxx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this,
						GuanyuActivity.class));
			}
		});
		btnBooking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, BookingOrderActivity.class);
				SettingActivity.this.startActivity(intent);
			}
		});
		headPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item index passed to the listener matches these positions: 0 opens the
				// camera, 1 the gallery and 2 cancels.
				String[] mItems = { "拍照", "图库选择", "取消" };
				final AlertDialog.Builder choose = new AlertDialog.Builder(SettingActivity.this);
				choose.setItems(mItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						switch (id) {
						case 0:
							Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
							try {
								// The target path is kept in fn so onActivityResult can find the
								// picture. EXTRA_OUTPUT asks the camera to save the full image
								// there instead of returning it in the result.
								fn = PictureUtils.getImagePath(LoginUser.userDir);
								ZnpcApplication.getCameraPath(
										SettingActivity.this, fn);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(fn)));
								intent.putExtra(
										MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
								// Request code 0 marks the camera result in onActivityResult.
								startActivityForResult(intent, 0);
							} catch (Exception e) {
								DialogUtils.showLongToast(SettingActivity.this, "异常："+e);
							}
							break;
						case 1:
							Intent picintent = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							// Request code 1 marks the gallery result in onActivityResult.
							startActivityForResult(picintent, 1);
							break;
						case 2:
							choose.create().dismiss();
							break;
						default:
							break;
						}
					}
				});
				choose.create().show();
			}
		});
		btnXgyx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						ModifyEmail.class);
				SettingActivity.this.startActivity(intent);
			}
		});
		llWdddd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SettingActivity.this, MyOrderActivity.class);
				// MyOrderActivity receives, under the key "result", a ListViewSelected whose wx
				// result map is set to null.
				ListViewSelected selected = new ListViewSelected();
				selected.setMapWxResult(null);
				Bundle b = new Bundle();
				b.putSerializable("result", selected);
				intent.putExtras(b);
				SettingActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Deletes depth first: a file is deleted at once, and a directory is emptied and then deleted.
	 * A directory whose listing is null or empty is deleted directly, and a path that is neither a
	 * file nor a directory is left alone. For example, a directory a holding b.txt and c/d.txt
	 * loses b.txt, d.txt, c and then a, in listing order. The result of each delete is ignored.
	 */
	public static void RecursionDeleteFile(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		} else {
			Log.i("TAG", "file.isDirectory()=" + file.isDirectory());
			if (file.isDirectory()) {
				File[] childFile = file.listFiles();
				if (childFile == null || childFile.length == 0) {
					file.delete();
					return;
				}
				for (File f : childFile) {
					RecursionDeleteFile(f);
					
				}
				file.delete();
			}
		}
	}
	/**
	 * Deletes only the direct children of the directory. File.delete does not remove a directory
	 * that still has contents, so a non-empty subdirectory stays. The method returns true whenever
	 * the directory existed, even if some deletions failed, and false for null, missing or
	 * non-directory input.
	 */
	private static boolean deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
			return true;
		} else
			return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the camera and 1 is the gallery, as set in the head photo chooser. A
		// cancel or any other result is ignored.
		if (requestCode == 0) {
			if (resultCode != RESULT_OK) {
				return;
			}
			try {
				// Camera failures are caught here, so the gallery branch below is not reached for
				// code 0.
				setFromCamera(fn);
			} catch (Exception e) {
				DialogUtils.showShortToast(this, "获取相机相册图片出现异常，请重新尝试！");
			}
		}
		try {
			if (requestCode == 1) {
				if (resultCode != RESULT_OK) {
					return;
				}
				// Errors from reading the gallery result are caught separately and shown with the
				// same toast.
				setFromGallery(data);
			}
		} catch (Exception ex) {
			DialogUtils.showShortToast(this, "获取相机相册图片出现异常，请重新尝试！");
		}
	}

	private void setFromCamera(String path) throws Exception {
		// If fn is null or empty, the path comes from ZnpcApplication.getCameraPath instead.
		skipToShowImg((path == null || path.equals("")) ? ZnpcApplication.getCameraPath(
				getBaseContext(), ""): path);
	}

	private void setFromGallery(Intent data) throws Exception {
		// A null result intent is ignored without a message.
		if (data != null) {
			Uri uri = data.getData();
			String picturePath = PictureUtils.getGalleryImagePath(getBaseContext(), uri);
			skipToShowImg(picturePath);
		}
	}

	/**
	 * Passes the picture path as the "path" extra to ChangeHeadPhotoActivity and closes this
	 * screen.
	 */
	private void skipToShowImg(String path) {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.setClass(SettingActivity.this, ChangeHeadPhotoActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * A head photo file that already exists is shown straight away. Otherwise the current user's
	 * icon is requested from IMCIconService. On a non-null result its id is stored even if it has
	 * no image, and any image bytes are written to the head photo path and displayed. A null icon
	 * changes nothing.
	 */
	private void getMyIcon(final String path) {
		final File f = new File(path);
		if (!f.exists()) {
			ProgressExecutor<IM_Icon> getMyIcon = new ProgressExecutor<IM_Icon>(
					SettingActivity.this) {
				@Override
				public IM_Icon execute() throws Exception {
					IMCIconService service = ClientFactory
							.createService(IMCIconService.class);
					return service.getMyIcon(LoginUser.getUserid());
				}

				@Override
				public void doResult(IM_Icon icon) {
					if (icon != null) {
						byte[] b = icon.getImg();
						String iconId = icon.getIconid();
						SharedPreferences.Editor edit = spZyse.edit();
						// Storing the id lets initHeadData skip a later fetch when the intent
						// brings the same icon id.
						edit.putString("iconId", iconId).commit();
						if (b != null) {
							try {
								String path = PictureUtils.getHeadPhotoPath(
										LoginUser.userDir, LoginUser.getUserid());
								PictureUtils.getFileFromBytes(b, path);
								setImageViewBitmap(path);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			getMyIcon.start();
		} else {
			setImageViewBitmap(path);
		}
	}

	/**
	 * Decodes a reduced bitmap from the file with the arguments 120 and 120, then rounds its
	 * corners with 180 before showing it in the head photo view.
	 */
	private void setImageViewBitmap(String path) {
		Bitmap bm = PictureUtils.getRoundedCornerBitmap(
				PictureUtils.getSmallBitmap(path, 120, 120), 180);
		headPhoto.setImageBitmap(bm);
	}

	public void BookingWxZf() {
	}

	public void BookingZfbZf() {
	}

}
