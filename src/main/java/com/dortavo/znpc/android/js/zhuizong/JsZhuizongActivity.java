/*
 * Shows a teacher's tracking view for one class: a line chart comparing class and school scoring
 * rates across tests, and a list of per-test score details. On creation it reads the subject and
 * user id, sizes columns from the screen width, then loads the teacher's class list and the
 * tracking data for a default class through a ProgressExecutor. The class button opens a PopMenu
 * of classes in the current xdh; picking one stores its njh, bjh and xxh and calls refresh, which
 * queries again with them. Both load paths rebuild the same chart arrays and a new JszzAdapter.
 */
package com.dortavo.znpc.android.js.zhuizong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.Vrkbj;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.main.UserMsg;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.view.HVListView;
import com.dortavo.zntk.jbzl.shared.model.TUserProfile;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.view.ChartView;
import eb.client.ClientFactory;
import eb.ichartjs.ChartData;
import eb.ichartjs.LineBasic2D;
import eb.ichartjs.LineData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsZhuizongActivity extends Activity {

    /**
     * Replaced with a new adapter on every successful load rather than updated in place.
     */
    private JszzAdapter mAdapter;

    private ChartView chartView;
    /**
     * Latest tracking rows; chart arrays and list rows are built from it with matching indexes.
     */
    private List<DataKmZf> dataKmzf;
    private LayoutInflater mInflater1;
    private PopMenu menu;
    private Button btnNjbj;
    /**
     * Class records from getRkbjList; stays null until the first load returns, which
     * CreateDataNjbj and the button listener rely on.
     */
    private List<Vrkbj> dataNjbj;
    private Vrkbj njbj;
    private String kmh;
    private String jsid;
    /**
     * njh, bjh and xxh are written by the first load or by a menu pick and read by refresh as
     * query arguments, so they must be set before refresh runs.
     */
    private short njh;
    private short bjh;
    private short xdh;
    private int xxh;
    private List<Map<String, Object>> bjhDatas = new ArrayList<Map<String, Object>>();

    /**
     * labels, xdfl and bdfl always have equal length, one slot per chart point.
     */
    private String[] labels;
    private Double[] xdfl;// 校得分率
    private Double[] bdfl;// 班得分率
    private String bjMc;
    private String ChatrTitle;
    /**
     * One fourteenth of the screen width in pixels, the unit for all column widths.
     */
    private int w;
    private ViewHolderZzKeMu holder;
    private int width;
    private HVListView mListView1;
    /**
     * Map key under which class names are stored for the popup menu and read back on a pick.
     */
    private static final String KEY = "key";
    private int hang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, otherwise Android
        // throws when the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 启动自定义标题
        setContentView(R.layout.js_zhuizong);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.xy_top);
        // initData must run first because initView and the adapter size columns from w, which it
        // computes.
        initData();
        initView();
        initViewData();
        initListener();
    }

    private void initData() {
        TUserProfile pro = ZnpcApplication.getProfile(getBaseContext());
        kmh = pro.getKmh();
        jsid = LoginUser.getUserid();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        // Integer division, e.g. a 1080-pixel screen gives w = 77, so header columns are 231, 231
        // and 616 pixels wide.
        w = width / 14;

    }

    private void initListener() {
        // 年级班级
        btnNjbj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is empty until the first load has returned, so the menu only opens once
                // classes are known.
                List<Map<String, Object>> bjdatas = CreateDataNjbj();
                if (bjdatas != null && !bjdatas.isEmpty()) {
                    menu = new PopMenu(v, JsZhuizongActivity.this, bjdatas,
                            new ListClickListenerNjbj(), AppMethod
                                    .getWidthandHeight(JsZhuizongActivity.this)[0]);
                    menu.changPopState(v);
                }
            }
        });
    }

    private void initView() {
        chartView = (ChartView) findViewById(R.id.jszz_chartview);
        btnNjbj = (Button) findViewById(R.id.bt_jszz_njbj);
        TextView tvTitle = (TextView) findViewById(R.id.xsjz_center);
        tvTitle.setText("追踪");
        ImageButton btBack = (ImageButton) findViewById(R.id.xsjz_back);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The header row is attached to the HVListView so it can be laid out with the list rows.
        mListView1 = (HVListView) findViewById(android.R.id.list);
        mListView1.mListHead = (LinearLayout) findViewById(R.id.xsjz_head_zhuiziong_kemu);
        mListView1.mListHead.setBackgroundResource(R.drawable.ta_bj_icon);
        
        TextView t11 = (TextView) findViewById(R.id.item1zzkm);
        TextView t12 = (TextView) findViewById(R.id.item2zzkm);
        TextView t13 = (TextView) findViewById(R.id.item3zzkm);
        t12.setText("班均分");
        // Header widths are 3, 3 and 8 units of w; the data rows use 3, 3 and 10.
        t11.setWidth(w * 3);
        t12.setWidth(w * 3);
        t13.setWidth(w * 8);
    }

    private void initViewData() {
        ProgressExecutor<List<DataKmZf>> initViewDataPe = new ProgressExecutor<List<DataKmZf>>(
                this) {
            @Override
            public List<DataKmZf> execute() throws Exception {
                // Runs in the executor's execute step; the fields set here are read later in
                // doResult and by refresh.
                dataNjbj = ClientFactory.createService(RkjscxService.class)
                        .getRkbjList(jsid);
                Vrkbj mbj = null;
                if (dataNjbj != null && !dataNjbj.isEmpty()) {
                    // No break, so when several classes share the current xdh the last one in the
                    // list is the default.
                    for (Vrkbj bj : dataNjbj) {
                        if (bj.getXdh() == ZnpcApplication
                                .getXdh(JsZhuizongActivity.this)) {
                            mbj = bj;
                        }
                    }
                    if (mbj != null) {
                        bjh = mbj.getBjh();
                        xxh = mbj.getXxh();
                        njh = mbj.getNjh();
                        // Querying the default class here spares a second round trip before the
                        // first chart can be drawn.
                        return ClientFactory.createService(RkjscxService.class)
                                .queryRkbjZz(xxh, kmh, njh, bjh);
                    }
                }
                // Null also covers an empty class list or no class in the current xdh; doResult
                // tells those cases apart.
                return null;
            }

            @Override
            public void doResult(List<DataKmZf> data) {
                Vrkbj mbj = null;
                // Repeats the scan from execute to find the same default class for the button
                // label.
                if (dataNjbj != null && !dataNjbj.isEmpty()) {
                    for (Vrkbj bj : dataNjbj) {
                        if (bj.getXdh() == ZnpcApplication
                                .getXdh(JsZhuizongActivity.this)) {
                            mbj = bj;
                        }
                    }
                }
                if (mbj != null) {
                    btnNjbj.setText(mbj.getNjbjmc());
                    if (data != null && !data.isEmpty()) {
                        dataKmzf = data;
                        // A single test is duplicated into two equal points so the chart still has
                        // two x positions; e.g. one row with xdfl "0.85" gives xdfl = [0.85, 0.85]
                        // and two identical labels.
                        if (dataKmzf.size() == 1) {
                            labels = new String[2];
                            xdfl = new Double[2];
                            bdfl = new Double[2];
                            for (int i = 1; i >= 0; i--) {
                                // getXdfl and getBdfl must return numeric strings; parseDouble
                                // throws otherwise.
                                Double xdfld = Double.parseDouble(dataKmzf.get(0)
                                        .getXdfl());
                                Double bdfld = Double.parseDouble(dataKmzf.get(0)
                                        .getBdfl());
                                xdfl[i] = xdfld;
                                bdfl[i] = bdfld;
                                labels[i] = dataKmzf.get(0).getTesth() + "考试";
                            }
                        } else {
                            labels = new String[dataKmzf.size()];
                            xdfl = new Double[dataKmzf.size()];
                            bdfl = new Double[dataKmzf.size()];
                            // Index i matches the list index, so the loop direction does not
                            // change the arrays' order.
                            for (int i = dataKmzf.size() - 1; i >= 0; i--) {
                                Double xdfld = Double.parseDouble(dataKmzf.get(i)
                                        .getXdfl());
                                Double bdfld = Double.parseDouble(dataKmzf.get(i)
                                        .getBdfl());
                                xdfl[i] = xdfld;
                                bdfl[i] = bdfld;
                                labels[i] = dataKmzf.get(i).getTesth() + "考试";
                            }
                        }
                        chartViewShow();
                        mAdapter = new JszzAdapter(dataKmzf);
                        mListView1.setAdapter(mAdapter);
                    } else {
                        // Clears a chart left from an earlier load so stale lines are not shown
                        // beside the toast.
                        chartView.clearView();
                        DialogUtils.showShortToast(JsZhuizongActivity.this,
                                "该班级没有追踪数据");
                    }
                } else {
                    // Resets the button text because no class in the current xdh exists to select.
                    btnNjbj.setText("年级班级");
                    DialogUtils.showShortToast(JsZhuizongActivity.this,
                            "当前学段没有班级进行过考试！");
                }
            }
        };
        initViewDataPe.start();
    }


    /*
     * 显示折线图
     */
    private void chartViewShow() {
        showZhexian();
    }

    // 折线

    private void showZhexian() {
        // The title text is the only legend: green for class rate, blue for school rate.
        ChatrTitle = "绿：班得分率/蓝：校得分率";

        // First series is the school rate in blue, second the class rate in green, each drawn over
        // the shared labels.
        LineData data = new LineData();
        data.addData(xdfl);
        data.setColor("#0000FF");// 蓝色 校得分率
        data.setLineWidth(3);
        ChartData cd = new ChartData();
        cd.addData(data);

        LineData data2 = new LineData();
        data2.addData(bdfl);
        data2.setColor("#008000");// 绿色 班得分率
        data2.setLineWidth(3);
        cd.addData(data2);

        LineBasic2D chart = new LineBasic2D();
        chart.setDefault();
        chart.setChartData(cd);
        chart.setTitle(ChatrTitle);
        chart.setLabels(labels);
        chart.setDefaultLineSegment();
        // Expects labels, xdfl and bdfl to be filled first, which both load paths do before
        // calling chartViewShow.
        chartView.showChart(chart);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        /* 设置MENU */
        menu.add(Menu.NONE, Menu.FIRST, 1, "修改密码").setIcon(
                R.drawable.icon_setting);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The only added item uses Menu.FIRST; any other id goes to the framework.
        boolean result = true;
        switch (item.getItemId()) {
        case Menu.FIRST:// 设置菜单
            // Opens the password change screen named by the menu item.
            Intent intent = new Intent(JsZhuizongActivity.this, UserMsg.class);
            startActivity(intent);
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Formats a numeric string with exactly two decimals, e.g. "85" gives "85.00" and "3.14159"
     * gives "3.14"; the separator follows the default locale and non-numeric input throws
     * NumberFormatException.
     */
    public String saveTwoDotted(String str) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(Double.parseDouble(str));
    }

    /**
     * 创建年级班级
     */
    private List<Map<String, Object>> CreateDataNjbj() {
        List<Map<String, Object>> itemsNjbj = new ArrayList<Map<String, Object>>();
        if (dataNjbj == null) {
            return itemsNjbj;
        }
        for (Vrkbj bj : dataNjbj) {
            if (bj.getXdh() == ZnpcApplication.getXdh(this)) {
                Map<String, Object> mapXd = new HashMap<String, Object>();
                mapXd.put(KEY, bj.getNjbjmc());
                itemsNjbj.add(mapXd);
            }
        }
        return itemsNjbj;
    }

    /**
     * 年级班级监听器
     */
    private class ListClickListenerNjbj implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // The unchecked cast works because every item built by CreateDataNjbj is such a map.
            Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
            // menu is always set here, since the listener is only attached when the popup is
            // created.
            if (menu.window != null) {
                menu.window.dismiss();
            }
            String vrkbjMc = "" + map.get(KEY);
            btnNjbj.setText(vrkbjMc);

            short xdh = ZnpcApplication.getXdh(JsZhuizongActivity.this);
            // Matches on both xdh and name; if no record matches, the previous njh, bjh and xxh
            // stay and refresh reloads the old class.
            for (Vrkbj bj : dataNjbj) {
                if (bj.getXdh() == xdh && vrkbjMc.equals(bj.getNjbjmc())) {
                    njh = bj.getNjh();
                    bjh = bj.getBjh();
                    xxh = bj.getXxh();
                }
            }
            refresh();
        }

    }

    /**
     * Reloads tracking data for the stored xxh, kmh, njh and bjh; unlike the first load it leaves
     * the button text alone, since the listener has already set it.
     */
    private void refresh() {
        ProgressExecutor<List<DataKmZf>> refreshPe = new ProgressExecutor<List<DataKmZf>>(
                this) {
            @Override
            public List<DataKmZf> execute() throws Exception {
                return ClientFactory.createService(RkjscxService.class)
                        .queryRkbjZz(xxh, kmh, njh, bjh);
            }

            @Override
            public void doResult(List<DataKmZf> data) {
                if (data != null && !data.isEmpty()) {
                    // The old chart is cleared before new data is drawn.
                    chartView.clearView();
                    dataKmzf = data;
                    // Same single-row duplication as the first load, so one test still draws as a
                    // two-point line.
                    if (dataKmzf.size() == 1) {
                        labels = new String[2];
                        xdfl = new Double[2];
                        bdfl = new Double[2];
                        for (int i = 1; i >= 0; i--) {
                            Double xdfld = Double.parseDouble(dataKmzf.get(0)
                                    .getXdfl());
                            Double bdfld = Double.parseDouble(dataKmzf.get(0)
                                    .getBdfl());
                            xdfl[i] = xdfld;
                            bdfl[i] = bdfld;
                            labels[i] = dataKmzf.get(0).getTesth() + "考试";
                        }
                    } else {
                        labels = new String[dataKmzf.size()];
                        xdfl = new Double[dataKmzf.size()];
                        bdfl = new Double[dataKmzf.size()];
                        for (int i = dataKmzf.size() - 1; i >= 0; i--) {
                            Double xdfld = Double.parseDouble(dataKmzf.get(i)
                                    .getXdfl());
                            Double bdfld = Double.parseDouble(dataKmzf.get(i)
                                    .getBdfl());
                            xdfl[i] = xdfld;
                            bdfl[i] = bdfld;
                           labels[i] = dataKmzf.get(i).getTesth() + "考试";
                        }
                    }
                    chartViewShow();
                    mAdapter = new JszzAdapter(dataKmzf);
                    mListView1.setAdapter(mAdapter);
                }else{
                    chartView.clearView();
                    DialogUtils.showShortToast(JsZhuizongActivity.this,
                                "该班级没有追踪数据");
                }
            }
        };
        refreshPe.start();
    }

    private class JszzAdapter extends BaseAdapter {
        private List<DataKmZf> datas;

        public JszzAdapter(List<DataKmZf> dataKmzf) {
            // A null list becomes an empty one so getCount and getView never dereference null.
            if (dataKmzf != null) {
                datas = dataKmzf;
            } else {
                datas = new ArrayList<DataKmZf>();
            }
            // Sets the activity-wide inflater that getView uses.
            mInflater1 = LayoutInflater.from(JsZhuizongActivity.this);
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // New rows are inflated and their TextViews cached in a tag; recycled rows reuse the
            // cache, so widths are set only once per row view.
            if (convertView == null) {
                convertView = mInflater1.inflate(
                        R.layout.xsjz_zhuizong_km_item, null);
                holder = new ViewHolderZzKeMu();
                holder.item1zzkm = (TextView) convertView
                        .findViewById(R.id.item1zzkm);
                holder.item2zzkm = (TextView) convertView
                        .findViewById(R.id.item2zzkm);
                holder.item3zzkm = (TextView) convertView
                        .findViewById(R.id.item3zzkm);
                convertView.setTag(holder);
                holder.item1zzkm.setWidth(w * 3);
                holder.item2zzkm.setWidth(w * 3);
                // The third column is two units wider than its header to fit the multi-line detail
                // text.
                holder.item3zzkm.setWidth(w * 10);
            } else {
                holder = (ViewHolderZzKeMu) convertView.getTag();
            }
            DataKmZf data = datas.get(position);
            if (data != null) {
                holder.item1zzkm.setText(data.getTesth() + ":" + data.getMc());
                // Each value is converted to a string and reformatted to two decimals, so its
                // toString must be numeric.
                holder.item2zzkm.setText(saveTwoDotted(data.getBpjf().toString()));
                // The detail cell stacks six values on separate lines: top score, school, city
                // averages and the three scoring rates.
                holder.item3zzkm.setText("最高分:"
                        + saveTwoDotted(data.getMf().toString()) + "\n校均分:"
                        + saveTwoDotted(data.getXpjf().toString()) + "\n市均分:"
                        + saveTwoDotted(data.getSpjf().toString()) + "\n市得分率:"
                        + saveTwoDotted(data.getSdfl().toString()) + "\n班得分率:"
                        + saveTwoDotted(data.getBdfl().toString()) + "\n校得分率:"
                        + saveTwoDotted(data.getXdfl().toString()));
            }
            // Alternates backgrounds: even positions use color 1, odd use color 2; set on every
            // call because recycled views keep their last background.
            if (position % 2 != 0) {
                convertView
                        .setBackgroundResource(R.drawable.listview_color_2);

            } else {
                convertView
                        .setBackgroundResource(R.drawable.listview_color_1);
            }
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as one.
            return position;
        }

    }

    /**
     * Caches the three row TextViews so getView avoids repeated findViewById calls.
     */
    class ViewHolderZzKeMu {
        TextView item1zzkm;
        TextView item2zzkm;
        TextView item3zzkm;
    }
}
