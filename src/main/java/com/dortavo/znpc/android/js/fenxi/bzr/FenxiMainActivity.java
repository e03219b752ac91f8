/*
 * Builds the tab list in prepare from the "type" extra, then answers TabHostActivity's
 * per-position queries for title, icon, id, intent and count from that list. Each tab is a TabItem
 * whose title also serves as its tab id, and the titles within one type are all distinct. A
 * missing type or any value other than 1 or 2 gives the head-teacher tabs. Only the
 * education-bureau tabs get extras, copied from this activity's intent by jyjIntent.
 */
package com.dortavo.znpc.android.js.fenxi.bzr;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.TabItem;
import com.dortavo.znpc.android.js.fenxi.jyj.JyjFenxiCjcActivity;
import com.dortavo.znpc.android.js.fenxi.jyj.JyjFenxiLjsActivity;
import com.dortavo.znpc.android.js.fenxi.jyj.JyjFenxiNjzbActivity;
import com.dortavo.znpc.android.js.fenxi.njz.NjzFenxiLjsActivity;
import com.dortavo.znpc.android.js.fenxi.njz.NjzFenxiPksActivity;
import com.dortavo.znpc.android.view.TabHostActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 班主任、年级长和教育局(学校)的分析: 按 short 型的 "type" 选项卡不同.
 * <ul>
 * <li>0 班主任: 成绩册, 跛脚生, 临界生, 分段排名</li>
 * <li>1 年级长: 临界生, 偏科生</li>
 * <li>2 教育局看一所学校: 成绩册, 临界生, 年级总表; xdh, xxh, testh, kmh, xxmc 转给各选项卡</li>
 * </ul>
 * 各选项卡界面有自己的标题栏.
 */
public class FenxiMainActivity extends TabHostActivity {
	/** 班主任 */
	private static final short TYPE_BZR = 0;
	/** 年级长 */
	private static final short TYPE_NJZ = 1;
	/** 教育局看一所学校 */
	private static final short TYPE_JYJ = 2;

	/**
	 * Filled by prepare. Every query method below indexes it by tab position.
	 */
	private List<TabItem> mItems;

	@Override
	protected void prepare() {
		// A missing extra gives TYPE_BZR. The value has to be put as a short, because an extra
		// stored as an int is not read by getShortExtra, and then the default applies.
		short type = getIntent().getShortExtra("type", TYPE_BZR);
		mItems = new ArrayList<TabItem>();
		if (type == TYPE_NJZ) {
			mItems.add(new TabItem("临界生", R.drawable.jsfx_tab_ljs, R.drawable.view_tab_item_bg,
					new Intent(this, NjzFenxiLjsActivity.class)));
			mItems.add(new TabItem("偏科生", R.drawable.jsfx_tab_pjs, R.drawable.view_tab_item_bg,
					new Intent(this, NjzFenxiPksActivity.class)));
		} else if (type == TYPE_JYJ) {
			mItems.add(new TabItem("成绩册", R.drawable.jsfx_tab_cjc, R.drawable.view_tab_item_bg,
					jyjIntent(JyjFenxiCjcActivity.class)));
			mItems.add(new TabItem("临界生", R.drawable.jsfx_tab_ljs, R.drawable.view_tab_item_bg,
					jyjIntent(JyjFenxiLjsActivity.class)));
			mItems.add(new TabItem("年级总表", R.drawable.jsfx_tab_njzb, R.drawable.view_tab_item_bg,
					jyjIntent(JyjFenxiNjzbActivity.class)));
		} else {
			mItems.add(new TabItem("成绩册", R.drawable.jsfx_tab_cjc, R.drawable.view_tab_item_bg,
					new Intent(this, Fenxi2cjcActivity.class)));
			mItems.add(new TabItem("跛脚生", R.drawable.jsfx_tab_pjs, R.drawable.view_tab_item_bg,
					new Intent(this, Fenxi3pjsActivity.class)));
			mItems.add(new TabItem("临界生", R.drawable.jsfx_tab_ljs, R.drawable.view_tab_item_bg,
					new Intent(this, Fenxi4ljsActivity.class)));
			mItems.add(new TabItem("分段排名", R.drawable.jsfx_tab_fdfx, R.drawable.view_tab_item_bg,
					new Intent(this, Fenxi5fdpmActivity.class)));
		}
	}

	/**
	 * 教育局的选项卡: 带上所选学校、考试和科目
	 */
	private Intent jyjIntent(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		// Each value is copied under the same key and type. Missing numbers become 0 and missing
		// strings become null.
		intent.putExtra("xdh", getIntent().getShortExtra("xdh", (short) 0));
		intent.putExtra("xxh", getIntent().getIntExtra("xxh", 0));
		intent.putExtra("testh", getIntent().getIntExtra("testh", 0));
		intent.putExtra("kmh", getIntent().getStringExtra("kmh"));
		intent.putExtra("xxmc", getIntent().getStringExtra("xxmc"));
		return intent;
	}

	@Override
	protected View getTop() {
		return null;
	}

	@Override
	protected void setTabItemTextView(TextView textView, ImageView imageView, int position) {
		textView.setText(mItems.get(position).getTitle());
		imageView.setBackgroundResource(mItems.get(position).getIcon());
	}

	@Override
	protected String getTabItemId(int position) {
		// The title is the tab id, so ids stay distinct only as long as the titles do.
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
	protected void updateTab(TabHost tabHost, String tabId) {
	}
}
