/*
 * Shows one tab per forum passed in the intent extra "listFzxx". Each tab opens HudongFenzhu with
 * its forum in the extra "forum_parnet". ininData is called before super.onCreate, so listFzxx is
 * filled before the base class runs. prepare turns the forums into TabItems, and the getter
 * overrides answer from that mItems list.
 */
package com.dortavo.znpc.android.xsjz.hudong;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.TabItem;
import com.dortavo.znpc.android.view.TabHostActivity;
import com.dortavo.znts.hd.shared.model.ForumTreeModel;

import java.util.ArrayList;
import java.util.List;

public class XyhdActivity extends TabHostActivity {

	private LayoutInflater mLayoutInflater;
	private List<TabItem> mItems;
	private Integer icons[] = { R.drawable.icon_home, R.drawable.icon_fdpmfb,
			R.drawable.icon_meassage, R.drawable.icon_meassage2,
			R.drawable.icon_zymx };
	private List<ForumTreeModel> listFzxx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		ininData();
		super.onCreate(savedInstanceState);
		// Selects the first tab after the base class has set up the tabs.
		setCurrentTab(0);
		initView();
	}

	/**
	 * An empty list replaces null when the intent has no extras or no "listFzxx" entry.
	 */
	private void ininData() {
		if (getIntent() != null) {
			Bundle bl = getIntent().getExtras();
			if (bl != null) {
				// Unchecked cast: the extra must be a List of ForumTreeModel.
				listFzxx = (List<ForumTreeModel>) bl.get("listFzxx");
			}
		}
		if(listFzxx==null)
			listFzxx=new ArrayList<ForumTreeModel>();

	}

	@SuppressLint("WrongViewCast")
	private void initView() {
		((TextView) findViewById(R.id.edTitleText)).setText("学业互动");
		ImageButton btTkRight = (ImageButton) findViewById(R.id.btBack);
		btTkRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void prepare() {
		mItems = new ArrayList<TabItem>();
		// Example: with 7 forums, tabs 5 and 6 get icons[0] and icons[1].
		for (int i = 0; i < listFzxx.size(); i++) {
			Intent intent = new Intent(this, HudongFenzhu.class);
			ForumTreeModel forum_parnet = listFzxx.get(i);
			intent.putExtra("forum_parnet", forum_parnet);
			// Tab i takes icons[i], cycling through icons when there are more tabs than icons.
			TabItem hdfenzhu = new TabItem(listFzxx.get(i).getName(),
					icons[i % icons.length], R.drawable.tab_item_bg, intent);
			mItems.add(hdfenzhu);
		}
		mLayoutInflater = getLayoutInflater();
	}

	@Override
	protected View getTop() {
		// The header layout is inflated with no parent view.
		return mLayoutInflater.inflate(R.layout.titles, null);
	}

	@Override
	protected String getTabItemId(int position) {
		// The tab id is the forum name, so two forums with the same name give the same id.
		return mItems.get(position).getTitle();
	}

	@Override
	protected int getTabItemCount() {
		return mItems.size();
	}

	@Override
	protected Intent getTabItemIntent(int position) {
		return mItems.get(position).getIntent();
	}

	@Override
	protected void setTabItemTextView(TextView textView, ImageView imageView,
			int position) {
		textView.setPadding(3, 3, 3, 3);
		textView.setText(mItems.get(position).getTitle());
		imageView.setBackgroundResource(mItems.get(position).getIcon());
	}

	/**
	 * Does nothing when a tab changes.
	 */
	@Override
	protected void updateTab(TabHost tabHost, String tabId) {
	}

}
