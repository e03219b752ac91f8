/*
 * Main is the tabbed home activity. prepare builds the tab list in mItems according to the
 * logged-in user's role, and the tab callbacks read titles, icons and intents from that list by
 * position. onCreate first acts on any push or chat message carried by the launching intent, then
 * selects the tab stored in the application tag and resets that tag. updateTab and
 * modifyMainBarStyle restyle the tab icons and title bar on every switch. The static
 * menuSettingListener overloads let any activity route a title-menu choice to its screen, sharing
 * the static avatar fields and the exit dialog with this class.
 */
package com.dortavo.znpc.android.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.IMFriendCache;
import com.dortavo.znpc.android.cache.IMQunAndDiscusCache;
import com.dortavo.znpc.android.cuotiben.CuotibenFragementActivity;
import com.dortavo.znpc.android.cuotiben.CuotibenFragementActivity_JZ;
import com.dortavo.znpc.android.google.zxing.CaptureActivity;
import com.dortavo.znpc.android.hudong.HuDongFragmentActivity;
import com.dortavo.znpc.android.hudong.huihua.AddNewFriendsActivity;
import com.dortavo.znpc.android.hudong.huihua.ChatActivity;
import com.dortavo.znpc.android.hudong.taolunzu.CreateTaolunzu;
import com.dortavo.znpc.android.hudong.taolunzu.ShenqingruqunActivity;
import com.dortavo.znpc.android.hudong.tongzhi.FatongzhiActivity_js;
import com.dortavo.znpc.android.js.TabItem;
import com.dortavo.znpc.android.js.TitleMenuBean;
import com.dortavo.znpc.android.js.fenxi.jyj.JyjXueyeActivity;
import com.dortavo.znpc.android.login.MyLoginUser;
import com.dortavo.znpc.android.ts.TsMainActivity;
import com.dortavo.znpc.android.view.MainTabHostActivity;
import com.dortavo.znpc.android.xueye.XueyeActivity;
import com.dortavo.znpc.android.zuoye.BzzyActivity;

import eb.android.AndroidUtils;
import eb.android.DialogAction;
import eb.android.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 程序主界面的Activity
 * 
 */
public class Main extends MainTabHostActivity {
	long startTime2;
	public static final String TITLE_KM_CHANGE = "android.intent.action.CART_BROADCAST";

	/**
	 * Holds one TabItem per tab, in display order. It is assigned only in prepare, and
	 * getTabItemId, getTabItemIntent, getTabItemCount and setTabItemTextView all index into it by
	 * tab position.
	 */
	private List<TabItem> mItems;
	protected LayoutInflater mLayoutInflater;
	private static final int GET_CODE = 0;
	private String type = "";
	private IMMsg im;
	/**
	 * Menu labels from here to TS are compared against the menu key or bean name in
	 * menuSettingListener to choose the screen to open.
	 */
	public static final String SZ = "设置";

	public static final String XGMM = "修改密码";
	public static final String XGCS = "修改默认参数";

	public static final String QHHZ = "切换孩子";
	public static final String FQQL = "发起群聊";
	public static final String JRQZ = "加入群组";
	public static final String FTZ = "发通知";
	public static final String JHY = "加好友";

	public static final String EXIT = "安全退出";
	public static final String BZZY = "布置作业";
	public static final String EWMDL = "二维码登陆";
	public static final String TS = "提升";

	/**
	 * The static bitmapBytes and iconId carry the last avatar read from an intent between prepare
	 * and both menuSettingListener overloads. A null or empty array makes the settings screen
	 * receive isShow=false.
	 */
	public static byte[] bitmapBytes = null;
	public static String iconId;

	private static ZnpcApplication myApp;

	@Override
	protected void onResume() {
		
		super.onResume();
		// The message is sent from a worker thread, but the handler was created on the main thread
		// with no explicit Looper, so handleMessage runs on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg2 = 1;
				handlerCreate.sendMessage(msg);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	Handler handlerCreate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only arg2 == 1 triggers the refresh; every resume cancels all of this app's
			// notifications.
			if (msg.arg2 == 1) {
				initView();
				initData();
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancelAll(); 
			} 
		}
	};

	/**
	 * Static so that the static menu handlers can store the exit confirmation and onDestroy can
	 * dismiss it.
	 */
	private static Dialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the tab lookup, so a push or chat message opens its screen on top of Main.
		SkipPushActionMsg();//消息跳转
		ZnpcApplication.getInstance().addActivity(this);
		myApp = (ZnpcApplication) getApplication();
		String tag = myApp.getTag();
		setCurrentTabByTag(tag);
		int currentTab = 0;
		// mItems must already be filled by prepare at this point. If several titles match, the
		// last index wins; if none matches, currentTab stays 0. For example, a tag equal to the
		// second tab's title gives currentTab = 1.
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).getTitle().equals(tag)) {
				currentTab = i;
			}
		}
		// The stored tag is overwritten after use, so a later launch selects the tab titled "互动"
		// unless something sets the tag again.
		myApp.setTag("互动");
		ZnpcApplication.setMaintActivity(this);

		// The bar style follows the tab that was opened; position 0 shows the "more" button and
		// hides the subject selector.
		modifyMainBarStyle(currentTab, getTabNames(currentTab));
	}
	
	// 根据推送消息的类型跳转到对应界面
	private void SkipPushActionMsg() {
		// getExtras() and the type string are used without a null check, so Main expects a type
		// extra. reloadApp passes "other", which matches no branch, so no navigation happens.
		type = getIntent().getExtras().getString("type");
		if (type.equals("zx")) {
			try {
				YXXPushMessage pm = (YXXPushMessage) getIntent().getExtras().getSerializable("pm");
				Intent newIt = MyLoginUser.getIntent(this, pm);
				startActivity(newIt);

			} catch (Exception e) {
				e.printStackTrace();
				DialogUtils.showLongToast(this, "无法打开推送消息");
			}
		}else if (type.equals("xx")) {
			im = (IMMsg) getIntent().getExtras().getSerializable("im");
			Intent newIt = new Intent();
			String appuserid = IMMsg.getAppUserid(im.getFrom());
			// The chat partner is the sender, unless the current user sent the message. In that
			// case it is the recipient: a message from the current user to user B opens the chat
			// with B.
			if (appuserid.equals(MyLoginUser.getUserid())) {
				appuserid = IMMsg.getAppUserid(im.getTo());
			}
			IM_Friend f = IMFriendCache.cache.getFriend(appuserid);
			if (f != null) {
				newIt.putExtra("friend", f);
				newIt.putExtra("position", 0);
				newIt.putExtra("isZx", true);
				newIt.setClass(this, ChatActivity.class);
				// Any chat screen that is already open is finished first, so only the chat for
				// this message remains.
				Activity activity = ZnpcApplication.getChatActivity();
				if (activity != null) {
					activity.finish();
				}
				startActivity(newIt);
			} else {
				DialogUtils.showLongToast(this, "找不到用户资料:" + appuserid);
			}
		} else if (type.equals("qxx")) {
			im = (IMMsg) getIntent().getExtras().getSerializable("im");
			String appuserid = IMMsg.getAppUserid(im.getFrom());
			// Group messages are resolved by the sender id in the group cache. A miss only shows a
			// toast.
			IM_Qun qun = IMQunAndDiscusCache.cache.get(appuserid);
			if (qun == null) {
				qun = IMQunAndDiscusCache.cache.get(appuserid);
			}
			if (qun == null) {
				DialogUtils.showLongToast(this, "找不到群资料:" + appuserid);
			} else {
				Intent newIt = new Intent();
				newIt.putExtra("huihuatype", 1);
				// CLEAR_TOP removes activities above an existing ChatActivity in the task before
				// it is shown.
				newIt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIt.putExtra("im_Qun", qun);
				newIt.putExtra("position", 0);
				newIt.putExtra("isZx", true);
				newIt.setClass(this, ChatActivity.class);
				Activity activity = ZnpcApplication.getChatActivity();
				if (activity != null) {
					activity.finish();
				}
				startActivity(newIt);
			}
		}
	}

	private void initView() {

	}

	/**
	 * 标题栏菜单项点击处理
	 * 
	 * @param map
	 * @param context
	 */
	public static void menuSettingListener(Map<String, Object> map, final Activity context,
			final SharedPreferences spZyse) {
		// Each branch compares the "key" entry with one label constant. A key that matches no
		// constant does nothing.
		if (map.get("key").equals(SZ)) {
			String tag = myApp.getTag();
			Intent intentSetting = new Intent(context, SettingActivity.class);
			// The avatar is re-read from the calling activity's intent only when the app tag is
			// "设置". Otherwise the last values stored in the static fields are reused.
			if (tag.equals("设置")) {
				bitmapBytes = context.getIntent().getByteArrayExtra("bitmap");
				iconId = context.getIntent().getStringExtra("iconId");
			}
			if (bitmapBytes == null || bitmapBytes.length == 0) {
				intentSetting.putExtra("isShow", false);
			} else {
				intentSetting.putExtra("bitmap", bitmapBytes);
				intentSetting.putExtra("isShow", true);
				intentSetting.putExtra("iconId", iconId);
			}
			intentSetting.putExtra("style", "yxx");
			context.startActivity(intentSetting);

		} else if (map.get("key").equals(XGCS)) {
			Intent intent = new Intent();
			intent.setClass(context, DefualSetting.class);
			context.startActivity(intent);
		} else if (map.get("key").equals(EWMDL)) {
			Intent intent = new Intent();
			intent.setClass(context, CaptureActivity.class);
			// Started for a result with request code GET_CODE (0), so the result goes to the
			// passed activity's onActivityResult.
			context.startActivityForResult(intent, GET_CODE);
		} else if (map.get("key").equals(XGMM)) {
			Intent intent = new Intent();
			intent.setClass(context, UserMsg.class);
			context.startActivity(intent);
		} else if (map.get("key").equals(EXIT)) {
			dlg = DialogUtils.showConfirmDialog(context, "退出", "确实要退出系统吗?\n注意退出系统后将接收不到系统推送的信息",
					new DialogAction() {
						@Override
						public boolean action() {
							// Stops the IM service before exiting. Any exception is shown as a
							// short toast, and the action still returns true.
							try {
								IMManager.stopService();
								AndroidUtils.exit(context);
							} catch (Exception e) {
								DialogUtils.showShortToast(context, "异常：" + e);	
							} 
							return true;
						}
					});

		} else if (map.get("key").equals(QHHZ)) {
			AlertDialog.Builder choose = new AlertDialog.Builder(context);
			// The list indexes of childNames are the ids passed to onClick and stored as the
			// default child.
			String[] childNames = ZnpcApplication.getChildPreference(context);

			choose.setItems(childNames, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					int defaultChild = ZnpcApplication.DefaultChildPreference(context, id);
					// Only a changed choice is saved under userid + "defaultChild". After saving,
					// the IM service is stopped, and reloadApp starts it again and relaunches Main. commit writes
					// synchronously, so the value is stored before the relaunch.
					if (id != defaultChild) {// 如果与上次设置不同，重新保存
						spZyse.edit().putInt(LoginUser.getUserid() + "defaultChild", id)
								.commit();// 保存所选孩子
						try {
							IMManager.stopService();
							reloadApp(context);
						} catch (Exception e) {
							DialogUtils.showShortToast(context, "异常：" + e);	
						} 
						

					}
					choose.create().dismiss();
				}
			});
			choose.create().show();
		} else if (map.get("key").equals(FQQL)) {
			Intent intent = new Intent();
			intent.setClass(context, CreateTaolunzu.class);
			intent.putExtra("type", "cjq");
			context.startActivity(intent);

		} else if (map.get("key").equals(JRQZ)) {
			Intent intent = new Intent();
			intent.setClass(context, ShenqingruqunActivity.class);
			context.startActivity(intent);

		} else if (map.get("key").equals(FTZ)) {
			Intent intent = new Intent(context, FatongzhiActivity_js.class);
			context.startActivity(intent);
		}else if (map.get("key").equals(JHY)) {
			Intent intent = new Intent();
			intent.setClass(context, AddNewFriendsActivity.class);
			context.startActivity(intent);
		}else if (map.get("key").equals(BZZY)) {
			Intent intent = new Intent();
			intent.setClass(context, BzzyActivity.class);
			context.startActivity(intent);
		}
	}
	/**
	 * 标题栏菜单项点击处理
	 * 
	 * @param bean
	 * @param context
	 */
	public static void menuSettingListener(TitleMenuBean bean, final Activity context, final SharedPreferences spZyse) {

		if (bean.getName().equals(SZ)) {
			String tag = myApp.getTag();
			Intent intentSetting = new Intent(context, SettingActivity.class);
			if (tag.equals(SZ)) {
				bitmapBytes = context.getIntent().getByteArrayExtra("bitmap");
				iconId = context.getIntent().getStringExtra("iconId");
			}
			if (bitmapBytes == null || bitmapBytes.length == 0) {
				intentSetting.putExtra("isShow", false);
			} else {
				intentSetting.putExtra("bitmap", bitmapBytes);
				intentSetting.putExtra("isShow", true);
				intentSetting.putExtra("iconId", iconId);
			}
			intentSetting.putExtra("style", "yxx");
			context.startActivity(intentSetting);

		} else if (bean.getName().equals(XGCS)) {
			Intent intent = new Intent();
			intent.setClass(context, DefualSetting.class);
			context.startActivity(intent);
		} else if (bean.getName().equals(EWMDL)) {
			Intent intent = new Intent();
			intent.setClass(context, CaptureActivity.class);
			context.startActivityForResult(intent, GET_CODE);
		} else if (bean.getName().equals(XGMM)) {
			Intent intent = new Intent();
			intent.setClass(context, UserMsg.class);
			context.startActivity(intent);
		} else if (bean.getName().equals(EXIT)) {
			dlg = DialogUtils.showConfirmDialog(context, "退出", "确实要退出系统吗?\n注意退出系统后将接收不到系统推送的信息",
					new DialogAction() {
						@Override
						public boolean action() {
							try {
								IMManager.stopService();
								AndroidUtils.exit(context);
							} catch (Exception e) {
								DialogUtils.showShortToast(context, "异常：" + e);	
							} 
							return true;
						}
					});

		} else if (bean.getName().equals(QHHZ)) {
			final AlertDialog.Builder choose = new AlertDialog.Builder(context);
			String[] childNames = ZnpcApplication.getChildPreference(context);

			choose.setItems(childNames, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					int defaultChild = ZnpcApplication.DefaultChildPreference(context, id);
					if (id != defaultChild) {// 如果与上次设置不同，重新保存
						spZyse.edit().putInt(LoginUser.getUserid() + "defaultChild", id)
								.commit();// 保存所选孩子
						try {
							IMManager.stopService();
							reloadApp(context);
						} catch (Exception e) {
							DialogUtils.showShortToast(context, "异常：" + e);	
						} 


					}
					choose.create().dismiss();
				}
			});
			choose.create().show();
		} else if (bean.getName().equals(FQQL)) {
			Intent intent = new Intent();
			intent.setClass(context, CreateTaolunzu.class);
			intent.putExtra("type", "cjq");
			context.startActivity(intent);

		} else if (bean.getName().equals(JRQZ)) {
			Intent intent = new Intent();
			intent.setClass(context, ShenqingruqunActivity.class);
			context.startActivity(intent);

		} else if (bean.getName().equals(FTZ)) {
			Intent intent = new Intent(context, FatongzhiActivity_js.class);
			context.startActivity(intent);
		}else if (bean.getName().equals(JHY)) {
			Intent intent = new Intent();
			intent.setClass(context, AddNewFriendsActivity.class);
			context.startActivity(intent);
		}else if (bean.getName().equals(BZZY)) {
			Intent intent = new Intent();
			intent.setClass(context, BzzyActivity.class);
			context.startActivity(intent);
		}
	}

	public void menuAllListener(Map<String, Object> map) {
		// Uses the private "znpc_sp" preferences, the same store that the child-switch branch
		// writes the defaultChild choice to.
		SharedPreferences spZyse = getSharedPreferences("znpc_sp", MODE_PRIVATE);

		menuSettingListener(map, this, spZyse);

	}

	/**
	 * 初始数据
	 */
	private void initData() {

	}

	@Override
	protected void setTabItemTextView(ImageView imageView, TextView textView, int position) {
		// position must be a valid index into mItems, which sets both the icon resource and the
		// label.
		imageView.setBackgroundResource(mItems.get(position).getIcon());
		textView.setText(mItems.get(position).getTitle());
	}

	@Override
	protected void updateTab(TabHost tabHost, String tabId) {
		// The bar is restyled before the icons. Each setTag call receives the hover and normal
		// drawables for its index, plus the selected tabId.
		modifyMainBarStyle(tabHost.getCurrentTab(), tabId);
		setTag(getTabNames(0), 0, tabId, R.drawable.nav_three_hover, R.drawable.nav_three);
		setTag(getTabNames(1), 1, tabId, R.drawable.nav_two_hover, R.drawable.nav_two);
		// The branches mirror prepare's tab layout. An education-bureau user (isJyjUser) and other
		// staff get three tabs, the third being settings. Students and parents get four tabs.
		if(MyLoginUser.isJyjUser()){
			setTag(getTabNames(2), 2, tabId, R.drawable.sz_hover, R.drawable.sz);
		}else{
			if(MyLoginUser.isParent() || MyLoginUser.isStudent()){
				setTag(getTabNames(2), 2, tabId, R.drawable.nav_four_hover, R.drawable.nav_four);
				setTag(getTabNames(3), 3, tabId, R.drawable.nav_five_hover, R.drawable.nav_five);
			}else{
				setTag(getTabNames(2), 2, tabId, R.drawable.sz_hover, R.drawable.sz);
			}
		}
		
	}
	@Override
	protected void prepare() {
		mLayoutInflater = getLayoutInflater();
		mItems = new ArrayList<TabItem>();


		// Reads the tag through a local variable, leaving the static myApp field untouched.
		ZnpcApplication myApp = (ZnpcApplication) getApplication();
		String tag = myApp.getTag();

		Intent intentSetting ;
		Intent Ts = new Intent(this, TsMainActivity.class);
		// Students and parents get SettingActivity. All other users get SettingActivity_JS. The
		// chosen intent is used as a tab only in the three-tab layouts.
		if (LoginUser.isStudent() || LoginUser.isParent()) {
			intentSetting = new Intent(this, SettingActivity.class);
		} else {
			intentSetting = new Intent(this, SettingActivity_JS.class);
		}

		if (tag.equals("设置")) {
			bitmapBytes = getIntent().getByteArrayExtra("bitmap");
			iconId = getIntent().getStringExtra("iconId");
		}
		if (bitmapBytes == null || bitmapBytes.length == 0) {
			intentSetting.putExtra("isShow", false);
		} else {
			intentSetting.putExtra("bitmap", bitmapBytes);
			intentSetting.putExtra("isShow", true);
			intentSetting.putExtra("iconId", iconId);
		}
		intentSetting.putExtra("style", "yxx");

		Intent hudongIntent = new Intent(this, HuDongFragmentActivity.class);
		// The first tab is always the interaction screen. Tab titles come from getTabNames by
		// index, so list order must match those indices.
		TabItem hudong = new TabItem(getTabNames(0), R.drawable.nav_three, 0xFFF6F6F6, hudongIntent);
		if(MyLoginUser.isJyjUser()){
			TabItem xueye = new TabItem(getTabNames(1), R.drawable.nav_two, 0xFFF6F6F6, new Intent(this,
					JyjXueyeActivity.class));
			TabItem sezhi = new TabItem(getTabNames(2), R.drawable.sz, 0xFFF6F6F6, intentSetting);
			mItems.add(hudong);
			mItems.add(xueye);
			mItems.add(sezhi);
		}else{
			TabItem xueye = new TabItem(getTabNames(1), R.drawable.nav_two, 0xFFF6F6F6, new Intent(this,
					XueyeActivity.class));
			mItems.add(hudong);
			mItems.add(xueye);
			TabItem sezhi;
			Intent intentCtj ;
			// For students and parents, the third tab is a mistake-book screen (student and parent
			// variants) and the fourth opens TsMainActivity in place of settings.
			if (MyLoginUser.isStudent() || MyLoginUser.isParent()) {
				if(MyLoginUser.isStudent()){
					intentCtj = new Intent(this, CuotibenFragementActivity.class);
				}else{
					intentCtj = new Intent(this, CuotibenFragementActivity_JZ.class);
				}
				TabItem ctj = new TabItem(getTabNames(2), R.drawable.nav_four, 0xFFF6F6F6,intentCtj);
				mItems.add(ctj);
				sezhi = new TabItem(getTabNames(3), R.drawable.nav_five, 0xFFF6F6F6, Ts);
			} else {
				sezhi = new TabItem(getTabNames(2), R.drawable.sz, 0xFFF6F6F6, intentSetting);
			}
			mItems.add(sezhi);
		}
		
	}

	@Override
	protected String getTabItemId(int position) {
		return mItems.get(position).getTitle();
	}

	@Override
	protected Intent getTabItemIntent(int position) {
		return mItems.get(position).getIntent();
	}

	@Override
	protected int getTabItemCount() {
		return mItems.size();
	}

	@Override
	protected void onDestroy() {
		// Dismisses any exit confirmation still showing, so the dialog is not left attached to a
		// destroyed window.
		if(dlg != null){
			dlg.dismiss();
		}
		// Clears the application's reference to this activity so that it is not kept after
		// destruction.
		ZnpcApplication.setMaintActivity(null);
		super.onDestroy();
	}

	/**
	 * Restarts the IM service, which callers stop beforehand, and starts Main again with type
	 * "other" so that no push navigation repeats.
	 */
	public static void reloadApp(Activity context) {
		IMManager.startService();
		Intent intent = new Intent();
		intent.setClass(context, Main.class);
		intent.putExtra("type", "other");
		context.startActivity(intent);
	}

	/**
	 * Works for any activity whose layout contains edTitleText and btBack. The back button
	 * delegates to that activity's onBackPressed.
	 */
	public static void initTitle(final Activity context, String title) {
		TextView tvTitle = (TextView) context.findViewById(R.id.edTitleText);
		ImageButton ibBack = (ImageButton) context.findViewById(R.id.btBack);
		tvTitle.setText(title);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.onBackPressed();
			}
		});
	}
	private void modifyMainBarStyle(int position, String tabId) {
		// Tab 0 shows the more button without the subject selector. Any other tab hides the more
		// button, and only tab 2 with a tabId equal to tab_names[2] shows the selector. Tab 1
		// hides both.
		if(position == 0) {
			setMore(true);
			setShowKm(false);
		}else{
			setMore(false);
			if(position == 2  && tabId.equals(tab_names[2])) {
				setShowKm(true);
			}else{
				setShowKm(false);
			}
		}
	}

}
