/*
 * Shows, for one chosen year and month, a count from `queryCtjNumByMonth` and a list of per-item
 * counts from `queryZsdCtByMonth`, both from `XsCtjService`. Setup runs once, through `lazyLoad`,
 * when the view exists and the fragment is visible. `initData` then sets the current month, wires
 * the adapter, registers a local broadcast receiver and calls `refresh`. Pull-to-refresh, picking
 * a month in the date dialog and that broadcast all call `refresh` again, which reads the shared
 * `mYear`/`mMonthOfYear` fields. `onDestroy` unregisters the receiver.
 */
package com.dortavo.znpc.android.cuotiben;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.view.pulltorefresh.library.PullToRefreshBase;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CuotibenZskxq_jz extends BaseFragment{
	/**
	 * Bundle key under which `newInstance` stores the position.
	 */
	private static final String ARG_POSITION = "position";
	/**
	 * Inflated once and kept, so each later `onCreateView` returns the same view with its list and
	 * labels intact.
	 */
	private View mFragmentView;
	/**
	 * Set once the view is inflated; `lazyLoad` returns early until this is true.
	 */
	private boolean isPrepared;
	// 标识位，标识已经初始化完成。
	private boolean mHasLoadedOnce;
	// Fragment UI变量声明
	private PullToRefreshListView lvZskqk;
	/**
	 * Shows the selected month; tapping it opens the date dialog.
	 */
	private TextView tvYf;
	/**
	 * Shows the count returned by `queryCtjNumByMonth` for the selected month.
	 */
	private TextView tvByxz;
	private TextView tvBy;
	private ZskXqAdapter adapter;
	private BroadcastReceiver mRefreshReceiver;
	// 年
	private int mYear;
	// 月
	private int mMonthOfYear;
	public static CuotibenZskxq_jz newInstance(int position) {
		CuotibenZskxq_jz f = new CuotibenZskxq_jz();
		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and tries to load; `lazyLoad` also checks visibility, so
		// this call may do nothing.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.cuotiben_main_zskxq,
					container, false);
			isPrepared = true;
			lazyLoad();
		}
		// A view can have only one parent, so the cached view is detached from the old container
		// before it is returned again; otherwise adding it would throw `IllegalStateException`.
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		// The receiver can only be unregistered while an activity is reachable; nulling the field
		// prevents a second unregister.
		if (mRefreshReceiver != null && getActivity() != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(mRefreshReceiver);
			mRefreshReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void lazyLoad() {
		// All three guards must pass: view inflated, fragment visible, not yet loaded, so the
		// setup below runs at most once per instance.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}

		// Order matters: `initView` looks up the views that `initData` and `initListener` then
		// use.
		initView();
		initData();
		initListener();
		// 数据是否已经初始化完成的判断标识
		mHasLoadedOnce = true;

	}

	/**
	 * 初始化View
	 */
	private void initView() {
		lvZskqk = (PullToRefreshListView) mFragmentView
				.findViewById(R.id.lv_ctbzskxq);
		lvZskqk.setRemoveBlackBg();
		tvYf = (TextView) mFragmentView.findViewById(R.id.tv_ctb_zskxq_yuefen);
		tvByxz = (TextView) mFragmentView.findViewById(R.id.tv_ctb_zskxq_byxz);
		tvBy = (TextView) mFragmentView.findViewById(R.id.tv_ctb_zskxq_by);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 获取当前年份
		Time time = new Time("GMT+8");
		// Year and month are taken in the GMT+8 zone, not the device zone, so near midnight at a
		// month's end the month can differ from the local one.
		time.setToNow(); // 取得系统时间。
		mYear = time.year;
		// `Time.month` counts from 0, so adding 1 gives 1 to 12; for example, month 0 becomes 1.
		// The label and both service calls take this 1-based value.
		mMonthOfYear = (time.month) + 1;
		// 获取当前月份
		tvYf.setText(mMonthOfYear + "月");
		tvBy.setText(mYear + "年" + mMonthOfYear + "月" + "新增");
		// Placeholder until `doResult` writes the real count.
		tvByxz.setText("0");
		// Passing null gives the adapter an empty list, so the list shows no rows before data
		// arrives.
		adapter = new ZskXqAdapter(null);
		lvZskqk.setHeaderDividerEnable(false);
		lvZskqk.setFooterDividerEnable(false);
		ListView actualListView = lvZskqk.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		// Because `initData` runs only once, the receiver is registered once; `onDestroy` removes
		// it.
		registerBroadCastReceiver();
		refresh();
	}

	private void refresh() {
		// Each refresh builds a new executor: `execute` makes both service calls, then `doResult`
		// or `doException` updates the views.
		ProgressExecutor<Void> getData = new ProgressExecutor<Void>(
				getActivity()) {
			// Results are held per executor, so a new refresh never reuses an older run's list.
			private List<Map<String, Object>> zskxqs;
			private int byxz = 0;

			@Override
			public Void execute() throws Exception {
				// The two ids are read from the application on every refresh, so the current
				// values are used.
				String kmh = ZnpcApplication.getKmh(CuotibenZskxq_jz.this.getActivity());
				String ksh = ZnpcApplication.getKsh(CuotibenZskxq_jz.this.getActivity());
				// Both queries use `mYear` and `mMonthOfYear` as they are when `execute` runs.
				byxz = ClientFactory.createService(XsCtjService.class)
						.queryCtjNumByMonth(ksh, kmh, mYear, mMonthOfYear);
				zskxqs = ClientFactory.createService(XsCtjService.class)
						.queryZsdCtByMonth(ksh, kmh, mYear, mMonthOfYear);
				return null;
			}

			@Override
			public void doResult(Void t) {
				// The count is shown even when the list comes back empty.
				tvByxz.setText(byxz + "");
				// A null or empty list only adds a toast; it is still passed to the adapter, which
				// turns null into an empty list.
				if (zskxqs == null || zskxqs.isEmpty()) {
					DialogUtils.showShortToast(CuotibenZskxq_jz.this.getActivity(), "找不到本月新增的知识块");

				}
				adapter.notify(zskxqs);
				// Ends the refresh indicator, whether the refresh came from a pull, the date
				// dialog or the broadcast.
				lvZskqk.onRefreshComplete();
			}

			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(CuotibenZskxq_jz.this.getActivity(), "找不到本月新增的知识块：异常");
				// Clears the rows so the previous month's data is not shown after a failure.
				adapter.notify(null);
				lvZskqk.onRefreshComplete();
			}
		};
		getData.start();

	}

	private void initListener() {
		lvZskqk.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Formats the current date and time in abbreviated form as the last-updated label,
				// then reloads.
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				refresh();
			}
		});
		tvYf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog opens on today's date from `Calendar`, not on the month currently
				// selected.
				Calendar calendar = Calendar.getInstance();
				DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// The picker's month counts from 0; for example, picking 4 stores
						// `mMonthOfYear` = 5 and shows "5月".
						mYear = year;
						mMonthOfYear = monthOfYear + 1;
						tvYf.setText((monthOfYear + 1) + "月");
						tvBy.setText(mYear + "年" + mMonthOfYear + "月" + "新增");
						refresh();
					}
				};
				DatePickerDialog dateDialog = null;
				// The HOLO_LIGHT theme constructor is used from HONEYCOMB on; both branches set
				// the same title.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					dateDialog = new DatePickerDialog(getActivity(),
							DatePickerDialog.THEME_HOLO_LIGHT, dateListener,
							calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH));
					dateDialog.setTitle("选择年月");
				} else {
					dateDialog = new DatePickerDialog(getActivity(), dateListener,
							calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH));
					dateDialog.setTitle("选择年月");
				}
				// The picker is searched for only after the dialog is shown.
				dateDialog.show();
				DatePicker dp = findDatePicker((ViewGroup) dateDialog.getWindow()
						.getDecorView());
				// Hides the view at index 2, two group levels inside the picker. This relies on
				// how the platform nests the DatePicker's views.
				if (dp != null) {
					((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
							.getChildAt(2).setVisibility(View.GONE);
				}
			}

			/**
			 * 获得日期Dialog中的datepicker控件
			 * 
			 * @return 返回DatePicker，找不到时返回null
			 */
			private DatePicker findDatePicker(ViewGroup group) {
				// Depth-first search of the dialog's views. Returns the first `DatePicker` found,
				// or null when `group` is null or holds none.
				if (group != null) {
					for (int i = 0, j = group.getChildCount(); i < j; i++) {
						View child = group.getChildAt(i);
						if (child instanceof DatePicker) {
							return (DatePicker) child;
						} else if (child instanceof ViewGroup) {
							DatePicker result = findDatePicker((ViewGroup) child);
							if (result != null)
								return result;
						}
					}
				}
				return null;
			}
		});

	}

	/**
	 * Row views are looked up once per inflated row and kept in the row's tag for reuse.
	 */
	class ViewHolder {
		TextView tvZskMc;
		TextView tvZskTmsl;
		TextView tvWzw;
		TextView tvYzw;
		TextView tvDjq;
		RatingBar rbCd;
	}

	private class ZskXqAdapter extends BaseAdapter {
		/**
		 * Never null: the constructor and `notify` both replace null with an empty list.
		 */
		private List<Map<String, Object>> zskxq;
		private LayoutInflater inflater = LayoutInflater
				.from(getActivity());

		public ZskXqAdapter(List<Map<String, Object>> zskxq) {
			super();
			if (zskxq != null) {
				this.zskxq = zskxq;
			} else {
				this.zskxq = new ArrayList<Map<String, Object>>();
			}
		}

		/**
		 * Overloads the final `Object.notify()` by its parameter and does not override it.
		 * Replaces the backing list, then asks the `ListView` to redraw.
		 */
		private void notify(List<Map<String, Object>> zskxq) {
			if (zskxq != null) {
				this.zskxq = zskxq;
			} else {
				this.zskxq = new ArrayList<Map<String, Object>>();
			}

			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return zskxq.size();
		}

		@Override
		public Object getItem(int position) {
			return zskxq.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.cuotiben_main_zskxq_item, null);
				holder = new ViewHolder();
				holder.tvZskMc = (TextView) convertView
						.findViewById(R.id.tv_ctb_zskxq_zskmc);
				holder.tvZskTmsl = (TextView) convertView
						.findViewById(R.id.rb_ctb_zskxq_tmsl);
				holder.tvWzw = (TextView) convertView
						.findViewById(R.id.tv_ctb_zskxq_wzw);
				holder.tvYzw = (TextView) convertView
						.findViewById(R.id.tv_ctb_zskxq_yzw);
				holder.tvDjq = (TextView) convertView
						.findViewById(R.id.tv_ctb_zskxq_djq);
				holder.rbCd = (RatingBar) convertView
						.findViewById(R.id.rb_ctb_zskxq_cd);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A null entry skips binding, so a recycled row keeps what it last showed.
			Map<String, Object> zsk = zskxq.get(position);
			if (zsk != null) {
				if (zsk.get("mc") != null) {
					holder.tvZskMc.setText(zsk.get("mc").toString());
				} else {
					holder.tvZskMc.setText("");
				}
				// `zs` sums the three counts. Each is parsed from `toString()`, so an Integer,
				// Long or numeric String works, but a non-numeric value throws
				// `NumberFormatException`.
				int zs = 0;
				int wzw = 0;
				if (zsk.get("wzw") != null) {
					wzw = Integer.parseInt(zsk.get("wzw").toString());
					zs += wzw;
				}
				holder.tvWzw.setText("未掌握 " + wzw);
				int yzw = 0;
				if (zsk.get("yzw") != null) {
					yzw = Integer.parseInt(zsk.get("yzw").toString());
					zs += yzw;
				}
				holder.tvYzw.setText("已掌握 " + yzw);
				int djq = 0;
				if (zsk.get("djq") != null) {
					djq = Integer.parseInt(zsk.get("djq").toString());
					zs += djq;
				}
				holder.tvDjq.setText("待加强 " + djq);
				// 掌握程度：已掌握占比换算为0~10分
				float zwcd = zs > 0 ? ((float) yzw / zs) * 10 : 0;
				// Example: `yzw` 3, `wzw` 1, `djq` 2 gives `zs` 6 and 3/6*10 = 5.0. When `zs` is 0
				// the rating is 0 instead of NaN.
				holder.rbCd.setRating(zwcd);
				// The row's total shows the sum of the three counts.
				holder.tvZskTmsl.setText(zs + "");
			}

			return convertView;
		}

	}

	private void registerBroadCastReceiver() {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		// Any local broadcast with this action string triggers a reload for the selected month.
		intentFilter.addAction("android.intent.action.CART_BROADCAST");
		mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					refresh();
				}
			}
		};
		broadcastManager
				.registerReceiver(mRefreshReceiver, intentFilter);
	}

}
