/*
 * Lets a teacher page through questions returned by a homework service, filter them, and pick up
 * to twenty into zyjst, which the send button hands to Sczy. An initial background load picks a
 * textbook that matches the user profile and fetches page one. Later pages, textbook changes from
 * the popup menu, and the chapter, section and type filter dialog all rerun BzzyExecutor. That
 * executor reads the shared paging fields qswz, mysm and zys and the filters jc, zjId and txNode.
 * Each page gets a new BzAdapter whose row buttons fetch the full question and add it to or remove
 * it from zyjst, keeping four per-type counters on screen in step.
 */
package com.dortavo.znpc.android.js.zuoye;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.TxClientCache;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.zntk.jbzl.client.service.JswhService;
import com.dortavo.zntk.jbzl.shared.model.B_Jc;
import com.dortavo.zntk.jbzl.shared.model.B_Tx;
import com.dortavo.zntk.jbzl.shared.model.B_Zj;
import com.dortavo.zntk.jbzl.shared.model.TUserProfile;
import com.dortavo.zntk.jbzl.shared.model.ZjzsdNode;
import com.dortavo.zntk.stgl.client.service.Tk_StglService;
import com.dortavo.zntk.stgl.shared.model.Tk_St;
import com.dortavo.znzy.zygl.client.service.Zy_ZyglService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuzhiTab extends Activity implements View.OnClickListener {
	private LinearLayout llJc;
	private PopMenu menu;
	private ListView lvBz;
	private EditText edDqys;
	private TextView edJc;
	private TextView edZys;
	private TextView	edXzt;
	private TextView	edTkt;
	private TextView	edJst;
	private TextView	edJdt;
	private Button	btnNext;
	private Button  btnLast;
	private Button btnGo;
	private Button btnSczy;
	private Button btnSxtj;
	/**
	 * Row offset of the current page sent to the service. Every paging step keeps it equal to mysm
	 * times (dqys - 1), e.g. page 3 gives offset 20.
	 */
	private int qswz;
	/**
	 * Page size, set to 10 by the initial load; it is 0 until then.
	 */
	private int mysm;
	/**
	 * Current page, counted from 1. It stays 0 until the first load runs, which the Next and
	 * Previous handlers check for.
	 */
	private int dqys;
	/**
	 * Total page count, at least 1 after any query that returns a row set.
	 */
	private int zys;
	private Spinner spZhang;
	private Spinner spTx;
	private Spinner spJie;
	private B_Jc jc;
	private List<B_Jc> b_Jcs;
	private ArrayList<Map<String, Object>> jcs;
	/**
	 * Questions chosen for the homework. The row button handler caps it at 20, and onResume
	 * empties it.
	 */
	private List<Tk_St> zyjst=new ArrayList<Tk_St>();
	/**
	 * Counts of chosen questions by type name. The row button handler keeps them in step with
	 * zyjst, and each initial load resets them to 0.
	 */
	private int xzt=0;
	private int tkt=0;
	private int jst=0;
	private int jdt=0;
	/**
	 * Id of the chosen section, or of the chapter when no section is chosen. It is passed to the
	 * query as is, and is null when the filter dialog was cancelled or the textbook changed.
	 */
	private String zjId;
	private List<ZjzsdNode> zhangList;
	private ZjzsdNode zhangNode;
	private ZjzsdNode jieNode;
	private List<ZjzsdNode> jieList;
	/**
	 * Type list used to map the type spinner's selected name back to a B_Tx.
	 */
	private List<B_Tx> txList;
	private B_Tx  txNode;
	@Override
	protected void onResume() {
		super.onResume();
		zyjst.clear();
		getTitle.start();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.js_zuoye_buzhi_main);
		initView();
	}
	/**
	 * Initial loader, built in initViewData and started both there and from onResume.
	 */
	private ProgressExecutor<List<Object[]>> getTitle;
	private void initView() {
		edDqys = (EditText) findViewById(R.id.ed_js_zy_bz_ys);
		edJc= (TextView) findViewById(R.id.ed_js_zy_bz_lb);
		edZys= (TextView) findViewById(R.id.ed_js_zy_bz_zys);
		edXzt= (TextView) findViewById(R.id.ed_js_zy_bz_xzt);
		edTkt= (TextView) findViewById(R.id.ed_js_zy_bz_tkt);
		edJdt= (TextView) findViewById(R.id.ed_js_zy_bz_jdt);
		edJst= (TextView) findViewById(R.id.ed_js_zy_bz_jst);
		btnSxtj= (Button) findViewById(R.id.js_zy_bz_kssczy);
		lvBz = (ListView) findViewById(R.id.lv_zuoye_buzhi);
		initViewData();
	}
	private void initViewData() {
		getTitle = new ProgressExecutor<List<Object[]>>(this) {
			@Override
			public List<Object[]> execute() throws Exception {
				// The type cache is initialised first because BzAdapter and the filter dialog both
				// read it through sequenceValues.
				TxClientCache.cache.initCache();
				b_Jcs = ClientFactory.createService(JswhService.class).getUserJc(LoginUser.getTeacher().getTeacherId());
				jcs = getJcs(b_Jcs);
				TUserProfile userProfile = LoginUser.getUserProfile();
				// A match takes that textbook and breaks. Each non-match resets jc to the first
				// textbook, so with no match jc ends as the first one. With an empty list the loop
				// never runs and jc keeps whatever an earlier run set.
				for (B_Jc _jc : b_Jcs) {
					if (userProfile.getXd().equals(_jc.getXd())
							&& userProfile.getKmh().equals(_jc.getKmh()) && userProfile.getJch().equals(_jc.getJch())
							&& userProfile.getBbh().equals(_jc.getBbh())) {
						jc = _jc;
						break;
					}else {
						jc = b_Jcs.get(0);//默认为第一个教材
					}
				}

				// jc is null only when the list is empty and no earlier run set it. doResult then
				// shows an empty name and the no-results toast.
				if (jc == null) {
					return null;
				}
				// The same copy of lx into lb is done when a textbook is picked from the menu.
				jc.setLb(jc.getLx());
				// Each run restarts at page one with ten rows per page.
				mysm = 10;
				qswz = 0;
				dqys = 1;
				PagingQueryParam queryParam = new PagingQueryParam();
				queryParam.setLimit(mysm);
				queryParam.setOffset(qswz);
				TUserProfile profile = ZnpcApplication.getProfile(getBaseContext());
				// The first query passes null for the chapter id and the type code.
				PagingRowSet pagingRowSet = ClientFactory.createService(Zy_ZyglService.class).queryForStjs(queryParam, profile, jc, null, null, null);
				List<Object[]> list = null;
				if (pagingRowSet != null) {
					int zongshu = pagingRowSet.getTotalCount();
					// Page count from the total rounded up, e.g. 25 rows at 10 per page gives 3,
					// and 0 rows gives 1.
					zys = Math.max(1, (zongshu + mysm - 1) / mysm);
					list = pagingRowSet.getData().getvRow();
				}
				return list;
			}

			@Override
			public void doResult(List<Object[]> t) {
				edJc.setText(jc != null ? jc.getMc() : "");
				edDqys.setText("1");
				llJc = (LinearLayout) findViewById(R.id.layout_js_zy_bz_lb);
				llJc.setOnClickListener(new LayoutJcOnClick());
				edZys.setText(zys + "");
				xzt=0;
				tkt=0;
				jst=0;
				jdt=0;
				edXzt.setText(""+xzt);
				edTkt.setText(""+tkt);
				edJst.setText(""+jst);
				edJdt.setText(""+jdt);
				// A null or empty result shows a toast and leaves any earlier adapter in place.
				if (t != null && !t.isEmpty()) {
					BzAdapter adapter = new BzAdapter(BuzhiTab.this, t);
					lvBz.setAdapter(adapter);
				} else {
					DialogUtils.showLongToast(BuzhiTab.this, "没有检索到题目");
				}

			}
		};
		// The load is only started, not awaited; the buttons are wired up while it runs.
		getTitle.start();
		btnNext= (Button) findViewById(R.id.bt_js_zy_bz_next);
		btnNext.setOnClickListener(this);
		btnLast= (Button) findViewById(R.id.bt_js_zy_bz_last);
		btnLast.setOnClickListener(this);
		btnGo= (Button) findViewById(R.id.bt_js_zy_bz_go);
		btnGo.setOnClickListener(this);
		btnSczy= (Button) findViewById(R.id.bt_js_zy_bz_sczy);
		btnSczy.setOnClickListener(this);
		btnSxtj.setOnClickListener(this);
	}
	private static final String KEY = "key";
	/**
	 * Builds the popup labels in the same order as _jcs, so a menu position can index b_Jcs
	 * directly in LbItemClickListener.
	 */
	private ArrayList<Map<String, Object>> getJcs(List<B_Jc> _jcs) {
		ArrayList<Map<String, Object>> jcs = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < _jcs.size(); i++) {
			Map<String, Object> mapLb = new HashMap<String, Object>();
			mapLb.put(KEY, _jcs.get(i).getMc() + _jcs.get(i).getBbJc());
			jcs.add(mapLb);
		}
		return jcs;
	}
	@Override
	public void onClick(View v) {
		// Dispatches on which button was pressed.
		if (v.equals(btnSczy)) {
			// Nothing is sent when the list is empty. Otherwise the whole list goes to Sczy as a
			// Serializable extra, along with a short bzfs of 1.
			if (zyjst.size()!=0) {
				Intent intent=new Intent(this,Sczy.class);
				intent.putExtra("zyjst", (Serializable) zyjst);
				intent.putExtra("bzfs", (short)1);
				startActivity(intent);
			}else{
				Toast.makeText(this, "作业夹中还没有题目", Toast.LENGTH_SHORT).show();
			}
		}else if (v.equals(btnSxtj)){
			// The filter dialog is shown at once while initSxtjDialog fills its spinners in the
			// background. The spinner fields are reassigned first, so that executor's doResult and
			// the listeners below reach this dialog's spinners.
			LayoutInflater inflater = LayoutInflater.from(this);  
			final View view = inflater.inflate(R.layout.js_zy_bz_gdxx, null);
			spZhang =(Spinner) view.findViewById(R.id.sp_js_zy_bz_zhang);
			spTx =(Spinner) view.findViewById(R.id.sp_js_zy_bz_tx);
			spJie =(Spinner) view.findViewById(R.id.sp_js_zy_bz_jie);
			new AlertDialog.Builder(this) .setTitle("请输入")                    
			.setIcon(android.R.drawable.ic_dialog_info)                    
			.setView(view)                    
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
                         
                        @Override  
					public void onClick(DialogInterface dialog, int which) {
							// A section takes priority over its chapter. The loader sets zhangNode
							// to the first chapter, so it is non-null once loading has finished.
							if (jieNode==null) {
								zjId = zhangNode.getId();
							}else {
								zjId = jieNode.getId();
							}
							// A new filter always restarts at page 1.
							qswz = 0;
							dqys = 1;
							edDqys.setText("1");
							new BzzyExecutor().start();
                    }  
					})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {    
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {  
                                // Cancel clears the chapter and section but leaves txNode, so an
                                // earlier type choice still applies to later queries.
                                zhangNode=null;
                                jieNode=null;
                                zjId=null;
                        }  
                	}).show(); 
			
			ProgressExecutor<Void> initSxtjDialog=new ProgressExecutor<Void>(this) {
				
				@Override
				public Void execute() throws Exception {
					txList=TxClientCache.cache.sequenceValues();
					List<String> txName=new ArrayList<String>();
					// A placeholder entry is placed before the type names, so spinner positions
					// are one more than txList indices. Selections are therefore resolved by name,
					// not by position.
					txName.add("所有题型");
					for (B_Tx tx : txList) {
						txName.add(tx.getMc());
					}
					Object[] txStr = txName.toArray();
					txAdapter = new ArrayAdapter<Object>(BuzhiTab.this,
							android.R.layout.simple_spinner_item,
							txStr);
					txAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// The chapter tree is queried with the current textbook's four keys and sxc 0.
					B_Zj zj = new B_Zj();
					zj.setBbh(jc.getBbh());
					zj.setKmh(jc.getKmh());
					zj.setJch(jc.getJch());
					zj.setXd(jc.getXd());
					zj.setSxc(Short.parseShort("0"));
					zhangList = ClientFactory.createService(Tk_StglService.class).getJczsdTreeData(new ZjzsdNode(zj));
					// The first chapter is the default, so pressing OK without touching the
					// chapter spinner filters by it.
					zhangNode = zhangList.get(0);
					List<String> zhangName=new ArrayList<String>();
					for(ZjzsdNode zhang:zhangList){
						zhangName.add(zhang.getName());
					}
					Object[] zhangStr=zhangName.toArray();
					zhangAdapter = new ArrayAdapter<Object>(BuzhiTab.this,
							android.R.layout.simple_spinner_item,
							zhangStr);
					zhangAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					return null;
				}
				
				@Override
				public void doResult(Void t) {
					// Adapters are built off the main thread and only attached here.
					spZhang.setAdapter(zhangAdapter);
					spTx.setAdapter(txAdapter);
				}
			};
			initSxtjDialog.start();
			
			// With no break, the last chapter with a matching name wins. Each selection reloads
			// the section spinner through GetAllJieNode.
			spZhang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					String strZhang = spZhang.getItemAtPosition(position)
							.toString();
					for (ZjzsdNode zhang : zhangList) {
						if (strZhang.equals(zhang.getName())) {
							zhangNode = zhang;
						}
					}
					GetAllJieNode  getAllJie=new BuzhiTab.GetAllJieNode(BuzhiTab.this);
					getAllJie.start();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			
			spJie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					String strJie = spJie.getItemAtPosition(position)
							.toString();
					// A match breaks; each mismatch sets null. So the placeholder, or any name not
					// in jieList, leaves jieNode null and OK falls back to the chapter id.
					for (ZjzsdNode jie : jieList) {
						if (strJie.equals(jie.getName())) {
							jieNode = jie;
							break;
						}else{
							jieNode=null;
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			spTx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					String strTx = spTx.getItemAtPosition(position)
							.toString();
					// Same name lookup for types. When it ends null, BzzyExecutor sends no type
					// code.
					for (B_Tx tx : txList) {
						if (strTx.equals(tx.getMc())) {
							txNode = tx;
							break;
						}else{
							txNode=null;
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
		}else  if (v.equals(btnNext)) {
			// Compares against the page count shown in edZys, which every load writes from zys.
			// For example, Next on page 2 of 3 gives dqys 3 and qswz 20.
			if (dqys==Integer.parseInt(edZys.getText().toString())) {
				Toast.makeText(this, "没有下一页了", Toast.LENGTH_SHORT).show();
			}else if (dqys==0) {
				Toast.makeText(this, "您还未获得任何数据！", Toast.LENGTH_SHORT).show();
			}else {
				dqys++;
				edDqys.setText(dqys+"");
				qswz+=mysm;
				
				new BzzyExecutor().start();
			}
			
		}else  if (v.equals(btnLast)) {
			// Page 1 is the floor. For example, Previous from page 3 gives dqys 2 and moves the
			// offset from 20 to 10.
			if (dqys==1) {
				Toast.makeText(this, "没有上一页了！", Toast.LENGTH_SHORT).show();
			}else if (dqys==0) {
				Toast.makeText(this, "您还未获得任何数据！", Toast.LENGTH_SHORT).show();
			}else {
				dqys--;
				edDqys.setText(dqys+"");
				qswz-=mysm;
				new BzzyExecutor().start();
			}

		}else  if (v.equals(btnGo)) {
			// Reads the page typed into edDqys and accepts 1 up to the count in edZys inclusive.
			// Typing 3 gives offset 10 × 2 = 20, and the field keeps the typed text.
			if ("".equals(edDqys.getText().toString())|| edDqys.getText()==null) {
				Toast.makeText(this, "请输入你要跳转的页数", Toast.LENGTH_SHORT).show();
			}else if ("0".equals(edZys.getText().toString())) {
				Toast.makeText(this, "还未查到任何数据", Toast.LENGTH_SHORT).show();
			}else {
				int ys = Integer.parseInt(edDqys.getText().toString());
				if (ys < 1 || ys > Integer.parseInt(edZys.getText().toString())) {
					Toast.makeText(this, "页数超出范围", Toast.LENGTH_SHORT).show();
					return;
				}
				dqys = ys;
				qswz=mysm*(dqys-1);
				new BzzyExecutor().start();
			}
		}
		
	}
	
	/**
	 * Row adapter for one page. Each row is an Object[] from the service, and per-position flags
	 * drive each row's button look.
	 */
	class BzAdapter extends BaseAdapter  {

		private List<Object[]> data;
		/**
		 * Per-row toggle, true for every row when created. A new adapter is built for each page,
		 * so these flags start fresh and are not derived from zyjst.
		 */
		private HashMap<Integer, Boolean> isSelected;
		private LayoutInflater inflater;
		private List<B_Tx> list;
		/**
		 * Maps a type code to its type name from the cache, used to label column 8.
		 */
		private Map<Short, String> map;
		private static final String encoding ="utf-8";  
	    private static final String mimeType ="text/html";  
		private class ViewHolder {
			TextView edLy;
			TextView edTx;
			TextView edNd;
			TextView edQfd;
			TextView edLtrq;
			TextView edZsd;
			WebView edTm;
			Button btZyj;
		}

		public BzAdapter(Context context, List<Object[]> data) {
			if (data != null) {
				this.data = data;
			} else {
				this.data = new ArrayList<Object[]>();
			}
			inflater = LayoutInflater.from(context);
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < data.size(); i++) {
				isSelected.put(i, true);
			}
			list= TxClientCache.cache.sequenceValues();
			map=new HashMap<Short, String>();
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// View-holder reuse: views are looked up once per inflated row and stored in its tag,
			// and recycled rows read them back.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.js_zuoye_buzhi_item,
						null);
				holder = new ViewHolder();
				holder.edLy = (TextView) convertView
						.findViewById(R.id.ed_js_zy_bz_ly);
				holder.edTx = (TextView) convertView
						.findViewById(R.id.ed_js_zy_bz_tx);
				holder.edNd = (TextView) convertView
						.findViewById(R.id.ed_js_zy_bz_nd);
				holder.edQfd = (TextView) convertView
						.findViewById(R.id.ed_js_zy_bz_qfd);
				holder.edLtrq = (TextView) convertView
						.findViewById(R.id.ed_js_zy_bz_ltsj);
				holder.edZsd = (TextView) convertView
						.findViewById(R.id.ed_js_zy_bz_zsd);
				holder.edTm = (WebView) convertView
						.findViewById(R.id.ed_js_zy_bz_tm);
				holder.btZyj = (Button) convertView
						.findViewById(R.id.bt_js_zy_bz_zyj);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Columns are read by index: 8 is a Short type code, 20 is the question HTML, 0 is the
			// question key given to BtZyjOnClick, and 7 is cast to Short. Missing values show a
			// placeholder text.
			final Object[] objs = data.get(position);
			if (objs[13]!=null) {
				holder.edLy.setText(objs[13].toString());
			}else{
				holder.edLy.setText("未知");
			}
			if (objs[8]!=null) {
				short dm= (Short) objs[8]; 
				holder.edTx.setText(map.get(dm));
			}else{
				holder.edTx.setText("未知");
			}
			if (objs[10]!=null) {
				holder.edNd.setText(objs[10].toString());
			}else{
				holder.edNd.setText("未知");
			}
			if (objs[12]!=null) {
				holder.edQfd.setText(objs[12].toString());
			}else{
				holder.edQfd.setText("未知");
			}
			if (objs[14]!=null) {
				holder.edLtrq.setText(objs[14].toString());
			}else{
				holder.edLtrq.setText("未知");
			}
			if (objs[19]!=null) {
				holder.edZsd.setText(objs[19].toString());
			}else{
				holder.edZsd.setText("未知");
			}
			String tmnr = null;
			if (objs[20] != null) {
				// Image URLs in the question HTML are rewritten before loading. tmnr stays null
				// when column 20 is empty.
				tmnr = AppMethod.replaceHtmlImageURL(objs[20].toString());
			}
			// Loads the HTML with an empty base URL as UTF-8 text/html.
			holder.edTm.loadDataWithBaseURL("", tmnr, mimeType, encoding, "");
			// A fresh listener is set on every bind, so a recycled row's button acts on the
			// current position and key.
			holder.btZyj.setOnClickListener(new BtZyjOnClick(holder.btZyj,position,holder.edTx,(String) objs[0],(Short) objs[7]));
			// A true flag shows the pressed background with white text; false shows the plain
			// background with gray text.
			if (isSelected.get(position)) {
				holder.btZyj.setBackgroundResource(R.drawable.icon_tiaoye_pressed);
				holder.btZyj.setTextColor(Color.WHITE);
				holder.btZyj.setText("加入作业夹");
			} else {
				holder.btZyj.setBackgroundResource(R.drawable.icon_tiaoye);
				holder.btZyj.setText("移出作业夹");
				holder.btZyj.setTextColor(Color.GRAY);
			}
			
		return convertView;
		}

		/**
		 * The edTx and tx constructor arguments are accepted but not stored.
		 */
		class BtZyjOnClick implements View.OnClickListener {
			private Button btBz;
			private int position;
			private String sth;

			public BtZyjOnClick(Button btBz, int position, TextView edTx,
					String sth, short tx) {
				this.position = position;
				this.sth = sth;
				this.btBz = btBz;
			}

			@Override
			public void onClick(View v) {
				// The flag is flipped before the server call; doResult then sets the button look
				// again from zyjst membership.
				if (isSelected.get(position)) {
					isSelected.put(position, false);
				} else {
					isSelected.put(position, true);
				}
				new ProgressExecutor<Tk_St>(BuzhiTab.this) {
					@Override
					public Tk_St execute() throws Exception {
						// Fetches the full question by its key off the main thread.
						return ClientFactory.createService(Zy_ZyglService.class).doAddZyj(sth);
					}

					@Override
					public void doResult(Tk_St t) {
						// Membership is tested by equal sth, not object identity. On a match, t is
						// swapped for the stored instance so that remove drops that exact element.
						boolean stfozzyj=false;
						for (Tk_St st : zyjst) {
							if (st.getSth().equals(t.getSth())) {
								stfozzyj=true;
								t=st;
								break;
							}
						}
						if (stfozzyj) {
							btBz.setBackgroundResource(R.drawable.icon_tiaoye_pressed);
							btBz.setTextColor(Color.WHITE);
							btBz.setText("加入作业夹");
							zyjst.remove(t);
							List<B_Tx> listTx;
							listTx = TxClientCache.cache.sequenceValues();
							Map<Short, String> mapTx=new HashMap<Short, String>();
							for (B_Tx tx : listTx) {
								mapTx.put(tx.getDm(), tx.getMc());
							}
							// The counter is chosen by the type's cached name. Any other name
							// shows a toast and changes no counter.
							short tkStkey=t.getTx();
							if (mapTx.get(tkStkey).equals("选择题")) {
								xzt--;
							}else if (mapTx.get(tkStkey).equals("填空题")) {
								tkt--;
							}else if (mapTx.get(tkStkey).equals("计算题")) {
								jst--;
							}else if (mapTx.get(tkStkey).equals("解答题")) {
								jdt--;
							}else {
								Toast.makeText(BuzhiTab.this, "出现未知题型", Toast.LENGTH_SHORT).show();
							}
							edXzt.setText(xzt+"");
							edTkt.setText(tkt+"");
							edJst.setText(jst+"");
							edJdt.setText(jdt+"");
							
						} else {
							// Cap of 20: with 19 chosen an add makes 20, and the next add is
							// refused with a toast.
							if (zyjst.size()<20) {
								btBz.setBackgroundResource(R.drawable.icon_tiaoye);
								btBz.setTextColor(Color.GRAY);
								btBz.setText("移出作业夹");
								zyjst.add(t);
								List<B_Tx> listTx;
								listTx = TxClientCache.cache.sequenceValues();
								Map<Short, String> mapTx=new HashMap<Short, String>();
								for (B_Tx tx : listTx) {
									mapTx.put(tx.getDm(), tx.getMc());
								}
								short tkStkey=t.getTx();
								if (mapTx.get(tkStkey).equals("选择题")) {
									xzt++;
								}else if (mapTx.get(tkStkey).equals("填空题")) {
									tkt++;
								}else if (mapTx.get(tkStkey).equals("计算题")) {
									jst++;
								}else if (mapTx.get(tkStkey).equals("解答题")) {
									jdt++;
								}else {
									Toast.makeText(BuzhiTab.this, "出现未知题型", Toast.LENGTH_SHORT).show();
								}
								edXzt.setText(xzt+"");
								edTkt.setText(tkt+"");
								edJst.setText(jst+"");
								edJdt.setText(jdt+"");
							}
							else {
								DialogUtils.showShortToast(BuzhiTab.this, "作业夹数目达到上限，请将其余题目布置到其他作业套题中。");
							}
						}
					}

				}.start();
			}
		}

	}
	/**
	 * Opens the popup textbook menu over jcs, using the first value of getWidthandHeight as its
	 * width.
	 */
	class LayoutJcOnClick implements View.OnClickListener {

		public LayoutJcOnClick() {
			super();
		}

		@Override
		public void onClick(View v) {
			menu = new PopMenu(v, BuzhiTab.this, jcs, new LbItemClickListener(), AppMethod.getWidthandHeight(BuzhiTab.this)[0]);
			menu.changPopState(v);
		}

	}
	/**
	 * Position indexes b_Jcs because getJcs kept the same order.
	 */
	class LbItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			edJc.setText(map.get(KEY).toString());
			jc = b_Jcs.get(position);
			jc.setLb(jc.getLx());
			if (menu != null){
				menu.window.dismiss();
			}
			
			// The chapter tree is built from the textbook's keys, so changing textbook clears the
			// chapter and section filter. txNode is kept, and paging restarts at page 1.
			zhangNode=null;
			jieNode=null;
			zjId=null;
			qswz = 0;
			dqys = 1;
			edDqys.setText("1");
			new BzzyExecutor().start();

		}
	}
	private ArrayAdapter<Object> txAdapter;
	private ArrayAdapter<Object> jieAdapter;
	private ArrayAdapter<Object> zhangAdapter;
	/**
	 * Loads the children of zhangNode in the background, puts the placeholder first, and attaches
	 * the result to the section spinner.
	 */
	class GetAllJieNode extends ProgressExecutor<Void> {

		public GetAllJieNode(Context context) {
			super(context);
		}

		@Override
		public Void execute() throws Exception {
			jieList = ClientFactory.createService(Tk_StglService.class).getJczsdTreeData(zhangNode);
			List<String> jieName=new ArrayList<String>();
			jieName.add("所有节");
			for(ZjzsdNode jie:jieList){
				jieName.add(jie.getName());
			}
			Object[] jieStr=jieName.toArray();
			jieAdapter = new ArrayAdapter<Object>(BuzhiTab.this,
					android.R.layout.simple_spinner_item,
					jieStr);
			jieAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			return null;
		}

		@Override
		public void doResult(Void t) {
			spJie.setAdapter(jieAdapter);
			
		}
		
	}
	
	/**
	 * Runs the query for the current page and filters; used by paging, the filter dialog's OK, and
	 * textbook changes.
	 */
	class BzzyExecutor extends ProgressExecutor<List<Object[]>> {

		public BzzyExecutor() {
			super(BuzhiTab.this);
		}

		@Override
		public List<Object[]> execute() throws Exception{
			List<Object[]> list=null;
			PagingQueryParam queryParam = new PagingQueryParam();
			queryParam.setLimit(mysm);
			queryParam.setOffset(qswz);
			TUserProfile profile = ZnpcApplication.getProfile(getBaseContext());
			PagingRowSet pagingRowSet=null;
			// A type code is sent only when txNode is set; zjId is passed as is.
			if (txNode!=null) {
				short tx_dm=txNode.getDm();
				pagingRowSet = ClientFactory.createService(Zy_ZyglService.class).queryForStjs(queryParam, profile, jc, zjId, tx_dm, null);
			}else {
				pagingRowSet = ClientFactory.createService(Zy_ZyglService.class).queryForStjs(queryParam, profile, jc, zjId, null, null);
			}
			if (pagingRowSet != null) {
				int zongshu = pagingRowSet.getTotalCount();
				// Recomputed on every query, so the page count follows the current filters.
				zys = Math.max(1, (zongshu + mysm - 1) / mysm);
				list = pagingRowSet.getData().getvRow();
			}
			return list;
		}

		@Override
		public void doResult(List<Object[]> t) {
			edZys.setText(zys+"");
			// An empty list still installs an empty adapter, which clears the old rows. A null
			// result keeps the old rows and shows a toast.
			if (t != null) {
				if (t.isEmpty()) {
					Toast.makeText(BuzhiTab.this, "没有检索到任何题目",
							Toast.LENGTH_SHORT).show();
					BzAdapter adapter = new BzAdapter(BuzhiTab.this,t);
					lvBz.setAdapter(adapter);
				} else {
					BzAdapter adapter = new BzAdapter(BuzhiTab.this,t);
					lvBz.setAdapter(adapter);
				}
			} else {
				DialogUtils.showLongToast(BuzhiTab.this, "数据空");
			}
			
		}

	}

}
