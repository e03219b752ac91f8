/*
 * Screen for composing a notice with a title, content and an optional camera photo, then sending
 * it to recipients picked on another screen. onCreate builds the views and wires the buttons. The
 * recipient button fetches a TreeModel list and opens JsFtzActivity_js for a result;
 * onActivityResult stores the returned jsids and shows one label per chosen group. The photo view
 * launches the camera into the file named by imgPath, and pzPath keeps the last good capture. The
 * send button checks jsids, the title and content-or-photo, then calls TzService.sendTz; the
 * history button lists the user's earlier notices.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.cms.client.service.NoticeInfoService;
import com.dortavo.cms.shared.model.OrgObject;
import com.dortavo.yxx.ts.model.TreeModel;
import com.dortavo.yxx.ts.service.TzService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.dao.paging.PagingRowSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Silences lint's suggestion to swap the Integer-keyed HashMaps visiblecheck and ischeck for
 * SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class FatongzhiActivity_js extends Activity {
	private EditText edBt;
	private EditText edNr;
	private Button btnBack;
	private Button btnOk, btnDx, btnLs;
	private TextView tvTitle;
	private ImageView imgPz;
	/**
	 * Recipients flattened from the nested "orgs" extra, in order; replaced on each matching
	 * result and read by XzdxAdapter, which needs it non-null.
	 */
	private List<OrgObject> orgDatas;
	/**
	 * Forwarded unchanged to the recipient picker as the "jsLx" extra.
	 */
	private int jsLx;
	private boolean isMulChoice;// 是否多选
	private LinearLayout layoutXz;
	private HorizontalScrollView hsvDxList;
	private InputMethodManager manager;
	private LinearLayout relative;
	/**
	 * Keyed by row position; values are View.VISIBLE or View.GONE, rebuilt each time an
	 * XzdxAdapter is constructed.
	 */
	public HashMap<Integer, Integer> visiblecheck;// 用来记录是否显示checkBox
	/**
	 * Recipient id string returned by the picker; while null or empty the send button refuses to
	 * start; passed to sendTz as is.
	 */
	private String jsids;
	public HashMap<Integer, Boolean> ischeck;// 用来记录是否被选中
	/**
	 * Target file of the current camera capture; set before the camera starts and non-null here
	 * means a photo is attached when sending.
	 */
	private String imgPath;
	/**
	 * Path of the last photo the camera returned successfully, or null when none was taken.
	 */
	private String pzPath;
	/**
	 * Request code that routes the camera's reply to the photo branch of onActivityResult.
	 */
	private static final int PHOTO_SELECT = 0;
	
	/**
	 * Extra key under which the history rows are handed to FatongzhiLsjl.
	 */
	public static final String LSTZS = "lstzs";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.hudong_fatongzhi_js);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.biaozhun_top);
		// initView must run first, because initListener attaches handlers to the views it looks
		// up.
		initView();
		initViewData();
		initListener();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.ib_top_back);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTitle.setText("发送教师通知");
		btnOk = (Button) findViewById(R.id.btn_top_ok);
		btnOk.setText("发送");
		btnDx = (Button) findViewById(R.id.btn_hudong_ftz_zd);
		btnLs = (Button) findViewById(R.id.btn_hudong_ftz_lstz);
		edBt = (EditText) findViewById(R.id.et_hudong_ftz_bt);
		edNr = (EditText) findViewById(R.id.et_hudong_ftz_nr);
		relative = (LinearLayout) findViewById(R.id.ll_hudong_ftz_dxlist);
		hsvDxList = (HorizontalScrollView) findViewById(R.id.hsv_hudong_ftz_dxlist);
		manager = ((InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		imgPz = (ImageView) findViewById(R.id.img_hudong_ftz_pz);
		// Preview is a third of the first value from getWidthandHeight wide and 1.5 times that
		// high, e.g. 1080 gives 360 by 540.
		int width = AppMethod.getWidthandHeight(this)[0];
		width = width / 3;
		int height = width * 3 / 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height);
		imgPz.setLayoutParams(params);
	}

	/**
	 * A touch not consumed by a child view hides the soft keyboard, then still goes to the default
	 * handling.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// With no focused view or no window token there is nothing to hide.
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	private void initViewData() {
		// Must exist before any XzdxAdapter is built, since its constructor writes into this map.
		ischeck = new HashMap<Integer, Boolean>();
	}

	private void initListener() {
		imgPz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoCamera();
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new executor is built on every click but only started once all checks below
				// pass.
				ProgressExecutor<Integer> sendTz = new ProgressExecutor<Integer>(
						FatongzhiActivity_js.this) {

					@Override
					public void doException(Exception ex) {
						super.doException(ex);
						Log.i("TAG", "", ex);
					}

					@Override
					public Integer execute() throws Exception {
						int xxh = LoginUser.getTeacher().getXxh();
						// 标题
						String bt = edBt.getText().toString();
						// 内容
						String nr = edNr.getText().toString();
						String cjr = LoginUser.getUserid();
						// 将拍摄的照片转换为byte[]
						byte[] pic = imgPath != null ? getDefaultIcon(imgPz) : null;
						return ClientFactory
								.createService(TzService.class)
								.sendTz(xxh, jsids, bt, nr, pic, cjr);
					}

					@Override
					public void doResult(Integer arg0) {
						// Only a positive count reports success; null and zero or negative both
						// show the failure toast, and the form is left as it is either way.
						if (arg0 == null) {
							DialogUtils.showShortToast(
									FatongzhiActivity_js.this, "通知发送失败！");
						} else if (arg0 > 0) {
							DialogUtils.showShortToast(
									FatongzhiActivity_js.this, "通知发送成功");
						} else {
							DialogUtils.showShortToast(
									FatongzhiActivity_js.this, "通知发送失败！");
						}
					}
				};
				// A taken photo decides whether content may be left empty:
				// sending needs text in the content box or a captured photo here.
				// Checks run in this order (recipients, then title, then content or photo), and
				// the request starts only when all of them pass.
				if (jsids == null || "".equals(jsids)) {
					DialogUtils.showShortToast(FatongzhiActivity_js.this,
							"请选择通知对象！");
				} else if (edBt.getText() == null
						|| edBt.getText().toString().equals("")) {
					DialogUtils.showShortToast(FatongzhiActivity_js.this,
							"请填写通知标题！");
				} else if ((edNr.getText() == null || edNr.getText().toString()
						.equals("")) && imgPath == null) {
					DialogUtils.showShortToast(FatongzhiActivity_js.this,
							"请填写通知内容或者拍摄照片！");
				} else {
					sendTz.start();
				}
			}
		});
		btnDx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The recipient tree is fetched again on every click.
				ProgressExecutor<List<TreeModel>> getRecvJson = new ProgressExecutor<List<TreeModel>>(
						FatongzhiActivity_js.this) {

					@Override
					public List<TreeModel> execute() throws Exception {
						List<TreeModel> recvJson = null;
						// Users who are not teachers get null, which doResult reports as having no
						// recipients.
						if (LoginUser.isTeacher()) {
							int xxh = LoginUser.getTeacher().getXxh();
							recvJson = ClientFactory.createService(
									TzService.class).getRecvJson(xxh);
						}
						return recvJson;
					}

					@Override
					public void doResult(List<TreeModel> t) {
						if (t != null && !t.isEmpty()) {
							Intent intent = new Intent();
							intent.setClass(getBaseContext(),
									JsFtzActivity_js.class);
							intent.putExtra("tzdxList", (Serializable)t);
							intent.putExtra("jsLx", jsLx);
							// The picker's reply returns to onActivityResult under
							// JsFtzActivity_js.JSFTZ.
							startActivityForResult(intent,
									JsFtzActivity_js.JSFTZ);
						} else {
							DialogUtils.showShortToast(
									FatongzhiActivity_js.this, "该用户没有可选的通知对象");
						}
					}
				};
				getRecvJson.start();
			}
		});
		btnLs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ProgressExecutor<List<Object[]>> getMyNotice = new ProgressExecutor<List<Object[]>>(
						FatongzhiActivity_js.this) {

					@Override
					public void doResult(List<Object[]> data) {
						// A null or empty list shows a toast instead of opening the history
						// screen.
						if (data != null && data.size() > 0) {
							Intent intent = new Intent(
									FatongzhiActivity_js.this,
									FatongzhiLsjl.class);
							intent.putExtra(LSTZS, (Serializable) data);
							startActivity(intent);
						} else {
							DialogUtils.showShortToast(
									FatongzhiActivity_js.this, "没有历史通知记录！");
						}
					}

					@Override
					public List<Object[]> execute() throws Exception {
						// Requests the current user's notices with the arguments 0 and 10.
						PagingRowSet rowSet = ClientFactory.createService(
								NoticeInfoService.class).getMyNotice(
								LoginUser.getUserid(), 0, 10);
						return rowSet.getData().getvRow();
					}
				};
				getMyNotice.start();
			}
		});
	}

	private void gotoCamera() {
		// Creates the capture file path first, so onActivityResult knows where the camera wrote
		// the picture.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMdd_HHmmss");
			String timeStamp = dateFormat.format(new Date());
			imgPath = PictureUtils.getImagePath(timeStamp);
			File file = new File(imgPath);
			// Passing a file URI as EXTRA_OUTPUT makes the camera save the full image there
			// instead of returning only a thumbnail.
			Uri imageUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("android.intent.extra.videoQuality", 0.3);
			// 启动Activity,使用startActivityForResult()方法
			startActivityForResult(intent, PHOTO_SELECT);
		} catch (Exception e) {
			// Any failure while building the path or starting the camera is shown as a toast with
			// the exception text.
			DialogUtils.showShortToast(FatongzhiActivity_js.this, "异常："+e);
		}
	}

	/**
	 * Returns JPEG bytes at quality 100, or null on failure. With imgPath set it decodes the file
	 * within 240 by 400 and rotates it by the orientation stored in the file; otherwise it copies
	 * the ImageView's drawing cache.
	 */
	private byte[] getDefaultIcon(ImageView imageView) {
		byte[] compressData = null;
		Bitmap mBitmap;
		if (imgPath != null) {
			int degree = PictureUtils.readPictureDegree(imgPath);
			mBitmap = PictureUtils.getSmallBitmap(imgPath, 240, 400);
			mBitmap = PictureUtils.rotaingImageView(degree, mBitmap);
			if (mBitmap != null) {
				try {
					compressData = AndroidUtils.toJpgByteArray(mBitmap, 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			imageView.setDrawingCacheEnabled(true);
			if (imageView != null) {
				Bitmap bmp = imageView.getDrawingCache();
				if (bmp != null) {
					// The cache bitmap is copied because disabling the drawing cache on the next
					// line releases it.
					bmp = Bitmap.createBitmap(bmp);
					imageView.setDrawingCacheEnabled(false);
					compressData = getByteByBitmap(bmp);
				}
			}
		}
		return compressData;
	}

	/**
	 * Wraps the JPEG conversion so an exception yields null instead of propagating.
	 */
	private byte[] getByteByBitmap(Bitmap bmp) {
		byte[] compressData = null;
		try {
			compressData = AndroidUtils.toJpgByteArray(bmp, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return compressData;
	}

	/**
	 * Dispatches on the request code; the first matching branch handles the reply.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == JsFtzActivity.JSFTZ) {
			// A reply without an intent leaves the current recipients untouched.
			if (data != null) {
				orgDatas = new ArrayList<OrgObject>();
				Bundle extras = data.getExtras();
				List<List<OrgObject>> orgs = (List<List<OrgObject>>) extras
						.get("orgs");
				for (List<OrgObject> orgGroup : orgs) {
					for (OrgObject org : orgGroup) {
						this.orgDatas.add(org);
					}
				}
			}
		} else if (requestCode == JyjFtzActivity.JYJFTZ) {
			if (data != null) {
				orgDatas = new ArrayList<OrgObject>();
				Bundle extras = data.getExtras();
				List<List<OrgObject>> orgs = (List<List<OrgObject>>) extras
						.get("orgs");
				for (List<OrgObject> orgGroup : orgs) {
					for (OrgObject org : orgGroup) {
						this.orgDatas.add(org);
					}
				}
			}
		} else if (requestCode == PHOTO_SELECT) {
			// On success the path becomes the new last good capture and a small 80 by 140 preview,
			// rotated upright, replaces the image.
			if (resultCode == RESULT_OK) {
				pzPath = imgPath;
				try {
					Bitmap mBitmap;
					int degree = PictureUtils.readPictureDegree(imgPath);
					mBitmap = PictureUtils.getSmallBitmap(imgPath, 80, 140);
					mBitmap = PictureUtils.rotaingImageView(degree, mBitmap);
					imgPz.setImageBitmap(mBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// On cancel imgPath falls back to the previous good capture, or to null if none,
				// so a file the camera never wrote is not sent.
				imgPath = pzPath;
			}
		} else if (requestCode == JsFtzActivity_js.JSFTZ) {
			if (data != null) {
				// Old recipient labels are cleared before the reply is shown.
				relative.removeAllViews();
				Bundle extras = data.getExtras();
				jsids = extras.getString("jsids");
				TreeModel tzdxbean = (TreeModel) extras.get("tzdxbean");
				TreeModel tzdxgroupbean = (TreeModel) extras.get("tzdxgroupbean");
				List<TreeModel> tzdxchildbeanList = (List<TreeModel>) extras
						.get("tzdxchildbeanList");
				// A non-empty id string shows the label strip; an empty one hides it, leaving it
				// already cleared.
				if(jsids!=null&&!"".equals(jsids)){
					hsvDxList.setVisibility(View.VISIBLE);
				// Picks the most detailed labels: with top "A", group "B" and children "c1", "c2"
				// it adds "A : Bc1" and "A : Bc2"; without children "A : B"; with only a top, "A".
				if (tzdxchildbeanList != null && !tzdxchildbeanList.isEmpty()) {
					for (TreeModel tongzhiDuixiangChildBean : tzdxchildbeanList) {
						addTzdxView(tzdxbean.getMc() + " : "
								+ tzdxgroupbean.getMc()
								+ tongzhiDuixiangChildBean.getMc());
					}
				} else if (tzdxgroupbean != null) {
					addTzdxView(tzdxbean.getMc() + " : " + tzdxgroupbean.getMc());
				} else if (tzdxbean != null) {
					addTzdxView(tzdxbean.getMc());
				} else {
					relative.removeAllViews();
				}
			  }else{
				hsvDxList.setVisibility(View.GONE);
			  }
		   }
		}
	}

	/**
	 * The label text is also stored as the view's tag; margins and padding are in pixels, text
	 * size 16 in scaled pixels.
	 */
	private void addTzdxView(String string) {
		TextView tv = new TextView(this);
		tv.setTag(string);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 5, 0);
		tv.setLayoutParams(params);
		tv.setPadding(15, 15, 15, 15);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(16.f);
		tv.setTextColor(getResources().getColor(R.color.bl));
		tv.setText(string);
		tv.setBackgroundResource(R.drawable.textview_taolunzu_mingdan_style);
		relative.addView(tv);
	}

	/**
	 * Lists orgDatas with a 1-based number, name and checkbox per row; its constructor fills the
	 * outer visiblecheck and ischeck maps for every current position.
	 */
	class XzdxAdapter extends BaseAdapter {
		private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
		private CheckBox cbXz;

		public XzdxAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			visiblecheck = new HashMap<Integer, Integer>();
			// 如果是多选，全部显示checkBox
			if (isMulChoice) {
				for (int i = 0; i < orgDatas.size(); i++) {
					visiblecheck.put(i, View.VISIBLE);
					ischeck.put(i, false);
				}
			} else {
				// 如果是单选，则全部隐藏
				for (int i = 0; i < orgDatas.size(); i++) {
					visiblecheck.put(i, View.GONE);
					ischeck.put(i, false);
				}
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return orgDatas.get(position);
		}

		@Override
		public int getCount() {
			return orgDatas.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView.
			convertView = mInflater.inflate(R.layout.hudong_fatongzhi_item,
					null);
			TextView tvXh = (TextView) convertView
					.findViewById(R.id.tv_hudong_ftz_item_xh);
			TextView tvXm = (TextView) convertView
					.findViewById(R.id.tv_hudong_ftz_item_xm);
			cbXz = (CheckBox) convertView.findViewById(R.id.check);
			OrgObject friend = orgDatas.get(position);
			tvXh.setText(position + 1 + "");
			tvXm.setText(friend.getMc());
			// Relies on both maps having an entry for this position, which holds only if orgDatas
			// has not grown since the adapter was built.
			cbXz.setVisibility(visiblecheck.get(position));
			cbXz.setChecked(ischeck.get(position));
			return convertView;
		}
	}
}
