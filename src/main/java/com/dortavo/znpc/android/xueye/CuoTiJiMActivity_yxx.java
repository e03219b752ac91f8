/*
 * Tab host screen for one subject's wrong-question set, with two tabs. prepare() reads the subject
 * object and examinee number from the Intent. It builds a statistics tab whose Intent carries both
 * values, and a sort-by-question tab that opens CtjMainActivity with no extras. The
 * TabHostActivity base then asks for the item count, ids, intents and labels by position. Tab
 * titles double as tab ids, and updateTab passes them on to match the selected tab.
 */
package com.dortavo.znpc.android.xueye;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cuotiji.CtjMainActivity;
import com.dortavo.znpc.android.view.TabHostActivity;
import com.dortavo.znpc.android.xsjz.xxk.TabItem;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import java.util.ArrayList;
import java.util.List;

/**
 * 学业-易错题集：一个科目的错题集。收到科目 km 与考生号 ksh，转给错题统计选项卡；
 * 按小题排序选项卡是整个错题集(CtjMainActivity)。
 */
public class CuoTiJiMActivity_yxx extends TabHostActivity {
	/**
	 * 选项卡的id就是这些名称，updateTab 按同样的名称判断选中的选项卡
	 */
	private static String[] TAB_NAMES = new String[] { "错题统计", "按小题排序" };
	/**
	 * List order is tab position: index 0 is statistics, index 1 is sorting.
	 */
	List<TabItem> mItems;
	private Tkmbase km;
	private LayoutInflater mLayoutInflater;

	@Override
	protected void prepare() {
		// Extras must be present. The value under "km" is cast to Tkmbase, so an object of any
		// other type throws ClassCastException.
		km = (Tkmbase) this.getIntent().getExtras().get("km");
		String ksh = this.getIntent().getExtras().getString("ksh");

		Intent tjIntent = new Intent(this, Cuotiji_TongjiActivity.class);
		tjIntent.putExtra("km", km);
		tjIntent.putExtra("ksh", ksh);
		TabItem tj = new TabItem(TAB_NAMES[0], R.drawable.tab_ctj_tj, R.drawable.tab_item_bg, tjIntent);

		// 错题集(按小题排序 / 错题集统计)有自己的科目学段选择，不用 km 与 ksh
		Intent pxIntent = new Intent(this, CtjMainActivity.class);
		TabItem px = new TabItem(TAB_NAMES[1], R.drawable.tab_ctj_px, R.drawable.tab_item_bg, pxIntent);

		mItems = new ArrayList<TabItem>();
		mItems.add(tj);
		mItems.add(px);

		mLayoutInflater = this.getLayoutInflater();
	}

	@Override
	protected void setTabItemTextView(TextView textView, ImageView iamgeView, int position) {
		textView.setPadding(3, 3, 3, 3);
		// position indexes mItems and is valid from 0 to getTabItemCount() - 1.
		textView.setText(mItems.get(position).getTitle());
		iamgeView.setBackgroundResource(mItems.get(position).getIcon());
	}

	@Override
	protected String getTabItemId(int position) {
		// The title is returned as the id; updateTab relies on this when it compares tabId with
		// TAB_NAMES.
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

	/**
	 * 选项卡界面有自己的标题栏(Cuotiji_TongjiActivity)或页签条(CtjMainActivity)
	 */
	@Override
	protected View getTop() {
		return null;
	}

	@Override
	protected void updateTab(TabHost tabHost, String tabId) {
		// Each call passes the selected tabId together with one tab's name, position, hover icon
		// and normal icon.
		setTag(TAB_NAMES[0], 0, tabId, R.drawable.tab_ctj_tj_hover, R.drawable.tab_ctj_tj);
		setTag(TAB_NAMES[1], 1, tabId, R.drawable.tab_ctj_px_hover, R.drawable.tab_ctj_px);
	}
}
