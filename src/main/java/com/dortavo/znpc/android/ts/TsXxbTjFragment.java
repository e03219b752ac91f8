/*
 * Fragment that lists the learning packages fetched from the server and sends taps to other
 * screens. Once the activity exists, it finds the list, attaches the row click listener, then
 * starts a ProgressExecutor. The executor asks OrderService for packages of type LX_XXB and, on
 * result, installs a TjAdapter over the returned list. Tapping a row opens XxbBookingActivity, and
 * each row's button opens XxbDetailActivity.
 */
package com.dortavo.znpc.android.ts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.ReceiveFragment;
import com.dortavo.yxx.dy.model.Dy_tc;
import com.dortavo.yxx.dy.service.OrderService;
import com.dortavo.znpc.android.R;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.math.BigDecimal;
import java.util.List;

/**
 * 推荐学习包: 服务器上可订阅的学习包(套餐类型 1). 点一行打开预定学习包, "免费试学"打开学习包的内容.
 */
public class TsXxbTjFragment extends ReceiveFragment {
	public static final String ARG_POSITION = "position";
	/** 学习包的套餐类型 */
	private static final int LX_XXB = 1;
	private ListView lvXxb;
	private List<Dy_tc> Data;

	/**
	 * Factory that stores the given position in the fragment arguments under ARG_POSITION.
	 */
	public static TsXxbTjFragment newInstance(int position) {
		TsXxbTjFragment f = new TsXxbTjFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ts_xxb_tj_listview, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lvXxb = (ListView) getView().findViewById(R.id.lv_ts_xxb_tj);
		// The click listener is attached before loading starts. The adapter is only set later in
		// doResult, so the list stays empty until the request returns.
		initListener();
		initData();
	}

	private void initData() {
		ProgressExecutor<List<Dy_tc>> getXxb = new ProgressExecutor<List<Dy_tc>>(getActivity()) {

			@Override
			public List<Dy_tc> execute() throws Exception {
				// Asks the order service for packages of type LX_XXB; whatever is returned is
				// handed to doResult.
				return ClientFactory.createService(OrderService.class).getTcs(LX_XXB);
			}

			@Override
			public void doResult(List<Dy_tc> t) {
				// The fragment may have been detached while the request ran. Without an activity
				// there is no context for the adapter, so the result is dropped.
				if (getActivity() == null) {
					return;
				}
				Data = t;
				lvXxb.setAdapter(new TjAdapter(getActivity(), Data));
			}
		};
		getXxb.start();
	}

	private void initListener() {
		lvXxb.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 预定学习包
				Intent intent = new Intent();
				intent.setClass(getActivity(), XxbBookingActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void lazyLoad() {

	}

	/**
	 * 学习包的一行: 名称, 价格(有折扣时为折后价), 推荐指数, 免费试学
	 */
	class TjAdapter extends BaseAdapter {
		private Context context;
		private List<Dy_tc> tcs;

		public TjAdapter(Context context, List<Dy_tc> tcs) {
			this.context = context;
			this.tcs = tcs;
		}

		@Override
		public int getCount() {
			return tcs.size();
		}

		@Override
		public Object getItem(int position) {
			return tcs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view is inflated only when none is passed in. Every field and
			// the button listener are set again below, so nothing carries over from the package
			// the view last showed.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ts_xxb_main_item, null);
			}
			final Dy_tc tc = tcs.get(position);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_ts_xxb_title);
			TextView tvPrice = (TextView) convertView.findViewById(R.id.tv_ts_xxb_price);
			RatingBar rbTjzs = (RatingBar) convertView.findViewById(R.id.ratingBar_ts_xx);
			Button btnSx = (Button) convertView.findViewById(R.id.btn_ts_xxb_mfsx);
			tvTitle.setText(tc.getMc());
			// With a discount, the price is the discount rate times the base price; otherwise it
			// is the base price. For example, rate 0.8 and price 100 give 80.0.
			double jg = tc.getTczk() != null ? tc.getTczk().getZkl() * tc.getJg() : tc.getJg();
			// Shown as ￥ price 元/ term 个月, for example ￥80.0元/12个月.
			tvPrice.setText("￥" + m2(jg) + "元/" + tc.getQx() + "个月");
			// Every row shows five stars regardless of the package.
			rbTjzs.setRating(5);
			btnSx.setText("免费试学");
			btnSx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 学习包的内容
					Intent intent = new Intent();
					intent.setClass(context, XxbDetailActivity.class);
					context.startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * 将金额精确到小数点后两位
		 */
		private String m2(Double value) {
			// BigDecimal.valueOf works from the double's printed form, so 12.345 rounds half-up to
			// 12.35. The result is turned back into a double, so 80 prints as 80.0, not 80.00.
			BigDecimal b = BigDecimal.valueOf(value);
			double f = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			return String.valueOf(f);
		}
	}
}
