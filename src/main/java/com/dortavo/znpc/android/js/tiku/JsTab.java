/*
 * Shows a teacher's paged question search with three filters: a textbook from the teacher's own
 * list, a question type and a subject ability, the latter two read from client caches. On creation
 * the first textbook is selected and page one is requested with no type or ability filter. After
 * that, each filter menu and the next, previous and go buttons update the shared paging fields and
 * start a new StjsExecutor. Each result is shown ten rows per page through a JsAdapter on the list
 * view. The page count is written into edZys, which the paging buttons read back.
 */
package com.dortavo.znpc.android.js.tiku;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.TxClientCache;
import com.dortavo.znpc.android.cache.XknlClientCache;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.zntk.jbzl.client.service.JswhService;
import com.dortavo.zntk.jbzl.shared.model.B_Jc;
import com.dortavo.zntk.jbzl.shared.model.B_Tx;
import com.dortavo.zntk.jbzl.shared.model.B_Xknl;
import com.dortavo.zntk.stgl.client.service.Tk_StglService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsTab extends Activity {

	public static final String KEY= "key";
	protected static final String TAG ="TAG";
	/**
	 * Source lists paired with single-key display maps for PopMenu; for type and ability the map
	 * list starts with an extra "all" entry, so its positions are one ahead of the source list.
	 */
	private List<B_Xknl> b_Xknls;
	private ArrayList<Map<String, Object>> xknls;
	private List<B_Tx> b_Txs;
	private ArrayList<Map<String, Object>> txs;
	private List<B_Jc> b_Jcs;
	private ArrayList<Map<String, Object>> jcs; 
	
	/**
	 * Current filters; tx and xknl left null mean no type or ability filter is sent.
	 */
	private B_Jc jc;
	private B_Tx tx;
	private B_Xknl xknl;

	private TextView edJc;
	private TextView edTx;
	private TextView edXknl;
	private ImageView imgLb;
	private ImageView imgTx;
	private ImageView imgXknl;

	private PopMenu menu;
	/**
	 * Shared by every query; limit and offset are rewritten from mysm and qswz right before each
	 * service call.
	 */
	private PagingQueryParam queryParam ;
	private EditText edDqys;
	private TextView edZys;
	private int zongshu;
	private int zys;//总页数
	/**
	 * Kept equal to mysm*(dqys-1) by the paging handlers, e.g. page 3 at 10 per page gives offset
	 * 20.
	 */
	private int qswz;//起始位置
	private int dqys;//当前页数
	private int mysm;//每页数目
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.js_tiku_jiansuo_main);
		initView();
		
		// Keeps the soft keyboard hidden when the window gains focus, even though the page-number
		// field is editable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
	}
	
    
    private void initView() {
		edDqys = (EditText) findViewById(R.id.ed_js_tk_js_ys);
		edJc = (TextView) findViewById(R.id.ed_js_tk_js_jc);
		edTx = (TextView) findViewById(R.id.ed_js_tk_js_tx);
		edXknl = (TextView) findViewById(R.id.ed_js_tk_js_xknl);
		imgLb = (ImageView) findViewById(R.id.img_js_tk_js_lb);
		imgTx = (ImageView) findViewById(R.id.img_js_tk_js_tx);
		imgXknl = (ImageView) findViewById(R.id.img_js_tk_js_xknl);
		edZys = (TextView) findViewById(R.id.ed_js_tk_js_zys);
		
		initViewData();
		
	}
	private void initViewData() {
		queryParam = new PagingQueryParam();
		// The execute step loads textbooks, the type and ability caches and the first page;
		// doResult then fills the filter labels and the list.
		ProgressExecutor<PagingRowSet> getTitle = new ProgressExecutor<PagingRowSet>(JsTab.this){

			@Override
			public PagingRowSet execute() throws Exception {
				mysm = 10;
				qswz = 0;
				dqys = 1;
				b_Jcs = ClientFactory.createService(JswhService.class).getUserJc(LoginUser.getTeacher().getTeacherId());
				jcs = getJcs(b_Jcs);
				// The first jc is used for the first query; an empty list leaves nothing to query.
				if (b_Jcs.isEmpty()) {
					return null;
				}
				jc = b_Jcs.get(0);
				// Copies lx into lb on the chosen textbook before it is sent; JcItemClickListener
				// does the same for each later choice.
				jc.setLb(jc.getLx());
				b_Txs = TxClientCache.cache.sequenceValues();
				txs = getTxs(b_Txs);
				// Starts without type or ability filters, matching the "all" labels that doResult
				// shows.
				tx = null;
				b_Xknls = XknlClientCache.cache.sequenceValues();
				xknls = getXknls(b_Xknls);
				xknl = null;
				queryParam.setLimit(mysm);
				queryParam.setOffset(qswz);
				
 				// Null type and ability codes query page one for the first textbook alone.
 				return ClientFactory.createService(Tk_StglService.class).queryForStjs(queryParam, ZnpcApplication.getProfile(JsTab.this), jc, null, null);
			}

			@Override
			public void doResult(PagingRowSet t) {
				// Index 0 of txs and xknls is the "all" entry, so the labels show no filter, while
				// jcs index 0 is the first textbook, the same one held in jc.
				if(jc!=null){
					edJc.setText(jcs.get(0).get(KEY).toString());
					edTx.setText(txs.get(0).get(KEY).toString());
					edXknl.setText(xknls.get(0).get(KEY).toString());
				}
				if(t!=null){
					zongshu = t.getTotalCount();
					// Page count rounds up: 25 rows give 25/10+1 = 3 pages, 30 rows give 3, and 0
					// to 10 rows give 1, so edZys never reads 0 once a result has arrived.
					if(zongshu<=10){
						zys = 1;
					}else if(zongshu%10==0){
						zys = zongshu/mysm;
					}else{
						zys = (zongshu/mysm)+1;
					}
					edZys.setText(String.valueOf(zys));
					
					List<Object[]> data =t.getData().getvRow();
					if(data!=null){
						if(!data.isEmpty()){
							
							JsAdapter jsAdapter = new JsAdapter(JsTab.this, data);
							ListView lv = (ListView) findViewById(R.id.lv_tiku_jiansuo);
							lv.setAdapter(jsAdapter);
						}else{
							DialogUtils.showShortToast(getBaseContext(),"没有检索到任何题目");
							List<Object[]> dataNull=new ArrayList<Object[]>();
							JsAdapter jsNullAdapter = new JsAdapter(JsTab.this, dataNull);
							ListView lv = (ListView) findViewById(R.id.lv_tiku_jiansuo);
							lv.setAdapter(jsNullAdapter);
						}
					}
				}else{
					DialogUtils.showLongToast(JsTab.this, "该条件下检索到的试题为空！");
				}
			}
		};
		getTitle.start();
		
		((RelativeLayout) findViewById(R.id.layout_js_tk_js_lb)).setOnClickListener(new LayoutJcOnClick());
		((RelativeLayout) findViewById(R.id.layout_js_tk_js_tx)).setOnClickListener(new LayoutTxOnClick());
		((RelativeLayout) findViewById(R.id.layout_js_tk_js_xknl)).setOnClickListener(new LayoutXknlOnClick());
		((Button) findViewById(R.id.bt_js_tk_js_cx)).setVisibility(View.GONE);
		((Button) findViewById(R.id.bt_js_tk_js_next)).setOnClickListener(new BtNextOnClick());
		((Button) findViewById(R.id.bt_js_tk_js_last)).setOnClickListener(new BtLastOnClick());
		((Button) findViewById(R.id.bt_js_tk_js_go)).setOnClickListener(new BtGoOnClick());
		
	}

	/**
	 * Resets to page one and reruns the search with the current filters.
	 */
	class BtCxOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			mysm = 10;
			qswz = 0;
			dqys = 1;
			new StjsExecutor().start();
		}
		
	}
	
	class BtNextOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// A total of "0" means no page count has been shown yet, and the click does nothing.
			if(!edZys.getText().toString().equals("0")){
				// Compares against the displayed total, so on page 3 of 3 only the toast appears
				// and no query runs.
				if(dqys==Integer.parseInt(edZys.getText().toString())){
					Toast.makeText(JsTab.this, "没有下一页了！", Toast.LENGTH_SHORT).show();
				}else{
					dqys++;
					edDqys.setText(dqys+"");
					// Moves the offset forward by one page, e.g. from 10 to 20 when going to page
					// 3.
					qswz = qswz+mysm;
					new StjsExecutor().start();
				}
			}
		}
		
	}
	
	class BtLastOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(!edZys.getText().toString().equals("0")){
				if(dqys==1){
					Toast.makeText(JsTab.this, "没有上一页了！", Toast.LENGTH_SHORT).show();
				}else if(dqys==0){
					Toast.makeText(JsTab.this, "您还未获得任何数据！", Toast.LENGTH_SHORT).show();
				}else{
					dqys = dqys-1;
					edDqys.setText(dqys+"");
					qswz = qswz-mysm;
					new StjsExecutor().start();
				}
			}
		}
		
	}
	
	class BtGoOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Blank input is rejected before parsing.
			if("".equals(edDqys.getText().toString())||edDqys.getText()==null){
				Toast.makeText(JsTab.this, "请输入你要跳转的页数", Toast.LENGTH_SHORT).show();
			}else{
				if(edZys.getText().toString().equals("0")){
					Toast.makeText(JsTab.this, "还未查到任何数据", Toast.LENGTH_SHORT).show();
				}else{
					int ys = Integer.parseInt(edDqys.getText().toString());
					if(ys<1){
						Toast.makeText(JsTab.this, "请输入你要跳转的页数", Toast.LENGTH_SHORT).show();
					}else if(ys>zys){
						DialogUtils.showShortToast(JsTab.this, "超过总页数");
					}else{
						dqys = ys;
						// Converts the page to an offset, e.g. page 4 gives 10*(4-1) = 30.
						qswz = mysm*(dqys-1);
						new StjsExecutor().start();
					}
				}
			}
		}
		
	}
	
	class StjsExecutor extends ProgressExecutor<PagingRowSet> {

		public StjsExecutor() {
			super(JsTab.this);
		}

		@Override
		public PagingRowSet execute() throws Exception {
			queryParam.setLimit(mysm);
			queryParam.setOffset(qswz);
			// 0 stands for no type; the branch below sends a null type code instead of 0.
			Short txDm = (short)0;
			String xknlDm = null;
			if(tx != null){
				txDm = tx.getDm();
			}
			if(xknl!=null){
				xknlDm = xknl.getDm();
			}
			// Replaced by the service result in both branches.
			PagingRowSet rowSet = new PagingRowSet();
			if(txDm ==0){
				rowSet = ClientFactory.createService(Tk_StglService.class).queryForStjs(queryParam, ZnpcApplication.getProfile(JsTab.this), jc, null, xknlDm);
			}else{
				rowSet = ClientFactory.createService(Tk_StglService.class).queryForStjs(queryParam, ZnpcApplication.getProfile(JsTab.this), jc, txDm, xknlDm);
			}
			return rowSet;
		}
		
		@Override
		public void doResult(PagingRowSet rowSet){
			if(rowSet!=null){
				zongshu = rowSet.getTotalCount();
				Log.i(TAG, "zongshu ="+zongshu);
				if(zongshu<=10){
					zys = 1;
				}else if(zongshu%10==0){
					zys = zongshu/mysm;
				}else{
					zys = (zongshu/mysm)+1;
				}
				edZys.setText(String.valueOf(zys));
				if(rowSet.getData()!=null){
					List<Object[]> data =rowSet.getData().getvRow();
					if(data!=null){
						if(!data.isEmpty()){
							
							JsAdapter jsAdapter = new JsAdapter(JsTab.this, data);
							ListView lv = (ListView) findViewById(R.id.lv_tiku_jiansuo);
							lv.setAdapter(jsAdapter);
						}else{
							Toast.makeText(JsTab.this, "没有检索到任何题目", Toast.LENGTH_SHORT).show();
							List<Object[]> dataNull=new ArrayList<Object[]>();
							JsAdapter jsNullAdapter = new JsAdapter(JsTab.this, dataNull);
							ListView lv = (ListView) findViewById(R.id.lv_tiku_jiansuo);
							lv.setAdapter(jsNullAdapter);
						}
					}
				}else{
					// A row set without data gets an adapter built on null, then the no-questions
					// toast.
					JsAdapter jsAdapter = new JsAdapter(JsTab.this, null);
					ListView lv = (ListView) findViewById(R.id.lv_tiku_jiansuo);
					lv.setAdapter(jsAdapter);
					Toast.makeText(JsTab.this, "没有检索到任何题目", Toast.LENGTH_SHORT).show();
				}
				
			}else{
				DialogUtils.showLongToast(JsTab.this, "返回空");
			}
		}
		
	}

	class JcItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			// jcs was built in the same order as b_Jcs with no extra entry, so position picks the
			// matching textbook directly.
			edJc.setText(map.get(KEY).toString());
			// Any filter change restarts at page one and shows 1 in the page field.
			qswz = 0;
			dqys = 1;
			edDqys.setText(dqys+"");
			jc = b_Jcs.get(position);
			jc.setLb(jc.getLx());
			// menu holds the last PopMenu opened from any of the three filter layouts, so this
			// closes the one just used.
			if (menu != null){
				menu.window.dismiss();
			}
			new StjsExecutor().start();
		}
	}

	class LayoutJcOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			menu = new PopMenu(v, JsTab.this, jcs, new JcItemClickListener(),
					imgLb, AppMethod.getWidthandHeight(JsTab.this)[0]);
			menu.changPopState(v);
		}
	}

	class TxItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			edTx.setText(map.get(KEY).toString());
			qswz = 0;
			dqys = 1;
			edDqys.setText(dqys+"");
			// Types are found by name because positions in txs are shifted by the "all" entry; if
			// b_Txs is non-empty and no name matches, tx ends null and the search runs without a
			// type filter.
			for (B_Tx bTx : b_Txs) {
				if(map.get(KEY).toString()==bTx.getMc()){
					tx = bTx;
					break;
				}else{
					tx = null;
				}
			}
			if (menu != null){
				menu.window.dismiss();
			}
			Log.i(TAG, "tx="+String.valueOf(tx));
			new StjsExecutor().start();
		}
	}

	class LayoutTxOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			menu = new PopMenu(v, JsTab.this, txs, new TxItemClickListener(),
					imgTx, AppMethod.getWidthandHeight(JsTab.this)[0]);
			menu.changPopState(v);
		}

	}

	/**
	 * Builds the type menu: "所有题型" first, then each cached type name in cache order.
	 */
	private ArrayList<Map<String, Object>> getTxs(List<B_Tx> b_Txs) {
		ArrayList<Map<String, Object>> txs = new ArrayList<Map<String, Object>>();
		Map<String, Object> mapAllTx = new HashMap<String, Object>();
		mapAllTx.put(KEY, "所有题型");
		txs.add(mapAllTx);
		for (B_Tx b_Tx : b_Txs) {
			Map<String, Object> mapTx = new HashMap<String, Object>();
			mapTx.put(KEY, b_Tx.getMc());
			txs.add(mapTx);
		}
		return txs;
	}

	class XknlItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Holds the ability list passed in when the menu is opened, which is the activity's
		 * b_Xknls at that moment.
		 */
		private List<B_Xknl> b_Xknls;
		public XknlItemClickListener(List<B_Xknl> b_Xknls) {
			this.b_Xknls=b_Xknls;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			edXknl.setText(map.get(KEY).toString());
			qswz = 0;
			dqys = 1;
			edDqys.setText(dqys+"");
			// Same lookup as for types, but with equals; choosing "所有学科能力" leaves xknl null unless
			// some ability carries that exact name, which drops the ability filter.
			for(B_Xknl nl:b_Xknls){
				if(nl.getMc().equals(map.get(KEY).toString())){
					xknl = nl;					
					break;
				}
				else
				{
					xknl = null;
				}
			}
			if (menu != null){
				menu.window.dismiss();
			}
			new StjsExecutor().start();
		}
	}

	class LayoutXknlOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Passes the current ability list so the listener can map the chosen label back to a
			// B_Xknl.
			menu = new PopMenu(v, JsTab.this, xknls, new XknlItemClickListener(b_Xknls),
					imgXknl, AppMethod.getWidthandHeight(JsTab.this)[0]);
			menu.changPopState(v);
		}
	}

	/**
	 * Builds the ability menu the same way as getTxs: "所有学科能力" first, then each cached ability
	 * name.
	 */
	private ArrayList<Map<String, Object>> getXknls(List<B_Xknl> b_Xknls) {
		Map<String, Object> mapXknl=null;
		ArrayList<Map<String, Object>> xknls = new ArrayList<Map<String, Object>>();
		mapXknl = new HashMap<String, Object>();
		mapXknl.put(KEY, "所有学科能力");
		xknls.add(mapXknl);
		for (B_Xknl b_Xknl : b_Xknls) {
			mapXknl = new HashMap<String, Object>();
			mapXknl.put(KEY, b_Xknl.getMc());
			xknls.add(mapXknl);
		}
		return xknls;
	}
	/**
	 * Each label joins getMc and getBbJc with no separator; there is no "all" entry, so a textbook
	 * is always chosen and positions match _jcs one to one.
	 */
	private ArrayList<Map<String, Object>> getJcs(List<B_Jc> _jcs) {
		ArrayList<Map<String, Object>> lbs = new ArrayList<Map<String, Object>>();
		
		for (int i = 0; i < _jcs.size(); i++) {
			Map<String, Object> mapLb = new HashMap<String, Object>();
			mapLb.put(KEY, _jcs.get(i).getMc()+_jcs.get(i).getBbJc());
			lbs.add(mapLb);
		}
		return lbs;
	}
}
