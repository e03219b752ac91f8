/*
 * Shows one grouping of wrong-question rows as a list of name and count, and opens a detail screen
 * for the tapped row. The launching intent supplies the rows and a type from 1 to 5 that selects
 * the grouping. That type drives the click handling, the row labels, the refresh query and the
 * empty-data message. A tap starts CuotibenXqActivity for a result, with extras that depend on
 * type. When it returns RESULT_OK, the counts are queried again through XsCtjService and handed to
 * the adapter, which holds the same list reference as ctData.
 */
package com.dortavo.znpc.android.cuotiben;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CuotibenChildActivity extends Activity {
	private ListView lvCtbChild;
	private List<Map<String, Object>> ctData;
	private CuotibenChildAdapter adapter;
	/**
	 * Grouping code from the intent's "type" extra; only 1 to 5 are handled, so any other value
	 * makes taps do nothing and makes the refresh clear ctData.
	 */
	private int type;
	private Dialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout is set
		// with setFeatureInt only after the content view exists; Android throws if the request
		// comes after setContentView.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cuotiben_child_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.cuotiben_title);
		// initData and initView must both run before initViewData, which builds the adapter from
		// ctData and attaches it to the ListView.
		initData();
		initTitle();
		initView();
		initViewData();
		initListener();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The intent must carry extras, since getExtras() returns null otherwise and this line
		// throws; a null "data" list is allowed because the adapter replaces it with an empty one.
		ctData = (List<Map<String, Object>>) getIntent().getExtras().get("data");
		type = getIntent().getExtras().getInt("type");
	}

	/**
	 * 标题栏的按钮事件
	 */
	private void initTitle() {
		Button btnBack = (Button) this.findViewById(R.id.btn_ctbxq_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CuotibenChildActivity.this.onBackPressed();
			}
		});
		TextView tvTitle = (TextView) this.findViewById(R.id.tv_ctbxq_title);
		String title = getIntent().getExtras().getString("title");
		tvTitle.setText(title);
		Button btnSxtj = (Button) findViewById(R.id.btn_ctbxq_right);
		btnSxtj.setBackgroundColor(this.getResources().getColor(R.color.cus_bg_theme));
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		lvCtbChild = (ListView) findViewById(R.id.lv_cuotiben_child_main);
	}

	/*
	 * 初始化数据
	 */
	private void initViewData() {
		adapter = new CuotibenChildAdapter(CuotibenChildActivity.this, ctData);
		lvCtbChild.setAdapter(adapter);
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		lvCtbChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The tapped row's map comes back from the adapter, and which keys it holds
				// depends on type.
				Map<String, Object> map = (Map<String, Object>) arg0.getItemAtPosition(arg2);
				// Concatenating with "" turns a missing value into the text "null" instead of
				// throwing.
				String mc = "" + map.get("mc");//考试或知识点名称或错误类型
				String cwjb_mc = "";			  //错误等级名称
				short cwjb;					  //错误等级
				short zwzt;					  //掌握状态
				String zwzt_mc = "";
				String testh;				  //考试号
				String zsdh;				  //知识点号
				String cwlx_id;				  //错误类型的id
				switch (type) {
					//按考试分类查看错题
					case 1:
						testh = "" + map.get("testh");
						getTestCtj(testh, mc, map);
						break;
					//按知识点分类查看错题
					case 2:
						zsdh = "" + map.get("zsdh");
						getZsdCtj(mc, zsdh, map);
						break;
					//按错误类型分类查看错题
					case 3:
						cwlx_id = "" + map.get("id");
						getCwlxCtj(mc, cwlx_id);
						break;
					//按错误级别分类查看错题
					case 4:
						// A missing or non-numeric cwjb makes parseShort throw
						// NumberFormatException. For example, a value of 3 becomes "3", parses to
						// 3, is labelled "严重", and getCwjbCtj then titles the detail screen
						// "严重级别错题".
						cwjb = Short.parseShort("" + map.get("cwjb"));
						if (cwjb == 1) {
							cwjb_mc = "轻微";
						} else if (cwjb == 2) {
							cwjb_mc = "一般";
						} else if (cwjb == 3) {
							cwjb_mc = "严重";
						} else if (cwjb == 4) {
							cwjb_mc = "0分";
						} else {
							// Codes outside 1 to 4 get the label "不限" for the detail title.
							cwjb_mc = "不限";
						}
						getCwjbCtj(cwjb_mc, cwjb);
						break;
					//按掌握状态分类查看错题
					case 5:
						zwzt = Short.parseShort("" + map.get("zwzt"));
						// Any code other than 1 or 2 is labelled the same as 0.
						if (zwzt == 0) {
							zwzt_mc = "未掌握";
						} else if (zwzt == 1) {
							zwzt_mc = "已掌握";
						} else if (zwzt == 2) {
							zwzt_mc = "待加强";
						} else {
							zwzt_mc = "未掌握";
						}
						getZwztCtj(zwzt_mc, zwzt);
						break;
					default:
						break;
				}
			}
		});
	}

	/*
	 * 查看知识点的错题集
	 */
	private void getZsdCtj(final String mc, final String zsdh, final Map<String, Object> map) {
		// Here execute does no work, so the executor only leads straight to doResult. doResult
		// passes the title, the whole row map, type and zsdh.
		ProgressExecutor<Void> queryZsdCtjList = new ProgressExecutor<Void>(this) {
			@Override
			public Void execute() throws Exception {
				return null;
			}

			@Override
			public void doResult(Void t) {
				Intent intent = new Intent(CuotibenChildActivity.this, CuotibenXqActivity.class);
				intent.putExtra("title", mc + "错题");
				// The row map travels as a Serializable extra; if the map instance does not
				// implement Serializable, this cast throws ClassCastException.
				intent.putExtra("map",(Serializable)map);
				intent.putExtra("type", type);
				intent.putExtra("zsdh", zsdh);
				// Request code 1; onActivityResult ignores the code and reacts only to RESULT_OK.
				startActivityForResult(intent, 1);
			}

			@Override
			public void doException(Exception ex) {
				super.doException(ex);
				Log.i("TAG", "", ex);
			}
		};
		queryZsdCtjList.start();
	}

	/*
	 * 查看考试的错题集
	 */
	private void getTestCtj(final String testh,final String mc, final Map<String, Object> map) {
		// The results of getKmh and getKsh are discarded here. The detail screen receives only
		// testh, the title, the row map and type.
		ProgressExecutor<Void> queryTestCtjList = new ProgressExecutor<Void>(this) {
			@Override
			public Void execute() throws Exception {
				ZnpcApplication.getKmh(CuotibenChildActivity.this);
				ZnpcApplication.getKsh(CuotibenChildActivity.this);
				return null;
			}

			@Override
			public void doResult(Void t) {
				Intent intent = new Intent(CuotibenChildActivity.this, CuotibenXqActivity.class);
				intent.putExtra("testh", testh);
				intent.putExtra("title", mc + "错题");
				intent.putExtra("map",(Serializable)map);
				intent.putExtra("type", type);
				startActivityForResult(intent, 1);
			}

			@Override
			public void doException(Exception ex) {
				super.doException(ex);
				Log.i("TAG", "", ex);
			}
		};
		queryTestCtjList.start();
	}

	/*
	 * 查看类型的错题集
	 */
	private void getCwlxCtj(final String mc, final String cwlx_id) {
		// The title uses the suffix "类型错题", and only cwlx_id and type identify the group; no row
		// map is passed.
		ProgressExecutor<Void> queryCwlxCtjList = new ProgressExecutor<Void>(this) {
			@Override
			public Void execute() throws Exception {
				ZnpcApplication.getKmh(CuotibenChildActivity.this);
				ZnpcApplication.getKsh(CuotibenChildActivity.this);
				return null;
			}

			@Override
			public void doResult(Void t) {
				Intent intent = new Intent(CuotibenChildActivity.this, CuotibenXqActivity.class);
				intent.putExtra("title", mc + "类型错题");
				intent.putExtra("cwlx_id", cwlx_id);
				intent.putExtra("type", type);
				startActivityForResult(intent, 1);
			}

			@Override
			public void doException(Exception ex) {
				super.doException(ex);
				Log.i("TAG", "", ex);
			}
		};
		queryCwlxCtjList.start();
	}

	/*
	 * 查看掌握状态的错题集
	 */
	private void getZwztCtj(final String mc,final short zwzt) {
		// zwzt is put as a short extra, so the receiver must read it as a short. A failure shows
		// its own toast instead of delegating to super.doException.
		ProgressExecutor<Void> queryZwztCtjList = new ProgressExecutor<Void>(this) {
			@Override
			public Void execute() throws Exception {
				ZnpcApplication.getKmh(CuotibenChildActivity.this);
				ZnpcApplication.getKsh(CuotibenChildActivity.this);
				return null;
			}

			@Override
			public void doResult(Void t) {
				Intent intent = new Intent(CuotibenChildActivity.this, CuotibenXqActivity.class);
				intent.putExtra("title", mc + "错题");
				intent.putExtra("zwzt", zwzt);
				intent.putExtra("type", type);
				startActivityForResult(intent, 1);
			}

			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(CuotibenChildActivity.this,"找不到该状态的错题");
				Log.i("TAG", "", ex);
			}
		};
		queryZwztCtjList.start();
	}

	/*
	 * 查看错误级别的错题集
	 */
	private void getCwjbCtj(final String mc,final short cwjb) {
		// Follows the same flow as getZwztCtj, with cwjb as a short extra and the title suffix
		// "级别错题".
		ProgressExecutor<Void> queryCwjbCtjList = new ProgressExecutor<Void>(this) {
			@Override
			public Void execute() throws Exception {
				ZnpcApplication.getKmh(CuotibenChildActivity.this);
				ZnpcApplication.getKsh(CuotibenChildActivity.this);
				return null;
			}

			@Override
			public void doResult(Void t) {
				Intent intent = new Intent(CuotibenChildActivity.this, CuotibenXqActivity.class);
				intent.putExtra("title", mc + "级别错题");
				intent.putExtra("cwjb", cwjb);
				intent.putExtra("type", type);
				startActivityForResult(intent, 1);
			}

			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(CuotibenChildActivity.this,"找不到该错误级别下的错题");
				Log.i("TAG", "", ex);
			}
		};
		queryCwjbCtjList.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK triggers a refresh, whatever the request code; a cancelled or other
		// result leaves the list unchanged.
		switch (resultCode) {
			case RESULT_OK:
				onActivityResultData();
				break;
			default:
				break;
		}
	}

	/*
	 * result回来时，对后台进行错题统计
	 */
	private void onActivityResultData() {
		// Re-queries the counts for the current grouping, using the kmh and ksh from
		// ZnpcApplication and passing null as the third argument of each XsCtjService query.
		ProgressExecutor<Void> resultData = new ProgressExecutor<Void>(this,false) {
			@Override
			public Void execute() throws Exception {
				String kmh = ZnpcApplication.getKmh(CuotibenChildActivity.this);
				String ksh = ZnpcApplication.getKsh(CuotibenChildActivity.this);

				switch (type) {
					//按考试分类
					case 1:
						// Each case replaces ctData with the list the service returns, so the
						// adapter later receives a new list rather than an updated one.
						ctData = ClientFactory.createService(XsCtjService.class).queryCtjNumByTest(ksh, kmh, null);
						break;
					//按知识点分类
					case 2:
						ctData = ClientFactory.createService(XsCtjService.class).queryCtjNumByZsd(ksh, kmh, null);
						break;
					//按错误类型分类
					case 3:
						ctData = ClientFactory.createService(XsCtjService.class).queryCtjNumByCwlx(ksh, kmh, null);
						break;
					//按错误级别分类
					case 4:
						ctData = ClientFactory.createService(XsCtjService.class).queryCtjNumByCwjb(ksh, kmh, null);
						break;
					//按掌握状态分类
					case 5:
						ctData = ClientFactory.createService(XsCtjService.class).queryCtjNumByZwzt(ksh, kmh, null);
						break;
					default:
						ctData.clear();
						break;
				}
				return null;
			}

			@Override
			public void doResult(Void t) {
				// Both branches rebind the adapter. An empty or null result also shows the
				// grouping's no-data toast, and notity turns null into an empty list so the view
				// clears.
				if(ctData!=null && !ctData.isEmpty()){
					adapter.notity(ctData);
				}else{
					noDataToast();
					adapter.notity(ctData);	
				}
			}

			@Override
			public void doException(Exception ex) {
				// On failure, ctData still holds the previous list because the assignment in
				// execute never completed, so the old rows are shown again after the toast.
				noDataToast();
				adapter.notity(ctData);	
				Log.i("TAG", "", ex);
			}
		};
		resultData.start();
	}

	/*
	 * 获取不到错题的提示，根据不同的分类情况显示不同的提示
	 */
	private void noDataToast(){
		// Picks the message by type; values outside 1 to 5 fall back to a generic message.
		switch (type) {
			case 1:
				DialogUtils.showShortToast(CuotibenChildActivity.this,"找不到考试错题");
				break;
			case 2:
				DialogUtils.showShortToast(CuotibenChildActivity.this,"找不到知识点错题");
				break;
			case 3:
				DialogUtils.showShortToast(CuotibenChildActivity.this,"找不到错误类型错题");
				break;
			case 4:
				DialogUtils.showShortToast(CuotibenChildActivity.this,"找不到错误级别错题");
				break;
			case 5:
				DialogUtils.showShortToast(CuotibenChildActivity.this,"找不到掌握状态错题");
				break;
			default:
				DialogUtils.showShortToast(CuotibenChildActivity.this,"找不到错题");
				break;
		}
	}
	/*
	 * 适配器
	 */
	class CuotibenChildAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, Object>> ctbChildData;
		private Context mContext;

		public CuotibenChildAdapter(Context context, List<Map<String, Object>> ctbChildData) {
			this.inflater = LayoutInflater.from(context);
			mContext = context;
			// A null list is replaced with an empty one, so getCount returns 0 instead of
			// throwing.
			if (ctbChildData == null) {
				this.ctbChildData = new ArrayList<Map<String, Object>>();
			} else {
				this.ctbChildData = ctbChildData;
			}
		}

		/**
		 * Replaces the held list by reference, not by copy, and notifyDataSetChanged then makes
		 * the ListView redraw from it.
		 */
		public void notity(List<Map<String, Object>> ctbChildData) {
			if (ctbChildData == null) {
				this.ctbChildData = new ArrayList<Map<String, Object>>();
			} else {
				this.ctbChildData = ctbChildData;
			}
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return ctbChildData.size();
		}

		@Override
		public Object getItem(int position) {
			return ctbChildData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so they do not stay stable across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up once, when a row is first inflated, and cached in the tag;
			// recycled rows reuse them.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cuotiben_child_item, null);
				holder = new ViewHolder();
				holder.tvCtlx = (TextView) convertView.findViewById(R.id.tv_cuotiben_child_item_name);
				holder.tvCtnum = (TextView) convertView.findViewById(R.id.tv_cuotiben_child_item_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> map = ctbChildData.get(position);
			// Types 4 and 5 derive the label from the numeric code in the row, and all other types
			// show the row's mc text. For example, cwjb 2 shows "一般", cwjb 7 shows "未知", and zwzt
			// 5 falls back to "未掌握".
			if (type == 4) {
				//错误级别：按级别代码显示名称
				short cwjb = Short.parseShort("" + map.get("cwjb"));
				String cwjb_mc = "";
				if (cwjb == 1) {
					cwjb_mc = "轻微";
				} else if (cwjb == 2) {
					cwjb_mc = "一般";
				} else if (cwjb == 3) {
					cwjb_mc = "严重";
				} else if (cwjb == 4) {
					cwjb_mc = "0分";
				} else {
					cwjb_mc = "未知";
				}
				holder.tvCtlx.setText(cwjb_mc);
			} else if (type == 5) {
				//掌握状态：按状态代码显示名称
				short zwzt = Short.parseShort("" + map.get("zwzt"));
				String zwzt_mc = "";
				if (zwzt == 0) {
					zwzt_mc = "未掌握";
				} else if (zwzt == 1) {
					zwzt_mc = "已掌握";
				} else if (zwzt == 2) {
					zwzt_mc = "待加强";
				} else {
					zwzt_mc = "未掌握";
				}
				holder.tvCtlx.setText(zwzt_mc);
			} else {
				//其他情况：直接显示名称
				String ctlxMc = "" + map.get("mc");
				holder.tvCtlx.setText(ctlxMc);
			}
			// Every row needs a non-null num, because toString on a missing value throws; for
			// example, num 7 displays "7道".
			String num = map.get("num").toString();
			holder.tvCtnum.setText(num + "道");
			return convertView;
		}
	}

	/**
	 * Holds one row's two TextViews and is stored as that row view's tag.
	 */
	class ViewHolder {
		TextView tvCtlx;
		TextView tvCtnum;
	}
}
