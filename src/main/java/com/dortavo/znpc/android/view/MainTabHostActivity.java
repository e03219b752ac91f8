package com.dortavo.znpc.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.google.zxing.CaptureActivity;
import com.dortavo.znpc.android.main.BaseTabHostActivity;
import com.dortavo.znpc.android.main.LoginUser;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ParamProviderFactory;
import eb.http.HttpClientManager;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序主界面的基类：标题栏(用户名、科目、菜单)来自 BaseTabHostActivity，下方为选项卡内容，底部为选项卡。
 * <p>
 * onCreate 中先按用户身份定好选项卡名称(tab_names)，再调用 prepare()(子类准备选项卡数据)，
 * 然后依次加入 getTabItemCount() 个选项卡；切换选项卡时调用 updateTab。
 * 标题栏菜单的"二维码登陆"扫描结果(请求码 0)也在这里处理。
 */
public abstract class MainTabHostActivity extends BaseTabHostActivity {
	/** 二维码登陆: 标题栏菜单以请求码 0 打开 CaptureActivity */
	private static final int EWMDL_CODE = 0;

	/**
	 * 选项卡名称(也是选项卡id)。教师和教育局: 互动、学业、设置；学生和家长: 互动、学业、错题本、提升。
	 * 第0个必须是"互动"，教师和教育局的第2个必须是"设置"(按标签"设置"打开设置页)。
	 */
	protected String[] tab_names;
	private TabHost mTabHost;
	/** 各选项卡的标签(图标 + 文字) */
	private final List<View> tabItems = new ArrayList<View>();
	private LayoutInflater mLayoutflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayoutflater = getLayoutInflater();
		mTabHost = getTabHost();
		if (LoginUser.isStudent() || LoginUser.isParent()) {
			tab_names = new String[] { "互动", "学业", "错题本", "提升" };
		} else {
			tab_names = new String[] { "互动", "学业", "设置" };
		}

		prepare();
		initTabSpec();

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				updateTab(mTabHost, tabId);
			}
		});
		updateTab(mTabHost, mTabHost.getCurrentTabTag());
	}

	private void initTabSpec() {
		int count = getTabItemCount();
		for (int i = 0; i < count; i++) {
			View tabItem = mLayoutflater.inflate(R.layout.view_tab_item, null);
			ImageView ivTabItem = (ImageView) tabItem.findViewById(R.id.view_tab_icon);
			TextView tvTabItem = (TextView) tabItem.findViewById(R.id.view_tab_text);
			setTabItemTextView(ivTabItem, tvTabItem, i);
			tabItems.add(tabItem);

			TabSpec tabSpec = mTabHost.newTabSpec(getTabItemId(i));
			tabSpec.setIndicator(tabItem);
			tabSpec.setContent(getTabItemIntent(i));
			mTabHost.addTab(tabSpec);
		}
	}

	/** 第 i 个选项卡的名称 */
	public String getTabNames(int i) {
		return tab_names[i];
	}

	/** 打开名称为 tag 的选项卡；没有这个选项卡时不变 */
	protected void setCurrentTabByTag(String tag) {
		mTabHost.setCurrentTabByTag(tag);
	}

	/**
	 * 设置第 idx 个选项卡的图标：name 与当前选中的选项卡id curId 相同时用选中图标 hoverIcon，否则用 icon
	 */
	protected void setTag(String name, int idx, String curId, int hoverIcon, int icon) {
		if (idx < 0 || idx >= tabItems.size()) {
			return;
		}
		ImageView iv = (ImageView) tabItems.get(idx).findViewById(R.id.view_tab_icon);
		if (name != null && name.equals(curId)) {
			iv.setBackgroundResource(hoverIcon);
		} else {
			iv.setBackgroundResource(icon);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == EWMDL_CODE && resultCode == RESULT_OK && data != null) {
			ewmLogin(data.getStringExtra(CaptureActivity.RESULT));
		}
	}

	/**
	 * 二维码登陆：网页上的二维码是本系统服务器的登录地址，用本机登录用户的令牌(ebtoken)访问它，
	 * 网页即以该用户登录。别的二维码不带令牌访问。
	 */
	private void ewmLogin(final String url) {
		String appUrl = ParamProviderFactory.getParamProvider().getAppURL();
		if (url == null || appUrl == null || !url.startsWith(appUrl + "/")) {
			DialogUtils.showMessageDialog(this, "不是本系统的登录二维码：\n" + url);
			return;
		}
		new ProgressExecutor<Void>(this) {
			@Override
			public Void execute() throws Exception {
				String token = LoginUser.getClientUser().getUser().getToken();
				HttpClientManager.getInstance().getHttpClient().getUrlFile(Utils.genSsoUrl(url, token));
				return null;
			}

			@Override
			public void doResult(Void t) {
				DialogUtils.showShortToast(getContext(), "网页已登录");
			}

			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(getContext(), "二维码已失效，请刷新网页后重新扫描");
			}
		}.start();
	}

	/** 准备选项卡数据，在建立选项卡之前调用 */
	protected abstract void prepare();

	/** 设置第 position 个选项卡的图标和文字 */
	protected abstract void setTabItemTextView(ImageView imageView, TextView textView, int position);

	/** 第 position 个选项卡的id */
	protected abstract String getTabItemId(int position);

	/** 第 position 个选项卡打开的界面 */
	protected abstract Intent getTabItemIntent(int position);

	/** 选项卡个数 */
	protected abstract int getTabItemCount();

	/** 选中的选项卡改变后调用 */
	protected abstract void updateTab(TabHost tabHost, String tabId);
}
