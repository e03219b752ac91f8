/*
 * Binds each row array of a review list to a row view with six text fields, an HTML question body
 * and a pass/fail button pair. The constructor builds a code-to-name map from the cached B_Tx
 * list, which is used for the type field. Clicking pass, or confirming fail, flips the buttons at
 * once, records the outcome in shState and sends doStsh in the background. If that call throws,
 * the buttons and shState go back to their previous values. getView reads shState so a recycled
 * row shows the button pair that matches its row.
 */
package com.dortavo.znpc.android.js.tiku;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.TxClientCache;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.zntk.jbzl.shared.model.B_Tx;
import com.dortavo.zntk.stgl.client.service.Tk_StglService;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//==========================自定义适配器===============================
public class ShAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Object[]> data;
	private Context context;
	private List<B_Tx> list;
	private Map<Short, String> map;
	private ViewHolder holder;
	/**
	 * Review outcome per row, keyed by the row array itself. Arrays compare by identity, so only
	 * the same array object from data finds its entry. Absent means not yet reviewed through this
	 * adapter, true means passed and false means failed. Each adapter starts with an empty map, so
	 * a new adapter forgets earlier outcomes.
	 */
	private Map<Object[], Boolean> shState = new HashMap<Object[], Boolean>();
	/**
	 * Used with encoding when the question HTML is loaded into the WebView.
	 */
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	private ZnpcApplication application = new ZnpcApplication();

	protected void setData(List<Object[]> data) {
		// A null list becomes an empty one, so getCount and getItem can use data without null
		// checks, and getCount then returns 0.
		if (data != null) {
			this.data = data;
		} else {
			this.data = new ArrayList<Object[]>();
		}
	}

	public ShAdapter(Context context, List<Object[]> data) {
		setData(data);
		this.context = context;
		inflater = LayoutInflater.from(context);
		list = TxClientCache.cache.sequenceValues();
		map = new HashMap<Short, String>();
		// Duplicate getDm codes keep the getMc of the last one in list order, because HashMap.put
		// overwrites the earlier value.
		for (B_Tx tx : list) {
			map.put(tx.getDm(), tx.getMc());
		}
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
		// Ids are positions, not values taken from the row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		holder = null;
		// Rows are recycled. A view is inflated and its children looked up only when convertView
		// is null; otherwise the ViewHolder stored in its tag is reused, so every field below must
		// be set again for this position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.js_tiku_shenhe_item, null);
			holder = new ViewHolder();
			holder.edLy = (TextView) convertView.findViewById(R.id.ed_js_tk_sh_ly);
			holder.edTx = (TextView) convertView.findViewById(R.id.ed_js_tk_sh_tx);
			holder.edNd = (TextView) convertView.findViewById(R.id.ed_js_tk_sh_nd);
			holder.edQfd = (TextView) convertView.findViewById(R.id.ed_js_tk_sh_qfd);
			holder.edLtrq = (TextView) convertView.findViewById(R.id.ed_js_tk_sh_ltsj);
			holder.edZsd = (TextView) convertView.findViewById(R.id.ed_js_tk_sh_zsd);
			holder.btTg = (Button) convertView.findViewById(R.id.bt_js_tk_sh_tg);
			holder.btBtg = (Button) convertView.findViewById(R.id.bt_js_tk_sh_btg);
			holder.edTm = (WebView) convertView.findViewById(R.id.ed_js_tk_sh_tm);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Fixed indexes into the row array: 13, 10, 12, 14 and 18 are shown with toString, 8 is a
		// Short code turned into a name through map, 19 is HTML, and 0 is sent to doStsh. A null
		// at 13, 8, 10, 12, 14 or 18 shows the same placeholder text.
		final Object[] objs = data.get(position);
		if (objs[13] != null) {
			holder.edLy.setText(objs[13].toString());
		} else {
			holder.edLy.setText("未知");
		}
		if (objs[8] != null) {
			// The cast needs a Short at index 8. A code that is missing from map yields null from
			// map.get.
			short dm = (Short) objs[8];
			holder.edTx.setText(map.get(dm));
		} else {
			holder.edTx.setText("未知");
		}
		if (objs[10] != null) {
			holder.edNd.setText(objs[10].toString());
		} else {
			holder.edNd.setText("未知");
		}
		if (objs[12] != null) {
			holder.edQfd.setText(objs[12].toString());
		} else {
			holder.edQfd.setText("未知");
		}
		if (objs[14] != null) {
			holder.edLtrq.setText(objs[14].toString());
		} else {
			holder.edLtrq.setText("未知");
		}
		if (objs[18] != null) {
			holder.edZsd.setText(objs[18].toString());
		} else {
			holder.edZsd.setText("未知");
		}
		String tmnr = null;
		if (objs[19] != null) {
			// Image URLs inside the HTML are rewritten by AppMethod before the WebView loads it. A
			// null at index 19 leaves tmnr null.
			tmnr = AppMethod.replaceHtmlImageURL(objs[19].toString());
		}
		holder.edTm.loadDataWithBaseURL("", tmnr, mimeType, encoding, "");
		// New listeners are set on each bind, so the captured position and buttons match the row
		// now shown in this recycled view.
		holder.btTg.setOnClickListener(new btTgOnClickListener(holder.btTg, holder.btBtg, position));
		holder.btBtg.setOnClickListener(new btBtgOnClickListener(holder.btTg, holder.btBtg, position));
		Boolean passed = shState.get(objs);
		// Example: passed null enables both buttons, true leaves only fail enabled, and false
		// leaves only pass enabled. This matches what the click handlers set before their calls.
		holder.btTg.setEnabled(passed == null || !passed);
		holder.btBtg.setEnabled(passed == null || passed);
		return convertView;
	}

	class ViewHolder {
		TextView edLy;// 来源
		TextView edTx;
		TextView edNd;
		TextView edQfd;
		TextView edLtrq;
		TextView edZsd;
		WebView edTm;
		Button btTg;
		Button btBtg;
	}

	//通过
	class btTgOnClickListener implements View.OnClickListener {
		private Button buttonTg;
		private Button buttonBtg;
		private int position;

		public btTgOnClickListener(Button btTg, Button btBtg, int pos) {
			position = pos;
			buttonTg = btTg;
			buttonBtg = btBtg;
		}

		@Override
		public void onClick(View v) {
			// The button pair switches before the service call, which runs in the background. If
			// the call throws, the buttons and shState are put back as they were.
			final boolean tgEnabled = buttonTg.isEnabled(), btgEnabled = buttonBtg.isEnabled();
			buttonTg.setEnabled(false);
			buttonBtg.setEnabled(true);
			// position picks the row array that serves as shState's key, so the click marks the
			// same object that getView later looks up.
			Object[] objs = data.get(position);
			// The previous value, possibly null, is kept so doException can put it back.
			final Boolean passed = shState.get(objs);
			shState.put(objs, true);
			List<String> sthsList = new ArrayList<String>();
			// objs[0] goes to doStsh as the only entry. It must be non-null, since toString runs
			// before the call starts.
			sthsList.add(objs[0].toString());
			new ProgressExecutor<Void>(context) {
				@Override
				public Void execute() throws Exception {
					// The third argument is true for the pass button and false for fail. The list
					// holds one row id.
					ClientFactory.createService(Tk_StglService.class).doStsh(ZnpcApplication.getProfile(context).getStsjk_id(), sthsList, true);
					return null;
				}

				@Override
				public void doResult(Void t) {
					Toast.makeText(context, "该题已通过审核", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void doException(Exception e) {
					Toast.makeText(context, "通过审核是出现异常", Toast.LENGTH_SHORT).show();
					buttonTg.setEnabled(tgEnabled);
					buttonBtg.setEnabled(btgEnabled);
					shState.put(objs, passed);
				}
			}.start();
		}
	}

	//不通过
	class btBtgOnClickListener implements View.OnClickListener {
		private int position;
		private Button buttonTg;
		private Button buttonBtg;

		public btBtgOnClickListener(Button btTg, Button btBtg, int pos) {
			buttonTg = btTg;
			buttonBtg = btBtg;
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// Every state change lives inside okAction, which is handed to the confirm dialog
			// below; onClick itself changes nothing.
			DialogAction okAction = new DialogAction() {
				public boolean action() {
					// Same steps as the pass handler with the roles swapped: pass enabled, fail
					// disabled, shState false, and doStsh called with false.
					final boolean tgEnabled = buttonTg.isEnabled(), btgEnabled = buttonBtg.isEnabled();
					buttonTg.setEnabled(true);
					buttonBtg.setEnabled(false);
					Object[] objs = data.get(position);
					final Boolean passed = shState.get(objs);
					shState.put(objs, false);
					List<String> sthsList = new ArrayList<String>();
					sthsList.add(objs[0].toString());
					new ProgressExecutor<Void>(context) {
						@Override
						public Void execute() throws Exception {
							ClientFactory.createService(Tk_StglService.class).doStsh(ZnpcApplication.getProfile(context).getStsjk_id(), sthsList,
									false);
							return null;
						}

						@Override
						public void doResult(Void t) {
							Toast.makeText(context, "该题未通过审核", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void doException(Exception e) {
							Toast.makeText(context, "通过未审核是出现异常", Toast.LENGTH_SHORT).show();
							buttonTg.setEnabled(tgEnabled);
							buttonBtg.setEnabled(btgEnabled);
							shState.put(objs, passed);
						}
					}.start();
					return true;
				}
			};
			DialogUtils.showConfirmDialog(context, "提示", "您是否不通过该题的审核？", okAction);
		}
	}
}
