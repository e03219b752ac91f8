/*
 * Lists the forum groups visible to the logged-in student, parent or teacher. Tapping a group
 * fetches up to 20 of its topics and opens ZhutiListActivity with them. The parent node comes from
 * the launching intent and is passed to the role-specific ForumService call, whose result feeds
 * HdfzAdapter. Tapping the tvAll label runs the same topic query with a null group. Topic rows are
 * copied into the shared rowdata list, which is cleared on each result and sent in the intent as a
 * Serializable.
 */
package com.dortavo.znpc.android.xsjz.hudong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.userParam.shared.model.Parent;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.znpc.userParam.shared.model.TTeacher;
import com.dortavo.znts.hd.client.service.ForumService;
import com.dortavo.znts.hd.client.service.TopicService;
import com.dortavo.znts.hd.shared.model.ForumTreeModel;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.BaseRowSet;
import eb.dao.FindSqlParam;
import eb.dao.FindSqlParamGener;
import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HudongFenzhu extends Activity {
	private ListView lvHdfz;
	private TextView tvAll;
	/**
	 * Read from the "forum_parnet" extra; it stays null when the intent carries no extras, and is
	 * then passed as null to the forum queries.
	 */
	private ForumTreeModel forum_parnet;
	/**
	 * Buffer for the latest topic query; doResult clears it first, so only the most recent result
	 * is sent on.
	 */
	List<Map<String, Object>> rowdata = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, which is possible because it only reads the intent and
		// touches no view.
		initData();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hdfz);
		initView();
		initViewData();
	}

	private void initData() {
		if (getIntent() != null) {
			Bundle bl = getIntent().getExtras();
			if (bl != null) {
				forum_parnet = (ForumTreeModel) bl.get("forum_parnet");
				Log.i("TAG", "forum_parnet.getName():"
						+ (forum_parnet != null ? forum_parnet.getName() : null));
			}
		}
	}

	private void initView() {
		lvHdfz = (ListView) findViewById(R.id.lv_hdfz);
		tvAll = (TextView) findViewById(R.id.tv_hdfz_name);
	}

	private void initViewData() {
		ProgressExecutor<List<ForumTreeModel>> getForum = new ProgressExecutor<List<ForumTreeModel>>(
				HudongFenzhu.this) {

			@Override
			public List<ForumTreeModel> execute() throws Exception {
				// Starts as an empty list, so a login that is none of the three roles yields an
				// empty group list rather than null.
				List<ForumTreeModel> listFzxx = new ArrayList<ForumTreeModel>();
				if (LoginUser.isStudent()) {
					Student stu = LoginUser.getStudent();
					listFzxx = ClientFactory.createService(ForumService.class)
							.getStudentForum(stu, forum_parnet);
				} else if (LoginUser.isParent()) {
					Parent parent = LoginUser.getParent();
					listFzxx = ClientFactory.createService(ForumService.class)
							.getParentForum(parent, forum_parnet);
				} else if (LoginUser.isTeacher()) {
					TTeacher teacher = LoginUser.getTeacher();
					listFzxx = ClientFactory.createService(ForumService.class)
							.getTeacherForum(teacher, forum_parnet);
				}
				return listFzxx;
			}

			@Override
			public void doResult(List<ForumTreeModel> result) {

				// HdfzAdapter turns a null service result into an empty list.
				HdfzAdapter adapter = new HdfzAdapter(HudongFenzhu.this, result);
				lvHdfz.setAdapter(adapter);
			}

		};
		getForum.start();
		lvHdfz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("TAG", "fruName"
						+ ((ForumTreeModel) parent.getItemAtPosition(position))
								.getName());
				// Each tap starts its own QueryTopics with the tapped group as the filter.
				QueryTopics queryTopics = new QueryTopics(
						(ForumTreeModel) parent.getItemAtPosition(position));
				queryTopics.start();
			}
		});
		tvAll.setText("全部");
		tvAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QueryTopics queryTopics = new QueryTopics(null);
				queryTopics.start();
			}
		});
	}

	// 带进度条对话框的异步查询
	class QueryTopics extends ProgressExecutor<PagingRowSet> {
		/**
		 * Group to filter topics by; null stands for all groups, both in the query and in the
		 * toast text.
		 */
		private ForumTreeModel ftm;

		public QueryTopics(ForumTreeModel _ftm) {
			super(HudongFenzhu.this);
			this.ftm = _ftm;
		}

		/**
		 * 相当于线程中的run#(耗时操作)
		 */
		@Override
		public PagingRowSet execute() throws Exception {
			FindSqlParamGener gener = FindSqlParamGener.genAndGener();
			// Keeps topics with a.status below 3; the paging arguments 0 and 20 are fixed, so
			// every query asks for the same first window.
			gener.addParam(new FindSqlParam("a.status<?", (short) 3));
			PagingQueryParam queryObject = new PagingQueryParam(0, 20, gener);
			return ClientFactory.createService(TopicService.class)
					.queryTopics(queryObject, ftm);
		}

		/**
		 * (非耗时操作,但可操作Ui)2(主线程)
		 */
		@Override
		public void doResult(PagingRowSet result) {
			// Copies ten string columns of each row into a HashMap, so the ArrayList can travel in
			// the intent as a Serializable.
			rowdata.clear();
			BaseRowSet rs = result.getData();
			while (rs.next()) {
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("id", rs.getString("id"));
				row.put("subject", rs.getString("subject"));
				row.put("content", rs.getString("content"));
				row.put("istop", rs.getString("istop"));
				row.put("authorid", rs.getString("authorid"));
				row.put("createtime", rs.getString("createtime"));
				row.put("modifiedid", rs.getString("modifiedid"));
				row.put("modifiedtime", rs.getString("modifiedtime"));
				row.put("replyname", rs.getString("replyname"));
				row.put("authorname", rs.getString("authorname"));
				rowdata.add(row);
			}
			Intent intent = new Intent(HudongFenzhu.this, ZhutiListActivity.class);
			intent.putExtra("rowdata", (Serializable) rowdata);
			intent.putExtra("ftm", ftm);
			// rowdata is initialised once and only ever cleared, so isEmpty is the deciding test:
			// rows open the topic list, no rows show a toast.
			if (rowdata != null && !rowdata.isEmpty()) {
				startActivity(intent);
			} else {
				// ftm 为 null 时表示"全部"
				DialogUtils.showShortToast(HudongFenzhu.this,
						(ftm != null ? ftm.getName() : tvAll.getText())
						+ "下的互动主题为空,请尝试其他分组！");
			}

		}
	}

	class HdfzAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ForumTreeModel> listFzxx_adapter;

		/**
		 * A null list becomes an empty one, so getCount returns 0 instead of throwing.
		 */
		public HdfzAdapter(Context context, List<ForumTreeModel> _listFzxx) {
			inflater = LayoutInflater.from(context);
			if (_listFzxx != null) {
				this.listFzxx_adapter = _listFzxx;
			} else {
				this.listFzxx_adapter = new ArrayList<ForumTreeModel>();
			}
		}

		@Override
		public int getCount() {
			return listFzxx_adapter.size();
		}

		@Override
		public Object getItem(int position) {
			return listFzxx_adapter.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// hdfz_item is inflated only when no recycled row is passed in; its TextView is cached
			// in a ViewHolder tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.hdfz_item, null);
				holder = new ViewHolder();
				holder.tvFzName = (TextView) convertView
						.findViewById(R.id.tv_hdfz_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ForumTreeModel forum = listFzxx_adapter.get(position);
			// Appending "" shows a null name as the text "null" instead of passing null to
			// setText.
			holder.tvFzName.setText(forum.getName() + "");
			return convertView;
		}

		class ViewHolder {
			TextView tvFzName;
		}
	}
}
