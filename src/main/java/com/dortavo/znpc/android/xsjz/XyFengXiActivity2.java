/*
 * Shows one student's per-subject scores for a chosen exam as a list, with an exam picker in a
 * custom title bar. onCreate resolves the student id, binds the title views and then runs three
 * loaders in order: the exam list, the edition flags that pick the row layout and build the
 * adapter, and the scores for the selected exam. Picking an exam from the popup changes testhh and
 * reloads the scores through shuaXin. The field list backs the adapter and also answers row
 * clicks, so reloads clear and refill it in place instead of replacing it.
 */
package com.dortavo.znpc.android.xsjz;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.Tedition;
import com.dortavo.znfx.xscx.shared.model.Vxsks;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.main.UserMsg;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.xsjz.cache.XsTestCache;
import com.dortavo.znpc.android.xsjz.xxk.XiaotiMActivity;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XyFengXiActivity2 extends ListActivity {
	private TextView edTitle;
	private Button btXL;
	private ImageButton btBack;
	private SimpleAdapter adapter;
	private List<DataKmZf> lws;
	/**
	 * The adapter is built from getData(), which returns this same instance, so rows change only
	 * by mutating it and calling notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Map<String, Object> map;
	private List<Vxsks> listTest;
	private List<Integer> listTesth;
	/**
	 * Selected exam number; -1 when neither an extra nor a loaded exam supplies one.
	 */
	private int testhh;
	/**
	 * True only when the edition is not Xx and the server allows it; it picks the seven-column row
	 * layout and is passed on to the detail screen.
	 */
	private Boolean isShow = false;
	private Boolean isShowStj = false;
	/**
	 * Label prefix for the regional average column, either 市均分 or 区均分, set from the edition.
	 */
	private  String sqMc;
	private String kmhh;
	private String kmmh;
	private String kaosheng;
	/**
	 * One map per exam, holding the exam name under KEY, used as the popup menu's data.
	 */
	private List<Map<String, Object>> testDatas=new ArrayList<Map<String, Object>>();
	private static final String KEY = "key";
	private PopMenu menu;
	private String testMc;
	private SharedPreferences.Editor mEditor;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The custom title feature is requested before setContentView, and setFeatureInt follows
		// it, so the title layout exists before biaoTiLan looks up its views.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xy_fengxi_old);
		

		// If the login is neither a student nor a parent, kaosheng stays null and is still sent to
		// the score query.
		if (LoginUser.isStudent()) {
			kaosheng = LoginUser.getStudent().getId();
		} else if (LoginUser.isParent()) {
			kaosheng = ZnpcApplication.getStudent(LoginUser.getParent(), this).getId();
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);// 自定义标题
		biaoTiLan();
		super.onCreate(savedInstanceState);
		// btXL is assigned inside biaoTiLan, so this listener can only be attached after that
		// call.
		btXL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup opens only once exam names have been loaded; an empty list gives a
				// toast instead.
				if (testDatas.size() != 0) {
					 int width =AppMethod.getWidthandHeight(XyFengXiActivity2.this)[0];
						menu = new PopMenu(v, XyFengXiActivity2.this,
								testDatas,kmClickListener,width);
						menu.changPopState(v);
				} else {
					DialogUtils.showShortToast(XyFengXiActivity2.this,"没有找到考试信息");
				}
			}
		});
		initData();

	}
	

	/**
	 * Maps the picked exam name back to its number by matching names; with duplicate names the
	 * last match wins, and with no match testhh keeps its old value.
	 */
	private  AdapterView.OnItemClickListener kmClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Map<String, Object> map2=(Map<String, Object>) parent.getItemAtPosition(position);
			//考试名称
            testMc = ""+ map2.get(KEY);
            //对应的考试号
            for (Vxsks test : listTest) {
    			if (testMc.equals(test.getTestmc())){
    				testhh=test.getTesth();
    			}
    		}
            shuaXin();
            btXL.setText(testMc+"");
            if(menu!=null){
            	menu.window.dismiss();
            }
		}
	};
	
	
	/** 加载考试数据 **/
	private ProgressExecutor<List<Vxsks>> getTestDataExecutor(){
		ProgressExecutor<List<Vxsks>> pe= new ProgressExecutor<List<Vxsks>>(this) {
			@Override
			public List<Vxsks> execute() throws Exception {
				List<Vxsks>ksList=null;
				Bundle bl=XyFengXiActivity2.this.getIntent().getExtras();
				if(bl!=null){ 
					// A list passed under "listKs" takes precedence; the cache is used only when
					// it is absent.
					ksList=(List)bl.get("listKs");
				}
				if(ksList==null){
					ksList=XsTestCache.cache.sequenceValues();//考试信息保存在缓存中
				}
				return ksList;
			}

			@Override
			public void doResult(List<Vxsks> t) {
				listTest = t;
				
				/**把考试列表返回加载到popmenuview中**/
            	listTesth=new ArrayList<Integer>();
            	// listTesth is recreated but testDatas is appended to, so running this a second
            	// time would repeat every popup entry.
            	if (listTest != null){
    				Log.i("TAG", "Fenxi.listTest.size()=" + listTest.size());
    				for (Vxsks vxsks : listTest) {
    					listTesth.add(vxsks.getTesth());
    					map = new HashMap<String, Object>();
         	            map.put("key", vxsks.getTestmc());
         	            testDatas.add(map);
    				}
    			}else{
    				Log.d("XY","没有考试");
    			}
				
				Object v=null;
				Bundle bl=XyFengXiActivity2.this.getIntent().getExtras();//接收从父界面传递过来的值
				if(bl!=null){ 
					v=bl.get("testh");
				}
				
				// Precedence example: a "testh" extra of 12 gives 12; with no extra and exams
				// numbered 5 and 7, the first one, 5, is used; with no exams the result is -1.
				if (v != null)
				    testhh = Integer.parseInt(v.toString());
				else if (!listTesth.isEmpty())
				    testhh = listTesth.get(0);
				else
				    testhh = -1;
				
				// The positive check means -1 leaves the button text unchanged.
				if (testhh > 0 && listTest != null) {
					for (Vxsks ks : listTest) {
						if (testhh == ks.getTesth())
							btXL.setText(ks.getTestmc());
					}
				} 
			}
		};
		return pe;
	}
	
	/**刷新数据**/
	private ProgressExecutor<List<DataKmZf>> getRefreshExecutor(){
		// The clear runs when the executor is built in initData, before any of the three loaders
		// has started.
		list.clear();
        ProgressExecutor<List<DataKmZf>> peFenXi = new ProgressExecutor<List<DataKmZf>>(XyFengXiActivity2.this) {
        	@Override
        	public List<DataKmZf> execute() throws Exception {
        		// testhh is read here, so this executor must run after the exam-list loader has
        		// set it.
        		lws = ClientFactory.createService(XscxService.class).queryKs_M(testhh, kaosheng);
        		return lws;
        	}
        	@Override
        	public void doResult(List<DataKmZf> lws) {
        		if (lws != null && !lws.isEmpty()) {
        			for (int i = 0; i < lws.size(); i++) {
        				DataKmZf kmzf = lws.get(i);
        				map = new HashMap<String, Object>();
        				// Row keys: img holds the subject name, chengji the score, and the other
        				// keys hold prefixed labels for full marks, class, school and regional
        				// averages and the school best.
        				map.put("img", "" + kmzf.getMc());
        				map.put("chengji", "" + kmzf.getCj());
        				map.put("manfen", "满分:" + kmzf.getMf());
        				map.put("banjf", "班均分:" + kmzf.getBpjf());
        				map.put("xiaojf", "校均分:" + kmzf.getXpjf());
        				// sqMc comes from the edition loader, which runs before this one.
        				map.put("sqjf", (sqMc + ":" + kmzf.getSpjf()));
        				map.put("xiaozg", "校最高:" + kmzf.getXzgf());
        				map.put("kmh", kmzf.getKmh());
        				list.add(map);
        			}
        			adapter.notifyDataSetChanged();
        		} else {
        			DialogUtils.showShortToast(XyFengXiActivity2.this,"获取不到考试数据！");
        		}
        	}
        };
        return peFenXi;
	}
	
	/**
	 * Fetches the show flag and the edition, then chooses the layout and binds the adapter over
	 * the shared list.
	 */
	private ProgressExecutor<Tedition> getListAdapterExecutor(){
		return new ProgressExecutor<Tedition>(this) {
			@Override
			public Tedition execute() throws Exception {
				isShowStj = ClientFactory.createService(XscxService.class).getIsShowStj();
				return ClientFactory.createService(XscxService.class).getEdition();
			}

			@Override
			public void doResult(Tedition t) {
				if(t!=null){
					 try {
						 Boolean isXx = t.isXxEdition();
						 // Example: isXx false and isShowStj true make isShow true, so the
						 // seven-field layout is used; otherwise only score, full marks and
						 // subject are shown.
						 isShow = (!isXx)&&isShowStj;
						 sqMc=t.isDsEdition()?"市均分":"区均分";
				        } catch (Exception e) {
				        	Toast.makeText(XyFengXiActivity2.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				            e.printStackTrace();
				        }
				        Log.v("logcat","isShow="+String.valueOf(isShow));
				        if (isShow) {
				        	adapter = new SimpleAdapter(XyFengXiActivity2.this, getData(),
				    				R.layout.xyfx_list_show, new String[] { "chengji",
				    						"manfen", "img", "banjf", "xiaojf", "sqjf",
				    						"xiaozg" }, new int[] { R.id.chengji, R.id.manfen,
				    						R.id.imgfx, R.id.banjfs, R.id.xiaojfs, R.id.sqjfs,
				    						R.id.xiaozgs });
				        } else {
				        	adapter = new SimpleAdapter(XyFengXiActivity2.this, getData(),
				    				R.layout.xyfx_list, new String[] { "chengji",
				    						"manfen", "img" }, new int[] { R.id.chengji,
				    						R.id.manfen, R.id.imgfx });
				        }
				        setListAdapter(adapter);
				        adapter.notifyDataSetChanged();
					
				}
				
			}
		};
	}

	/**加載數據**/ 
    private void initData(){
    	// The order is required: the exam number is needed for the score query, and sqMc and the
    	// adapter are needed when score rows are built.
    	AndroidUtils.seqExecute(getTestDataExecutor(),getListAdapterExecutor(),getRefreshExecutor());//顺序执行加载数据
    }
   
	/**
	 * Loads the exam list directly and sets testhh from the "testh" extra, or from the first exam
	 * when it is absent; any exception, such as missing extras or an empty list, ends in a toast.
	 */
	private void getTestData() {
		try {
			listTest = (List) getIntent().getExtras().get("listKs");
			if(listTest==null){
    			listTest=XsTestCache.cache.sequenceValues();//考试信息保存在缓存中
    		}
			if (listTest != null){
				Log.i("TAG", "Fenxi.listTest.size()=" + listTest.size());
				listTesth = new ArrayList<Integer>();
				for (Vxsks vxsks : listTest) {
					listTesth.add(vxsks.getTesth());
					map = new HashMap<String, Object>();
	 	            map.put("key", vxsks.getTestmc());
	 	            testDatas.add(map);
				}
			}
			if(getIntent().getExtras().get("testh")==null){
				Log.i("TAG", "intent null test="
						+ getIntent().getExtras().getInt("testh"));
				testhh = listTesth.get(0);
				btXL.setText("" + String.valueOf(listTest.get(0)));
			}else{
				Log.i("TAG", "test="
						+ getIntent().getExtras().getInt("testh"));
				testhh = getIntent().getExtras().getInt("testh");// 传入的考试号
				for (Vxsks ks : listTest) {
					if (testhh == ks.getTesth())
						btXL.setText("" + ks.getTestmc());
				}
			}
			
		} catch (Exception e1) {
			DialogUtils.showShortToast(this,"找不到考试信息");
			e1.printStackTrace();
		}
	}

	
	/**
	 * Makes the same edition and layout choice as getListAdapterExecutor, but calls the service
	 * directly on the calling thread.
	 */
	private void setListAdapter( ) {
		
		// 判定是否显示省平均分
    	 try {
	        	Boolean isXx = ClientFactory.createService(XscxService.class).getEdition().isXxEdition();
	        	Boolean isShowStj = ClientFactory.createService(XscxService.class).getIsShowStj();
	            isShow = (!isXx)&&isShowStj;
	            sqMc=ClientFactory.createService(XscxService.class).getEdition().isDsEdition()?"市均分":"区均分";
		        } catch (Exception e) {
		        	Toast.makeText(XyFengXiActivity2.this, e.getMessage(), Toast.LENGTH_SHORT).show();
		            e.printStackTrace();
		        }
		        Log.v("logcat","isShow="+isShow);
		        if (isShow) {
		        	adapter = new SimpleAdapter(XyFengXiActivity2.this, getData(),
		    				R.layout.xyfx_list_show, new String[] { "chengji",
		    						"manfen", "img", "banjf", "xiaojf", "sqjf",
		    						"xiaozg" }, new int[] { R.id.chengji, R.id.manfen,
		    						R.id.imgfx, R.id.banjfs, R.id.xiaojfs, R.id.sqjfs,
		    						R.id.xiaozgs });
		        } else {
		        	adapter = new SimpleAdapter(XyFengXiActivity2.this, getData(),
		    				R.layout.xyfx_list, new String[] { "chengji",
		    						"manfen", "img" }, new int[] { R.id.chengji,
		    						R.id.manfen, R.id.imgfx });
		        }
        // Calls ListActivity's one-argument setListAdapter, not this method.
        setListAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

	/**
	 * Clears the rows and notifies first so old scores vanish while the new ones load, then starts
	 * its own executor rather than going through seqExecute.
	 */
	private void shuaXin() {
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		ProgressExecutor<List<DataKmZf>> peFenXi = new ProgressExecutor<List<DataKmZf>>(this) {
			@Override
			public List<DataKmZf> execute() throws Exception {
				lws = ClientFactory.createService(XscxService.class)
						.queryKs_M(testhh, kaosheng);
				return lws;
			}

			@Override
			public void doResult(List<DataKmZf> lws) {
				if (lws != null && !lws.isEmpty()) {
					for (int i = 0; i < lws.size(); i++) {
						DataKmZf kmzf = lws.get(i);
						map = new HashMap<String, Object>();
						map.put("img", "" + kmzf.getMc());
						map.put("chengji", "" + kmzf.getCj());
						map.put("manfen", "满分:" + kmzf.getMf());
						map.put("banjf", "班均分:" + kmzf.getBpjf());
						map.put("xiaojf", "校均分:" + kmzf.getXpjf());
						map.put("sqjf", (sqMc + ":" + kmzf.getSpjf()));
						map.put("xiaozg", "校最高:" + kmzf.getXzgf());
						map.put("kmh", kmzf.getKmh());
						list.add(map);
					}
					// adapter is set by the edition loader; this path runs after an exam has been
					// picked from the popup.
					adapter.notifyDataSetChanged();
				} else {
					DialogUtils.showLongToast(XyFengXiActivity2.this,"获取不到考试数据！");
				}
			}
		};
		peFenXi.start();
	}

	
	private void biaoTiLan() {
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		btXL = (Button) findViewById(R.id.btXialak);
		btBack = (ImageButton) findViewById(R.id.xsjz_back);
		edTitle.setText("学业分析");
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XyFengXiActivity2.this.onBackPressed();
			}
		});
	}

	/**
	 * Returns the shared list itself, not a copy, so the adapter sees later changes to it.
	 */
	private List<Map<String, Object>> getData() {
		map = new HashMap<String, Object>();
        return list;
    }
	 
	/**
	 * Opens XiaotiMActivity with the exam, student and subject of the tapped row plus the layout
	 * flags.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(this, XiaotiMActivity.class);
		intent.putExtra("isShow", isShow);
		intent.putExtra("sqMc", sqMc);
		// kmmh takes the subject name stored under img.
		kmhh = "" + list.get(position).get("kmh");
		kmmh = "" + list.get(position).get("img");
		intent.putExtra("testh", testhh);
		intent.putExtra("ksh", kaosheng);
		intent.putExtra("kmhh", kmhh);
		intent.putExtra("kmmc", kmmh);
		Log.v("testhh", testhh + "");
		// With one row it always opens; with more, every row but the last opens. For four rows,
		// positions 0 to 2 open and position 3 does nothing.
		if (list.size() == 1) {
			startActivity(intent);
		} else if (position + 1 != list.size()) {
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 1 is the one onOptionsItemSelected maps to UserMsg.
		menu.add(Menu.NONE, 1, 1, "修改密码").setIcon(R.drawable.icon_setting);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case 1:
			Intent ketent = new Intent(this, UserMsg.class);
			startActivity(ketent);
			break;
		default:
			// Any other id falls through to the default handling and its result.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	
}
