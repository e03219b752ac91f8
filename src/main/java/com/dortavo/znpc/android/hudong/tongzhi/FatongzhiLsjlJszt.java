/*
 * Shows the per-receiver delivery and read status of one notice, paged by 10. It starts from the
 * status rows and task id that FatongzhiLsjl put in the intent and sizes the pager from the row
 * count. Each page move calls getdata, which reloads rows for taskid through IMCService's
 * getMsgStatus and replaces lstzjszts when any come back. Each row is a receiver id, a receive
 * time and a read time, where a time is a Timestamp or the integer 0 when it is not yet set. The
 * adapter turns the id into a name through IMFriendCache.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.IMFriendCache;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.BaseRowSet;
import eb.dao.paging.PagingResultSetData;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class FatongzhiLsjlJszt extends Activity {

	private Button btnOk;
	private Button btnBack;
	private TextView tvTitle;
	private ListView lvTzJszt;

	private int currentPage;
	/**
	 * Fixed in initData from the row count the first screen passed; nothing here raises it.
	 */
	private int sumPage;
	private Button btnLast;
	private Button btnNext;

	private EditText edGotoPage;

	private TextView tvPageCount;

	private Button btnGoto;

	/**
	 * Replaced whole by getdata; the adapter reads it on every call.
	 */
	private List<Object[]> lstzjszts;

	private LsjlztAdapter adapter;

	/**
	 * Text of the tapped notice's first column; every later getMsgStatus call uses it.
	 */
	private String taskid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.hudong_fatongzhi_lishi_fszt);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.biaozhun_top);
		// initData runs first because initView prints sumPage, and initViewData needs the list
		// view that initView finds.
		initData();
		initView();
		initViewData();
		initListener();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			lstzjszts = (List<Object[]>) bundle.get(FatongzhiLsjl.LSTZZTS);
			taskid = (String) bundle.get("taskid");
		}
		currentPage = 1;
		// Example: 10 passed rows give 2 pages, fewer than 10 give 1.
		if (lstzjszts.size() >= 10)
			sumPage = lstzjszts.size() / 10 + 1;
		else
			sumPage = 1;
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.ib_top_back);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTitle.setText("通知接收状态");
		btnOk = (Button) findViewById(R.id.btn_top_ok);
		btnOk.setVisibility(View.GONE);
		lvTzJszt = (ListView) findViewById(android.R.id.list);
		btnLast = (Button) findViewById(R.id.btn_last_page);
		btnNext = (Button) findViewById(R.id.btn_next_page);
		btnGoto = (Button) findViewById(R.id.btn_goto_page);
		edGotoPage = (EditText) findViewById(R.id.et_page_count);
		tvPageCount = (TextView) findViewById(R.id.tv_page_count);
		tvPageCount.setText(currentPage + "/" + sumPage);
	}

	private void initViewData() {
		adapter = new LsjlztAdapter();
		lvTzJszt.setAdapter(adapter);
	}

	private void initListener() {
		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sumPage - currentPage > 0) {
					currentPage++;
					getdata();
				} else {
					DialogUtils.showShortToast(FatongzhiLsjlJszt.this, "已经是最后一页了");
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
					DialogUtils.showShortToast(FatongzhiLsjlJszt.this, "已经是第一页了");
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
						i = 0;
					}
					// Only 1 to sumPage passes; text that does not parse became 0 above and fails
					// here.
					if (i <= sumPage && i > 0) {
						currentPage = i;
						getdata();
					} else {
						DialogUtils.showShortToast(FatongzhiLsjlJszt.this, "请输入正确的页数");
					}
				} else {
					DialogUtils.showShortToast(FatongzhiLsjlJszt.this, "请输入需要跳转的页数");
				}
			}
		});

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FatongzhiLsjlJszt.this.finish();
			}
		});
	}

	class LsjlztAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lstzjszts.size();
		}

		@Override
		public Object getItem(int position) {
			return lstzjszts.get(position);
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
				convertView = LayoutInflater.from(FatongzhiLsjlJszt.this).inflate(
						R.layout.hudong_fatongzhi_lishi_fszt_item, null);
				holder.tvXh = (TextView) convertView.findViewById(R.id.tv_hd_ftz_lstz_fszt_item_xh);
				holder.tvXm = (TextView) convertView.findViewById(R.id.tv_hd_ftz_lstz_fszt_item_xm);
				holder.tvReceiveTime = (TextView) convertView.findViewById(R.id.tv_hd_ftz_lstz_fszt_item_jssj);
				holder.tvReadTime = (TextView) convertView.findViewById(R.id.tv_hd_ftz_lstz_fszt_item_ydss);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Object[] data = lstzjszts.get(position);
			holder.tvXh.setText(position + 1 + "");
			if (data != null && data[0] != null) {
				// Shows the cached friend's name when the id is known, otherwise the bare id such
				// as "u7".
				IM_Friend f = IMFriendCache.cache.getFriend(data[0].toString());
				if (f != null)
					holder.tvXm.setText(f.getXm());
				else
					holder.tvXm.setText(data[0].toString());
			} else {
				holder.tvXm.setText("未知");
			}
			if (data != null && data[1] != null) {
				// Zero times were stored as the integer 0, whose string is "0", so the row shows
				// the not-sent label instead of a time.
				if ("0".equals(data[1].toString())) {
					holder.tvReceiveTime.setText("还未发送");
				} else {
					String rieTime = data[1].toString();
					// Drops the fraction of a second from the Timestamp text, e.g. "10:15:30.0"
					// becomes "10:15:30".
					int idx = rieTime.indexOf(".");
					if (idx > -1)
						rieTime = rieTime.substring(0, idx);
					holder.tvReceiveTime.setText(rieTime);
				}
			} else
				holder.tvReceiveTime.setText("未知");

			if (data != null && data[2] != null) {
				if ("0".equals(data[2].toString())) {
					holder.tvReadTime.setText("还未阅读");
				} else {
					String rdTime = data[2].toString();
					int idx1 = rdTime.indexOf(".");
					// Same trimming for the read time; text with no '.' is shown whole.
					if (idx1 > -1)
						rdTime = rdTime.substring(0, idx1);
					holder.tvReadTime.setText(rdTime);
				}
			} else
				holder.tvReadTime.setText("未知");

			// Set on every bind because recycled rows keep their old background; odd positions use
			// color 1 and even ones color 2.
			if (position % 2 != 0)
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			else
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			return convertView;
		}

		class ViewHolder {
			private TextView tvXh;
			private TextView tvXm;
			private TextView tvReceiveTime;
			private TextView tvReadTime;
		}
	}

	private void getdata() {
		// The label changes before the fetch, so it shows the requested page even when no rows
		// come back.
		tvPageCount.setText(currentPage + "/" + sumPage);
		ProgressExecutor<List<Object[]>> getMsgStatus = new ProgressExecutor<List<Object[]>>(this) {

			@Override
			public List<Object[]> execute() throws Exception {
				List<Object[]> lsjlzts = new ArrayList<Object[]>();
				PagingResultSetData prsd = ClientFactory.createService(IMCService.class).getMsgStatus(taskid,
						currentPage, 10);
				BaseRowSet brs = prsd.getData().toBaseRowSet();
				while (brs.next()) {
					Object[] objs = new Object[3];
					// strip the domain part and the prefix before '_' from the receiver jid
					String jid = brs.getString("receiver_jid");
					// Example: "x_u7@host" becomes "x_u7", then "u7" after the first '_'; an id
					// with neither character is kept whole.
					int idx = jid.indexOf("@");
					if (idx > -1)
						jid = jid.substring(0, idx);
					idx = jid.indexOf("_");
					if (idx > -1)
						jid = jid.substring(idx + 1);
					objs[0] = jid;
					long receiveTime = brs.getLong("receive_time");
					// A zero time becomes the integer 0, which the adapter recognises by its
					// string "0".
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
				// On an empty result the old rows stay on screen while currentPage and the label
				// keep the requested page.
				if (arg0 != null && arg0.size() > 0) {
					lstzjszts = arg0;
					adapter.notifyDataSetChanged();
				} else {
					DialogUtils.showShortToast(FatongzhiLsjlJszt.this, "没有数据");
				}
			}
		};
		getMsgStatus.start();
	}
}
