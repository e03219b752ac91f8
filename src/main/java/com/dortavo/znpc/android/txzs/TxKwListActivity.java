/*
 * Shows the dictation texts for one subject and starts dictation on the chosen one. onCreate reads
 * the subject code from the intent extras and the logged-in user's class list, binds the views,
 * then starts GetJckw. GetJckw works out a grade from that class list, fetches the texts from the
 * remote service and fills the list through TxkwAdapter. Picking a row saves its index under a
 * per-subject key in the txsz_info preferences and opens TxActivity with that index, the subject
 * and the whole fetched list. The continue button reads the saved index back and opens the same
 * screen, and the history button opens TxlsActivity.
 */
package com.dortavo.znpc.android.txzs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.userParam.shared.model.Xsbj;
import com.dortavo.znts.txzs.client.service.Tx_kwscService;
import com.dortavo.znts.txzs.shared.model.Tx_Jckw;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TxKwListActivity   extends Activity implements android.view.View.OnClickListener {

	private ListView lvTxkw;
	private String kmh;
	private ImageButton btnBack;

    private TextView edTitle;
    private Button btnJx;
    private Tx_Jckw jxkw;
    private List<Tx_Jckw> kwList;
    private Button btnTxls;
    private TextView tvBt;
    private List<Xsbj> xsbjList;
    private List<Xsbj> jzXsbjList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		 this.setContentView(R.layout.jz_tx_list);
		 this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);



          // initData must run before GetJckw is started in initViewData, since the background
          // query reads kmh and the class lists that initData fills.
          initData();
		 initView();
		initViewData();
	}
	
	private void initData() {
		Intent intent =  this.getIntent();
		if (intent != null) {
			Bundle bundle= intent.getExtras();
			if (bundle != null)
			{
				kmh=bundle.getString("kmh");
			}
			
		}
		// Parents get the class list of the student fetched through the application object, and
		// other users get the logged-in student's own list, so only one of the two lists is set.
		if( LoginUser.isParent()){
			jzXsbjList = ZnpcApplication.getStudent(LoginUser.getParent(), this.getBaseContext()).getXsbjList();
		}else{
			xsbjList = LoginUser.getStudent().getXsbjList();
		}
		
	}


	private void initView() {
		lvTxkw = (ListView) this.findViewById(R.id.lv_jztx_txkw);
		edTitle = (TextView) findViewById(R.id.xsjz_center);
        btnBack = (ImageButton) this.findViewById(R.id.xsjz_back);
        btnJx = (Button) findViewById(R.id.btn_jztx_jxtx);
        tvBt = (TextView) findViewById(R.id.ed_jztx_kmbt);
        btnTxls = (Button) findViewById(R.id.btn_jztx_txls);

	}

	private void initViewData() {
		// The fetch runs through ProgressExecutor while the listeners below are attached straight
		// away; rows, and so row clicks, exist only after doResult has set kwList and the adapter.
		new GetJckw().start();
		lvTxkw.setOnItemClickListener(new ListView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		        jxkw=(Tx_Jckw) adapterView.getItemAtPosition(i);
		        SharedPreferences sctxSp= getSharedPreferences("txsz_info",MODE_PRIVATE);

		        // remember the last chosen text per subject for "continue"
		        if(kmh.equals(TxMainActivity.YWKMH)){
		            // The row index is stored as a string, e.g. the third row is saved as "2", and
		            // onClick parses it back into the position.
		            sctxSp.edit().putString("jxywkw",i+"").commit();
		        }else if (kmh.equals(TxMainActivity.YYKMH)) {
                    sctxSp.edit().putString("jxyykw",i+"").commit();

                }
		        Intent intent = new Intent(TxKwListActivity.this, TxActivity.class);
		        intent.putExtra("position", i);
		        intent.putExtra("kmh", kmh);
		        // The receiver gets the index together with the full list, so the saved index only
		        // has meaning against this list's order.
		        intent.putExtra("kwList", (Serializable)kwList);
		        startActivity(intent);
		    }
		});

		   edTitle.setText("听写助手");
	        btnBack.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                TxKwListActivity.this.finish();
	            }
	        });


	        this.btnJx.setOnClickListener(this);
	        this.btnTxls.setOnClickListener(this);
	        this.tvBt.setText("听写课文");
	}
	
	 
	class GetJckw extends ProgressExecutor<List<Tx_Jckw>> {
		
		public GetJckw() {
			super(TxKwListActivity.this);
		}

		@Override
		public List<Tx_Jckw> execute() throws Exception {
		
			// Only a class whose school stage equals xdh counts. A non-matching class sets njh to
			// the first class's grade and the loop goes on, while a match overwrites it and stops.
			// E.g. classes [(stage 2, grade 5), (stage 3, grade 7)] give 7 for xdh 3 and 5 for xdh
			// 4, and an empty list leaves njh at 0.
			short xdh = ZnpcApplication.getXdh(TxKwListActivity.this);
			short njh=0;
			// grade of the class in the current school stage, else the first class's grade
			if( LoginUser.isParent()){
				for (Xsbj xsbj: jzXsbjList) {
					if( xsbj.getXdh()==xdh){
						njh=xsbj.getNjh();
						break;
					}else{
						njh=jzXsbjList.get(0).getNjh();
					}
				}
				
			}else{
				for (Xsbj xsbj: xsbjList) {
					if(xsbj.getXdh()==xdh){
						njh=xsbj.getNjh();
						break;
					}else{
						njh=xsbjList.get(0).getNjh();	
					}	
				}
			}
			    short sxc=0;
		        short sxh=106;
		        Log.i("TAG", "njh:"+njh);
			// The query is keyed by subject code, school stage, the derived grade and the two
			// fixed values above.
			return ClientFactory.createService(Tx_kwscService.class).getJckw(
					kmh , xdh,njh, sxc, sxh);
		}

		@Override
		public void doResult(List<Tx_Jckw>  result) {
			// A null or empty result only shows a toast, and kwList and the adapter stay as they
			// were.
			if (result == null ||result.isEmpty()  ) {
				DialogUtils.showShortToast(TxKwListActivity.this,
						"没有听写的课文。");
				return;
			}
			kwList=result;
			TxkwAdapter adapter = new TxkwAdapter(result, TxKwListActivity.this);
			lvTxkw.setAdapter(adapter);
		}
	}
	

	/**
	 * Wraps the fetched list for the ListView. A null list becomes an empty one, so getCount
	 * returns 0 instead of failing, and item ids are the row positions.
	 */
	class TxkwAdapter  extends BaseAdapter{
		private List<Tx_Jckw> kwList;
		private LayoutInflater inflater;

		public TxkwAdapter(List<Tx_Jckw> kwList, Context context) {
			inflater = LayoutInflater.from(context);
			if (kwList != null) {
			    this.kwList = kwList;
			} else {
				this.kwList  = new ArrayList<Tx_Jckw>();
			}
		}

		@Override
		public int getCount() {
			return kwList.size();
		}

		@Override
		public Object getItem(int position) {
			return kwList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its two text views are cached in a
			// ViewHolder tag only when no old view is passed in.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.jz_tx_list_item, null);
				holder.edXh = (TextView) convertView.findViewById(R.id.ed_jztx_item_xh);
				holder.edKw  = (TextView) convertView.findViewById(R.id.ed_jztx_item_kw);
			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Tx_Jckw kw = kwList.get(position);
			// The shown number is one-based, so position 0 shows "1".
			holder.edXh.setText((position+1)+"");
			holder.edKw.setText(kw.getKwmc());
			return convertView;
		}
	}

	


	class ViewHolder {
		TextView edXh;
		TextView edKw;
		 
	}

  

    @Override
    public void onClick(View v) {
        Intent intent=null;
        // Views are told apart by reference against the two buttons; any other view does nothing.
        if(v==btnTxls){
            intent = new Intent(TxKwListActivity.this, TxlsActivity.class);
            intent.putExtra("kmh", kmh);
            startActivity(intent);
            
        }else if(v==btnJx){
            int position=0;
            String sckw = null;
            SharedPreferences sctxSp= getSharedPreferences("txsz_info",MODE_PRIVATE);
            // Reads the index saved by a row click under the same subject key; for any other
            // subject sckw stays null and the toast is shown.
            if(kmh.equals(TxMainActivity.YWKMH)){
                 sckw=sctxSp.getString("jxywkw", "");
            }else  if(kmh.equals(TxMainActivity.YYKMH)){
                 sckw=sctxSp.getString("jxyykw", "");
            }
            if(sckw!=null && sckw!=""){
                // parseInt turns the stored string, e.g. "2", back into row 2 of the current
                // kwList.
                position=Integer.parseInt(sckw);
                intent = new Intent(TxKwListActivity.this, TxActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("kmh", kmh);
                intent.putExtra("kwList", (Serializable)kwList);
                startActivity(intent);
            }else{
                DialogUtils.showShortToast(TxKwListActivity.this, "上次没有进行过听写,请选择课文！");
            }
        }
    }

    


}
