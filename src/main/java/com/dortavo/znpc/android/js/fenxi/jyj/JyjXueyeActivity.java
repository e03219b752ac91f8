/*
 * Shows a list of per-school score statistics for the logged-in user's tests and lets the user
 * switch test and subject, or open a school's detailed analysis. initViewData loads the tests,
 * picks the first test and its first subject, queries their statistics and fills the buttons and
 * list. The test and subject buttons open a PopMenu of names, and a pick runs testRefresh or
 * kmRefresh to reload. The fields ttest, kscj, kmList and data are shared state: each
 * ProgressExecutor writes them in execute, and its doResult then reads them to update the views.
 */
package com.dortavo.znpc.android.js.fenxi.jyj;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.xmfx.jxzljc.kszlfx.xk.client.service.MKsXkCxService;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.Vkscj;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.XxStsData;
import com.dortavo.znfx.xscx.shared.model.Ttest;
import com.dortavo.znfx.xscx.shared.model.Txx;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.js.fenxi.bzr.FenxiMainActivity;
import com.dortavo.znpc.android.login.MyLoginUser;
import com.dortavo.znpc.android.main.MainFragmentActivity;
import com.dortavo.znpc.android.utils.AppMethod;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JyjXueyeActivity extends MainFragmentActivity {

    private ListView lvXuexiao;
    private XxTestAdapter adapter;
    private List<XxStsData> xxStsDataList;
    private List<Ttest> listTest;
    private List<Vkscj> kmList;
    /**
     * Raw result of queryStsData; only index 1 is read, as the list of XxStsData rows, and only
     * when the array has more than two entries.
     */
    private List[] data;
    private String[] childName;
    private Button btnKm;
    private Button btnTest;
    /**
     * Currently selected test and subject, read by the background loads, the menu listeners and
     * the school click handler.
     */
    private Ttest ttest;
    private Vkscj kscj;
    /**
     * Replaced on every button click, so the menu listeners always dismiss the window of the menu
     * most recently opened.
     */
    private PopMenu menu;
    private SharedPreferences spZyse;
    /**
     * Passed as the last argument of getUserKfTests when the tests are loaded.
     */
    private int testNum = 5;
    // 弹出菜单列表项中显示文字的Key
    public static final String KEY = "key";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jyj_xueye);
        
        spZyse = getSharedPreferences("znpc_sp", MODE_PRIVATE);
        
        // initView must run first, because the loader's doResult and the listeners both use the
        // ListView and buttons it looks up.
        initView();
        initViewData();
        initListener();
    }

    private void initView() {
        lvXuexiao = (ListView) findViewById(R.id.list);
        btnTest = (Button) findViewById(R.id.btTest);
        btnKm = (Button) findViewById(R.id.btKm_jyj);
    }

    private void initViewData() {
        ProgressExecutor<Void> initData = new ProgressExecutor<Void>(this) {

            @Override
            public Void execute() throws Exception {
                String jyjId = MyLoginUser.getJyjUser().getUserid();
                
                // The user id comes from the logged-in user, and the short -1 and false are passed
                // through to the service unchanged.
                listTest = ClientFactory.createService(MKsXkCxService.class)
                        .getUserKfTests(jyjId, null, (short) -1, false, testNum);
                // The first returned test becomes the default selection, and its test number is
                // used to load that test's subjects.
                if(listTest != null && !listTest.isEmpty()){
                    ttest = listTest.get(0);
                    int testh = ttest.getTesth();
                    kmList = ClientFactory.createService(MKsXkCxService.class)
                            .getUserVkscj(testh, true, true, null);
                    if(kmList != null && !kmList.isEmpty()) {
                        kscj = kmList.get(0);
                        // The user's sxh is narrowed to a short for queryStsData.
                        short sxh = (short) MyLoginUser.getJyjUser().getSxh();
                        data = ClientFactory.createService(MKsXkCxService.class)
                                .queryStsData(kscj, sxh, (short) -1);
                    }
                }
                return null;
            }

            @Override
            public void doResult(Void result) {
                // 设置各Button的值
                if(ttest != null){
                    btnTest.setText(ttest.getMc());
                }
                if(kscj != null){
                    btnKm.setText(kscj.getMc());
                }
                // 设置lvXuexiao中的数据
                if (data != null && data.length > 2){
                    xxStsDataList = data[1];
                    if (xxStsDataList != null && xxStsDataList.size() > 0) {
                        adapter = new XxTestAdapter(xxStsDataList);
                        lvXuexiao.setAdapter(adapter);
                    }else{
                        // 显示消息：无数据
                        DialogUtils.showShortToast(JyjXueyeActivity.this, "该考试没有数据！");
                        lvXuexiao.setAdapter(null);
                    }
                }
            }
            
            @Override
            public void doException(Exception ex) {
                super.doException(ex);
            }
        };
        initData.start();
    }

    private void initListener() {
        // 为ListView添加监听事件
        lvXuexiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The network check comes first, because opening the analysis screen needs the
                // server.
                if (!AndroidUtils.isNetworkConnect(JyjXueyeActivity.this)){
                    DialogUtils.showLongToast(JyjXueyeActivity.this, "您的网络不给力，请检查后再试！");
                } else {
                    // The item is the XxStsData returned by XxTestAdapter.getItem for that row.
                    XxStsData xxst = (XxStsData) parent.getItemAtPosition(position);
                    // This relies on ttest and kscj from the last load; rows only appear after a
                    // load has set both.
                    String kmh = kscj.getKmh();
                    int xxh = xxst.getXx().getXxh();
                    short xdh = ttest.getXdh();
                    int testh = ttest.getTesth();
                    String xxmc = xxst.getXx().getMc();
                    Intent intent = new Intent(JyjXueyeActivity.this, FenxiMainActivity.class);
                    // xdh is a short and xxh and testh are ints, so the receiving activity must
                    // read each extra with the matching type.
                    intent.putExtra("xdh", xdh);
                    intent.putExtra("xxh", xxh);
                    intent.putExtra("testh", testh);
                    intent.putExtra("kmh", kmh);
                    intent.putExtra("xxmc", xxmc);
                    // 学校教研员类型：学校
                    intent.putExtra("type", (short) 2);
                    startActivity(intent);
                }
            }
        });
        btnTest.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int[] size = AppMethod.getWidthandHeight(JyjXueyeActivity.this);
                int width = size[0];
                
                // The popup gets the screen width from AppMethod.getWidthandHeight and one item
                // per loaded test, in list order.
                menu = new PopMenu(v,JyjXueyeActivity.this, CreateDataTest(), new ListClickListenerTest(), null, width);
                menu.changPopState(v);
            }
            
            // Builds one map per test with its name under KEY; when no tests are loaded it returns
            // an empty list, so the menu has no items.
            private List<Map<String, Object>> CreateDataTest() {
                List<Map<String, Object>> itemsTest = new ArrayList<Map<String,Object>>();
                if(listTest != null){
                    for (Ttest test : listTest) {
                        Map<String, Object> mapTest = new HashMap<String, Object>();
                        mapTest.put(KEY, test.getMc());
                        itemsTest.add(mapTest);
                    }
                    return itemsTest;
                } else {
                    return itemsTest;
                }
            }
        });
        btnKm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int[] size = AppMethod.getWidthandHeight(JyjXueyeActivity.this);
                int width = size[0];

                menu = new PopMenu(v,JyjXueyeActivity.this, CreateDataKm(), new ListClickListenerKm(), null, width);
                menu.changPopState(v);
            }
            
            // Same as CreateDataTest but over kmList, so the menu shows the subjects of the
            // current test.
            private List<Map<String, Object>> CreateDataKm() {
                List<Map<String, Object>> itemsKm = new ArrayList<Map<String,Object>>();
                if(kmList != null){
                    for (Vkscj km : kmList) {
                        Map<String, Object> mapKm = new HashMap<String, Object>();
                        mapKm.put(KEY, km.getMc());
                        itemsKm.add(mapKm);
                    }
                    return itemsKm;
                } else {
                    return itemsKm;
                }
            }
        });
    }

    // listViewKm的监听器
    class ListClickListenerKm implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Menu items are the maps made by CreateDataKm, so the shown name is under KEY.
            Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
            
            if(menu.window != null) {
                menu.window.dismiss();
            }
            // map.get("key") 为使每个 ListView 每项显示值
            btnKm.setText(""+map.get(KEY));
            
            // The subject is found again by name: with two identical names the last one wins, and
            // with no match kscj stays as it was.
            for (Vkscj km : kmList) {
                if(km.getMc().equals(map.get(KEY).toString())){
                    kscj = km;
                }
            }
            // Only the statistics are reloaded, since the test and its subject list are unchanged.
            kmRefresh();
        }
    }
    // listViewTest的监听器
    class ListClickListenerTest implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);

            if(menu.window != null) {
                menu.window.dismiss();
            }
            // map.get("key") 为使每个 ListView 每项显示值
            btnTest.setText(""+map.get(KEY));
            
            // The test is matched by name the same way; the loop does not stop at the first match.
            for (Ttest test : listTest) {
                if(test.getMc().equals(map.get(KEY).toString())){
                    ttest = test;
                }
            }
            // A new test needs its own subject list, so testRefresh reloads subjects and then
            // statistics.
            testRefresh();
        }
    }
    
    /**
     * One row per school, showing its name, average, three percentage rates and the last value
     * from getBzc.
     */
    class XxTestAdapter extends BaseAdapter {

        private List<XxStsData> xxStsDataList;
        /**
         * One holder field is reused for every call; it always points at the holder of the row
         * currently being bound.
         */
        private ViewHolder holder;
        private LayoutInflater inflater;

        /**
         * A null list becomes an empty one, so getCount returns 0 instead of throwing.
         */
        public XxTestAdapter(List<XxStsData> xxStsDataList) {
            if (xxStsDataList != null) {
                this.xxStsDataList = xxStsDataList;
            } else {
                this.xxStsDataList = new ArrayList<XxStsData>();
            }
            inflater = LayoutInflater.from(JyjXueyeActivity.this);
        }

        @Override
        public int getCount() {
            return xxStsDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return xxStsDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions, since the rows carry no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated only when there is no recycled view; its holder is stored as
            // the tag so later calls skip the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.jyj_xueye_item, null);
                holder = new ViewHolder();
                holder.tvXxmc = (TextView) convertView
                        .findViewById(R.id.tv_jyj_xueye_item_xxmc);
                holder.tvPjf = (TextView) convertView
                        .findViewById(R.id.tv_jyj_xueye_item_pjf);
                holder.tvYxl = (TextView) convertView
                        .findViewById(R.id.tv_jyj_xueye_item_yxl);
                holder.tvJgl = (TextView) convertView
                        .findViewById(R.id.tv_jyj_xueye_item_jgl);
                holder.tvCjl = (TextView) convertView
                        .findViewById(R.id.tv_jyj_xueye_item_cjl);
                holder.tvBzc = (TextView) convertView
                        .findViewById(R.id.tv_jyj_xueye_item_bzc);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            XxStsData xxst = xxStsDataList.get(position);
            // A null entry leaves the recycled row showing whatever it held before.
            if (xxst != null) {
                Txx xx = xxst.getXx();
                if (xx != null) {
                    holder.tvXxmc.setText(xx.getMc());
                } else {
                    // A row without school info shows a placeholder name instead of failing.
                    holder.tvXxmc.setText("未知");
                }
                double pjf = AppMethod.get2decimal(xxst.getPjf());
                holder.tvPjf.setText(pjf + "");
                // Rates are multiplied by 100 before rounding, so a stored fraction such as 0.5 is
                // shown as 50.0%.
                double yxl =  AppMethod.get2decimal(xxst.getYxl() * 100.0);
                holder.tvYxl.setText(yxl+ "%");
                double jgl =  AppMethod.get2decimal(xxst.getJgl() * 100.0);
                holder.tvJgl.setText(jgl+"%");
                double cjl =  AppMethod.get2decimal(xxst.getCjl() * 100.0);
                // The colour is set in both branches because views are recycled: a row reused
                // after a negative value would otherwise stay red.
                if (cjl >= 0){
                    holder.tvCjl.setTextColor(Color.BLACK);
                }else {
                    holder.tvCjl.setTextColor(Color.RED);
                }
                holder.tvCjl.setText(cjl + "%");
                holder.tvBzc.setText(AppMethod.get2decimal(xxst.getBzc()) +"");
            }

            return convertView;
        }

        class ViewHolder {
            TextView tvXxmc;
            TextView tvPjf;
            TextView tvYxl;
            TextView tvJgl;
            TextView tvCjl;
            TextView tvBzc;
        }
    }
    
    /**
     * Reloads the subjects of the newly chosen ttest, selects the first one and queries its
     * statistics.
     */
    private void testRefresh(){
        ProgressExecutor<Void> refresh = new ProgressExecutor<Void>(this) {

            @Override
            public Void execute() throws Exception {

                int testh = ttest.getTesth();
                kmList = ClientFactory.createService(MKsXkCxService.class)
                        .getUserVkscj(testh, true, true, null);
                // Both fields are cleared before the query, so a test without subjects does not
                // keep the old subject or rows.
                kscj = null;
                data = null;
                if(kmList != null && !kmList.isEmpty()) {
                    kscj = kmList.get(0);
                    short sxh = (short) MyLoginUser.getJyjUser().getSxh();
                    data = ClientFactory.createService(MKsXkCxService.class)
                            .queryStsData(kscj, sxh, (short) -1);
                }
                return null;
            }

            @Override
            public void doResult(Void result) {
                // 设置各Button的值
                if(kscj != null){
                    btnKm.setText(kscj.getMc());
                } else {
                    // The subject button is blanked when the new test has no subjects.
                    btnKm.setText("");
                }
                // 设置lvXuexiao中的数据
                if (data != null && data.length > 2){
                    xxStsDataList = data[1];
                    adapter = new XxTestAdapter(xxStsDataList);
                    lvXuexiao.setAdapter(adapter);
                } else {
                    lvXuexiao.setAdapter(null);
                }
            }
            
            @Override
            public void doException(Exception ex) {
                super.doException(ex);
            }
        };
        refresh.start();
    }
    
    /**
     * Requeries statistics for the current ttest and the kscj just picked, leaving the test and
     * subject list unchanged.
     */
    private void kmRefresh(){
        ProgressExecutor<Void> refresh = new ProgressExecutor<Void>(this) {

            @Override
            public Void execute() throws Exception {
                short sxh = (short) MyLoginUser.getJyjUser().getSxh();
                // data is not cleared first, so a failed call leaves the previous array in place.
                data = ClientFactory.createService(MKsXkCxService.class)
                        .queryStsData(kscj, sxh, (short) -1);
                return null;
            }

            @Override
            public void doResult(Void result) {
                // Same handling as the first load: fewer than three entries leaves the list as is,
                // and an empty school list shows a toast and clears it.
                if (data != null && data.length > 2){
                    xxStsDataList = data[1];
                    if (xxStsDataList != null && xxStsDataList.size() > 0) {
                        adapter = new XxTestAdapter(xxStsDataList);
                        lvXuexiao.setAdapter(adapter);
                    }else{
                        // 显示消息：无数据
                        DialogUtils.showShortToast(JyjXueyeActivity.this, "该考试没有数据！");
                        lvXuexiao.setAdapter(null);
                    }
                }
            }

            @Override
            public void doException(Exception ex) {
                super.doException(ex);
            }
        };
        refresh.start();
    }
}
