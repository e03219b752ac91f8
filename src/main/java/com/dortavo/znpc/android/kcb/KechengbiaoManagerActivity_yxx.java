/*
 * Lists the timetable names stored for the current student's stage, school, grade, class and user,
 * shows one as the default, and lets the user change the default or delete an entry. onCreate must
 * run its steps in order: views first, then the helper, which also creates the table, then the
 * data load, which needs both. initData rebuilds the names and the default name from queried rows
 * and passes them to initList. initList rebuilds the position-to-default map that the adapter
 * reads while drawing. Item clicks flip that map and write the new state to the database;
 * confirmed long clicks delete a row and reload through initData.
 */
package com.dortavo.znpc.android.kcb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.db.DBHelperCourse;
import com.dortavo.znpc.android.db.StudentEntity;
import com.dortavo.znpc.android.login.MyLoginUser;

import eb.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KechengbiaoManagerActivity_yxx extends Activity {

	private ListView lvListKcb;
	private Button btnBack;
	private TextView tvCenter;
	private int xdh;
	private int xxh;
	private int njh;
	private int bjh;
	private String userid;
	private DBHelperCourse helper;
	private List<String> listKcb;
	/**
	 * Maps each list position to whether it is shown as the default; getView unboxes the entry for
	 * every drawn position, so each position must have one.
	 */
	private Map<Integer, Boolean> isSelected;
	/**
	 * Set by initData to the name of the default row, or left empty when no row has xz 0.
	 */
	private String selectedXml = "";
	/**
	 * Holds at most one name: the current default after initList, or after a click that selects an
	 * item; a click that deselects leaves it empty.
	 */
	private List beSelectedData = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kechengbiao_manager);

		initView();
		initHelper();
		initData();
		initListener();
	}

	private void initView() {
		lvListKcb = (ListView) findViewById(R.id.lv_list_kcb);
		btnBack = (Button) findViewById(R.id.btn_kcb_back);
		tvCenter = (TextView) findViewById(R.id.tv_kcb_title);
	}

	private void initHelper() {
		helper = new DBHelperCourse(this);
		helper.createChatTable();
	}

	private void initData() {
		this.listKcb = new ArrayList<String>();
		this.selectedXml = "";
		Map<String, Object> map = StudentEntity
				.getBaseInfo(this.getBaseContext());
		// Unboxing casts, so a missing key in the base-info map throws a NullPointerException
		// here.
		this.xdh = (Integer)map.get("xdh");
		this.xxh = (Integer)map.get("xxh");
		this.njh = (Integer)map.get("njh");
		this.bjh = (Integer)map.get("bjh");
		this.userid = MyLoginUser.getUserid();
		List<StudentEntity> listStu = helper.queryStudent(xdh, xxh, njh, bjh,
				userid);
		if (!Utils.isEmpty(listStu)) {
			for (int i = 0; i < listStu.size(); i++) {
				String kcbmz = listStu.get(i).getKcbmz();
				int xz = listStu.get(i).getXz();
				// A row with xz 0 is the default; if several rows have 0, the last one read wins,
				// e.g. rows A(0), B(1), C(0) give "C".
				if (xz == 0) {
					this.selectedXml = kcbmz;
				}
				listKcb.add(kcbmz);
			}
		}
		initList(lvListKcb, selectedXml, listKcb);
	}

	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tvCenter.setText("课程表");
	}

	/**
	 * 初始化课程表列表
	 * 
	 * @param listKcb
	 * @param selectedXml
	 */
	@SuppressLint("UseSparseArrays")
	void initList(ListView lv, String selectedXml, final List<String> listKcb) {
		// An empty list empties the view and leaves isSelected and the listeners in place.
		if (listKcb == null || listKcb.size() == 0) {
			lv.setAdapter(null);
			return;
		}
		// A fresh map is built on every call so its keys match the new list, e.g. names [A, B, C]
		// with default "B" give {0:false, 1:true, 2:false}.
		if (this.isSelected != null) {
			this.isSelected = null;
		}
		this.isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < listKcb.size(); i++) {
			if (selectedXml.equals(listKcb.get(i))) {
				this.isSelected.put(i, true);
			} else {
				this.isSelected.put(i, false);
			}
		}
		// Reset so the list again holds only the default name passed in.
		if (this.beSelectedData.size() > 0) {
			this.beSelectedData.clear();
		}
		this.beSelectedData.add(selectedXml);
		// The adapter keeps this list and reads the outer isSelected field at draw time, so
		// changes to the map show after notifyDataSetChanged.
		final KcbAdapter adapter = new KcbAdapter(listKcb, this);
		lv.setAdapter(adapter);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter.notifyDataSetChanged();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// 判断当前点击之前的状态
				boolean currentBeSelected = isSelected.get(position);
				// 对全部按钮状态设置为false
				for (Integer p : isSelected.keySet()) {
					isSelected.put(p, false);
				}
				// 改变当前position状态
				isSelected.put(position, !currentBeSelected);

				adapter.notifyDataSetChanged();
				// Refilled below only when the clicked item becomes selected; clicking the current
				// default leaves every item unchecked and this list empty.
				if (KechengbiaoManagerActivity_yxx.this.beSelectedData.size() > 0) {
					KechengbiaoManagerActivity_yxx.this.beSelectedData.clear();
				}
				// xz 0 means default and 1 means not default, e.g. clicking an unchecked row gives
				// 0 and runs updateNXzToXz, while clicking the checked row gives 1 and runs
				// updateXzToNXz.
				int xz = 1;
				if (!currentBeSelected) {
					KechengbiaoManagerActivity_yxx.this.beSelectedData
							.add(listKcb.get(position));
					xz = 0;
				}
				String courseXmlName = listKcb.get(position);
				// Reads the stored content for this name so the entity passed to the update
				// carries it.
				String text = helper.queryCourseContent(xdh, xxh, njh, bjh,
						userid, courseXmlName);
				StudentEntity stu = StudentEntity.getStudentEntity(
						courseXmlName, xz, text, "", "",
						KechengbiaoManagerActivity_yxx.this.getBaseContext(),
						userid);
				if (xz == 0) {
					// 更新之前的非选择为选择
					helper.updateNXzToXz(stu);
				} else {
					// 如果更新现在的选择状态为非选择
					helper.updateXzToNXz(stu);
				}
			}

		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				final AlertDialog.Builder deleteDialog = new AlertDialog.Builder(
						KechengbiaoManagerActivity_yxx.this);
				deleteDialog.setTitle("删除");
				deleteDialog.setMessage("是否删除该课程表？");
				deleteDialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialoginterface,
									int which) {
								// Uses the position captured when the long press happened.
								String courseXmlName = listKcb.get(position);
								StudentEntity stu = StudentEntity
										.getStudentEntity(
												courseXmlName,
												0,
												"",
												"",
												"",
												KechengbiaoManagerActivity_yxx.this
														.getBaseContext(),
												userid);
								helper.deleteStudent(stu);
								// Reloads names from the database and rebuilds the map, adapter
								// and listeners; an emptied list clears the adapter instead.
								initData();
							}
						});
				deleteDialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialoginterface,
									int which) {
								deleteDialog.create().dismiss();
							}
						});
				deleteDialog.create().show();

				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	/*
	 * 课程表适配器
	 */
	class KcbAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<String> data;

		public KcbAdapter(List<String> data, Context context) {
			this.data = data;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their holder, so each call sets both the text and the check
			// state to avoid stale values.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.kechengbiao_manager_item,
						null);
				holder.tvKcbList = (TextView) convertView
						.findViewById(R.id.tv_kcb_list);
				holder.cbKcbMr = (CheckBox) convertView
						.findViewById(R.id.cb_kcb_mr);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String name = data.get(position);
			boolean selected = isSelected.get(position);
			// The default row gets the suffix appended to its name and a checked box.
			if (selected) {
				holder.tvKcbList.setText(name + "【默认】");
			} else {
				holder.tvKcbList.setText(name);
			}
			holder.cbKcbMr.setChecked(selected);
			return convertView;
		}

		class ViewHolder {
			TextView tvKcbList;
			CheckBox cbKcbMr;
		}
	}
}
