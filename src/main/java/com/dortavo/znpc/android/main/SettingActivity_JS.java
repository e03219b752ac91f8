/*
 * Shows the signed-in user's settings screen and manages the round head photo, a cache wipe, and
 * links to password, email, default settings, about, booking and order screens. The flow is
 * onCreate, then preferences, then views, then the head photo, then listeners. The head photo
 * comes from intent extras, from a file under LoginUser.userDir, or from IMCIconService when that
 * file is missing, and the last fetched icon id is kept in the "znpc_sp" preferences. A new photo
 * is picked by camera (request 0) or gallery (request 1), and onActivityResult passes its file
 * path to ChangeHeadPhotoActivity. The camera output path is held in fn between launching the
 * capture and receiving its result.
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

public class SettingActivity_JS extends MainFragmentActivity {
	protected LinearLayout btnQlhh, btnXgyx, btnXgmrcs, btnXgma, btnGyyxx,btnBooking,llWdddd;
	protected View v1,v2;
	private Button btnExit;
	private LinearLayout layoutUserName,llSetting;
	/**
	 * The most recently shown confirm dialog (exit or cache clear), kept so onDestroy can dismiss
	 * it.
	 */
	private Dialog dlg;

	private String iconId;

	private String timeStamp;
	/**
	 * Camera output file path, set when the capture is launched and read back in onActivityResult
	 * for request code 0.
	 */
	private String fn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before initHeadData runs, because that method reads the stored "iconId"
		// from these preferences.
		spZyse = getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		CloseActivity.activityList.add(this);
	setContentView(R.layout.setting_layout);
		// Order matters: initHeadData and initListener both use headPhoto and the other views,
		// which only exist after initView.
		initView();
		initHeadData();
		initListener();
	}
	private ImageView headPhoto;
	private TextView tvAppName;
	private SharedPreferences spZyse;
	@Override
	protected void onDestroy() {
		// Dismissing here keeps a showing dialog from staying attached to a destroyed activity's
		// window.
		if (dlg != null){
			dlg.dismiss();
		}
		super.onDestroy();
	}

	private void initView() {
		layoutUserName = (LinearLayout) findViewById(R.id.layout_user_name_img);
		btnXgmrcs = (LinearLayout) findViewById(R.id.layout_setting_mrcs);
		btnXgma = (LinearLayout) findViewById(R.id.layout_setting_xgmm);
		btnQlhh = (LinearLayout) findViewById(R.id.layout_setting_qlhh);
		btnGyyxx = (LinearLayout) findViewById(R.id.layout_setting_gyyxx);
		btnXgyx = (LinearLayout) findViewById(R.id.layout_setting_xgyx);
		tvAppName = (TextView)findViewById(R.id.tv_setting_appname);
		tvAppName.setText("关于"+getString(R.string.app_name));

		btnExit = (Button) findViewById(R.id.exit);
		llSetting = (LinearLayout)findViewById(R.id.ll_setting_touxiang);
		headPhoto = (ImageView)findViewById(R.id.iv_setting_touxiang);
		btnBooking = (LinearLayout)findViewById(R.id.layout_setting_fxsz);
		llWdddd = (LinearLayout)findViewById(R.id.layout_setting_wddd);
		v1 = findViewById(R.id.view_h1);
		v2 = findViewById(R.id.view_h2);
		// Must run after v1, v2, btnBooking and llWdddd are found, since it sets their visibility.
		setBookingOrderVisibility();//订单
	}
	protected void setBookingOrderVisibility() {
		// Parents and students see the booking row, the my-orders row and the two divider views;
		// every other role has all four set to GONE so they take no space.
		if (LoginUser.isParent() || LoginUser.isStudent()){
			btnBooking.setVisibility(View.VISIBLE);
			llWdddd.setVisibility(View.VISIBLE);
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.VISIBLE);
		}else{
			btnBooking.setVisibility(View.GONE);
			llWdddd.setVisibility(View.GONE);
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.GONE);
		}
	}
	private void initHeadData() {
		// The launching intent must carry extras, because this read sits outside the try block
		// below.
		boolean isShow = getIntent().getExtras().getBoolean("isShow");
		try {
			String path = PictureUtils.getHeadPhotoPath(LoginUser.userDir,LoginUser.getUserid());//获取头像路径
			if (isShow) {
				byte[] bytes = getIntent().getByteArrayExtra("bitmap");//byte[]用户头像
				iconId = getIntent().getStringExtra("iconId");//头像ID
				String prefIconId = spZyse.getString("iconId", "");
				System.out.println("preICON:"+prefIconId+"==>IconID:"+iconId);
				// When the passed iconId equals the stored one, no fetch is made; otherwise
				// getMyIcon runs, which only calls the server if no file exists at path yet.
				if (iconId.equals(prefIconId)) {
					System.out.println("==");
				} else {
					getMyIcon(path);
				}

				// Passed bytes overwrite the file at path and are shown at once, so the screen
				// does not wait for any server fetch.
				if (bytes != null) {
					PictureUtils.getFileFromBytes(bytes, path);
					setImageViewBitmap(path);
				} 
			} else {
				getMyIcon(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the header background from the "style" extra: "yxx" gives shenlanse_bg, and any
	 * other value gives cus_bg_theme.
	 */
	private void initData(){
		Intent intent = getIntent();
		if (intent.getExtras().getString("style").equals("yxx")){
			llSetting.setBackgroundColor(getResources().getColor(R.color.shenlanse_bg));
		}else{
			llSetting.setBackgroundColor(getResources().getColor(R.color.cus_bg_theme));
		}
	}
	
	protected void initListener() {
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On confirm, the IM service is stopped before AndroidUtils.exit; any exception
				// from either step is shown as a toast instead of being thrown.
				dlg = DialogUtils.showConfirmDialog(SettingActivity_JS.this,"退出", "确实要退出系统吗?" + "\n" + "注意退出系统后将接收不到系统推送的信息", new DialogAction() {
					@Override
					public boolean action() {
						try {
							IMManager.stopService();
							AndroidUtils.exit(SettingActivity_JS.this);
						} catch (Exception e) {
							DialogUtils.showShortToast(SettingActivity_JS.this, "异常："+e);
						}
						return true;
					}
				});
			}

		});
		//清理缓存
		btnQlhh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogAction okAction = new DialogAction() {
					@Override
					public boolean action() {
						// execute deletes the files; doResult reports success and doException
						// reports the exception message, so the user always gets one toast.
						ProgressExecutor<Void> clientCache = new ProgressExecutor<Void>(SettingActivity_JS.this) {

							@Override
							@SuppressLint("SdCardPath")
							public Void execute() throws Exception {
								Log.i("TAG", "LoginUser.userDir="+LoginUser.userDir);
								// The whole user directory is removed, head photo included, so a
								// later getMyIcon finds no file and fetches the icon again.
								RecursionDeleteFile(new File(LoginUser.userDir));
								// The databases path is built from the package name, and only its
								// direct entries are deleted, not the folder itself.
								deleteFilesByDirectory(new File("/data/data/" + SettingActivity_JS.this.getPackageName() + "/databases"));
								return null;
							}

							@Override
							public void doResult(Void t) {

								DialogUtils.showShortToast(SettingActivity_JS.this, "清理完成");

							}

							@Override
							public void doException(Exception ex) {
								DialogUtils.showShortToast(SettingActivity_JS.this, "清理失败：" + ex.getMessage());
							}

						};
						clientCache.start();
						return true;
					}
				};
				dlg = DialogUtils.showConfirmDialog(SettingActivity_JS.this, "提示", "确实要清理缓存吗?", okAction);
			}
		});
		btnXgma.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity_JS.this,UserMsg.class);
				startActivity(intent);
			}
		});

		btnXgmrcs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity_JS.this, DefualSetting.class));
			}
		});
		btnGyyxx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity_JS.this, GuanyuActivity.class));
			}
		});
		//订单
		btnBooking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity_JS.this, BookingOrderActivity.class);
				startActivity(intent);
			}
		});
		//设置头像
		headPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] mItems = { "拍照", "图库选择", "取消" };
				final AlertDialog.Builder choose = new AlertDialog.Builder(SettingActivity_JS.this);
				choose.setItems(mItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						switch (id) {
						case 0:
							// The camera is told to write its image to fn through EXTRA_OUTPUT, so
							// the result handler reads that file rather than the returned intent.
							Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
							try {
								fn = PictureUtils.getImagePath(LoginUser.userDir);
								ZnpcApplication.getCameraPath(SettingActivity_JS.this,fn);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fn)));
								intent.putExtra("android.intent.extra.videoQuality", 0.3);
								startActivityForResult(intent, 0);
							} catch (Exception e) {
								DialogUtils.showLongToast(SettingActivity_JS.this, "异常："+e.getMessage());
							}
							break;
						case 1:
							// Gallery pick uses request code 1; the chosen image arrives as a
							// content Uri in the result intent.
							Intent picintent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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
				AlertDialog alert = choose.create();
				alert.show();
			}
		});
		btnXgyx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity_JS.this, ModifyEmail.class);
				startActivity(intent);
			}
		});
		//我的订单点击事件
		llWdddd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity_JS.this, MyOrderActivity.class);
				// MyOrderActivity gets a ListViewSelected with a null WeChat result map under the
				// key "result".
				ListViewSelected selected = new ListViewSelected();
				selected.setMapWxResult(null);
				Bundle b = new Bundle();
				b.putSerializable("result", selected);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}

	// 清理缓存
	public static void RecursionDeleteFile(File file) {
		// 删除文件
		if (file.isFile()) {
			file.delete();
			return;
		} else {
			Log.i("TAG", "file.isDirectory()="+file.isDirectory());
			// A path that is neither a file nor a directory, for example one that does not exist,
			// falls through and nothing happens.
			if (file.isDirectory()) {
				File[] childFile = file.listFiles();
				// listFiles returns null when the directory can't be listed; that case is treated
				// like an empty directory and only a delete is tried.
				if (childFile == null || childFile.length == 0) {
					file.delete();
					return;
				}
				// 递归删除子目录
				for (File f : childFile) {
					RecursionDeleteFile(f);
				}
				// The directory is deleted only after its children, because File.delete fails on a
				// non-empty directory.
				file.delete();
			}
		}
	}

	// 数据库文件清理
	private static boolean deleteFilesByDirectory(File directory) {
		// Returns false for null, missing or non-directory input; it returns true otherwise, even
		// if some deletes failed.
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

		// Request 0 is the camera: only RESULT_OK goes on, and the image is read from fn because
		// the camera wrote it there.
		if (requestCode == 0) {
			// A cancelled capture changes nothing.
			if (resultCode == RESULT_OK) {
				try {
					setFromCamera(fn);
				} catch (Exception e) {
					DialogUtils.showShortToast(this, "获取相机相册图片出现异常，请重新尝试！");
				}
			} else {
				return;
			}
		} else {
			try {
				// Only a successful gallery pick (request 1) is handled; any other request code or
				// result is ignored.
				if (requestCode == 1 && resultCode == RESULT_OK) {
					setFromGallery(data);
				}
			} catch (Exception e) {
				DialogUtils.showShortToast(this, "获取相机相册图片出现异常，请重新尝试！");
			}

		}

	}

	private void setFromCamera(String path) throws Exception {
		String imgUrl = "";
		// A null or empty path falls back to the path ZnpcApplication.getCameraPath returns for an
		// empty name.
		if (path == null || path.equals("")) {
			imgUrl = ZnpcApplication.getCameraPath(getBaseContext(), "");
		} else {
			imgUrl = path;
		}
		skipToShowImg(imgUrl);
	}

	private void setFromGallery(Intent data) throws Exception {
		if (data != null) {
			Uri uri = data.getData();
			// The content Uri is turned into a file path so ChangeHeadPhotoActivity can load it
			// the same way as a camera file.
			String picturePath = PictureUtils.getGalleryImagePath(getBaseContext(), uri);
			skipToShowImg(picturePath);
		}

	}
	/**
	 * The path is passed under "path" and the activity is started without asking for a result.
	 */
	private void skipToShowImg(String path) {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.setClass(this, ChangeHeadPhotoActivity.class);
		startActivity(intent);
	}
	/**
	 * An existing file at path is shown at once; only when it is missing is the icon fetched by
	 * user id. On a non-null result its id is saved, its bytes are written and shown, and a null
	 * icon or null bytes leave the view unchanged.
	 */
	private void getMyIcon(final String path) {
		File file = new File(path);//文件
		if (!file.exists()) {//不存在
			ProgressExecutor<IM_Icon> getMyIcon = new ProgressExecutor<IM_Icon>(this) {
				@Override
				public IM_Icon execute() throws Exception {
					IMCIconService service = ClientFactory.createService(IMCIconService.class);
					return service.getMyIcon(LoginUser.getUserid());
				}

				@Override
				public void doResult(IM_Icon icon) {
					if (icon != null) {
						byte[] bytes = icon.getImg();
						String iconId = icon.getIconid();
						// commit writes the id synchronously, so initHeadData can compare against
						// it on the next launch.
						spZyse.edit().putString("iconId", iconId).commit();
						if (bytes != null) {
							try {
								// The path is worked out again from LoginUser with the same call
								// initHeadData uses, so both write the same file.
								String path = PictureUtils.getHeadPhotoPath(LoginUser.userDir,LoginUser.getUserid());
								PictureUtils.getFileFromBytes(bytes, path);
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

	public void BookingZfbZf() {
		
	}
	public void BookingWxZf() {

	}

	private void setImageViewBitmap(String path) {
		// The file is decoded at a requested 120 by 120, then rounded with a corner value of 180
		// before display.
		Bitmap bm = PictureUtils.getRoundedCornerBitmap(PictureUtils.getSmallBitmap(path, 120, 120), 180);

		headPhoto.setImageBitmap(bm);

	}

}
