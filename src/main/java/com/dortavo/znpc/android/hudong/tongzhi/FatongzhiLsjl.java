/*
 * Shows a paged list of the logged-in user's notices, starting from rows passed in the launching
 * intent. onCreate reads those rows, sizes the pager, binds the adapter and then wires the
 * buttons. The pager buttons move currentPage and call getdata, which asks NoticeInfoService for
 * that page of 10 and swaps lstzs in when rows come back. shownPage records the page on screen so
 * that a failed or empty fetch can put currentPage back. Tapping a row loads that notice's receive
 * status through IMCService and opens FatongzhiLsjlJszt with those rows and the task id.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.cms.client.service.NoticeInfoService;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.LoginUser;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.BaseRowSet;
import eb.dao.paging.PagingResultSetData;
import eb.dao.paging.PagingRowSet;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class FatongzhiLsjl extends Activity {

	private Button btnOk;
	private Button btnBack;
	private TextView tvTitle;
	private ListView lvLsjls;

	/**
	 * Page being requested; the pager buttons change it before the fetch, so for a moment it can
	 * differ from the page on screen.
	 */
	private int currentPage;
	/**
	 * Page whose rows lstzs holds now; it starts at 1 to match the intent rows, and getdata copies
	 * it back into currentPage when a fetch fails or returns nothing.
	 */
	private int shownPage = 1;
	/**
	 * Set once in initData and never raised, so the next button refuses to go past this count.
	 */
	private int sumPage;
	private Button btnLast;
	private Button btnNext;

	private EditText edGotoPage;

	private TextView tvPageCount;

	private Button btnGoto;

	/**
	 * Rows are read by index: 0 is the task id, 1 the title, 2 the send time; getdata replaces the
	 * whole list for each new page.
	 */
	private List<Object[]> lstzs;

	/**
	 * Extra key for the receive-status rows; FatongzhiLsjlJszt reads them with the same constant.
	 */
	public static final String LSTZZTS = "lstzzts";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.hudong_fatongzhi_lishi);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.biaozhun_top);
		// initData must come first because initView prints sumPage, and initViewData needs the
		// list view that initView looks up.
		initData();
		initView();
		initViewData();
		initListener();
	}

	/**
	 * The intent must carry an extras bundle holding "lstzs", otherwise the size check below
	 * fails. The senders pass only the first page (up to 10 rows), so a full page gives 2 pages: the
	 * next one may hold more, and an empty next page only shows a toast.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null)
			lstzs = (List<Object[]>) intent.getExtras().get("lstzs");
		currentPage = 1;
		// Example: 10 rows give 10 / 10 + 1 = 2 pages, 7 rows give 1 page.
		if (lstzs.size() >= 10)
			sumPage = lstzs.size() / 10 + 1;
		else
			sumPage = 1;
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.ib_top_back);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTitle.setText("历史通知");
		btnOk = (Button) findViewById(R.id.btn_top_ok);
		btnOk.setVisibility(View.GONE);
		lvLsjls = (ListView) findViewById(android.R.id.list);
		btnLast = (Button) findViewById(R.id.btn_last_page);
		btnNext = (Button) findViewById(R.id.btn_next_page);
		btnGoto = (Button) findViewById(R.id.btn_goto_page);
		edGotoPage = (EditText) findViewById(R.id.et_page_count);
		tvPageCount = (TextView) findViewById(R.id.tv_page_count);
		tvPageCount.setText(currentPage + "/" + sumPage);
	}

	private void initViewData() {
		LsjlAdapter adapter = new LsjlAdapter();
		lvLsjls.setAdapter(adapter);
	}

	private void initListener() {
		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With sumPage 2, a click on page 1 moves to page 2; a click on page 2 only shows
				// the last-page toast.
				if (sumPage - currentPage > 0) {
					currentPage++;
					getdata();
				} else {
					DialogUtils.showShortToast(FatongzhiLsjl.this, "已经是最后一页了");
				}
			}
		});
		btnLast.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentPage > 1) {
					currentPage--;
					getdata();
				} else {
					DialogUtils.showShortToast(FatongzhiLsjl.this, "已经是第一页了");
				}
			}
		});
		btnGoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (edGotoPage.getText().toString() != null && !"".equals(edGotoPage.getText().toString())) {
					int i;
					try {
						i = Integer.parseInt(edGotoPage.getText().toString());
					} catch (NumberFormatException e) {
						// Non-numeric text becomes 0, which fails the range check below, so the
						// user gets the wrong-page toast rather than the empty-input toast.
						i = 0;
					}
					// Accepts 1 to sumPage, including the current page, which is simply fetched
					// again.
					if (i <= sumPage && i > 0) {
						currentPage = i;
						getdata();
					} else {
						DialogUtils.showShortToast(FatongzhiLsjl.this, "请输入正确的页数");
					}
				} else {
					DialogUtils.showShortToast(FatongzhiLsjl.this, "请输入需要跳转的页数");
				}
			}
		});

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FatongzhiLsjl.this.finish();
			}
		});

		lvLsjls.setOnItemClickListener(new OnItemClickListener() {

			// Keeps the tapped row on the listener so the executor below can read its id in both
			// execute and doResult.
			private Object[] data;

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				data = (Object[]) arg0.getItemAtPosition(position);
				ProgressExecutor<List<Object[]>> getMsgStatus = new ProgressExecutor<List<Object[]>>(FatongzhiLsjl.this) {

					@Override
					public List<Object[]> execute() throws Exception {
						List<Object[]> lsjlzts = new ArrayList<Object[]>();
						PagingResultSetData prsd = ClientFactory.createService(IMCService.class)
								.getMsgStatus("" + data[0], 0, 10);
						BaseRowSet brs = prsd.getData().toBaseRowSet();
						while (brs.next()) {
							Object[] objs = new Object[3];
							// strip the domain part and the prefix before '_' from the receiver jid
							String jid = brs.getString("receiver_jid");
							// Example: "x_u7@host" loses "@host" to give "x_u7", then everything
							// up to the first '_' to give "u7"; an id with neither character is
							// kept whole.
							int idx = jid.indexOf("@");
							if (idx > -1)
								jid = jid.substring(0, idx);
							idx = jid.indexOf("_");
							if (idx > -1)
								jid = jid.substring(idx + 1);
							objs[0] = jid;
							long receiveTime = brs.getLong("receive_time");
							// A zero time is stored as the integer 0 instead of a Timestamp, and
							// the status screen tests for the string "0".
							if (receiveTime == 0)
								objs[1] = 0;
							else {
								Timestamp receiveTimestamp = new Timestamp(receiveTime);
								objs[1] = receiveTimestamp;
							}
							long readTime = brs.getLong("read_time");
							if (readTime == 0)
								objs[2] = 0;
							else {
								Timestamp readTimestamp = new Timestamp(readTime);
								objs[2] = readTimestamp;
							}
							lsjlzts.add(objs);
						}

						return lsjlzts;
					}

					@Override
					public void doResult(List<Object[]> arg0) {
						Intent intent = new Intent(FatongzhiLsjl.this, FatongzhiLsjlJszt.class);
						// execute returns an ArrayList, which is Serializable, so the cast holds
						// for the list it builds.
						intent.putExtra(FatongzhiLsjl.LSTZZTS, (Serializable) arg0);
						intent.putExtra("taskid", data[0].toString());
						startActivity(intent);
					}
				};
				getMsgStatus.start();

			}

		});
	}

	class LsjlAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the field on each call, so once getdata replaces lstzs and notifies, the new
			// page is shown.
			return lstzs.size();
		}

		@Override
		public Object getItem(int position) {
			return lstzs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(FatongzhiLsjl.this).inflate(R.layout.hudong_fatongzhi_lishi_item,
						null);
				holder.tvXh = (TextView) convertView.findViewById(R.id.tv_hd_ftz_lstz_item_xh);
				holder.tvBt = (TextView) convertView.findViewById(R.id.tv_hd_ftz_lstz_item_bt);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_hd_ftz_lstz_item_fssj);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Object[] data = lstzs.get(position);
			// The serial number comes from the position in the current list, so it restarts at 1
			// on every page.
			holder.tvXh.setText(position + 1 + "");
			if (data != null && data[1] != null)
				holder.tvBt.setText(data[1] + "");
			else
				holder.tvBt.setText("未知");
			if (data != null && data[2] != null) {
				String time = data[2].toString();
				// For a Timestamp value, cutting at the first '.' drops the fraction of a second,
				// e.g. "10:15:30.0" becomes "10:15:30"; text with no '.' is shown whole.
				int idx = time.indexOf(".");
				if (idx > -1)
					time = time.substring(0, idx);
				holder.tvTime.setText(time);
			} else {
				holder.tvTime.setText("未知");
			}
			// Set on every bind because a recycled row keeps the background of its previous
			// position; odd positions get color 1 and even ones color 2.
			if (position % 2 != 0)
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			else
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			return convertView;
		}

		class ViewHolder {
			private TextView tvXh;
			private TextView tvBt;
			private TextView tvTime;
		}
	}

	/**
	 * Fetches page currentPage; callers change currentPage first and rely on this method to
	 * restore it from shownPage when no rows arrive.
	 */
	private void getdata() {
		// The label changes once the requested page has rows.
		ProgressExecutor<List<Object[]>> getMyNotice = new ProgressExecutor<List<Object[]>>(this) {

			@Override
			public void doResult(List<Object[]> data) {
				// On a null or empty page the list and label stay as they were and currentPage
				// goes back to the page on screen.
				if (data == null || data.size() <= 0) {
					currentPage = shownPage;
					DialogUtils.showShortToast(FatongzhiLsjl.this, "没有历史通知记录！");
				} else {
					lstzs = data;
					shownPage = currentPage;
					tvPageCount.setText(currentPage + "/" + sumPage);
					((BaseAdapter) lvLsjls.getAdapter()).notifyDataSetChanged();
				}
			}

			@Override
			public List<Object[]> execute() throws Exception {
				try {
					PagingRowSet rowSet = ClientFactory.createService(NoticeInfoService.class).getMyNotice(
							LoginUser.getUserid(), (currentPage - 1) * 10 + 1, 10);
					return rowSet.getData().getvRow();
				} catch (Exception e) {
					// Restored before rethrowing so a failed request leaves currentPage matching
					// the rows on screen.
					currentPage = shownPage;
					throw e;
				}
			}
		};
		getMyNotice.start();

	}
}
