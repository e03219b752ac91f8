/*
 * Shows the logged-in student's saved result records for the subject key kmh and opens
 * TxlsPicActivity for a tapped entry. onCreate reads kmh, binds the views and calls initViewData,
 * which starts GetTxLsjg. Its execute resolves the student id, xdh and njh from a parent's current
 * student or from the logged-in student and asks Tx_kwscService for the records. In doResult, a
 * null or empty result shows a dialog whose action closes the screen; otherwise the list is kept
 * in txlsList and shown through LsjlAdapter.
 */
package com.dortavo.znpc.android.txzs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.znts.txzs.client.service.Tx_kwscService;
import com.dortavo.znts.txzs.shared.model.Tx_xstxjg;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TxlsActivity extends Activity {

	private String kmh;
	private String xsh;
	private short xdh;
	private short njh;

	private ListView lvLsjl;
	
	private TextView edTitle;
	private ImageButton btnBack;
	private Dialog dlg;
	private List<Tx_xstxjg> txlsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs the custom title feature requested before setContentView; setFeatureInt
		// then installs the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.jz_tx_lishi);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);
		initData();
		initView();
		initViewData();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the "no records" dialog so it isn't left attached to a window that is going
		// away, for example after its own action has called finish.
		if (dlg != null) {
			dlg.dismiss();
		}
		super.onDestroy();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bl = intent.getExtras();
			if (bl != null) {
				// Without extras, kmh stays null and is passed to the service as null.
				this.kmh = bl.getString("kmh");
			}
		}
	}

	private void initView() {
		lvLsjl = (ListView) findViewById(R.id.lv_jz_tx_lishi);
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		btnBack = (ImageButton) findViewById(R.id.xsjz_back);
	}

	class LsjlAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Tx_xstxjg> jgList;

		/**
		 * A null list becomes empty, so getCount returns 0 rather than throwing.
		 */
		public LsjlAdapter(List<Tx_xstxjg> list, Context context) {
			this.inflater = LayoutInflater.from(context);
			if (list != null) {
				this.jgList = list;
			} else {
				this.jgList = new ArrayList<Tx_xstxjg>();
			}
		}

		@Override
		public int getCount() {
			return jgList.size();
		}

		@Override
		public Object getItem(int position) {
			return jgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their TextViews cached in a ViewHolder tag; recycled rows
			// just fetch the holder back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.jz_tx_lishi_item, null);
				holder.edKw = (TextView) convertView
						.findViewById(R.id.tv_jz_tx_lishi_item_kw);
				holder.edCj = (TextView) convertView
						.findViewById(R.id.tv_jz_tx_lishi_item_cj);
				holder.edSj = (TextView) convertView
						.findViewById(R.id.tv_jz_tx_lishi_item_tjsj);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Tx_xstxjg jg = jgList.get(position);
			// Appending "" turns the score into text; a null name shows as "null".
			holder.edKw.setText(jg.getKwmc() + "");
			holder.edCj.setText(jg.getJzpf() + "");
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			// The submit time is shown as a date only, for example 2-digit month and day after the
			// 4-digit year.
			holder.edSj.setText(sdf.format(jg.getTjsj()));
			return convertView;
		}

		class ViewHolder {
			TextView edKw;
			TextView edCj;
			TextView edSj;
		}
	}

	private void initViewData() {
		new GetTxLsjg().start();
		lvLsjl.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Tx_xstxjg itemAtPosition = (Tx_xstxjg) parent.getItemAtPosition(position);
				Intent intent=new Intent(TxlsActivity.this,TxlsPicActivity.class);
				// The whole list and the tapped position are passed so the detail screen can move
				// between records; the cast needs the list's runtime type to be Serializable.
				intent.putExtra("txlsList",(Serializable)txlsList);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		edTitle.setText("听写助手");
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TxlsActivity.this.finish();
			}
		});

	}

	class GetTxLsjg extends ProgressExecutor<List<Tx_xstxjg>> {

		public GetTxLsjg() {
			super(TxlsActivity.this);
		}

		@Override
		public List<Tx_xstxjg> execute() throws Exception {
			if (LoginUser.isParent()) {
				Student stu=ZnpcApplication.getStudent(LoginUser.getParent(),getBaseContext());
				// The student's id and its current class's xdh and njh are written to the activity
				// fields that are then used for the query.
				xsh = stu.getId();
				xdh=stu.getCurrXsbj().getXdh();
				njh=stu.getCurrXsbj().getNjh();
			} else if (LoginUser.isStudent()) {
				xsh = LoginUser.getStudent().getId();
				xdh = LoginUser.getStudent().getCurrXsbj().getXdh();
				njh = LoginUser.getStudent().getCurrXsbj().getNjh();
			}
			return ClientFactory.createService(Tx_kwscService.class)
					.getTx_xstxjg(xsh, kmh, xdh, njh);
		}

		@Override
		public void doResult(List<Tx_xstxjg> t) {
			if (t != null) {
				for (Tx_xstxjg jg : t) {
					Log.i("TAG", jg.getJzpf()+"    kwmc="+jg.getKwmc());
				}
			}
			// Closing the dialog through okAction finishes the activity, since there is nothing to
			// list.
			if (t == null || t.isEmpty()) {
				DialogAction okAction = new DialogAction() {

					@Override
					public boolean action() {
						TxlsActivity.this.finish();
						return true;
					}
				};
				dlg = DialogUtils.showConfirmDialog(TxlsActivity.this, "提示",
						"没有历史记录!", okAction);
			} else {
				// txlsList is set only here, before the adapter, so an item click always finds it
				// filled.
				txlsList = t;
				LsjlAdapter adapter = new LsjlAdapter(t, TxlsActivity.this);
				lvLsjl.setAdapter(adapter);
			}

		}

	}

}
