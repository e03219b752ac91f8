/*
 * Shows a question-type analysis list for one exam subject and one class, with pop-up menus for
 * switching the subject and the class. The exam list, class list, selected exam, selected class
 * and requested exam count all live in FenxiActivity's static accessors, which this screen reads
 * and overwrites. Each selection listener updates that shared state, dismisses the open menu and
 * starts TxfxEcutor, which queries RkjscxService with the selected exam's and class's keys and
 * binds the returned rows to a TxfxAdapter. The add-test row fetches a longer exam list before
 * opening the subject menu.
 */
package com.dortavo.znpc.android.js.fenxi.krjs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZsk;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.main.Main;
import com.dortavo.znpc.android.utils.AppMethod;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 题型分析
 */
public class TxfxTab extends Activity {

    /**
     * Map key under which every menu row stores its display text; the item listeners read the
     * tapped row back through the same key.
     */
    private static final String KEY = "key";

    private TextView edKm; // 科目
    private TextView edBj; // 班级
    /**
     * Holds whichever PopMenu was built last; the item listeners dismiss its window, so each click
     * handler assigns here before showing its menu.
     */
    private PopMenu menu;
    private ListView lvTxfx; // 题型列表框
    private RelativeLayout relaLayoutKm;
    private RelativeLayout relaLayoutBj;
    /**
     * Tapping this row requests five more exams from the server and then opens the subject menu.
     */
    private RelativeLayout relaLayoutAddTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because its findViewById lookups find nothing
        // without it.
        this.setContentView(R.layout.js_fx_txfx_main);
        initView();
        Main.initTitle(this, "题型分析");
    }

    /**
     * Every view is looked up before initViewData runs, since that method sets text and listeners
     * on them.
     */
    private void initView() {
        this.edKm = (TextView) findViewById(R.id.ed_js_pop_km);
        this.edBj = (TextView) findViewById(R.id.ed_js_pop_bj);

        relaLayoutKm = (RelativeLayout) findViewById(R.id.js_layout_km);
        relaLayoutBj = (RelativeLayout) findViewById(R.id.js_layout_bj);
        this.relaLayoutAddTest = (RelativeLayout) findViewById(R.id.js_layout_add_test);
        this.lvTxfx = (ListView) findViewById(R.id.lv_js_fx_txfx);

        initViewData();
    }

    protected void initViewData() {
        // Falls back to placeholder text when no exam or class has been selected yet.
        edKm.setText(FenxiActivity.getVrkkm() != null ? FenxiActivity
                .getVrkkm().getKmmc() : "科目");
        edBj.setText(FenxiActivity.getVrkkmbj() != null ? FenxiActivity
                .getVrkkmbj().getBjmc() : "班级");

        // Loads the rows for whatever exam and class FenxiActivity holds at this moment.
        new TxfxEcutor().start(); // 加载题型列表
        // The list given here is replaced on every click, so the subject menu always shows the
        // latest exam list, including one enlarged by the add-test row.
        relaLayoutKm.setOnClickListener(new KmPop(FenxiActivity.getVrkkms())); // 选择科目|考试
        this.relaLayoutAddTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ProgressExecutor<List<Vrkkm>>(TxfxTab.this) {
                    @Override
                    public List<Vrkkm> execute() throws Exception {//请求服务器加载考试
                        // Each tap raises the stored count by five before the request, e.g. 10
                        // becomes 15 and the next tap asks for 20; the raised count is kept even
                        // if the request throws.
                        int testSize = FenxiActivity.getTestSize();
                        testSize = testSize + 5;
                        FenxiActivity.setTestSize(testSize);
                        String userId = LoginUser.getClientUser().getUserid();
                        return ClientFactory.createService(RkjscxService.class).getRkkmList(userId, null, testSize);
                    }
                    @Override
                    public void doResult(
                            List<Vrkkm> data) {
                        // A null or empty answer leaves the previous exam and class lists in
                        // place, but the menu below is still built and shown.
                        if (data != null && !data.isEmpty()) {
                            FenxiActivity.setVrkkms(data);
                            // The class list comes from the first returned exam; the selected exam
                            // itself is not changed here.
                            List<Vrkkmbj> vrkkmbjs = data.get(0).getLsKmbj();
                            // Null or empty is stored as a new empty list, so after a non-empty
                            // answer the stored class list is never null.
                            if (vrkkmbjs == null || vrkkmbjs.isEmpty()) {
                                vrkkmbjs = new ArrayList<Vrkkmbj>();
                                FenxiActivity.setVrkkmbjs(vrkkmbjs);
                            } else {
                                FenxiActivity.setVrkkmbjs(vrkkmbjs);
                            }
                        }
                        ///////////////////////////设置菜单////////////////////////////////////////////////////////////////////////////
                        int width = (AppMethod.getWidthandHeight(TxfxTab.this)[0]);
                        // Menus take half of the first value from AppMethod.getWidthandHeight,
                        // truncated to int, e.g. 1080 gives 540.
                        width = (int) (width * 0.5);
                        // Anchored on the subject row rather than the add-test row and wired to
                        // the same listener type, so picking an exam here behaves exactly like
                        // picking it from KmPop.
                        menu = new PopMenu(relaLayoutKm,
                                TxfxTab.this, CreateDataKm(FenxiActivity.getVrkkms(),
                                FenxiActivity.getVrkkm()), new ListClickListenerKm(
                                FenxiActivity.getVrkkms()), null, width);
                        menu.changPopState(relaLayoutKm);
                    }
                }.start();
            }
        });

        // This listener reads the current class list each time it opens.
        relaLayoutBj.setOnClickListener(new BjPop(FenxiActivity.getVrkkmbjs())); // 选择班级
    }

    /**
     * 选择科目|考试
     */
    private List<Map<String, Object>> CreateDataKm(List<Vrkkm> vrkkms,
                                                   Vrkkm vrkkm) {
        // Stays null when no exam is selected, after a toast; otherwise one row per exam name in
        // list order, so a menu position equals the exam's index.
        List<Map<String, Object>> items = null;
        if (vrkkm != null) {
            items = new ArrayList<Map<String, Object>>();
            for (Vrkkm vkm : vrkkms) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(KEY, vkm.getKmmc());
                items.add(map);
            }

        } else {
            DialogUtils.showLongToast(this, "无法获取数据，请检查网络后重试！");
        }
        return items;
    }

    /**
     * 选择班级
     */
    private List<Map<String, Object>> CreateDataBj(List<Vrkkmbj> vrkkmbjs,
                                                   Vrkkm vrkkm, Vrkkmbj vrkkmbj) {
        // Keeps only classes whose kmh equals the selected exam's kmh and whose testh equals its
        // testh; e.g. with the exam at kmh K and testh 3, a class with testh 4 is left out.
        // Because of this filter, menu positions need not match list indices. Returns null with a
        // toast when no class is selected.
        List<Map<String, Object>> items = null;
        if (vrkkmbj != null) {
            items = new ArrayList<Map<String, Object>>();
            for (Vrkkmbj bj : vrkkmbjs) {
                if (vrkkm.getKmh().equals(bj.getKmh())) {
                    if (vrkkm.getTesth() == bj.getTesth()) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put(KEY, bj.getBjmc());
                        items.add(map);
                    }

                }
            }
        } else {
            DialogUtils.showLongToast(this, "无法获取数据，请检查网络后重试！");
        }
        return items;
    }

    /**
     * Reads the current exam list and builds a fresh half-width menu on each click.
     */
    class KmPop implements View.OnClickListener {
        /**
         * Only a starting value; onClick replaces it from FenxiActivity before use.
         */
        private List<Vrkkm> vrkkms;

        public KmPop(List<Vrkkm> vrkkms) {
            this.vrkkms = vrkkms;
        }

        @Override
        public void onClick(View v) {
            vrkkms = FenxiActivity.getVrkkms();
            int width = (AppMethod.getWidthandHeight(TxfxTab.this)[0]);
            width = (int) (width * 0.5);
            menu = new PopMenu(
                    v,
                    TxfxTab.this,
                    CreateDataKm(vrkkms, FenxiActivity.getVrkkm()),
                    new ListClickListenerKm(vrkkms), null, width);
            menu.changPopState(v);
        }

    }

    /**
     * Builds the class menu from the class list current at click time, narrowed to the selected
     * exam.
     */
    class BjPop implements View.OnClickListener {
        private List<Vrkkmbj> vrkkmbjs;

        public BjPop(List<Vrkkmbj> vrkkmbjs) {
            // The list passed in must not be null, because its size is read for this log line.
            Log.i("TAG", "vrkkmbjs.size=" + (vrkkmbjs.size()));
            this.vrkkmbjs = vrkkmbjs;
        }

        @Override
        public void onClick(View v) {
            List<Vrkkmbj> current = FenxiActivity.getVrkkmbjs();
            // A missing class list becomes an empty one, so CreateDataBj has a list to walk and
            // yields no rows.
            vrkkmbjs = current != null ? current : new ArrayList<Vrkkmbj>();
            int width = (AppMethod.getWidthandHeight(TxfxTab.this)[0]);
            width = (int) (width * 0.5);
            menu = new PopMenu(v, TxfxTab.this, CreateDataBj(vrkkmbjs,
                    FenxiActivity.getVrkkm(), FenxiActivity.getVrkkmbj()),
                    new ListClickListenerBj(vrkkmbjs), null, width);
            menu.changPopState(v);
        }

    }

    /**
     * Handles taps in the subject menu, using the exam list the menu rows were built from.
     */
    class ListClickListenerKm implements AdapterView.OnItemClickListener {
        private List<Vrkkm> vrkkms;

        public ListClickListenerKm(List<Vrkkm> vrkkms) {
            this.vrkkms = vrkkms;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Stores the tapped menu position in ZnpcApplication.
            ZnpcApplication.setRkkm(position);
            // The window is dismissed only when present, so a menu without a window is not
            // touched.
            if (menu.window != null) {
                menu.window.dismiss();
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) parent
                    .getItemAtPosition(position);
            edKm.setText(map.get(KEY) + "");

            // Exams are matched by name with no break, so if several share a name the last one
            // wins. A match sets the exam, replaces the class list with that exam's classes and
            // selects the first class with the same testh; an empty class list only relabels,
            // leaving the stored class as it was.
            for (Vrkkm vkm : vrkkms) {
                if (vkm.getKmmc().equals(map.get(KEY).toString())) {
                    FenxiActivity.setVrkkm(vkm);
                    FenxiActivity.setVrkkmbjs(vkm.getLsKmbj());
                    List<Vrkkmbj> vrkkmbjs =FenxiActivity.getVrkkmbjs();
                    if (vrkkmbjs == null || vrkkmbjs.isEmpty()) {
                        edBj.setText("请选择班级");
                    } else {
                        for (Vrkkmbj bj : vrkkmbjs) {
                            if (FenxiActivity.getVrkkm().getTesth() == bj.getTesth()) {
                                FenxiActivity.setVrkkmbj(bj);
                                break;
                            }
                        }
                    }
                }
            }
            // Reloads for the new selection; doResult also refreshes the class label.
            new TxfxEcutor().start();
        }

    }

    /**
     * Handles taps in the class menu, using the unfiltered class list captured when the menu was
     * built.
     */
    class ListClickListenerBj implements AdapterView.OnItemClickListener {
        private List<Vrkkmbj> vrkkmbjs;

        public ListClickListenerBj(List<Vrkkmbj> vrkkmbjs) {
            this.vrkkmbjs = vrkkmbjs;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Stores the tapped class position in ZnpcApplication.
            ZnpcApplication.setRkbj(position);
            if (menu.window != null) {
                menu.window.dismiss();
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) parent
                    .getItemAtPosition(position);
            edBj.setText(map.get(KEY) + "");
            // Matched by name instead of position, since CreateDataBj filtered the rows and the
            // position no longer indexes this list; a duplicate name selects the last match.
            for (Vrkkmbj bj : vrkkmbjs) {
                if (bj.getBjmc().equals(map.get(KEY).toString())) {
                    FenxiActivity.setVrkkmbj(bj);
                }
            }
            // Reloads the analysis for the newly chosen class.
            new TxfxEcutor().start();
        }
    }

    // 题型分析统计
    class TxfxEcutor extends ProgressExecutor<List<DataKmZsk>> {

        /**
         * Binds the progress executor to this activity.
         */
        public TxfxEcutor() {
            super(TxfxTab.this);
        }

        @Override
        public List<DataKmZsk> execute() throws Exception {
            // Passes the selected exam's testh, kmh and xxh and the selected class's bjh to the
            // server query.
            List<DataKmZsk> txfxs = ClientFactory.createService(RkjscxService.class)
                    .queryXkTxfx(FenxiActivity.getVrkkm().getTesth(),
                            FenxiActivity.getVrkkm().getKmh(),
                            FenxiActivity.getVrkkm().getXxh(),
                            FenxiActivity.getVrkkmbj().getBjh());
            Log.i("TAG", "testh:" + FenxiActivity.getVrkkm().getTesth() + "kmh:"
                    + FenxiActivity.getVrkkm().getKmh() + "xxh:"
                    + FenxiActivity.getVrkkm().getXxh() + "bjh:"
                    + FenxiActivity.getVrkkmbj().getBjh());
            return txfxs;
        }

        @Override
        public void doResult(List<DataKmZsk> t) {
            // Relabels the class row, since a subject change may have chosen a new class.
            edBj.setText(FenxiActivity.getVrkkmbj() != null ? FenxiActivity
                    .getVrkkmbj().getBjmc() : "班级");
            // An empty result still replaces the adapter, after a short toast, so old rows
            // disappear; a null result only shows a toast and keeps the current list.
            if (t != null) {
                if (t.isEmpty()) {
                    Toast.makeText(TxfxTab.this, "数据记录为0", Toast.LENGTH_SHORT)
                            .show();
                    TxfxAdapter adapter = new TxfxAdapter(TxfxTab.this, t);
                    lvTxfx.setAdapter(adapter);
                } else {
                    TxfxAdapter adapter = new TxfxAdapter(TxfxTab.this, t);
                    lvTxfx.setAdapter(adapter);
                }
            } else {
                DialogUtils.showLongToast(TxfxTab.this, "数据空");
            }
        }
    }

}
