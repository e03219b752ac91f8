/*
 * Picks recipient teachers from the school at index jsLx in the tree passed in by the caller.
 * Selection is stored in the TreeModel nodes themselves through setSelected, not in a separate
 * map. Switching to another group clears the previous group's flags, so picks always come from a
 * single group. initData must run first because initView reads the chosen school's name, and
 * initViewData needs both the views and the groups. The result extras hold the comma-joined ids
 * together with the school, group and selected teacher nodes.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.yxx.ts.model.TreeModel;
import com.dortavo.znpc.android.R;

import eb.android.view.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 教师通知选择接收教师：通知对象树（学校 - 分组 - 教师）中，左边是学校的分组，右边是该组的教师（可多选）。
 * “完成”返回所选教师的用户名（逗号分隔）及所选的学校、分组和教师节点
 */
public class JsFtzActivity_js extends Activity {
	/**
	 * 请求码与返回码，与 JsFtzActivity.JSFTZ 不同
	 */
	public static int JSFTZ = 12;

	private Button ibBack;
	private Button btnOk;
	private Button btnInvalite;
	private Button btnAllselect;
	private Button btnCancel;
	private TextView tvTitle;
	private PullToRefreshListView lvGroup;
	private ListView lvChild;
	private RelativeLayout relative;
	private View menu;
	private View content;
	private int screenWidth;

	private TongzhiDuixiangGroupAdapter groupAdapter;
	private TongzhiDuixiangChildAdapter childAdapter;
	// 选中的学校
	private TreeModel tzdxbean;
	// 学校的分组
	private List<TreeModel> groups;
	// 当前分组
	private TreeModel tzdxgroupbean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.jyj_fatongzhi);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.biaozhun_top);
		initData();
		initView();
		initValues();
		initViewData();
		initListener();
	}

	/**
	 * 通知对象树 tzdxList 中第 jsLx 个学校
	 */
	@SuppressWarnings("unchecked")
	private void initData() {
		Bundle extras = getIntent().getExtras();
		// The "tzdxList" extra is required. jsLx falls back to 0 when it is missing.
		List<TreeModel> tzdxList = (List<TreeModel>) extras.get("tzdxList");
		int jsLx = extras.getInt("jsLx");
		// An index past the end falls back to the first school: jsLx 5 with 3 schools picks index
		// 0.
		tzdxbean = tzdxList.get(jsLx < tzdxList.size() ? jsLx : 0);
		// A school without children gets an empty list, so later code can test isEmpty without a
		// null check.
		groups = tzdxbean.getChildren() != null ? tzdxbean.getChildren() : new ArrayList<TreeModel>();
		// Every teacher starts unselected, so flags already set on the passed-in nodes do not show
		// as picks.
		for (TreeModel group : groups) {
			setSelected(group, false);
		}
	}

	private void initView() {
		ibBack = (Button) findViewById(R.id.ib_top_back);
		btnOk = (Button) findViewById(R.id.btn_top_ok);
		btnInvalite = (Button) findViewById(R.id.btn_top_invalite);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnOk.setVisibility(View.GONE);
		btnInvalite.setVisibility(View.VISIBLE);
		btnInvalite.setText("完成");
		tvTitle.setText(tzdxbean.getMc());
		lvGroup = (PullToRefreshListView) findViewById(R.id.lv_hudong_tongzhi_grouplist);
		lvChild = (ListView) findViewById(R.id.lv_hudong_tongzhi_childlist);
		relative = (RelativeLayout) findViewById(R.id.relative);
		btnCancel = (Button) findViewById(R.id.cancle);
		btnAllselect = (Button) findViewById(R.id.allselect);
	}

	@SuppressWarnings("deprecation")
	private void initValues() {
		WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = window.getDefaultDisplay().getWidth();
		content = findViewById(R.id.tongzhi_content);
		menu = findViewById(R.id.tongzhi_menu);
		// The screen is split like the grade screen: a quarter for the group list and the rest for
		// teachers, e.g. 180 and 540 on a 720-pixel-wide screen.
		LinearLayout.LayoutParams menuParams = (LinearLayout.LayoutParams) menu.getLayoutParams();
		menuParams.width = screenWidth - screenWidth / 4;
		menu.setLayoutParams(menuParams);
		content.getLayoutParams().width = screenWidth / 4;
		content.setBackgroundColor(getResources().getColor(R.color.left_bg));
	}

	private void initViewData() {
		groupAdapter = new TongzhiDuixiangGroupAdapter(this, groups);
		lvGroup.setAdapter(groupAdapter);
		// Starts with no teachers. showGroup fills it through myNotify.
		childAdapter = new TongzhiDuixiangChildAdapter(this, null);
		lvChild.setAdapter(childAdapter);
		relative.setVisibility(View.VISIBLE);
		// With no groups the right side stays empty and tzdxgroupbean stays null, which the button
		// handlers test for.
		if (!groups.isEmpty()) {
			showGroup(0);
		}
	}

	/**
	 * 显示第 position 个分组的教师；换组时前一组的选择清除
	 */
	private void showGroup(int position) {
		// Clicking the same group again keeps its ticks. Only moving to a different group clears
		// the old group's flags.
		if (tzdxgroupbean != null && tzdxgroupbean != groups.get(position)) {
			setSelected(tzdxgroupbean, false);
		}
		tzdxgroupbean = groups.get(position);
		groupAdapter.setSelectedPosition(position);
		groupAdapter.notifyDataSetChanged();
		childAdapter.myNotify(tzdxgroupbean.getChildren());
		Animation tr = AnimationUtils.loadAnimation(this, R.anim.from_right);
		menu.startAnimation(tr);
	}

	private void setSelected(TreeModel group, boolean selected) {
		if (group.getChildren() != null) {
			for (TreeModel child : group.getChildren()) {
				child.setSelected(selected);
			}
		}
	}

	private void initListener() {
		ibBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		lvGroup.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 下拉列表的第 0 行是表头
				showGroup(position - 1);
			}
		});
		lvChild.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked node is taken from the list and its flag toggled in place, which is
				// exactly what "完成" reads later.
				TreeModel child = (TreeModel) parent.getItemAtPosition(position);
				child.setSelected(!child.isSelected());
				childAdapter.notifyDataSetChanged();
			}
		});
		btnAllselect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tzdxgroupbean != null) {
					setSelected(tzdxgroupbean, true);
					childAdapter.notifyDataSetChanged();
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tzdxgroupbean != null) {
					setSelected(tzdxgroupbean, false);
					childAdapter.notifyDataSetChanged();
				}
			}
		});
		btnInvalite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<TreeModel> selected = new ArrayList<TreeModel>();
				StringBuilder jsids = new StringBuilder();
				// Scanning only the current group is enough, because every other group was cleared
				// when it was left.
				if (tzdxgroupbean != null && tzdxgroupbean.getChildren() != null) {
					for (TreeModel child : tzdxgroupbean.getChildren()) {
						if (child.isSelected()) {
							selected.add(child);
							// A comma goes before every id except the first: ids 7 and 9 give
							// "7,9", and no selection gives an empty string.
							if (jsids.length() > 0) {
								jsids.append(",");
							}
							jsids.append(child.getId());
						}
					}
				}
				Intent data = new Intent();
				data.putExtra("jsids", jsids.toString());
				data.putExtra("tzdxbean", tzdxbean);
				// This is null when the school has no groups.
				data.putExtra("tzdxgroupbean", tzdxgroupbean);
				data.putExtra("tzdxchildbeanList", (Serializable) selected);
				// The result code is JSFTZ (12), not RESULT_OK.
				setResult(JSFTZ, data);
				finish();
			}
		});
	}
}
