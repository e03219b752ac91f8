/*
 * A screen that loads a teacher's recent tests, lets the user pick a test, a level and a
 * percentage, and lists the rows returned by queryPjs, each with a label and per-subject values.
 * onCreate runs fenbl, initView, initViewData and initListener in that order. initViewData finds
 * the class from the teacher's entries of type 3, loads the tests and then calls shuaXin. shuaXin
 * reads the shared selection state (testh, cdNum and the etSxl text), fills rowdata and hang, and
 * DataAdapter draws rowdata. The test menu, the add-tests button and both loaders all read and
 * rewrite listTest, listTesth, testDatas and testh.
 */
package com.dortavo.znpc.android.js.fenxi.bzr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znfx.bzr.client.service.BzrcxService;
import com.dortavo.znfx.njz.client.service.NjzcxService;
import com.dortavo.znfx.xscx.shared.model.Tkm;
import com.dortavo.znfx.xscx.shared.model.Vbjks;
import com.dortavo.znfx.xscx.shared.model.Vkszf;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.userParam.shared.model.TTeachLbSet;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fenxi3pjsActivity extends Activity{


    private LayoutInflater mInflater1;
    private DisplayMetrics dm;
    private ListView mListView1;
    /**
     * A single holder shared by every getView call; it is reassigned on each call, so it only
     * refers to the row currently being bound.
     */
    private ViewHolder holder;
    private DataAdapter mAdapter;
    /**
     * One map per list row, with the keys ksh, xm, sm and fs; shuaXin clears and refills it.
     */
    private List<Map<String, String>> rowdata = new ArrayList<Map<String, String>>();
    private Button btnKs,btnAddTest, btnMore, btXialaCd;
    private EditText etSxl;
    private View moreView;
    private TextView tvFsx;
    private String fenshuxian, cdMc;
    private AlertDialog dialog;
    private short njh, bjh;
    /**
     * Starts at 0.6, the value paired with the third level label in initViewData, and is replaced
     * by the level chosen in the level menu.
     */
    private double cdNum = 0.6;
    private PopMenu menu;
    /**
     * One seventh of the screen width, set by fenbl; list columns are sized in multiples of it.
     */
    private int w;
    /**
     * listCd and listCdd are parallel: the label at index i goes with the value at index i, and
     * cdDatas keeps the same order, so a menu position indexes listCdd directly.
     */
    private List<String> listCd;// 程度
    private  List<Double> listCdd;
    private List<Vbjks> listTest;// 考试
    private List<Integer> listTesth;//考试号
    /**
     * Menu rows for the test picker, each holding a test name under KEY, in the same order as
     * listTest and listTesth.
     */
    private List<Map<String, Object>> testDatas = new ArrayList<Map<String, Object>>();
    /**
     * How many tests to request; it grows by 5 on each tap of the add-tests button.
     */
    private int testSize = 5;

    private List<Map<String, Object>> cdDatas = new ArrayList<Map<String, Object>>();

    private Map<String, Object> map;
    private String testMc;//考试名称
    private int testh;//考试号
    private static final String KEY = "key";
    /**
     * hang is the row count reported by DataAdapter. It is set from rowdata only after a load
     * completes, so it can briefly differ from rowdata.size().
     */
    private int xxh, hang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bzr_fx_pjs);
        // fenbl must run before any row is inflated, because getView sizes columns from w.
        fenbl();
        initView();
        initViewData();
        initListener();
    }
    /**
     * 初始化view
     */
    public void initView() {
        ImageButton btnBack = (ImageButton) findViewById(R.id.xsjz_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Button btnKm = (Button) findViewById(R.id.xsjz_km);
        btnKm.setVisibility(View.GONE);
        btnKs = (Button) findViewById(R.id.bt_bzr_bjs_ks);
        btnAddTest = (Button)findViewById(R.id.bt_bzr_bjs_add);
        tvFsx = (TextView) findViewById(R.id.tv_bzr_bjs_fsx);
        mListView1 = (ListView) findViewById(android.R.id.list);

        btnMore = (Button) findViewById(R.id.bt_bzr_bjs_more);
        // The settings view is inflated once and reused, so the level and percentage entered there
        // persist across openings of the dialog.
        moreView = LayoutInflater.from(this).inflate(R.layout.bzr_fx_pjs_more,null);
        btXialaCd = (Button) moreView.findViewById(R.id.bt_bzr_bjs_cd);
        etSxl = (EditText)moreView.findViewById(R.id.et_bzr_bjs_sxl);
        // Default percentage; shuaXin divides it by 100, so 70 becomes 0.7.
        etSxl.setText("70");

        dialog = new AlertDialog.Builder(this).setTitle("提示")
                 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                     @Override
                    public void onClick(DialogInterface dialog, int which) {
                         // Confirming reloads with the level and percentage currently entered in
                         // moreView.
                         shuaXin();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                     @Override
                    public void onClick(DialogInterface dialog, int which) {
                         if(dialog != null){
                        	 dialog.dismiss();
                         }
                     }
                })
                .setView(moreView)
                .create();

    }
    /**
     * 初始化数据
     */
    public void initViewData() {
        btnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });

        // When several entries have type 3, each match overwrites the previous one, so the last
        // match in the list decides njh, bjh and xxh. With no match, they keep their default of 0.
        List<TTeachLbSet> lbSet = LoginUser.getTeacher().getTeachLbList();
        for(TTeachLbSet tTeachLbSet : lbSet){
        	if(3 == tTeachLbSet.getLb().shortValue()){
        		njh = tTeachLbSet.getNjh();
        		bjh = tTeachLbSet.getBjh();
        		xxh = LoginUser.getTeacher().getXxh();
        	}
        }

        // Three levels: index 0 is 0.2, index 1 is 0.4, index 2 is 0.6.
        listCd = new ArrayList<String>();
        listCdd = new ArrayList<Double>();
        listCd.add("程度低");
        listCdd.add(0.2);
        listCd.add("程度中");
        listCdd.add(0.4);
        listCd.add("程度高");
        listCdd.add(0.6);
        Map<String, Object> mapcd;
        for (String string : listCd) {
            mapcd = new HashMap<String,Object>();
            mapcd.put(KEY, string);
            cdDatas.add(mapcd);
        }
        // execute fetches up to testSize tests for the teacher and builds the name menu and the id
        // list. doResult uses those lists to show the first test and start the first query.
        ProgressExecutor<Void> initData = new ProgressExecutor<Void>(this) {
            @Override
            public Void execute() throws Exception {
                listTest = new ArrayList<Vbjks>();
                testDatas.clear();
                listTest = ClientFactory.createService(NjzcxService.class)
                        .getJsbjks(LoginUser.getUserid(), (short) 3, null, xxh, testSize);
                listTesth = new ArrayList<Integer>();
                for (Vbjks vxsks : listTest) {
                    listTesth.add(vxsks.getTesth());
                    map = new HashMap<String, Object>();
                    map.put(KEY, vxsks.getTestmc());
                    testDatas.add(map);
                }

                // testh defaults to the first returned test, or 0 when none came back.
                if (listTesth.size() > 0) {

                    testh = listTesth.get(0);
                } else {
                    testh = 0;//传0
                }

                return null;
            }
            @Override
            public void doResult(Void t) {
                if (listTesth.size() > 0) {
                    btnKs.setText(listTest.get(0).getTestmc() + "");
                    // 初始化适配器
                    mAdapter = new DataAdapter();
                    mListView1.setAdapter(mAdapter);

                    mInflater1 = (LayoutInflater) Fenxi3pjsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    hang = rowdata.size();
                    shuaXin();
                } else {
                    DialogUtils.showShortToast(Fenxi3pjsActivity.this,"该学段没有考试!");
                }
            }

        };
        initData.start();
    }
    /**
     * 初始化listenr
     */
    public void initListener() {
        btXialaCd.setOnClickListener(new View.OnClickListener() {
        	
        	// Built once per listener and handed to every PopMenu that this button creates.
        	AdapterView.OnItemClickListener cdClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                	
                	// Works because cdDatas was built in listCd order. For example, position 1
                	// picks 0.4.
                	cdNum = listCdd.get(position);
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) parent
                            .getItemAtPosition(position);
                    // A new level only takes effect on the next reload, such as confirming the
                    // settings dialog.
                    cdMc = map.get(KEY) + "";
                    btXialaCd.setText(cdMc + "");
                    if (menu != null) {
                        menu.window.dismiss();
                    }
                }
            };
        	
            	public void onClick(View v) {
                menu = new PopMenu(v, Fenxi3pjsActivity.this, cdDatas,cdClickListener,
                        AppMethod.getWidthandHeight(Fenxi3pjsActivity.this)[0]);
                menu.changPopState(v);
            }
        });
        btnKs.setOnClickListener(new View.OnClickListener() {
        	
        	AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) parent
                            .getItemAtPosition(position);
                    testMc = map.get(KEY) + "";
                    // Maps the chosen name back to a test id. If two tests share a name, the last
                    // one wins. If no name matches, testh keeps its previous value.
                    for (Vbjks test : listTest) {
                        if (testMc.equals(test.getTestmc())) {
                            testh = test.getTesth();
                        }

                    }
                    // shuaXin reads testh, so it must be set by the loop above before this call.
                    shuaXin();
                    btnKs.setText(testMc + "");
                    if (menu != null) {
                        menu.window.dismiss();
                    }
                }
            };
        	
            public void onClick(View v) {

                menu = new PopMenu(v, Fenxi3pjsActivity.this, testDatas,ksClickListener,AppMethod.getWidthandHeight(Fenxi3pjsActivity.this)[0]);
                menu.changPopState(v);

            }
        });
        btnAddTest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap widens the request: 5, then 10, then 15, and so on.
				testSize = testSize+5;
				ProgressExecutor<Void> initData = new ProgressExecutor<Void>(Fenxi3pjsActivity.this) {

					@Override
					public Void execute() throws Exception {
						if(null != listTest){
							listTest.clear();
						}
						if(null != testDatas){
							testDatas.clear();
						}else{
							// The clear-or-create pattern keeps the same list objects that the
							// menus already hold when they exist.
							testDatas = new ArrayList<Map<String, Object>>();
						}

						listTest = ClientFactory.createService(NjzcxService.class).getJsbjks(LoginUser.getUserid(), (short) 3, null, xxh, testSize);
						if(null != listTesth){
							listTesth.clear();
						}else{
							listTesth = new ArrayList<Integer>();
						}
						for (Vbjks vxsks : listTest) {
							listTesth.add(vxsks.getTesth());
							map = new HashMap<String, Object>();
							// The literal "key" equals KEY, so these rows are read by the same
							// lookups as the initial load.
							map.put("key", vxsks.getTestmc());
							testDatas.add(map);
						}
						if(listTesth.size() > 0){
							// The current test is kept while the new list still holds it; otherwise it
							// goes back to the first test in the new list.
							if(!listTesth.contains(testh)){
								testh = listTesth.get(0);
							}
						}else{
							testh = 0;
						}
						return null;
					}

					@Override
					public void doResult(Void t) {
						if (listTesth.size() > 0) {
			                // Mirrors the listener on btnKs, so that after the wider load the test
			                // menu opens right away on btnKs with the refreshed testDatas.
			                AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {
			                    @Override
			                    public void onItemClick(AdapterView<?> parent, View view,
			                            int position, long id) {
			                        @SuppressWarnings("unchecked")
			                        Map<String, Object> map = (Map<String, Object>) parent
			                                .getItemAtPosition(position);
			                        testMc = map.get(KEY) + "";
			                        for (Vbjks test : listTest) {
			                            if (testMc.equals(test.getTestmc())) {
			                                testh = test.getTesth();
			                            }
			                        }
			                        shuaXin();
			                        btnKs.setText(testMc + "");
			                        if (menu != null) {
			                            menu.window.dismiss();
			                        }
			                    }
			                };
							menu = new PopMenu(btnKs, Fenxi3pjsActivity.this, testDatas, ksClickListener, AppMethod.getWidthandHeight(Fenxi3pjsActivity.this)[0]);
							menu.changPopState(btnKs);
						} else {
							DialogUtils.showShortToast(Fenxi3pjsActivity.this,"该学段没有考试!");
						}
					}
				};
				initData.start();
			}
		});
        // This runs before any load has finished; shuaXin's result handler later replaces the text
        // with the returned value.
        tvFsx.setText("分数线:" + fenshuxian);
    }

    private void shuaXin() {
        // mAdapter is created here when the first load found no tests.
        if (mAdapter == null) {
            mAdapter = new DataAdapter();
            mListView1.setAdapter(mAdapter);
            mInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // This refresh happens before the clear below. hang stays unchanged until the load
        // finishes, and getView only fills text for positions that rowdata still covers.
        mAdapter.notifyDataSetChanged();

        rowdata.clear();
        ProgressExecutor<ListWrap<Object[]>[]> peJiaZai = new ProgressExecutor<ListWrap<Object[]>[]>(this) {
        	// vKmhZfty gives the order of the value columns in each result row. hskm maps a
        	// subject code to its name, and hszf maps a total type to its name.
        	List<String> vKmhZfty;
        	HashMap<String, String> hskm = new HashMap<String, String>();
        	HashMap<String, String> hszf = new HashMap<String, String>();
            @Override
            public ListWrap<Object[]>[] execute() throws Exception {
                // The percentage is taken as typed. Double.parseDouble throws on text that is not
                // a number, for example an empty field.
                String ss = etSxl.getText()+"";
                /** 得到考试信息 科目号  */
                vKmhZfty = ClientFactory.createService(BzrcxService.class).getKmhZfty(testh);
                /** 四线率 **/
			    double sxbl = Double.parseDouble(ss) / 100.0;
                ListWrap[] lpjs = ClientFactory.createService(BzrcxService.class)
                        .queryPjs(xxh, bjh, testh, vKmhZfty, cdNum, sxbl);
                
                List<Vkszf> lzf = ClientFactory.createService(BzrcxService.class).getVkszfs(testh);
                List<Tkm> lkm = ClientFactory.createService(BzrcxService.class).getAllKm(testh);
                for(Tkm km : lkm){
                	// containsKey keeps the first name seen for each code; later duplicates are
                	// ignored.
                	if(!hskm.containsKey(km.getKmh())){
                		hskm.put(km.getKmh(), km.getMc());
                	}
                }
                for(Vkszf zf : lzf){
                	if(!hszf.containsKey(zf.getTy())){
                		hszf.put(zf.getTy(), zf.getTyname());
                	}
                }
                return lpjs;
            }

            @Override
            public void doResult(ListWrap<Object[]>[] lpjs) {
                if (lpjs != null) {
                    // lpjs[0] carries the score line in column 0. When it holds several rows, the
                    // last row's value is the one shown.
                    List<Object[]> datadsx = lpjs[0].getList();
                    for (Object[] objects : datadsx) {
                        fenshuxian = objects[0] + "";
                    }
                    tvFsx.setText("分数线:" + fenshuxian);
                    // Each row of lpjs[1] has the id at 0, the name at 1, a text at 2, and from 3
                    // onward one value per entry of vKmhZfty in the same order.
                    List<Object[]> data = lpjs[1].getList();
                    for (Object[] objects : data) {
                        Map<String, String> row = new HashMap<String, String>();
                        row.put("ksh", objects[0] + "\n ");
                        row.put("xm", objects[1]+"");
                        String sm0 = objects[2] == null ? null : objects[2].toString();
                        String sm2 = null;
                        // Keeps only the text before the first ':' and then before the first ','.
                        // For example, "a,b:c" gives "a". A null or empty value shows a toast for
                        // that row and leaves sm unset.
                        if(sm0 != null && !sm0.equals("")){
                        	String[] sm = sm0.split(":");
                        	String[] sm1 = sm[0].split(",");
                        	sm2= sm1[0];
                            row.put("sm",sm2);
                        }else{
                        	DialogUtils.showLongToast(Fenxi3pjsActivity.this, "没有偏科项目");
                        }
                        int i = 3;
                        String str = " ";
                        // i advances for every code, including codes found in neither map, so each
                        // code stays aligned with its column. Null values and "-1" are skipped.
                        // For example, codes [k1, t1] with values 85 and -1 give " name1:85\n ".
                        for(String kmhzfty : vKmhZfty){
                        	if(hskm.containsKey(kmhzfty)){
                        		if(objects[i] != null && !"-1".equals(objects[i].toString())){
                        			str = str+hskm.get(kmhzfty)+":"+objects[i]+"\n ";
                        		}
                        	}else if(hszf.containsKey(kmhzfty)){
                        		if(objects[i] != null && !"-1".equals(objects[i].toString())){
                        			str = str+hszf.get(kmhzfty)+":"+objects[i]+"\n ";
                        		}
                        	}
                        	// Written on every pass, so the final value holds all the entries.
                        	// When vKmhZfty is empty, fs is never set.
                        	row.put("fs",str);
                        	i++;
                        }
                        rowdata.add(row);
                    }
                } else {
                    DialogUtils.showLongToast(Fenxi3pjsActivity.this, "返回空");

                }
                // hang is updated only after rowdata is fully rebuilt, and then the list is told
                // to redraw.
                hang = rowdata.size();
                mAdapter.notifyDataSetChanged();
                mListView1.invalidateViews();
            }
        };
        peJiaZai.start();
    }

    private void fenbl() {
        dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a width of 1080 px gives w = 154, so the columns are 308, 308 and 462 px
        // wide.
        w = dm.widthPixels / 7;
    }

    private class DataAdapter extends BaseAdapter {
        public int getCount() {
            // Reports hang rather than rowdata.size(), so the visible count only changes when a
            // load completes.
            return hang;
        }
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // New rows are inflated and sized once. Recycled rows reuse their tagged holder, and
            // their widths are kept from when they were created.
            if (convertView == null) {
                convertView = mInflater1.inflate(R.layout.bzr_bojiaosheng_item,null);

                holder = new ViewHolder();
                holder.item1 = (TextView) convertView.findViewById(R.id.item1bzrbjs);
                holder.item2 = (TextView) convertView.findViewById(R.id.item2bzrbjs);
                holder.item3 = (TextView) convertView.findViewById(R.id.item3bzrbjs);

                convertView.setTag(holder);

                holder.item1.setWidth(w * 2);
                holder.item2.setWidth(w * 2);
                holder.item3.setWidth(w * 3);

                holder.item1.setText("");
                holder.item2.setText("");
                holder.item3.setText("");

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The loop only sets text when position is below rowdata.size(). A recycled row
            // outside that range keeps whatever text it had before.
            for (int i = 0; i < rowdata.size(); i++) {
                if (position == i) {
                    Map<String, String> row = rowdata.get(position);
                    holder.item1.setText(" " + row.get("ksh") + row.get("xm"));
                    holder.item2.setText(""+ row.get("sm"));
                    holder.item3.setText(row.get("fs"));
                }
            }
            // Alternates the background by row: odd positions use color 1 and even positions use
            // color 2.
            if (position % 2 != 0) {
                convertView.setBackgroundResource(R.drawable.listview_color_1);
            } else {
                convertView.setBackgroundResource(R.drawable.listview_color_2);
            }

            return convertView;
        }
    }

    /**
     * Caches the three column views of a row so that findViewById runs only when the row is first
     * inflated.
     */
    class ViewHolder {
        TextView item1;
        TextView item2;
        TextView item3;

    }
}
