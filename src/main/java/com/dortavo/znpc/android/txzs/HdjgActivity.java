/*
 * Shows the result of checking a dictation as a list of the words passed in through the intent,
 * each row scored 1 and carrying a link that marks the word wrong. onCreate reads the extras
 * first, then binds the views, then wires the listeners and the adapter, and each later step uses
 * fields set by the earlier ones. Tapping a row's link adds the word to cwscList and saves an
 * error record through a remote service. The two buttons pass that error set to a practice screen,
 * or pass a score derived from it to another screen.
 */
package com.dortavo.znpc.android.txzs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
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
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znts.txzs.client.service.Tx_kwscService;
import com.dortavo.znts.txzs.shared.model.Tx_kwsc;
import com.dortavo.znts.txzs.shared.model.Tx_xsccj;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 听写核对结果
 */
public class HdjgActivity extends Activity implements OnClickListener{
	private ListView lvHdjg;
	private TextView edTitle;
	private ImageButton btnBack;
	private Button btnZlyb;
	private Button btnPzsc;
	/**
	 * Words from the "kwscList" extra. This stays null if the intent carries no extras, and the
	 * adapter then shows an empty list.
	 */
	private List<Tx_kwsc> kwscList;
	/**
	 * Words the user marked wrong in this session. Only the row links fill it, and it starts empty
	 * so the button handlers can read it before any tap.
	 */
	private List<Tx_kwsc> cwscList =new ArrayList<Tx_kwsc>();
	private int cwscCount;
	private String kwmc;
	private String kwh;
	private String kmh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout set
		// after it; requesting it later makes the platform throw.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.jz_tx_hdjg);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.xy_top);
		initData();
		initView();
		initViewData();
	}

	private void initData() {
		Intent intent =getIntent();
		if(intent !=null){
			Bundle bundle =intent.getExtras();
			if(bundle !=null){
				kwscList= (List<Tx_kwsc>) bundle.getSerializable("kwscList");
				kwmc=bundle.getString("kwmc");
				kwh=bundle.getString("kwh");
				kmh=bundle.getString("kmh");
			}
		}
	}

	private void initView() {
		lvHdjg=(ListView) findViewById(R.id.lv_jz_tx_hdjg);
		btnZlyb=(Button) findViewById(R.id.btn_jz_tx_hdjg_cczlyb);
		
		btnPzsc=(Button) findViewById(R.id.btn_jz_tx_hdjg_jgpzsc);
		// Without a lesson key there is nothing to pass to the scoring screen, so its button is
		// hidden.
		if (kwh==null && btnPzsc!=null) {
			btnPzsc.setVisibility(View.GONE);
		}
		edTitle=(TextView) findViewById(R.id.xsjz_center);
		btnBack=(ImageButton) findViewById(R.id.xsjz_back);
	}

	private void initViewData() {
		btnZlyb.setOnClickListener(this);
		btnPzsc.setOnClickListener(this);
		HdjgAdapter adapter=new HdjgAdapter(this, kwscList);
		lvHdjg.setAdapter(adapter);
		edTitle.setText("听写助手");
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		if (v == btnZlyb) {
			// If nothing is marked wrong there is nothing to practise, so only a toast is shown.
			if(cwscList==null || cwscList.isEmpty()){
				DialogUtils.showShortToast(HdjgActivity.this, "错词集中没有生词");
			}else{
				Intent intent =new Intent(this,ZlybTxActivity.class);
				intent.putExtra("cwscList", (Serializable)cwscList);
				intent.putExtra("kwh", kwh);
				intent.putExtra("kwmc", kwmc);
				intent.putExtra("kmh", kmh);
				startActivity(intent);
			}
		}else if (v==btnPzsc) {
			Intent intent =new Intent(this,TxPzscActivity.class);
			Log.i("TAG", "核对结果kwh="+kwh);
			intent.putExtra("kwh", kwh);
			// The score is the percentage of words not marked wrong: 10 words with 3 marked gives
			// (10 - 3) / 10 * 100 = 70.0. The cast to double comes before the division, so the
			// quotient is not truncated to 0. With no words, or none marked, the score is 100.
			double jzpf;
			if(cwscList==null || cwscList.isEmpty() || kwscList == null || kwscList.isEmpty()){
				jzpf=100;
			}else{
				jzpf=(double)(kwscList.size()-cwscList.size())/kwscList.size()*100;
			}
			intent.putExtra("jzpf", jzpf);
			startActivity(intent);
		}
	}
	/**
	 * Turns the checked words into rows. A null list is replaced with an empty one, so the count
	 * and lookups work when there is no data.
	 */
	class HdjgAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private List<Tx_kwsc> kwscData;
        public HdjgAdapter(Context context,List<Tx_kwsc> kwscData) {
        	inflater=LayoutInflater.from(context);
        	if(kwscData!=null){
        		this.kwscData=kwscData;
        	}else{
        		this.kwscData=new ArrayList<Tx_kwsc>();
        	}
        }
        public int getCount() {
			return kwscData.size();
		}

		public Object getItem(int position) {
			return kwscData.get(position);
		}

		public long getItemId(int position) {
			
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no recycled view, and keeps its four text views in
			// a ViewHolder tag so rebinding skips the lookups.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.jz_tx_hdjg_item, null);
				holder.edXh=(TextView) convertView.findViewById(R.id.ed_jz_tx_hdjg_item_xh);
				holder.edSc=(TextView) convertView.findViewById(R.id.ed_jz_tx_hdjg_item_sc);
				holder.edDf=(TextView) convertView.findViewById(R.id.ed_jz_tx_hdjg_item_df);
				holder.edJrctj=(TextView) convertView.findViewById(R.id.ed_jz_tx_hdjg_item_jrctj);
				
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			Tx_kwsc sc=kwscData.get(position);
			holder.edXh.setText(""+sc.getXh());
			holder.edSc.setText(sc.getSc());
			// Every word starts with a score of 1, and the link's handler lowers it to 0 when the
			// word is marked wrong.
			holder.edDf.setText("1");
			holder.edJrctj.getPaint().setFlags(holder.edJrctj.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG ); 
			holder.edJrctj.setText("加入错词集");
			// A new listener on each bind ties the link to this position's word and score view,
			// because a recycled row may now show a different word.
			holder.edJrctj.setOnClickListener(new JrctjClick(holder.edDf,sc));
			return convertView;
		}
		class JrctjClick implements OnClickListener{
			private TextView edDf;
			private Tx_kwsc cwsc;
			public JrctjClick(TextView edDf,Tx_kwsc cwsc) {
				this.edDf=edDf;
				this.cwsc=cwsc;
			}

			@Override
			public void onClick(View v) {
				// A word the error set already contains, by contains, is ignored, so repeated taps
				// neither re-add nor re-save it.
				if(cwscList.contains(cwsc)){
					return;
				}
				edDf.setText("0");
				cwscList.add(cwsc);
				
				Tx_xsccj cc = new Tx_xsccj();
				cc.setKwh(cwsc.getKwh());
				cc.setScxh(cwsc.getXh());
				// The student id comes from the parent's chosen student or from the logged-in
				// student; for any other user no id is set.
				if(LoginUser.isParent()){
					cc.setXsh(ZnpcApplication.getStudent(LoginUser.getParent(), getBaseContext()).getId());
				}else if(LoginUser.isStudent()){
					cc.setXsh(LoginUser.getStudent().getId());
				}
				cc.setZt((short)0);
				SaveCcj saveCcj = new SaveCcj(cc);
				saveCcj.start();
			}
			
		}
        class ViewHolder{
    		TextView edXh;
    		TextView edSc;
    		TextView edDf;
    		TextView edJrctj;
    	}
	}
	/**
	 * Sends one error-word record to the service in execute, then shows a success or failure toast
	 * in doResult.
	 */
	class SaveCcj extends ProgressExecutor<Boolean>{
		private Tx_xsccj cc;

		public SaveCcj(Tx_xsccj cc) {
			super(HdjgActivity.this);
			this.cc=cc;
		}

		@Override
		public Boolean execute() throws Exception {
			return ClientFactory.createService(Tx_kwscService.class).saveXsccj(cc);
		}

		@Override
		public void doResult(Boolean result) {
			if(result){
				DialogUtils.showShortToast(HdjgActivity.this, "已加入错词集！");
			}else{
				DialogUtils.showShortToast(HdjgActivity.this, "加入错词集失败！");
			}
			
		}
		
	}

}
