/*
 * Screen showing the detail rows of one tth for the logged-in student. The caller passes three
 * parallel lists, tthList, ttCjList and ttBjfList, plus a starting position, km and xdCode.
 * QueryTtXq fetches the rows for the current tth, converts them to XtxqModel for Xtxx, and hands
 * the raw rows to TtxxAdapter. The last and next buttons move position, reload tth, cj and bjf
 * from the lists, and query again.
 */
package com.dortavo.znpc.android.xs.zuoye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znzy.zygl.client.service.Zy_ZyglService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Ttxx extends Activity implements View.OnClickListener {
	private Tkmbase km;
	private Txdcode xdCode;

	// 页面头部
	private TextView edTitle;
	private ImageButton btnBack;

	private ListView lvTtxx;// 套题相关小题
	private Button btnLast;
	private Button btnNext;

	private TextView tvCj;
	private TextView tvBjf;

	/**
	 * Rebuilt by every query result and sent to Xtxx with the tapped row position.
	 */
	private List<XtxqModel> xtxqList;

	/**
	 * Parallel lists indexed by position; onClick bounds the index only by tthList, so the other
	 * two must be at least as long.
	 */
	private List<String> tthList;
	private List<String> ttCjList;
	private List<String> ttBjfList;

	private String tth;
	private short xdh;
	private String kmh;
	private String ksh;
	private String cj;
	private String bjf;

	/**
	 * Current index into the three lists; onClick moves it by one.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the title feature to be requested before setContentView; setFeatureInt
		// then installs xy_top as the title bar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xs_zuoye_zuoyeben_ttxx);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);
		// initData fills xdh, kmh, ksh and tth, which QueryTtXq reads in initViewData.
		initData();
		initView();
		initViewData();
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bl = intent.getExtras();
			if (bl != null) {
				tthList = (List<String>) bl.get("tthList");
				ttCjList = (List<String>) bl.get("ttCjList");
				ttBjfList = (List<String>) bl.get("ttBjfList");
				position = bl.getInt("position");
				km = (Tkmbase) bl.get("km");
				xdCode = (Txdcode) bl.get("xdCode");
			}
		}
		// Requires every extra listed above and a position inside all three lists.
		tth = tthList.get(position);
		cj = ttCjList.get(position);
		bjf = ttBjfList.get(position);

		xdh = xdCode.getXdh();

		kmh = km.getKmh();

		ksh = LoginUser.getStudent().getId();
	}

	private void initView() {
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		btnBack = (ImageButton) findViewById(R.id.xsjz_back);

		lvTtxx = (ListView) findViewById(R.id.lv_xs_zuoye_zuoyeben_ttxx);
		btnLast = (Button) findViewById(R.id.btn_xs_zuoye_zuoyeben_last);
		btnNext = (Button) findViewById(R.id.btn_xs_zuoye_zuoyeben_next);

		tvCj = (TextView) findViewById(R.id.tv_xs_zuoye_zuoyeben_df);
		tvBjf = (TextView) findViewById(R.id.tv_xs_zuoye_zuoyeben_bjf);
	}

	private void initViewData() {
		edTitle.setText("套题详细");
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Loads the rows for the starting position.
		new QueryTtXq().start();
		btnLast.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		lvTtxx.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Ttxx.this, Xtxx.class);
				intent.putExtra("xtxqList", (Serializable) xtxqList);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}

	class QueryTtXq extends ProgressExecutor<List<Object[]>> {

		public QueryTtXq() {
			super(Ttxx.this);
		}

		@Override
		public List<Object[]> execute() throws Exception {
			// Reads the fields at execute time, so onClick updates tth, cj and bjf before calling
			// start.
			return ClientFactory
					.createService(Zy_ZyglService.class)
					.queryTtXq(xdh, kmh, ksh,
							tth);
		}

		@Override
		public void doResult(List<Object[]> result) {
			// A fresh list per result keeps rows from the previous tth out; on an empty result it
			// stays empty.
			xtxqList = new ArrayList<XtxqModel>();
			if (result != null && !result.isEmpty()) {
				for (Object[] objs : result) {
					XtxqModel xtxq = new XtxqModel();
					// Columns 0, 11 and 15 are used without null checks, while cj and bjf fall
					// back to 0.0 when parsing throws.
					xtxq.setPxh(objs[0].toString());
					xtxq.setZxks(Short.parseShort(objs[11].toString()));
					xtxq.setImgpath(objs[15].toString());
					try {
						xtxq.setBjf(Double.parseDouble(objs[3].toString()));
					} catch (Exception e) {
						xtxq.setBjf(0.0);
					}

					try {
						xtxq.setCj(Double.parseDouble(objs[1].toString()));
					} catch (Exception e) {
						xtxq.setCj(0.0);
					}

					// A null tth column or da column becomes an empty string.
					if (objs[5] != null) {
						xtxq.setTth(objs[5].toString());
					} else {
						xtxq.setTth("");
					}

					if (objs[13] != null) {
						xtxq.setDa(objs[13].toString());
					} else {
						xtxq.setDa("");
					}
					xtxqList.add(xtxq);
				}
				// cj and bjf come from the caller's lists for the current position, not from the
				// query rows.
				if (cj != null) {
					tvCj.setText("得分：" + cj);
				} else {
					tvCj.setText("得分：" + 0.0);
				}
				Double dou;
				try {
					// A null or non-numeric bjf falls to the catch and shows 0.0. Otherwise it is
					// rounded to two decimals: 72.3449 becomes 7234.49, then 7234, then 72.34.
					dou = Double.parseDouble(bjf);
					dou = (double) Math.round(dou * 100) / 100;
					tvBjf.setText("班均分：" + dou);
				} catch (Exception e) {
					tvBjf.setText("班均分：" + 0.0);
				}

				// The adapter gets the raw rows, and xtxqList was built in the same order, so a
				// tapped position indexes both.
				TtxxAdapter adapter = new TtxxAdapter(result);
				lvTtxx.setAdapter(adapter);
			} else {
				// Clears the list and the header when no rows are found.
				TtxxAdapter adapter = new TtxxAdapter(null);
				lvTtxx.setAdapter(adapter);
				tvCj.setText("");
				tvBjf.setText("");
				DialogUtils.showShortToast(Ttxx.this, "无法查询该套题详情！");

			}
		}

	}

	class TtxxAdapter extends BaseAdapter {
		private List<Object[]> ttxxList;
		private LayoutInflater inflater;

		/**
		 * Null input is treated as an empty list.
		 */
		public TtxxAdapter(List<Object[]> _ttxxList) {
			if (_ttxxList != null) {
				ttxxList = _ttxxList;
			} else {
				ttxxList = new ArrayList<Object[]>();
			}
			inflater = LayoutInflater.from(Ttxx.this);
		}

		@Override
		public int getCount() {
			return ttxxList.size();
		}

		@Override
		public Object getItem(int position) {
			return ttxxList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.xs_zuoye_zuoyeben_ttxx_item, null);

				holder = new ViewHolder();
				holder.edXt = (TextView) convertView
						.findViewById(R.id.ed_xs_zy_zyb_ttxx_item_xt);// 小题
				holder.edCj = (TextView) convertView
						.findViewById(R.id.ed_xs_zy_zyb_ttxx_item_cj);// 得分
				holder.edMf = (TextView) convertView
						.findViewById(R.id.ed_xs_zy_zyb_ttxx_item_mf);// 满分
				holder.edBjf = (TextView) convertView
						.findViewById(R.id.ed_xs_zy_zyb_ttxx_item_bjf);// 班均分
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Columns 0 to 3 fill the four TextViews; a null column shows "未知小题" or "0.0".
			Object[] objs = ttxxList.get(position);

			// 小题
			if (objs[0] != null) {
				holder.edXt.setText(objs[0] + "");
			} else {
				holder.edXt.setText("未知小题");
			}
			// 得分
			if (objs[1] != null) {
				holder.edCj.setText(objs[1] + "");
			} else {
				holder.edCj.setText("0.0");
			}
			// 满分
			if (objs[2] != null) {
				holder.edMf.setText(objs[2] + "");
			} else {
				holder.edMf.setText("0.0");
			}
			// 班均分，保留两位小数
			if (objs[3] != null) {
				Double dou = Double.parseDouble("" + objs[3]);
				// Same two-decimal rounding as the header class-average figure in doResult.
				dou = (double) Math.round(dou * 100) / 100;

				holder.edBjf.setText(dou + "");
			} else {
				holder.edBjf.setText("0.0");
			}
			// Odd rows get listview_color_1 and even rows get listview_color_2.
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}

		class ViewHolder {
			TextView edXt;// 小题
			TextView edCj;// 得分
			TextView edMf;// 满分
			TextView edBjf;// 班均分
		}
	}

	@Override
	public void onClick(View v) {
		// One listener serves both buttons, so the clicked view is compared by identity.
		if (v == btnLast) {
			// At index 0 only a toast is shown. Otherwise tth, cj and bjf are updated before the
			// new query so the header and rows match.
			if (position > 0) {
				position--;
				tth = tthList.get(position);
				cj = ttCjList.get(position);
				bjf = ttBjfList.get(position);
				new QueryTtXq().start();
			} else {
				DialogUtils.showShortToast(this, "没有上一套题了");
			}
		} else if (v == btnNext) {
			// The highest valid index is tthList.size() - 1; at that point only a toast is shown.
			if (position < tthList.size() - 1) {
				position++;
				tth = tthList.get(position);
				cj = ttCjList.get(position);
				bjf = ttBjfList.get(position);

				new QueryTtXq().start();
			} else {
				DialogUtils.showShortToast(this, "没有下一套题了");
			}
		}
	}
}
