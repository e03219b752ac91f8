/*
 * Lists one student's per-knowledge-point statistics for a subject, filtered by a xd code that the
 * user can switch from a popup menu. The xd list comes from XdcodeCache and the starting xdh from
 * ZnpcApplication. refresh queries XscxService.queryZsdtj, turns each Object[] into a row of
 * strings, sorts the rows by "dfl" and binds them to the list. Picking a popup entry changes the
 * shared xdh field and calls refresh again. Tapping a row opens ZSdZzXqActivity with that row's
 * name and id, together with ksh and xdh.
 */
package com.dortavo.znpc.android.xueye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.XdcodeCache;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.xsjz.zhuizong.ZSdZzXqActivity;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Zhuizhong_ZhishidianActivity extends Activity {
	private ListView lvZz;
	private Button btnXd;
	/**
	 * Map key under which each popup entry stores its display name. The click listener reads the
	 * name back with the same key.
	 */
	private static final String KEY = "key";
	/**
	 * The current xd code. Every query and the detail screen use it, and the popup changes it.
	 */
	private short xdh;
	private List<Txdcode> listXd;
	private Tkmbase km;
	private String ksh;
	private PopMenu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xy_zhuizong_zsdzz);
		// initData must come first, because the title reads km and refresh reads km, ksh, xdh and
		// listXd.
		initData();
		initTitle();
		initView();
		initViewData();
	}

	private void initTitle() {
		final TextView tvTitle = (TextView) findViewById(R.id.edTitleText);
		final ImageButton ibBack = (ImageButton) findViewById(R.id.btBack);
		if (km != null) {
			tvTitle.setText(km.getMc());
		} else {
			tvTitle.setText("知识点追踪");
		}
		ibBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Zhuizhong_ZhishidianActivity.this.onBackPressed();

			}
		});

	}

	private void initData() {
		// Reads the xd list from the shared cache. CreateDataXd later renames entries of this list
		// in place.
		listXd = XdcodeCache.cache.sequenceValues();
		xdh = ZnpcApplication.getXdh(this);
		km = (Tkmbase) getIntent().getExtras().get("km");
		ksh = getIntent().getExtras().getString("ksh");
	}

	private void initView() {
		lvZz = (ListView) findViewById(R.id.list);
		btnXd = (Button) findViewById(R.id.btn_zz_zsd_xd);

	}

	private void initViewData() {
		// The button shows the name of the entry whose code equals xdh. If no entry matches, the
		// button keeps the text from the layout.
		for (Txdcode xdcode : listXd) {
			if (xdh == xdcode.getXdh()) {
				btnXd.setText(xdcode.getMc());
			}
		}
		refresh();
		//弹出学段选择
		btnXd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first element of the returned array is used as the popup width.
				int width = AppMethod.getWidthandHeight(Zhuizhong_ZhishidianActivity.this)[0];
				menu = new PopMenu(v,Zhuizhong_ZhishidianActivity.this,
				CreateDataXd(), new ListClickListenerXd(),width);
				menu.changPopState(v);

			}
		});

	}
	private void refresh(){
		ProgressExecutor<ListWrap<Object[]>> getZsdtj = new ProgressExecutor<ListWrap<Object[]>>(
				this) {

			@Override
			public ListWrap<Object[]> execute() throws Exception {
				// The type argument is fixed at 2. The two null arguments are passed as they are.
				short type = 2;
				return ClientFactory.createService(XscxService.class)
						.queryZsdtj(ksh, km.getKmh(), null, null, type, xdh);
			}

			@Override
			public void doResult(ListWrap<Object[]> _zzTjData) {
				// A null or empty result clears the list and shows a toast.
				if (_zzTjData != null) {
					List<Object[]> tjData = _zzTjData.getList();
					List<Map<String, String>> rowdata = new ArrayList<Map<String, String>>();
					if (tjData != null && !tjData.isEmpty()) {
						// Each array is read by position: 0 name, 1 dfl, 2 kaoshicishu, 3 tishu, 4
						// id. Every value is turned into a String with "" +, so a null element
						// becomes the text "null".
						for (Object[] vxskskm : tjData) {
							Map<String, String> row = new HashMap<String, String>();
							row.put("zsd", "" + vxskskm[0]);
							row.put("dfl", "" + vxskskm[1]);
							row.put("kaoshicishu", "" + vxskskm[2]);
							row.put("tishu", "" + vxskskm[3]);
							row.put("zsdid", "" + vxskskm[4]);
							rowdata.add(row);
						}
						// The rows are sorted ascending by dfl parsed as a Double. For example,
						// dfl values "0.8", "0.35" and "1" end up in the order 0.35, 0.8, 1.
						Collections.sort(rowdata, new PriceComparator());

						ZsdZzTjAdapter adapter = new ZsdZzTjAdapter(
								getBaseContext(), rowdata);
						lvZz.setAdapter(adapter);
						// Each refresh sets a new listener, which replaces the one set before.
						lvZz.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								@SuppressWarnings("unchecked")
								Map<String, String> zzTj = (Map<String, String>) arg0
										.getItemAtPosition(arg2);
								String zsdmc = null;
								String zsdid = null;
								// The catch runs only if the row map is null. In that case a toast
								// is shown and both extras are sent as null.
								try {
									zsdmc = "" + zzTj.get("zsd");
									zsdid = "" + zzTj.get("zsdid");
								} catch (Exception e) {
									Toast.makeText(getBaseContext(), "返回空",
											Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
								Intent intent = new Intent();
								intent.setClass(
										Zhuizhong_ZhishidianActivity.this,
										ZSdZzXqActivity.class);
								intent.putExtra("zsdmc", zsdmc);
								intent.putExtra("zsdid", zsdid);
								intent.putExtra("ksh", ksh);
								intent.putExtra("xdh", xdh);
								startActivity(intent);
							}
						});
					} else {
						// Clearing the adapter keeps rows from the previous xd off the screen when
						// the new one has no data.
						lvZz.setAdapter(null);
						DialogUtils.showShortToast(
								Zhuizhong_ZhishidianActivity.this, "该学段没有数据，请切换学段!");
					}
				} else {
					lvZz.setAdapter(null);
					DialogUtils.showShortToast(
							Zhuizhong_ZhishidianActivity.this, "该学段没有数据，请切换学段!");
				}
			}

		};
		getZsdtj.start();
	}
	// 创建弹出窗口数据  此处获取学段 
	private List<Map<String, Object>> CreateDataXd() {
		ArrayList<Map<String, Object>> itemsXd = new ArrayList<Map<String, Object>>();
		for (Txdcode xd : listXd) {
			Map<String, Object> mapXd = new HashMap<String, Object>();
			// The "无" entry is renamed in the Txdcode object itself. The click listener matches by
			// name, so it then finds that entry under "全部".
			if (xd.getMc().equals("无")) {
				xd.setMc("全部");
			}
			mapXd.put(KEY, xd.getMc());
			itemsXd.add(mapXd);
		}
		return itemsXd;
	}

	// 弹出学段窗口Item点击事件
	private class ListClickListenerXd implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			// The popup is closed before the list reloads.
			if (menu.window != null) {
				menu.window.dismiss();
			}
			btnXd.setText("" + map.get(KEY));
			// The code is looked up by display name. If two entries share a name, the last one
			// wins. If none matches, xdh is left unchanged.
			for (Txdcode xd : listXd) {
				if (xd.getMc().equals("" + map.get(KEY))) {
					xdh = xd.getXdh();
				}
			}
			refresh();
		}
	}

	static class PriceComparator implements Comparator<Map<String, String>> {
		@Override
		public int compare(Map<String, String> arg0, Map<String, String> arg1) {

			// new Double(String) throws NumberFormatException when dfl is not numeric text.
			return new Double(arg0.get("dfl")).compareTo(new Double(arg1
					.get("dfl")));
		}
	}

	private class ZsdZzTjAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private List<Map<String, String>> rowdata;

		public ZsdZzTjAdapter(Context context,
				List<Map<String, String>> _rowdata) {
			rowdata = _rowdata;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return rowdata.size();
		}

		@Override
		public Object getItem(int position) {
			return rowdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderCtj holder;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.xsjz_cuotiji_item, null);
				holder = new ViewHolderCtj();
				holder.item2ctj = (TextView) convertView
						.findViewById(R.id.item2ctj);
				holder.item3ctj = (TextView) convertView
						.findViewById(R.id.item3ctj);
				holder.item4ctj = (TextView) convertView
						.findViewById(R.id.item4ctj);
				holder.item5ctj = (TextView) convertView
						.findViewById(R.id.item5ctj);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderCtj) convertView.getTag();
			}
			// The loop body runs only when i equals position, so it binds just the row at
			// position.
			for (int i = 0; i < rowdata.size(); i++) {
				if (position == i) {
					Map<String, String> row = rowdata.get(position);
					holder.item2ctj.setText(row.get("zsd") + "");
					holder.item3ctj.setText(row.get("dfl") + "");
					holder.item4ctj.setText(row.get("kaoshicishu") + "");
					holder.item5ctj.setText(row.get("tishu") + "");
				}
			}
			// Rows alternate backgrounds: odd positions use listview_color_1 and even positions
			// use listview_color_2. It is set on every bind because views are recycled.
			if (position % 2 != 0) {
				convertView.setBackgroundResource((R.drawable.listview_color_1));
			} else {
				convertView.setBackgroundResource((R.drawable.listview_color_2));
			}
			return convertView;
		}

	}

	/**
	 * Caches the four text views for zsd, dfl, kaoshicishu and tishu, so that recycled rows skip
	 * findViewById.
	 */
	class ViewHolderCtj {
		TextView item2ctj;
		TextView item3ctj;
		TextView item4ctj;
		TextView item5ctj;
	}
}
