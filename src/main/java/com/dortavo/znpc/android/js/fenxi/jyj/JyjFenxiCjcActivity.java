/*
 * Shows a table of per-student score rows for one test, with a popup that narrows the table to a
 * single subject. onCreate reads the intent extras and binds the views. upDate then loads the
 * subject list, the allowed subject codes and the score rows, and installs a new CjcAdapter.
 * Choosing a subject in the popup sets kmVkscj and calls queryCjc, which rebuilds the code list
 * and refreshes the existing adapter. getView reads the shared vKmhZfty to decide how many score
 * cells each row has, starting at array index 6.
 */
package com.dortavo.znpc.android.js.fenxi.jyj;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.xmfx.jxzljc.kszlfx.xk.client.service.MKsXkCxService;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.Vkscj;
import com.dortavo.znfx.bzr.client.service.BzrcxService;
import com.dortavo.znfx.njz.client.service.NjzcxService;
import com.dortavo.znfx.xscx.shared.model.Vbjks;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.KmClientCache;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.utils.AppMethod;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JyjFenxiCjcActivity extends Activity {
	private Button btnKm;
	private ListView mListView;
	private short xdh;
	private int testh;
	private String testmc;
	private int xxh;
	/**
	 * Chooses the subject first shown in upDate; it must be present in the extras because upDate
	 * calls kmh.equals on it.
	 */
	private String kmh;
	private PopMenu menu;
	private static final String KEY = "key";

	/**
	 * The chosen subject; null means all subjects, shown on the button as 全部.
	 */
	private Vkscj kmVkscj;
	private List<Vbjks> listTest;
	private List<Vkscj> kmList;
	private List<Object[]> cjcList;
	/**
	 * Subject codes queried last; code i maps to column i + 6 of every score row.
	 */
	private List<String> vKmhZfty;

	private CjcAdapter adapter;
	private String xxmc;
	private short njh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.njz_fx_njzb_main);

		// Order matters: initView needs xxmc from initData, upDate's result writes to btnKm and
		// mListView, and the listener is attached to btnKm.
		initData();
		initView();
		initViewData();
		initListener();

	}

	private void initData() {
		// A missing key yields the Bundle default (0 or null) rather than failing here.
		xdh = this.getIntent().getExtras().getShort("xdh");
		testh = this.getIntent().getExtras().getInt("testh");
		xxh = this.getIntent().getExtras().getInt("xxh");
		kmh = this.getIntent().getExtras().getString("kmh");
		this.xxmc = this.getIntent().getExtras().getString("xxmc");

	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(this.xxmc);

		ImageButton btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnKm = (Button) findViewById(R.id.xsjz_km);

		Button btnKs = (Button) findViewById(R.id.btnKs);
		btnKs.setVisibility(View.GONE);

		mListView = (ListView) findViewById(android.R.id.list);
	}

	private void initViewData() {
		// The lists are created before upDate so its result handler can append to cjcList.
		listTest = new ArrayList<Vbjks>();
		kmList = new ArrayList<Vkscj>();
		cjcList = new ArrayList<Object[]>();
		upDate();

	}

	private void upDate() {
		ProgressExecutor<ListWrap<Object[]>> initData = new ProgressExecutor<ListWrap<Object[]>>(
				this) {
			@Override
			public ListWrap<Object[]> execute() throws Exception {
				// Everything in execute goes over the service clients; its return value is handed
				// to doResult.
				MKsXkCxService ksCjSer = ClientFactory
						.createService(MKsXkCxService.class);
				kmList = ksCjSer.getUserVkscj(testh, true, true, null);

				BzrcxService bzSer = ClientFactory
						.createService(BzrcxService.class);
				List<String> kmhList = bzSer.getKmhZfty(testh);
				vKmhZfty = new ArrayList<String>();
				// No break, so the last subject whose code equals kmh wins; if none matches,
				// kmVkscj stays null and every code is queried.
				for (Vkscj kscj : kmList) {
					if (kmh.equals(kscj.getKmh())) {
						kmVkscj = kscj;
					}
				}

				if (kmVkscj != null) {
					// For a chosen code "00" only "zf" (and "00" itself, if listed) is kept; for
					// "03" only "03" is kept, so the rows carry one score column.
					for (String kmm : kmhList) {
						if ((kmm.equals("zf") && kmVkscj.getKmh().equals("00"))
								|| kmm.equals(kmVkscj.getKmh())) {
							vKmhZfty.add(kmm);
						}
					}
				} else {
					for (String kmm : kmhList) {
						vKmhZfty.add(kmm);
					}

				}

				NjzcxService njzcxSer = ClientFactory
						.createService(NjzcxService.class);
				return njzcxSer.queryCjc(xxh, testh, vKmhZfty);
			}

			@Override
			public void doResult(ListWrap<Object[]> result) {
				if (result != null) {
					if (kmVkscj == null) {
						btnKm.setText("全部");
						cjcList = result.getList();
					} else {
						btnKm.setText(kmVkscj.getMc());
						// For one ordinary subject, rows whose first score cell (index 6) is "-1"
						// are dropped. With only one code queried, that cell holds the chosen
						// subject's score.
						if (!"00".equals(kmVkscj.getKmh())) {
							List<Object[]> list = result.getList();
							if (list != null && !list.isEmpty()) {
								for (Object[] objects : list) {
									if (!"-1".equals(objects[6].toString())) {
										cjcList.add(objects);
									}
								}
							} else {
								cjcList.clear();
							}

						} else {
							cjcList = result.getList();
						}
					}
					// A new adapter is built on each load. An empty or null list still gets an
					// adapter, backed by an empty list, so the old rows are cleared.
					if (cjcList != null && cjcList.size() > 0) {
						adapter = new CjcAdapter(JyjFenxiCjcActivity.this,
								cjcList);
						mListView.setAdapter(adapter);
					} else {
						adapter = new CjcAdapter(JyjFenxiCjcActivity.this, null);
						mListView.setAdapter(adapter);
						DialogUtils.showShortToast(JyjFenxiCjcActivity.this,
								"没有找到该考试的成绩册信息！");
					}
				} else {
					// A null result resets the subject list as well, so the popup then offers no
					// subjects.
					cjcList.clear();
					kmList.clear();
					btnKm.setText("全部");

					adapter = new CjcAdapter(JyjFenxiCjcActivity.this, null);
					mListView.setAdapter(adapter);
					DialogUtils.showShortToast(JyjFenxiCjcActivity.this, "没有找到该考试的成绩册信息！");
				}

			}
		};
		initData.start();
	}

	private class CjcAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Object[]> cjckList;

		/**
		 * A null list becomes an empty one so getCount returns 0 instead of throwing.
		 */
		public CjcAdapter(Context context, List<Object[]> cjckList) {
			if (cjckList != null) {
				this.cjckList = cjckList;
			} else {
				this.cjckList = new ArrayList<Object[]>();
			}

			mInflater = LayoutInflater.from(context);
		}

		/**
		 * 刷新数据
		 */
		public void notifyData(List<Object[]> cjckList) {
			// Replaces the reference rather than copying; queryCjc may pass the same list object
			// the adapter already holds.
			this.cjckList = cjckList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cjckList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A view is inflated once and its child views are cached in a ViewHolder tag for reuse
			// when rows scroll.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.njz_fenxi_cjc_item,
						null);
				holder = new ViewHolder();
				holder.xh = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_cjc_xh);
				holder.xm = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_cjc_xm);

				holder.layoutKm = (LinearLayout) convertView
						.findViewById(R.id.layout_njz_fx_cjc_km);

				holder.xbfw = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_cjc_xbfw);

				holder.bbfw = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_cjc_bbfw);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Fractions are shown as percentages with one decimal, e.g. 0.256 → 25.6%.
			DecimalFormat df = new DecimalFormat("0.0");

			String bbfw = "0";
			String xbfw = "0";

			Object[] arrCjc = cjckList.get(position);
			holder.xh.setText((arrCjc[0] == null) ? "" : arrCjc[0].toString());
			holder.xm
					.setText((arrCjc[1] == null) ? "未知" : arrCjc[1].toString());
			// A null or blank value leaves the cell at "0".
			if (arrCjc[4] != null && !"".equals(arrCjc[4].toString())) {
				bbfw = String.valueOf(df.format(Double
						.parseDouble(arrCjc[4].toString()) * 100))
						+ "%";
			}
			holder.bbfw.setText(bbfw);

			if (arrCjc[5] != null && !"".equals(arrCjc[5].toString())) {
				xbfw = String.valueOf(df.format(Double
						.parseDouble(arrCjc[5].toString()) * 100))
						+ "%";
			}
			holder.xbfw.setText(xbfw);

			// A recycled row still holds the subject cells from its previous position, so they are
			// removed first.
			holder.layoutKm.removeAllViews();
			// One cell per queried code. If vKmhZfty has 3 codes, cells read arrCjc[6], arrCjc[7]
			// and arrCjc[8].
			for (int i = 0; i < vKmhZfty.size(); i++) {

				LinearLayout layout = (LinearLayout) mInflater.inflate(
						R.layout.njz_fenxi_item_item, null);
				TextView tvKm = (TextView) layout
						.findViewById(R.id.tv_njz_fx_km_km);
				TextView tvKmCj = (TextView) layout
						.findViewById(R.id.tv_njz_fx_km_km_mc);
				// Codes known to KmClientCache are labeled with the cached name; any other code,
				// such as "zf", is labeled 总分.
				if (KmClientCache.cache.get(vKmhZfty.get(i)) != null) {
					String kmmc = KmClientCache.cache.get(vKmhZfty.get(i))
							.getMc();
					if (arrCjc != null) {
						layout.setVisibility(View.VISIBLE);
						// A null score leaves the cell visible with the inflated layout's own
						// text; "-1" hides the cell.
						if (arrCjc[i + 6] != null) {
							if (!"-1".equals(arrCjc[i + 6].toString())) {
								tvKm.setText(kmmc);
								tvKmCj.setText(arrCjc[i + 6].toString());
							} else {
								layout.setVisibility(View.GONE);
							}
						}
					}

					holder.layoutKm.addView(layout);
				} else {
					String kmmc = "总分";
					if (arrCjc != null && arrCjc[i + 6] != null) {
						if (!"-1".equals(arrCjc[i + 6].toString())) {
							tvKm.setText(kmmc);
							tvKmCj.setText(arrCjc[i + 6].toString());
						} else {
							layout.setVisibility(View.GONE);
						}
					}
					holder.layoutKm.addView(layout);
				}

			}
			return convertView;
		}

		class ViewHolder {
			TextView xh;
			TextView xm;
			private LinearLayout layoutKm;
			TextView xbfw;
			TextView bbfw;
		}
	}

	private void initListener() {

		btnKm.setOnClickListener(new View.OnClickListener() {
			// Reacts to a popup pick: it maps the chosen name back to a subject, closes the popup
			// and queries again.
			private AdapterView.OnItemClickListener kmitemClickListener = new AdapterView.OnItemClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Popup entries are maps whose display name is stored under KEY.
					String kmmc = ((Map<String, String>) parent
							.getItemAtPosition(position)).get(KEY);

					// Each non-matching subject before the match briefly sets kmVkscj to null. The
					// first name match then sets it and stops, and no match at all leaves null,
					// meaning all subjects.
					for (Vkscj kmd : kmList) {
						if (kmd.getMc().equals(kmmc)) {
							kmVkscj = kmd;
							btnKm.setText(kmVkscj.getMc());
							break;
						} else {
							kmVkscj = null;
							btnKm.setText("全部");
						}
					}
					if (menu != null) {
						menu.window.dismiss();
					}

					queryCjc();
				}
			};

			@Override
			public void onClick(View v) {

				// The popup is half as wide as the first value returned by getWidthandHeight.
				int width = (int) (AppMethod
						.getWidthandHeight(JyjFenxiCjcActivity.this)[0] * 0.5);
				// A new PopMenu is built on each click, from the current kmList, and kept in menu
				// so the item handler can dismiss it.
				menu = new PopMenu(v, JyjFenxiCjcActivity.this,
						JyjFenxiNjzbActivity.getKmToPopData(kmList),
						kmitemClickListener, width);
				menu.changPopState(v);
			}
		});

	}

	public void queryCjc() {
		ProgressExecutor<ListWrap<Object[]>> queryCjc = new ProgressExecutor<ListWrap<Object[]>>(
				this) {
			private List<String> kmhs;

			@Override
			public ListWrap<Object[]> execute() throws Exception {
				// 获取可选考试科目
				BzrcxService bzSer = ClientFactory
						.createService(BzrcxService.class);
				List<String> kmhList = bzSer.getKmhZfty(testh);
				kmhs = new ArrayList<String>();

				// Same code selection as in upDate, but kept in kmhs until doResult so vKmhZfty
				// changes together with the rows.
				if (kmVkscj != null) {
					for (String kmm : kmhList) {
						if ((kmm.equals("zf") && kmVkscj.getKmh().equals("00"))
								|| kmm.equals(kmVkscj.getKmh())) {
							kmhs.add(kmm);
						}
					}
				} else {
					for (String kmh : kmhList) {
						kmhs.add(kmh);
					}
				}
				// With no codes left, nothing is queried and doResult takes the empty branch.
				if (kmhs.size() > 0) {
					NjzcxService njzcxSer = ClientFactory
							.createService(NjzcxService.class);
					return njzcxSer.queryCjc(xxh, testh, kmhs);
				} else {
					return null;
				}
			}

			@Override
			public void doResult(ListWrap<Object[]> result) {
				// Updating vKmhZfty only here keeps getView's column count in step with the rows
				// being shown.
				vKmhZfty = kmhs;
				// cjcList may be the adapter's own list, so clearing it empties the table until
				// notifyData runs. The filter branch below then appends to this cleared list.
				cjcList.clear();
				// This check assumes getList() is non-null whenever result is.
				if (result != null && result.getList().size() > 0) {
					if (kmVkscj != null) {
						if (!"00".equals(kmVkscj.getKmh())) {
							List<Object[]> list = result.getList();
							if (list != null && !list.isEmpty()) {
								for (Object[] objects : list) {
									if (!"-1".equals(objects[6].toString())) {
										cjcList.add(objects);
									}
								}
							} else {
								cjcList.clear();
							}

						} else {
							cjcList = result.getList();
						}
					} else {
						cjcList = result.getList();
					}

					// The existing adapter from upDate is reused here, so upDate must have
					// completed first.
					adapter.notifyData(cjcList);
				} else {
					cjcList.clear();
					adapter.notifyData(cjcList);
					DialogUtils.showShortToast(JyjFenxiCjcActivity.this, "没有找到该考试的成绩册信息！");
				}

			}
		};
		queryCjc.start();
	}

}
