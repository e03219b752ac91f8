/*
 * Lets a logged-in teacher pick an exam and subject, then lists the result rows the server returns
 * for that exam, using a pass percentage and an optional total-score range entered in a dialog.
 * onCreate binds the views and listeners, and upDate does the first load: it fetches the exam
 * list, defaults to the first exam, loads its subjects and subject codes, and runs the query. The
 * exam, add-exam, subject and dialog-confirm controls all re-run queryLjs against the shared
 * testh, xxh and kmVkscj fields and the dialog's fields. PksAdapter lays out the columns of each
 * row by the codes in vKmhZfty, so that list must always match the rows being shown.
 */
package com.dortavo.znpc.android.js.fenxi.njz;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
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
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class NjzFenxiLjsActivity extends NjzFenxiActivity {
	/**
	 * Single map key under which each exam name is stored for PopMenu rows; both item-click
	 * handlers read the name back with it.
	 */
	private static final String KEY = "key";
	/**
	 * Inflates the dialog content on its own, so its EditTexts exist before the dialog is ever
	 * shown; upDate and queryLjs read them either way.
	 */
	private void initView() {
		ImageButton btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnKm = (Button) findViewById(R.id.xsjz_km);
		btnKs = (Button) findViewById(R.id.btnKs);
		btnAddTest = (Button) findViewById(R.id.bt_add);
		mListView = (ListView) findViewById(android.R.id.list);
		btnMore = (Button) findViewById(R.id.bt_bzr_bjs_more);
		moreView = LayoutInflater.from(this).inflate(R.layout.bzr_fx_pjs_more_fsx, null);
		etFsDown = (EditText) moreView.findViewById(R.id.et_bzr_bjs_fsx_down);
		etFsUp = (EditText) moreView.findViewById(R.id.et_bzr_bjs_fsx_up);
		etSxl = (EditText) moreView.findViewById(R.id.et_bzr_bjs_sxl);
		// Both queries divide this by 100, so the default 70 is sent as a ratio of 0.7; the field
		// must hold text Double.parseDouble can read.
		etSxl.setText("70");
		dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming reruns the query with the edited bounds and pass line; the
						// same dialog instance is shown again on every tap of btnMore.
						queryLjs();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}).setView(moreView).create();
	}

	/**
	 * Lists start empty so later result callbacks can clear them before any data has arrived.
	 */
	private void initViewData() {
		ljsList = new ArrayList<Object[]>();
		fsXzList = new ArrayList<Object[]>();
		kmList = new ArrayList<Vkscj>();
		upDate();
	}

	private void initListener() {
		btnAddTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each tap asks the server for five more exams: 5 at start, 10 after the first
				// tap, 15 after the second.
				testSize = testSize + 5;
				ProgressExecutor<Void> addTest = new ProgressExecutor<Void>(
						NjzFenxiLjsActivity.this) {

					@Override
					public Void execute() throws Exception {
						listTest = ClientFactory.createService(NjzcxService.class)
								.getJsbjks(LoginUser.getUserid(), (short) 1, null, xxh, testSize);
						// The list is reused across taps, so clearing it keeps names from earlier
						// fetches from piling up.
						if (testmcList != null) {
							testmcList.clear();
						} else {
							testmcList = new ArrayList<Map<String, Object>>();
						}
						if (listTest != null && listTest.size() > 0) {
							for (Vbjks ks : listTest) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(KEY, ks.getValueName());
								testmcList.add(map);
							}
						}
						return null;
					}

					@Override
					public void doResult(Void t) {
						// The picked name is matched back to listTest to get testh; the loop does
						// not break, so if two exams share a name the last one wins.
						AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
							        int position, long id) {
								Map<String, Object> map = (Map<String, Object>) parent
										.getItemAtPosition(position);
								testmc = map.get(KEY) + "";
								for(Vbjks ks :listTest){
									if(testmc.equals(ks.getValueName())){
										testh = ks.getTesth();
									}
								}
								btnKs.setText(new StringBuilder().append(testmc));
								queryLjs();
								/*
								 * 点击下拉列表时取消对话框
								 */
								if (menu != null) {
									menu.window.dismiss();
								}
							}
						};
						// Stored in the shared menu field so the item click can dismiss it; the
						// popup is as wide as the screen.
						menu = new PopMenu(btnAddTest, NjzFenxiLjsActivity.this,
								getTestToPopData(listTest), ksClickListener,
								AppMethod.getWidthandHeight(NjzFenxiLjsActivity.this)[0]);
						menu.changPopState(btnAddTest);
					}

				};
				addTest.start();
			}
		});
		btnKm.setOnClickListener(new View.OnClickListener() {

			// Built once with the button's listener and reused by every popup that button opens.
			private AdapterView.OnItemClickListener kmitemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				        long arg3) {
					String kmMc = (String) ((Map<String, Object>) arg0
							.getItemAtPosition(arg2)).get(KEY);
					// A match sets kmVkscj and stops the loop; each earlier mismatch resets it to
					// null and the label to 全部, so a name found in no entry leaves every subject
					// selected. With kmList empty, the previous selection stays.
					for (Vkscj vkscj : kmList) {
						if (vkscj.getMc().equals(kmMc)) {
							kmVkscj = vkscj;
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
					// queryLjs reads kmVkscj to decide which subject codes to send.
					queryLjs();
					
				}
			};

			@Override
			public void onClick(View v) {
				// 初始化下拉菜单
				int width = (int) (AppMethod.getWidthandHeight(NjzFenxiLjsActivity.this)[0] * 0.5);
				menu = new PopMenu(v, NjzFenxiLjsActivity.this,
						getKmToPopData(kmList), kmitemClickListener, width);
				menu.changPopState(v);
			}

		});

		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.show();
			}
		});
		btnKs.setOnClickListener(new View.OnClickListener() {
			AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
				        long id) {
					Map<String, Object> map = (Map<String, Object>) parent
							.getItemAtPosition(position);
					testmc = map.get(KEY) + "";
					for(Vbjks ks :listTest){
						if(testmc.equals(ks.getValueName())){
							testh = ks.getTesth();
						}
					}
					btnKs.setText(new StringBuilder().append(testmc));
					queryLjs();
					/*
					 * 点击下拉列表时取消对话框
					 */
					if (menu != null) {
						menu.window.dismiss();
					}
				}
			};

			@Override
			public void onClick(View v) {
				// Shows testmcList as last filled by upDate or the add-exam task; no new fetch
				// happens here.
				menu = new PopMenu(v, NjzFenxiLjsActivity.this.getBaseContext(),
						testmcList, ksClickListener, AppMethod.getWidthandHeight(NjzFenxiLjsActivity.this)[0]);
				menu.changPopState(v);
			}
		});
	}

	/**
	 * First load; execute returns null when the teacher has no exams, and doResult then resets the
	 * labels and the list.
	 */
	private void upDate() {
		ProgressExecutor<ListWrap<Object[]>[]> initData = new ProgressExecutor<ListWrap<Object[]>[]>(
				this) {

			@Override
			public ListWrap<Object[]>[] execute() throws Exception {
				testmcList = new ArrayList<Map<String, Object>>();
				xxh = LoginUser.getTeacher().getXxh();
				listTest = ClientFactory.createService(NjzcxService.class).getJsbjks(
						LoginUser.getUserid(), (short) 1, null, xxh, testSize);
				if (listTest == null || listTest.size() <= 0) {
					if (listTest != null) {
						listTest.clear();
					}
					// An empty name makes doResult show 请选择考试 on the exam button.
					testmc = "";
					return null;
				}
				for (Vbjks ks : listTest) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(KEY, ks.getValueName());
					testmcList.add(map);
				}
				// The first exam returned becomes the default, and its testh keys every following
				// service call.
				testh = listTest.get(0).getTesth();
				// 考试查询科目集合
				kmList = ClientFactory.createService(MKsXkCxService.class).getUserVkscj(
						testh, true, true, null);
				// 默认当前考试
				testmc = listTest.get(0).getTestmc().toString();
				// 考试所有科目代码
				List<String> kmData = ClientFactory.createService(BzrcxService.class)
						.getKmhZfty(testh);
				vKmhZfty = new ArrayList<String>();
				// With codes [zf, 01, 02] and subject 01 selected, only 01 is kept; with subject
				// 00 selected, only zf is kept; with none selected, all three are kept.
				if (kmVkscj != null) {
					for (String s : kmData) {
						if (s.equals("zf") && kmVkscj.getKmh().equals("00")
								|| s.equals(kmVkscj.getKmh())) {
							vKmhZfty.add(s);
						}
					}
				} else {
					for (String s : kmData) {
						vKmhZfty.add(s);
					}
				}
				String ss = etSxl.getText() + "";
				double sxbl = Double.parseDouble(ss) / 100;
				Double[] zffsfw;
				// The score range is sent only when both bounds are filled; 400 with an empty
				// upper bound sends null.
				if (null != etFsDown.getText() && !etFsDown.getText().toString().isEmpty()
						&& null != etFsUp.getText() && !etFsUp.getText().toString().isEmpty()) {
					double fsDown = Double.parseDouble(etFsDown.getText().toString());
					double fsUP = Double.parseDouble(etFsUp.getText().toString());
					zffsfw = new Double[] { fsDown, fsUP };
				} else {
					zffsfw = null;
				}
				// The result array is read as two parts: element 0's first row carries the lower
				// and upper score bounds at indexes 1 and 2, and element 1 holds the rows to list.
				return ClientFactory.createService(
						NjzcxService.class).queryLjs(xxh, testh, vKmhZfty, sxbl, zffsfw);
			}

			@Override
			public void doResult(ListWrap<Object[]>[] t) {
				if (testmc == null || "".equals(testmc)) {
					btnKs.setText("请选择考试");
				} else {
					btnKs.setText(testmc);
				}
				if (t != null) {
					fsXzList = t[0].getList();
					if (fsXzList != null && fsXzList.size() > 0) {
						// Writing the bounds back lets the dialog show the range used for this
						// result.
						if (fsXzList.get(0) != null && fsXzList.get(0)[1] != null)
							etFsDown.setText(fsXzList.get(0)[1].toString());
						if (fsXzList.get(0) != null && fsXzList.get(0)[2] != null)
							etFsUp.setText(fsXzList.get(0)[2].toString());
					}
					ljsList = t[1].getList();
					if (ljsList != null && ljsList.size() > 0) {
						adapter = new PksAdapter(NjzFenxiLjsActivity.this, ljsList);
						mListView.setAdapter(adapter);
					} else {
						adapter = new PksAdapter(NjzFenxiLjsActivity.this, null);
						mListView.setAdapter(adapter);
						DialogUtils.showShortToast(NjzFenxiLjsActivity.this, "没有找到该考试的成绩册信息！");
					}
				} else {
					ljsList.clear();
					kmList.clear();
					btnKs.setText("请选择考试");
					btnKm.setText("全部");
					adapter = new PksAdapter(NjzFenxiLjsActivity.this, null);
					mListView.setAdapter(adapter);
					DialogUtils.showShortToast(NjzFenxiLjsActivity.this, "没有找到该考试的成绩册信息！");
				}
			}

		};
		initData.start();
	}

	/**
	 * Each row array holds an identifier at 0, a name at 1, a percentile fraction at 3, and from 4
	 * on one value per entry of vKmhZfty, in the same order.
	 */
	private class PksAdapter extends BaseAdapter {

		private List<Object[]> pkskList;

		private LayoutInflater mInflater;

		public PksAdapter(Context context, List<Object[]> pksList) {
			// A null list becomes an empty one so getCount returns 0 instead of failing.
			if (pksList != null)
				pkskList = pksList;
			else
				pkskList = new ArrayList<Object[]>();
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Swaps in the caller's list itself rather than a copy, so later changes to that list show
		 * up on the next redraw.
		 */
		public void notifyData(List<Object[]> cjckList) {
			this.pkskList = cjckList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return pkskList.size();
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
			ViewHolder holder;
			if (convertView == null) {
				// Views are looked up once per inflated row and kept in the holder for recycled
				// rows.
				convertView = mInflater.inflate(R.layout.njz_fenxi_pks_item, null);
				holder = new ViewHolder();
				holder.xh = (TextView) convertView.findViewById(R.id.tv_njz_fx_pks_xh);
				holder.xm = (TextView) convertView.findViewById(R.id.tv_njz_fx_pks_xm);
				holder.xbfwmc = (TextView) convertView.findViewById(R.id.tv_njz_fx_pks_pkkm_r);
				holder.layoutFs = (LinearLayout) convertView
						.findViewById(R.id.layout_njz_fx_pks_fs);
				holder.km = (TextView) convertView.findViewById(R.id.tv_njz_fx_pks_pkkm);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Object[] data = pkskList.get(position);
			holder.xbfwmc.setText("校百分位：");
			holder.xh.setText(data[0] == null ? "" : data[0].toString());
			holder.xm.setText(data[1] == null ? "未知" : data[1].toString());
			DecimalFormat df = new DecimalFormat("0.00");
			String bfw;
			if (null == data[3] || "".equals(data[3].toString())) {
				bfw = "0";
			} else {
				// The percentile arrives as a fraction. 0.1234 shows as "12.34%", and 0.005 as
				// "0.50%".
				bfw = df.format(Double.parseDouble(data[3].toString()) * 100) + "%";
			}
			holder.km.setText(bfw);
			// A recycled row still holds the subject rows of its previous position, so they are
			// removed before new ones are added.
			holder.layoutFs.removeAllViews();
			for (int i = 0; i < vKmhZfty.size(); i++) {
				String kmmc = "";
				// Any code not found in KmClientCache is labelled 总分.
				if (KmClientCache.cache.get(vKmhZfty.get(i)) != null) {
					kmmc = KmClientCache.cache.get(vKmhZfty.get(i)).getMc();
					LinearLayout rowLayout = (LinearLayout) mInflater.inflate(
							R.layout.njz_fenxi_item_item, null);
					TextView tvKm = (TextView) rowLayout.findViewById(R.id.tv_njz_fx_km_km);
					TextView tvKmMc = (TextView) rowLayout
							.findViewById(R.id.tv_njz_fx_km_km_mc);
					// Column i+4 belongs to the i-th code, e.g. for [01, 02] column 4 is 01 and
					// column 5 is 02; a null value still adds an empty row, while -1 adds a hidden
					// one.
					if (data == null || data[i + 4] == null) {

					} else if (!"-1".equals(data[i + 4].toString())) {
						tvKm.setText(kmmc);
						tvKmMc.setText(data[i + 4].toString());
					} else {
						rowLayout.setVisibility(View.GONE);
					}
					holder.layoutFs.addView(rowLayout);
				} else {
					kmmc = "总分";
					LinearLayout rowLayout = (LinearLayout) mInflater.inflate(
							R.layout.njz_fenxi_item_item, null);
					TextView tvKm = (TextView) rowLayout.findViewById(R.id.tv_njz_fx_km_km);
					TextView tvKmMc = (TextView) rowLayout
							.findViewById(R.id.tv_njz_fx_km_km_mc);
					if (data == null || data[i + 4] == null) {

					} else if (!"-1".equals(data[i + 4].toString())) {
						tvKm.setText(kmmc);
						tvKmMc.setText(data[i + 4].toString());
					} else {
						rowLayout.setVisibility(View.GONE);
					}
					holder.layoutFs.addView(rowLayout);
				}

			}
			return convertView;
		}

		class ViewHolder {
			TextView xh, xm, xbfwmc, km;
			private LinearLayout layoutFs;
		}
	}

	/**
	 * 
	 * 查询
	 */

	public void queryLjs() {
		// Subject codes are gathered into kmhList and copied to vKmhZfty only in doResult, so the
		// adapter's column layout changes at the same moment as its rows.
		ProgressExecutor<ListWrap<Object[]>[]> queryLjs = new ProgressExecutor<ListWrap<Object[]>[]>(
				this) {

			private List<String> kmhList;

			@Override
			public ListWrap<Object[]>[] execute() throws Exception {
				// 考试查询科目集合
				kmList = ClientFactory.createService(MKsXkCxService.class).getUserVkscj(
						testh, true, true, null);
				List<String> kmData = ClientFactory.createService(BzrcxService.class)
						.getKmhZfty(testh);
				kmhList = new ArrayList<String>();
				if (kmVkscj != null) {
					for (String s : kmData) {
						if (s.equals("zf") && kmVkscj.getKmh().equals("00")
								|| s.equals(kmVkscj.getKmh())) {
							kmhList.add(s);
						}
					}
				} else {
					for (String s : kmData) {
						kmhList.add(s);
					}
				}
				String ss = etSxl.getText() + "";
				double sxbl = Double.parseDouble(ss) / 100;
				Double[] zffsfw;
				if (null != etFsDown.getText() && !etFsDown.getText().toString().isEmpty()
						&& null != etFsUp.getText() && !etFsUp.getText().toString().isEmpty()) {

					double fsDown = Double.parseDouble(etFsDown.getText().toString());
					double fsUP = Double.parseDouble(etFsUp.getText().toString());
					zffsfw = new Double[] { fsDown, fsUP };
				} else {
					zffsfw = null;
				}
				return ClientFactory.createService(
						NjzcxService.class).queryLjs(xxh, testh, kmhList, sxbl, zffsfw);
			}

			@Override
			public void doResult(ListWrap<Object[]>[] t) {
				vKmhZfty = kmhList;
				if (adapter == null) {
					adapter = new PksAdapter(NjzFenxiLjsActivity.this, null);
					mListView.setAdapter(adapter);
				}
				if (t != null && t[1].getList().size() > 0) {
					ljsList.clear();
					// With one subject other than 00 selected, kmhList holds at most that code, so
					// index 4 is its value and rows carrying -1 there are dropped.
					if (kmVkscj != null) {
						if (!"00".equals(kmVkscj.getKmh())) {
							List<Object[]> data = t[1].getList();
							if (data == null || data.isEmpty()) {
								ljsList.clear();
							} else {
								for (Object[] objects : data) {
									if (!"-1".equals(String.valueOf(objects[4])))
										ljsList.add(objects);
								}
							}
						} else {
							// For the total (00) or all subjects, rows are kept as returned.
							ljsList = t[1].getList();
						}
					} else {

						ljsList = t[1].getList();
					}
					fsXzList = t[0].getList();
					if (fsXzList != null && fsXzList.size() > 0) {
						if (fsXzList.get(0) != null && fsXzList.get(0)[1] != null)
							etFsDown.setText(fsXzList.get(0)[1].toString());
						if (fsXzList.get(0) != null && fsXzList.get(0)[2] != null)
							etFsUp.setText(fsXzList.get(0)[2].toString());
					}
					// The adapter is created in upDate's result callback, or at the start of this
					// callback if that never ran.
					adapter.notifyData(ljsList);
				} else {
					ljsList.clear();
					adapter.notifyData(ljsList);
					DialogUtils.showShortToast(NjzFenxiLjsActivity.this, "没有找到该考试的成绩册信息！");
				}
			}
		};
		queryLjs.start();
	}

	@Override
	protected int getLayoutResID(int layoutResId) {
		return R.layout.njz_fx_pks_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come first, since later steps use the buttons, the list and the dialog's
		// EditTexts it binds.
		initView();
		initViewData();
		initListener();
	}

	/**
	 * Shared by all three popups, so item handlers dismiss whichever popup was opened last.
	 */
	private PopMenu menu;
	private List<Object[]> ljsList;
	private List<Object[]> fsXzList;
	private ListView mListView;
	private PksAdapter adapter;
	private Button btnAddTest;
	private Button btnKs;
	private Button btnKm;
	private Vkscj kmVkscj;
	private List<Vkscj> kmList;
	private List<String> vKmhZfty;
	private List<Vbjks> listTest;
	/**
	 * Exam count requested from the server; starts at 5 and grows by 5 per add-exam tap.
	 */
	private int testSize = 5;
	/**
	 * Selected exam id and the teacher's school value, set in upDate and passed to every query.
	 */
	private int testh, xxh;
	private Button btnMore;
	private View moreView;
	private EditText etFsDown;
	private EditText etFsUp;
	private EditText etSxl;
	private TextView tvFsx;
	private AlertDialog dialog;
	/**
	 * Name of the selected exam, shown on btnKs; empty when the teacher has no exams.
	 */
	private String testmc;
	private List<Map<String, Object>> testmcList;
}
