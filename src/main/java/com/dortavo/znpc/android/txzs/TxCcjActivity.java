/*
 * Lists a student's wrong-word records for one subject, filtered by status 0 or status 1. It also
 * lets a status-0 record be marked as status 1. GetCcj takes the student id and grade from either
 * the parent's student or the logged-in student, adds the current school stage, and queries the
 * service. It then fills the ListView through CcjAdapter. Tapping a status-0 row's underlined view
 * sets its status to 1 and saves it through SaveCcj, which reloads the status-0 list. kwscList
 * keeps the words from the last non-empty load and passes them to ZlybTxActivity.
 */
package com.dortavo.znpc.android.txzs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.XdcodeCache;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znts.txzs.client.service.Tx_kwscService;
import com.dortavo.znts.txzs.shared.model.Tx_kwsc;
import com.dortavo.znts.txzs.shared.model.Tx_xsccj;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 听写助手 错词集
 */
public class TxCcjActivity extends Activity implements OnClickListener{
	private String kmh;
	private TextView edTitle;
	private ImageButton btnBack;
	private ListView lvCcj;
	private Button btnWzw;
	private Button btnYzw;
	private Button btnZlyb;
	private List<Tx_xsccj> xsccjList;
	private List<Tx_kwsc> kwscList;
	private Set<Tx_xsccj> xsccjSet;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.jz_ccj);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		initData();
		initView();
		initViewData();
	}
	
	private void initData(){
		Intent intent = getIntent();
		if(intent!=null){
			Bundle bl = intent.getExtras();
			if(bl!=null){
				kmh = bl.getString("kmh");
			}
		}
	}
	
	private void initView() {
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		lvCcj = (ListView) findViewById(R.id.lv_jzccj_ctjkw);
		btnWzw = (Button) findViewById(R.id.btn_jz_ctj_wzw);
		btnYzw = (Button) findViewById(R.id.btn_jz_ctj_yzw);
		btnZlyb = (Button) findViewById(R.id.btn_jz_ctj_zlyb);
	}

	private void initViewData(){
		edTitle.setText("听写助手");
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnWzw.setOnClickListener(this);
		btnYzw.setOnClickListener(this);
		btnZlyb.setOnClickListener(this);
		// The screen opens on the status-0 list, the same one the btnWzw button reloads.
		new GetCcj((short) 0).start();
	}
	@Override
	public void onClick(View v) {
		if(v==btnWzw){
			new GetCcj((short) 0).start();
		}else if (v==btnYzw) {
			new GetCcj((short) 1).start();
		}else if (v==btnZlyb) {
			if (kwscList!=null && !kwscList.isEmpty()) {
				Intent intent  = new Intent(this, ZlybTxActivity.class);
				// The words sent here come from the most recent non-empty GetCcj result, whichever
				// status it was loaded with.
				intent.putExtra("cwscList",(Serializable)kwscList);
				intent.putExtra("kmh", kmh);
				intent.putExtra("kwmc", "错词集");
				startActivity(intent);
			}else{
				DialogUtils.showShortToast(this, "错词集中没有生词");
			}
			
		}
	}
	
	/**
	 * zt is the status filter passed straight to getXsccj: 0 from the initial load, btnWzw and
	 * SaveCcj, and 1 from btnYzw.
	 */
	class GetCcj extends ProgressExecutor<List<Tx_xsccj>>{
		private short zt;
		
		public GetCcj(short _zt) {
			super(TxCcjActivity.this);
			zt = _zt;
		}

		@Override
		public List<Tx_xsccj> execute() throws Exception {
			// If the user is neither parent nor student, xsh stays null and njh stays 0, and both
			// are sent to the service as they are.
			String xsh = null;
			if(LoginUser.isParent()){
				xsh = ZnpcApplication.getStudent(LoginUser.getParent(),getBaseContext()).getId();
			}else if (LoginUser.isStudent()) {
				xsh = LoginUser.getStudent().getId();
			}
			short xdh = XdcodeCache.cache.getCurrentXd().getXdh();
			short njh = 0;
			if(LoginUser.isParent()){
				njh = ZnpcApplication.getStudent(LoginUser.getParent(),getBaseContext()).getCurrXsbj().getNjh();
			}else if (LoginUser.isStudent()) {
				njh = LoginUser.getStudent().getCurrXsbj().getNjh();
			}
			return ClientFactory.createService(Tx_kwscService.class).getXsccj(xsh, kmh, xdh, njh, zt);
		}

		@Override
		public void doResult(List<Tx_xsccj> t) {
			// Each record is stamped with the current student id before going into the HashSet, so
			// duplicates collapse as far as Tx_xsccj's equals and hashCode define them.
			if(t!=null && !t.isEmpty()){
				kwscList = new ArrayList<Tx_kwsc>();
				xsccjSet = new HashSet<Tx_xsccj>();
				for (Tx_xsccj cc : t) {
					if(LoginUser.isParent()){
						cc.setXsh(ZnpcApplication.getStudent(LoginUser.getParent(),getBaseContext()).getId());
					}else if (LoginUser.isStudent()) {
						cc.setXsh(LoginUser.getStudent().getId());
					}
					xsccjSet.add(cc);
				}
				xsccjList = new ArrayList<Tx_xsccj>();
				// Both lists are filled in one pass over the set, so index i in xsccjList matches
				// index i in kwscList. The order follows the set, not the server response.
				for(Tx_xsccj cc : xsccjSet){
					kwscList.add(cc.getKwsc());
					xsccjList.add(cc);
				}
				CcjAdapter adapter  = new CcjAdapter(xsccjList,TxCcjActivity.this);
				lvCcj.setAdapter(adapter);
			}else{
				// A null list gives the adapter an empty list, so rows from an earlier load are
				// cleared before the toast.
				CcjAdapter adapter  = new CcjAdapter(null,TxCcjActivity.this);
				lvCcj.setAdapter(adapter);
				DialogUtils.showShortToast(TxCcjActivity.this, "没有生词！");
			}
		}
		
	}
	/**
	 * Saves one record whose status CaozuoClick has already changed. The result only picks the
	 * toast message.
	 */
	class SaveCcj extends ProgressExecutor<Boolean>{
		private Tx_xsccj cc;
		public SaveCcj(Tx_xsccj _cc) {
			super(TxCcjActivity.this);
			cc = _cc;
		}
		@Override
		public Boolean execute() throws Exception {
			return ClientFactory.createService(Tx_kwscService.class).saveXsccj(cc);
		}

		@Override
		public void doResult(Boolean t) {
			if(t){
				DialogUtils.showShortToast(TxCcjActivity.this, "该词的状态已修改为已掌握！");
			}else{
				DialogUtils.showShortToast(TxCcjActivity.this, "该词的状态修改失败！");
			}
			// Whether the save succeeded or failed, the status-0 list is reloaded.
			new GetCcj((short) 0).start();
		}
		
	}
	class CcjAdapter extends BaseAdapter{
		private List<Tx_xsccj> ccjList;
		private LayoutInflater inflater;
		
		/**
		 * A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		 */
		public CcjAdapter(List<Tx_xsccj> _ccjList,Context context) {
			super();
			inflater = LayoutInflater.from(context);
			if(_ccjList!=null)
				this.ccjList = _ccjList;
			else
				ccjList = new ArrayList<Tx_xsccj>();
		}

		@Override
		public int getCount() {
			return ccjList.size();
		}

		@Override
		public Object getItem(int position) {
			return ccjList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view. Recycled rows reuse the
			// ViewHolder stored in the view's tag.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.jz_ccj_item, null);
				holder.tvXh = (TextView) convertView.findViewById(R.id.tv_jz_ccj_item_xh);
				holder.tvKw = (TextView) convertView.findViewById(R.id.tv_jz_ccj_item_kw);
				holder.tvSc = (TextView) convertView.findViewById(R.id.tv_jz_ccj_item_sc);
				holder.tvCc = (TextView) convertView.findViewById(R.id.tv_jz_ccj_item_cc);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			Tx_xsccj cc = ccjList.get(position);
			holder.tvXh.setText(cc.getScxh()+"");
			holder.tvKw.setText(cc.getKwmc()+"");
			holder.tvSc.setText(cc.getKwsc().getSc()+"");
			// The underline flag is combined with the paint's existing flags, so binding the same
			// recycled view again adds nothing.
			holder.tvCc.getPaint().setFlags(holder.tvCc.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
			// Only status-0 rows get a click handler on tvCc. Other rows have that text set to
			// black instead.
			if(cc.getZt()==0){
				holder.tvCc.setOnClickListener(new CaozuoClick(cc));
			}else{
				holder.tvCc.setTextColor(Color.BLACK);
			}
			return convertView;
		}
	class ViewHolder{
		TextView tvXh;
		TextView tvKw;
		TextView tvSc;
		TextView tvCc;
		}
	}
	
	/**
	 * Handles a tap on a row's tvCc view for one record.
	 */
	class CaozuoClick implements OnClickListener{
		private Tx_xsccj cc;
		public CaozuoClick(Tx_xsccj _cc) {
			this.cc = _cc;
		}
		@Override
		public void onClick(View v) {
			// The status is changed on the same object the adapter lists, then the whole object is
			// sent to saveXsccj.
			cc.setZt((short) 1);
			new SaveCcj(cc).start();
		}
	}
}
