/*
 * Runs a screen for composing an urgent notice with a title, a body and an optional camera photo,
 * and sends it to a recipient list through NoticeInfoService in a background ProgressExecutor.
 * Recipients come back from a role-specific picker activity in onActivityResult. They are
 * flattened into orgDatas and shown by XzdxAdapter. orgDatas, the position-keyed ischeck and
 * visiblecheck maps and the isMulChoice flag are shared by the list listeners and the adapter. A
 * long press switches the list into a batch mode where checked rows can be deleted or all
 * selected. The photo path is kept in imgPath so that the preview and the upload both decode the
 * same file.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.cms.client.service.NoticeInfoService;
import com.dortavo.cms.shared.model.OrgObject;
import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.XdcodeCache;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.userParam.shared.model.JyjUser;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.dao.paging.PagingRowSet;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 发送通知界面
 */
@SuppressLint("UseSparseArrays")
public class FatongzhiActivity extends Activity {
	private Button btnBack;
	private TextView tvTitle;
	private Button btnOk;
	private ImageButton ibPz;
	private ImageView imgPz;
	private EditText edBt;
	private EditText edNr;
	private Button btnZd;
	private Button btnLs;
	/**
	 * Stays null until a picker returns data, so sending before choosing recipients makes execute
	 * skip the service call.
	 */
	private List<OrgObject> orgDatas;
	private ListView lvZdhy;
	private RelativeLayout relative;
	private Button btnCancel;
	private Button btnAll;
	private Button btnDel;
	/**
	 * True while the batch bar is shown; XzdxAdapter reads it in its constructor to decide whether
	 * row checkboxes are visible.
	 */
	private boolean isMulChoice;
	private XzdxAdapter adapter;
	/**
	 * Maps list position to checked state; XzdxAdapter resets it to false for every row, and the
	 * click, select-all and delete handlers read it by position.
	 */
	public HashMap<Integer, Boolean> ischeck;
	public HashMap<Integer, Integer> visiblecheck;
	private InputMethodManager manager;// 点击除EditText以外的地方收起键盘
	/**
	 * Set just before the camera is launched and read again when the result arrives and when the
	 * photo is compressed for upload.
	 */
	private String imgPath;
	public static final String LSTZS = "lstzs";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, and the custom title layout can
		// only be set after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 设置自定义标题
		setContentView(R.layout.hudong_fatongzhi);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.biaozhun_top);
		// initListener uses the views found here, so initView has to run first.
		initView();
		initViewData();
		initListener();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.ib_top_back);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTitle.setText("发送紧急通知");
		btnOk = (Button) findViewById(R.id.btn_top_ok);
		btnOk.setText("发送");
		btnZd = (Button) findViewById(R.id.btn_hudong_ftz_zd);
		btnLs = (Button) findViewById(R.id.btn_hudong_ftz_lstz);
		edBt = (EditText) findViewById(R.id.et_hudong_ftz_bt);
		edNr = (EditText) findViewById(R.id.et_hudong_ftz_nr);
		lvZdhy = (ListView) findViewById(R.id.lv_ftz_zdhy);
		relative = (RelativeLayout) findViewById(R.id.relative);
		btnCancel = (Button) findViewById(R.id.cancle);
		btnAll = (Button) findViewById(R.id.allselect);
		btnDel = (Button) findViewById(R.id.delete);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		ibPz = (ImageButton) findViewById(R.id.ib_hudong_ftz_ps);
		imgPz = (ImageView) findViewById(R.id.img_hudong_ftz_pz);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the soft keyboard when a touch lands on a part of the screen that no child view
		// consumed, using the focused view's window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (FatongzhiActivity.this.getCurrentFocus() != null
					&& FatongzhiActivity.this.getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(
						FatongzhiActivity.this.getCurrentFocus()
								.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * ischeck has to exist before any XzdxAdapter is built, because the adapter constructor writes
	 * into it.
	 */
	private void initViewData() {
		ischeck = new HashMap<Integer, Boolean>();
	}

	private void initListener() {
		// 禁止选择拍摄的图片
		imgPz.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		ibPz.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("SimpleDateFormat")
			public void onClick(View v) {
				// 调用系统照相
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// The file name is a timestamp formatted as yyyyMMdd_HHmmss, so each capture gets
				// its own file. Request code 0 is the one onActivityResult checks for the camera
				// branch.
				try {
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyyMMdd_HHmmss");
					String date = sDateFormat.format(new Date());
					// 获取拍摄图片路径
					imgPath = PictureUtils.getImagePath(date);
					// 将拍摄图片保存在手机上
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(imgPath)));
					// 设置拍摄图片质量
					intent.putExtra("android.intent.extra.videoQuality", 0.5);

					// 启动相机对象
					startActivityForResult(intent, 0);
				} catch (Exception e) {
					DialogUtils.showLongToast(FatongzhiActivity.this, "异常："
							+ e);
				}
			}
		});
		// 返回
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 发送
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network call runs in execute, and doResult then reports the outcome on the
				// screen.
				ProgressExecutor<String> pushMessageNotice = new ProgressExecutor<String>(
						FatongzhiActivity.this) {
					@Override
					public void doException(Exception ex) {
						super.doException(ex);
						Log.i("TAG", "", ex);
					}

					@Override
					public String execute() throws Exception {
						// result stays null when no recipients are chosen, and doResult then
						// reports failure without contacting the server.
						String result = null;
						PushMsg pushMsg = new PushMsg();
						pushMsg.setVer(1);
						pushMsg.setTy(3);// 消息类型
						pushMsg.setTarget("activity");
						String bt = edBt.getText().toString();
						String nr = edNr.getText().toString();
						pushMsg.setNr(nr);
						pushMsg.setTitle(bt);
						// The group type is always 8. The icon bytes go with a ".jpg" extension,
						// and both are sent as null when no image could be produced.
						int groupType = 8;
						if (orgDatas != null && orgDatas.size() > 0) {
							byte[] icon = getDefaultIcon(imgPz);
							if (icon != null) {
								result = ClientFactory
										.createService(NoticeInfoService.class)
										.pushMessageNotice(pushMsg, orgDatas,
												groupType, icon, ".jpg");
							} else {
								result = ClientFactory
										.createService(NoticeInfoService.class)
										.pushMessageNotice(pushMsg, orgDatas,
												groupType, null, null);
							}

						}
						return result;
					}

					@Override
					public void doResult(String result) {
						if (result == null) {
							DialogUtils.showLongToast(FatongzhiActivity.this,
									"通知发送失败！");
						} else {
							DialogUtils.showShortToast(FatongzhiActivity.this,
									"通知发送成功");
						}
					}
				};
				// Takes a snapshot of the preview view so the check below can accept a photo in
				// place of body text. The cache is turned off again right after, and bm is only
				// tested for null.
				imgPz.setDrawingCacheEnabled(true);

				Bitmap bm = imgPz.getDrawingCache();

				imgPz.setDrawingCacheEnabled(false);
				// The title is required. After that, either body text or a photo is enough to
				// start sending.
				if (edBt.getText() != null && !edBt.getText().toString().equals("")) {
					if ((edNr.getText() != null && !edNr.getText().toString().equals("")) || bm != null) {
						pushMessageNotice.start();
					}else{
						DialogUtils.showShortToast(FatongzhiActivity.this, "请填写通知内容或者拍摄照片！");
					}
				}else{
					DialogUtils.showShortToast(FatongzhiActivity.this, "请填写通知标题！");
				}

			}
		});
		// 取消
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilding the adapter with isMulChoice false hides every checkbox and clears
				// every check, which ends batch mode.
				relative.setVisibility(View.GONE);
				isMulChoice = false;
				adapter = new XzdxAdapter(FatongzhiActivity.this);
				lvZdhy.setAdapter(adapter);
			}
		});
		// 全选
		btnAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks every current position as checked. Only teacher and education-bureau users
				// get the list refreshed.
				for (int i = 0; i < orgDatas.size(); i++) {
					ischeck.put(i, true);
				}
				if (LoginUser.isTeacher()) {
					adapter.notifyDataSetChanged();
				} else if (LoginUser.isJyjUser()) {
					adapter.notifyDataSetChanged();
				}

			}
		});
		// 指定
		btnZd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Teachers pick recipients in JsFtzActivity. Education-bureau users first fetch
				// their configured targets and then pick from them in JyjFtzActivity.
				if (LoginUser.isTeacher()) {
					Intent intent = new Intent();
					intent.setClass(getBaseContext(), JsFtzActivity.class);
					startActivityForResult(intent, JsFtzActivity.JSFTZ);
				} else if (LoginUser.isJyjUser()) {
					ProgressExecutor<List<OrgObject>> listOrg = new ProgressExecutor<List<OrgObject>>(
							FatongzhiActivity.this) {

						@Override
						public List<OrgObject> execute() throws Exception {
							// 获取当前教育局的通知对象配置
							JyjUser user = LoginUser.getJyjUser();
							// The lookup key is the user's sxh, narrowed to short, with type 1
							// when isDs is true and type 2 otherwise.
							int sxh = user.getSxh();
							OrgObject orgObject = new OrgObject();
							orgObject.setSxh((short) sxh);
							if (user.isDs()) {
								orgObject.setType(1);
							} else {
								orgObject.setType(2);
							}
							return ClientFactory.createService(
									NoticeInfoService.class).listOrg(orgObject);
						}

						@Override
						public void doResult(List<OrgObject> orgs) {
							if (orgs != null) {
								// Each returned org is given the xdh of the currently cached xd
								// before it is passed on to the picker.
								for (OrgObject orgObject : orgs) {
									orgObject.setXdh(XdcodeCache.cache
											.getCurrentXd().getXdh());
								}
							}

							// A null or empty lookup shows a toast instead of opening the picker.
							if (orgs != null && orgs.size() > 0) {

								Intent intent = new Intent();
								intent.setClass(getBaseContext(),
										JyjFtzActivity.class);
								intent.putExtra("orgs", (Serializable) orgs);
								JyjUser user = LoginUser.getJyjUser();
								if (user.isDs()) {
									intent.putExtra("isDs", 1);
									intent.putExtra("sxmc", user.getSxmc());
								} else {
									intent.putExtra("isDs", 0);
									intent.putExtra("sxmc", user.getSxmc());
								}
								startActivityForResult(intent,
										JyjFtzActivity.JYJFTZ);
							} else {
								DialogUtils
										.showShortToast(FatongzhiActivity.this,
												"没有找到改用户对应的通知对象资料！");
							}
						}
					};
					listOrg.start();
				}

			}
		});
		// 历史通知
		btnLs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressExecutor<List<Object[]>> getMyNotice = new ProgressExecutor<List<Object[]>>(
						FatongzhiActivity.this) {

					@Override
					public void doResult(List<Object[]> data) {
						if (data != null && data.size() > 0) {
							Intent intent = new Intent(FatongzhiActivity.this,
									FatongzhiLsjl.class);
							intent.putExtra(LSTZS, (Serializable) data);
							startActivity(intent);
						} else {
							DialogUtils.showShortToast(
									FatongzhiActivity.this, "没有历史通知记录！");
						}
					}

					@Override
					public List<Object[]> execute() throws Exception {
						// Requests the current user's notices with paging arguments 0 and 10, and
						// hands the raw rows to FatongzhiLsjl under the LSTZS key.
						PagingRowSet prs = ClientFactory
								.createService(NoticeInfoService.class)
								.getMyNotice(LoginUser.getUserid(), 0, 10);
						return prs.getData().getvRow();
					}
				};
				getMyNotice.start();
			}
		});
		// 删除
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Integer> delPositionList = new ArrayList<Integer>();
				// 当集合大小恒定的时候，将集合中指定位置的元素利用计算得到的索引值来取出
				for (int i = orgDatas.size() - 1; i >= 0; i--) {
					if (ischeck.get(i)) {
						delPositionList.add(i);
					}
				}
				for (Integer i : delPositionList) {
					// Calling intValue selects List.remove(int index); passing the Integer would
					// pick remove(Object) and match by value.
					orgDatas.remove(i.intValue());
				}
				relative.setVisibility(View.GONE);
				isMulChoice = false;
				// The new adapter resets ischeck to false for the shortened list and hides the
				// checkboxes again.
				adapter = new XzdxAdapter(FatongzhiActivity.this);
				lvZdhy.setAdapter(adapter);
			}
		});
		// 长按
		lvZdhy.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the first long press enters batch mode. Returning true consumes the press,
				// so the item click does not also toggle that row. Once in batch mode, returning
				// false lets the normal click go through.
				if (!isMulChoice) {
					relative.setVisibility(View.VISIBLE);
					isMulChoice = true;
					if (LoginUser.isTeacher()) {
						adapter = new XzdxAdapter(FatongzhiActivity.this);
						lvZdhy.setAdapter(adapter);
					} else if (LoginUser.isJyjUser()) {
						adapter = new XzdxAdapter(FatongzhiActivity.this);
						lvZdhy.setAdapter(adapter);
					}
					return true;
				}
				return false;
			}
		});
		// 单击
		lvZdhy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the row's check state even outside batch mode, where the checkbox is
				// hidden. The value relies on the adapter having put an entry for every position.
				ischeck.put(position, !ischeck.get(position));
				if (LoginUser.isJyjUser()) {
					adapter.notifyDataSetChanged();
				} else if (LoginUser.isTeacher()) {
					adapter.notifyDataSetChanged();
				}

			}
		});
	}

	/**
	 * 返回监听处理
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both picker branches read a list of groups under "orgs" and flatten it into a fresh
		// orgDatas, replacing any earlier selection. Only a null intent is ignored; resultCode is
		// not checked here.
		if (requestCode == JsFtzActivity.JSFTZ) {// 指定老师
			if (data != null) {
				orgDatas = new ArrayList<OrgObject>();
				// 获取返回数据
				Bundle dateBundle = data.getExtras();
				List<List<OrgObject>> orgs = (List<List<OrgObject>>) dateBundle.get("orgs");
				for (List<OrgObject> orgGroup : orgs) {
					for (OrgObject org : orgGroup) {
						orgDatas.add(org);
					}
				}
				adapter = new XzdxAdapter(FatongzhiActivity.this);
				lvZdhy.setAdapter(adapter);
			}
		} else if (requestCode == JyjFtzActivity.JYJFTZ) {
			if (data != null) {
				orgDatas = new ArrayList<OrgObject>();
				// 获取返回数据
				Bundle dateBundle = data.getExtras();
				List<List<OrgObject>> orgs = (List<List<OrgObject>>) dateBundle.get("orgs");
				for (List<OrgObject> orgGroup : orgs) {
					for (OrgObject org : orgGroup) {
						orgDatas.add(org);
					}
				}
				adapter = new XzdxAdapter(FatongzhiActivity.this);
				lvZdhy.setAdapter(adapter);
			}
		} else if (requestCode == 0 && resultCode == RESULT_OK) {
			try {
				int degree = PictureUtils.readPictureDegree(imgPath);
				Bitmap imgSb = PictureUtils.getSmallBitmap(imgPath, 80, 140);
				Bitmap mBitmap = PictureUtils.rotaingImageView(degree, imgSb);
				imgPz.setImageBitmap(mBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 上传时压缩图片
	 * 
	 * @param imageView
	 * @return byte[]
	 */
	private byte[] getDefaultIcon(ImageView imageView) {
		// Prefers the saved camera file, decoded with the arguments 240 and 400, rotated, and
		// encoded as JPEG at quality 100. Without a path it falls back to the preview view's
		// drawing cache. It returns null when neither yields an image.
		byte[] result = null;
		if (imgPath != null) {
			int degree = PictureUtils.readPictureDegree(imgPath);
			Bitmap bb = PictureUtils.getSmallBitmap(imgPath, 240, 400);
			Bitmap mBitmap = PictureUtils.rotaingImageView(degree, bb);
			if (mBitmap != null) {
				try {
					result = AndroidUtils.toJpgByteArray(mBitmap, 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			imageView.setDrawingCacheEnabled(true);
			if (imageView != null && imageView.getDrawingCache() != null) {
				// The cache bitmap is copied before the cache is disabled, because disabling it
				// can free the bitmap it returns.
				Bitmap bmp = Bitmap.createBitmap(imageView.getDrawingCache());
				imageView.setDrawingCacheEnabled(false);
				if (bmp != null) {
					result = getByteByBitmap(bmp);
				}
			}
		}
		return result;
	}

	/**
	 * 将位图转化为byte数组
	 * 
	 * @param bitmap
	 * @return byte[]
	 */
	private byte[] getByteByBitmap(Bitmap bitmap) {
		// Returns null instead of throwing when JPEG encoding fails, and the caller then sends the
		// notice without an icon.
		byte[] result = null;
		try {
			result = AndroidUtils.toJpgByteArray(bitmap, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 适配器
	 * 
	 */
	class XzdxAdapter extends BaseAdapter {
		/**
		 * Only ever holds the checkbox of the row inflated most recently.
		 */
		private LayoutInflater mInflater;
		private CheckBox cbXz;

		public XzdxAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			// Each construction resets both maps for every current position, so building a new
			// adapter is how the screen switches mode and clears the selection.
			visiblecheck = new HashMap<Integer, Integer>();
			// 初始化数据
			if (isMulChoice) {
				for (int i = 0; i < orgDatas.size(); i++) {
					visiblecheck.put(i, CheckBox.VISIBLE);
					ischeck.put(i, false);
				}
			} else {
				for (int i = 0; i < orgDatas.size(); i++) {
					visiblecheck.put(i, CheckBox.GONE);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so every row is
			// drawn fresh from orgDatas and the two maps.
			convertView = mInflater.inflate(R.layout.hudong_fatongzhi_item,
					null);
			TextView tvXh = (TextView) convertView
					.findViewById(R.id.tv_hudong_ftz_item_xh);
			TextView tvXm = (TextView) convertView
					.findViewById(R.id.tv_hudong_ftz_item_xm);
			cbXz = (CheckBox) convertView.findViewById(R.id.check);
			OrgObject org = orgDatas.get(position);
			// Rows are numbered from 1, so position 0 is shown as "1".
			tvXh.setText((position + 1) + "");
			tvXm.setText(org.getMc());
			cbXz.setVisibility(visiblecheck.get(position));
			cbXz.setChecked(ischeck.get(position));
			return convertView;
		}
	}

}
