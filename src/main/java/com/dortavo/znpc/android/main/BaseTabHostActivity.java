/*
 * Builds the shared title bar for tab-hosting screens: onCreate installs a custom title layout,
 * initView finds its buttons, and initData fills in the user name and wires the subject, menu and
 * logo buttons. The subject button is shown only when isShowKm is set; initKm then loads the
 * subject list through KmService and labels the button with the default subject. Tapping it opens
 * a subject popup, loading the list first if it is still null or empty. Picking a subject saves
 * its code in the "znpc_sp" preferences and sends a local broadcast. The menu button rebuilds its
 * items from style, isMore and the logged-in role on every tap.
 */
package com.dortavo.znpc.android.main;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.yxx.dy.service.KmService;
import com.dortavo.znfx.xscx.client.cache.XdcodeCache;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.js.KmPopMenu;
import com.dortavo.znpc.android.js.TitleMenuBean;
import com.dortavo.znpc.android.js.TitltPopMenu;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;

public class BaseTabHostActivity extends TabActivity{
	private ImageButton ibMenu;
	private TextView tvUserName;
	private Button btnTitleKm;
	private Button btnLogo;
	/**
	 * Latest title-menu popup; the menu-item listener and onDestroy dismiss it, and each tap
	 * replaces it without closing the previous one.
	 */
	private TitltPopMenu menu;
	/**
	 * Latest subject popup, set by both branches of the subject button's click handler so
	 * onDestroy can close it.
	 */
	private KmPopMenu kmMenu;
	private SharedPreferences spZyse;
	/**
	 * Subjects returned by KmService for the current ksh; written by initKm and by the subject
	 * button's loader, and reused while non-empty so later taps open the popup without a new
	 * request.
	 */
	private List<Tkmbase> kmDatas;
	private String[] childName;//孩子姓名
	/**
	 * Subject whose kmh matched the default code; reset to null when loading fails, and left as it
	 * was when no subject matches.
	 */
	private Tkmbase defaulKm;
	/**
	 * Picks the menu set in menuSettingList: "yxx" or "zhxy"; any other value leaves at most the
	 * switch-child item.
	 */
	private String style ="yxx";
	private boolean isMore;//判断菜单样式
	private boolean isShowKm;//设置是否显示科目；
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.api_tab_host);
		// 加载标题栏
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		initView();
		initData();
	}
	@Override
	protected void onDestroy() {
		// Closes the title menu's and subject popups so their windows do not outlive the activity.
		if(menu!=null)
			menu.window.dismiss();
		if(kmMenu!=null)
			kmMenu.window.dismiss();
		super.onDestroy();
	}
	/**
	 * 获取标准标题栏样式
	 */
	public String getStyle() {
		return style;
	}
	
	/**
	 * 设置标准标题栏样式
	 * @param style 默认为yxx,可输入zhxy
	 */
	public void setStyle(String style) {
		// No refresh is needed, because menuSettingList reads the style again on every menu tap.
		this.style = style;
	}
	public boolean isMore() {
		return isMore;
	}
	/**
	 * 是否设置菜单为更多
	 * 默认为否,false
	 * 
	 * @param isMore 设置true,设置出现更多菜单。
	 * 否则为false
	 */
	public void setMore(boolean isMore) {
		this.isMore = isMore;
	}
	public boolean isShowKm() {
		return isShowKm;
	}
	/**
	 * 是否显示学科
	 * 默认为否
	 * @param isShowKm 如果需要显示则设置true
	 */
	public void setShowKm(boolean isShowKm) {
		this.isShowKm = isShowKm;
		// Re-running initData applies the flag: it shows or hides the subject button, starts a new
		// initKm load when shown, and attaches fresh click listeners.
		initData();
	}
	/**
	 * 获取科目信息
	 */
	public Tkmbase getDefaulKm() {
		return defaulKm;
	}
	/**
	 * 设置科目信息
	 * @param defaulKm 科目对象
	 */
	public void setDefaulKm(Tkmbase defaulKm) {
		this.defaulKm = defaulKm;
	}
	private void initView(){
		ibMenu = (ImageButton)findViewById(R.id.btchoose);
		tvUserName = (TextView) findViewById(R.id.edTitleText);
		btnTitleKm  =(Button)findViewById(R.id.btKm);
		btnLogo = (Button) findViewById(R.id.bt_user_mes);
	}
	private void initData(){
		spZyse = getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		
		String userName ="";//用户名
		// A parent's title is replaced by the student's name followed by 家长, whatever user name
		// was read above.
		if(LoginUser.user == null){
			userName="";
		}else{
			userName = LoginUser.user.getUserName();
		}
		if(LoginUser.isParent()){
			userName = ZnpcApplication.getStudent(LoginUser.getParent(), getBaseContext()).getName()+"家长";
		}
		tvUserName.setText(userName+"");
		if(isShowKm()){
			btnTitleKm.setVisibility(View.VISIBLE);
			initKm();
		btnTitleKm.setOnClickListener(new View.OnClickListener() {
			
			// Holds the subject popup, apart from the title-menu field; kmItemClick closes this
			// one, and onDestroy closes it through kmMenu.
			private KmPopMenu menu;

			@Override
			public void onClick(View v) {
				// Index 0 of getWidthandHeight is used as the popup width, so the subject popup
				// spans the full width.
				final int popwidth = AppMethod.getWidthandHeight(BaseTabHostActivity.this)[0];
				final View anchor = v;
				// The popup opens only after a successful load that returns a non-empty list; the
				// tapped view is held in anchor so the callback can attach the popup to it.
				if(kmDatas==null||kmDatas.isEmpty()){
					new ProgressExecutor<Void>(BaseTabHostActivity.this, false) {
						
						@Override
						public Void execute() throws Exception {
							String ksh = ZnpcApplication.getKsh(BaseTabHostActivity.this);
							kmDatas = ClientFactory.createService(KmService.class).getKms(ksh);
							for (Tkmbase tkm : kmDatas) {
								Log.i("TAG", "kmmc="+tkm.getMc());
							}
							return null;
						}
						
						@Override
						public void doException(Exception ex) {
							BaseTabHostActivity.this.setDefaulKm(null);
							btnTitleKm.setText("科目");
							DialogUtils.showShortToast(BaseTabHostActivity.this,
									"没有找到对应用户的科目号");
						}
						
						@Override
						public void doResult(Void t) {
							if(kmDatas!=null&&!kmDatas.isEmpty()){
								// Both fields take the popup, so kmItemClick and onDestroy can
								// each dismiss it.
								menu = kmMenu = new KmPopMenu(anchor, BaseTabHostActivity.this, kmDatas, kmItemClick,popwidth);
							}
						}
				}.start();
				}else{
					kmMenu = menu = new KmPopMenu(v, BaseTabHostActivity.this, kmDatas, kmItemClick,popwidth);
				}
			}
			AdapterView.OnItemClickListener kmItemClick = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Tkmbase item = (Tkmbase) parent.getItemAtPosition(position);
					btnTitleKm.setText(item.getMc());
					// commit writes the chosen code under "defaultKmh" before the broadcast below
					// is sent.
					spZyse.edit().putString("defaultKmh", item.getKmh()).commit();
					if(menu!=null)
					menu.window.dismiss();
					Intent intent = new Intent("android.intent.action.CART_BROADCAST");
					// Goes through LocalBroadcastManager, so only receivers in this app that are
					// registered for this action are told the subject changed.
					LocalBroadcastManager.getInstance(BaseTabHostActivity.this).sendBroadcast(intent);
				}
			};
		});
		}else{
			btnTitleKm.setVisibility(View.GONE);
		}
		ibMenu.setOnClickListener(new View.OnClickListener() {
			AdapterView.OnItemClickListener chooseClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					TitleMenuBean item = (TitleMenuBean) parent
							.getItemAtPosition(position);
					// Main.menuSettingListener handles the chosen item, given this activity and
					// the preferences; the popup is closed afterwards.
					Main.menuSettingListener(item,BaseTabHostActivity.this, spZyse);
					if(menu!=null)
					menu.window.dismiss();
				}
			};

			@Override
			public void onClick(View v) {
				List<TitleMenuBean> datas = new ArrayList<TitleMenuBean>();
				menuSettingList(datas);
				int popwidth = AppMethod.getWidthandHeight(BaseTabHostActivity.this)[0];
				// Half the screen width, so a 1080-pixel-wide screen gives a 540-pixel popup.
				popwidth = (int)(popwidth *0.5);
				menu = new TitltPopMenu(v, BaseTabHostActivity.this, datas,
						chooseClickListener,popwidth);
			}
		});
		btnLogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent completeIntent =new Intent();
				completeIntent.putExtra("isShow", false);
				// Parents and students open SettingActivity on top of this screen; other roles go
				// to Main with type "other", the application tag set to 设置, and this activity
				// finishes.
				if(LoginUser.isParent()||LoginUser.isStudent()){
					completeIntent.setClass(getBaseContext(), SettingActivity.class);
					startActivity(completeIntent);
				}else{
					completeIntent.setClass(getBaseContext(),Main.class);
					completeIntent.putExtra("type", "other");
					((ZnpcApplication) BaseTabHostActivity.this.getApplication()).setTag("设置");
					startActivity(completeIntent);
					BaseTabHostActivity.this.finish();
				}
			}
		});
	}
	/**
	 * 设置菜单
	 */
	public void menuSettingList(List<TitleMenuBean> datas){
		childName = ZnpcApplication.getChildPreference(getBaseContext());
		// The switch-child item comes first, and only when the child preference array is non-null
		// and its first name is non-empty.
		if(childName!=null&&!childName[0].equals("")){
			TitleMenuBean qhhz = TitleMenuBean.setBean(R.drawable.icon_titlemenu_qhhz, "切换孩子");
			datas.add(qhhz);
		}
		if(getStyle().equals("yxx")){
			// isMore matters only in the "yxx" style. Without it, a student with a stored child
			// name gets four items: 切换孩子, 二维码登陆, 设置 and 安全退出.
			if(isMore()){
				TitleMenuBean ewmsl = TitleMenuBean.setBean(R.drawable.icon_titlemenu_ewm, "二维码登陆");
				datas.add(ewmsl);
				TitleMenuBean fqql = TitleMenuBean.setBean(R.drawable.icon_titlemenu_cjq, "发起群聊");
				datas.add(fqql);
				TitleMenuBean jrqz = TitleMenuBean.setBean(R.drawable.icon_titlemenu_czq, "加入群组");
				datas.add(jrqz);
				TitleMenuBean jhy = TitleMenuBean.setBean(R.drawable.icon_titlemenu_jhy, "加好友");
				datas.add(jhy);
				//教师和教职工才可以发通知
				if(LoginUser.isTeacher()||LoginUser.isJyjUser()){
					TitleMenuBean ftz = TitleMenuBean.setBean(R.drawable.icon_titlemenu_ftz, "发通知");
					datas.add(ftz);
				}
				if(LoginUser.isTeacher()){
					// 布置作业 appears only if the teacher has at least one class under the current
					// stage code from XdcodeCache.
					if(LoginUser.getTeacher()!=null&&!LoginUser.getTeacher().getBj(XdcodeCache.cache.getCurrentXd().getXdh()).isEmpty()){
						TitleMenuBean bzzy = TitleMenuBean.setBean(R.drawable.icon_titlemenu_bzzy, "布置作业");
						datas.add(bzzy);
					}
				}else if(LoginUser.isParent()||LoginUser.isStudent()){
					TitleMenuBean sz = TitleMenuBean.setBean(R.drawable.sz_hover, "设置");
					datas.add(sz);
				}
				// 安全退出 is always the last item in the "yxx" lists.
				TitleMenuBean exit = TitleMenuBean.setBean(R.drawable.icon_titlemenu_exit, "安全退出");
				datas.add(exit);
			}else{
				TitleMenuBean ewmdl = TitleMenuBean.setBean(R.drawable.icon_titlemenu_ewm, "二维码登陆");
				datas.add(ewmdl);
				if(LoginUser.isParent()||LoginUser.isStudent()){
					TitleMenuBean sz = TitleMenuBean.setBean(R.drawable.sz_hover, "设置");
					datas.add(sz);
				}
				TitleMenuBean exit = TitleMenuBean.setBean(R.drawable.icon_titlemenu_exit, "安全退出");
				datas.add(exit);
			}
		}else if(getStyle().equals("zhxy")){
			// The "zhxy" style ignores isMore and the user's role and always adds the same four
			// items after any switch-child item.
			TitleMenuBean fqql = TitleMenuBean.setBean(R.drawable.icon_titlemenu_cjq, "发起群聊");
			datas.add(fqql);
			TitleMenuBean jrqz = TitleMenuBean.setBean(R.drawable.icon_titlemenu_czq, "加入群组");
			datas.add(jrqz);
			TitleMenuBean jhy = TitleMenuBean.setBean(R.drawable.icon_titlemenu_jhy, "加好友");
			datas.add(jhy);
			TitleMenuBean exit = TitleMenuBean.setBean(R.drawable.icon_titlemenu_exit, "安全退出");
			datas.add(exit);
		}
	}
	/**
	 * Loads the subject list once for the current ksh and labels the subject button, without
	 * opening a popup.
	 */
	private void initKm(){
		ProgressExecutor<Void> getDefaulKmh = new ProgressExecutor<Void>(this, false) {
			@Override
			public Void execute() throws Exception {
				String ksh = ZnpcApplication.getKsh(BaseTabHostActivity.this);
				kmDatas = ClientFactory.createService(KmService.class).getKms(ksh);
				
				return null;
			}
			@Override
			public void doException(Exception ex) {
				BaseTabHostActivity.this.setDefaulKm(null);
				btnTitleKm.setText("科目");
				DialogUtils.showShortToast(BaseTabHostActivity.this,
						"没有找到对应用户的科目号");
			}
			@Override
			public void doResult(Void t) {
				String defaulKmh = ZnpcApplication.getKmh(BaseTabHostActivity.this);
				if(kmDatas!=null){
					for (Tkmbase km : kmDatas) {
						// Takes the first subject whose kmh equals the default code from
						// ZnpcApplication.getKmh and stops there.
						if(km.getKmh().equals(defaulKmh)){
							setDefaulKm(km);
							break;
						}
					}
				// With no match, defaulKm keeps its earlier value, and the button shows that
				// subject's name or keeps its current text.
				if(getDefaulKm()!=null){
					String mc = getDefaulKm().getMc();
					btnTitleKm.setText(mc);
				}
				}else{
					// A null list means the service returned nothing, so the button falls back to
					// the generic 科目 label.
					btnTitleKm.setText("科目");
				}
			}
		};
		getDefaulKmh.start();
		
	}
	
}
