/*
 * Shows a per-knowledge-point score table for one subject and one class, and lets the user change
 * either one through half-screen popups. The chosen subject, chosen class, their lists and a test
 * count are all kept through static getters and setters on FenxiActivity, which every listener
 * here reads and writes. On create, the labels are filled and QueryXkZsdfx fetches rows into
 * ZsdfxAdapter. Picking a subject or class in a popup updates that shared state and then starts a
 * new QueryXkZsdfx. The add-test button raises the test count, reloads the subject list, then
 * opens the subject popup.
 */
package com.dortavo.znpc.android.js.fenxi.krjs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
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

public class ZsdFxTab extends Activity {
    /**
     * Map key that CreateDataKm and CreateDataBj use to store each popup row's display name, and
     * that both click listeners read back to match the row to a Vrkkm or Vrkkmbj.
     */
    public static final String KEY = "key";
    /**
     * Only the most recently opened popup is held here, since each opener reassigns it; the item
     * listeners dismiss through this field, so it must point at the popup that produced the click.
     */
    private PopMenu         menu;
    private TextView        edKm, edBj;
    private ListView        lvZsd;
    private RelativeLayout  relaLayoutKm, relaLayoutBj, relaLayoutAddTest;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.js_fx_zsdfx_main);
        // initView must run before initViewData, because initViewData writes to edKm and edBj and
        // attaches listeners to the layouts that initView looks up.
        initData();
        initView();
        Main.initTitle(this, "知识点分析");
        initViewData();
    }

    private void initData(){

    }

    private void initView(){
        edKm = (TextView) findViewById(R.id.ed_js_pop_km);
        edBj = (TextView) findViewById(R.id.ed_js_pop_bj);
        lvZsd = (ListView) findViewById(R.id.lv_js_fx_zsd);
        relaLayoutKm = (RelativeLayout) findViewById(R.id.js_layout_km);
        relaLayoutBj = (RelativeLayout) findViewById(R.id.js_layout_bj);
        relaLayoutAddTest = (RelativeLayout) findViewById(R.id.js_layout_add_test);

    }

    private void initViewData(){
        // Falls back to the plain "科目" / "班级" placeholder text when no subject or class has been
        // selected yet.
        edKm.setText(FenxiActivity.getVrkkm() != null ? FenxiActivity.getVrkkm().getKmmc() : "科目");
        edBj.setText(FenxiActivity.getVrkkmbj() != null ? FenxiActivity.getVrkkmbj().getBjmc() : "班级");
        // The first query needs FenxiActivity's current Vrkkm and Vrkkmbj to be set already,
        // because QueryXkZsdfx reads both without checking.
        new QueryXkZsdfx(ZsdFxTab.this).start();
        // KmPop reads the current lists each time it opens, like the add-test popup, which reads
        // the current lists when its result arrives.
        relaLayoutKm.setOnClickListener(new KmPop(FenxiActivity.getVrkkms(), FenxiActivity.getVrkkmbjs()));
        relaLayoutAddTest.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                new ProgressExecutor<List<Vrkkm>>(ZsdFxTab.this){

                    @Override
                    public List<Vrkkm> execute() throws Exception{
                        // The count is raised and stored before the request is made, so it stays
                        // raised even if the request throws; for example, 10 becomes 15 and 15 is
                        // passed to getRkkmList.
                        int testSize = FenxiActivity.getTestSize();
                        testSize += 5;
                        FenxiActivity.setTestSize(testSize);
                        String userId = LoginUser.getClientUser().getUserid();
                        return ClientFactory.createService(RkjscxService.class).getRkkmList(userId, null,
                                testSize);
                    }

                    @Override
                    public void doResult(List<Vrkkm> data){
                        // A null or empty reply leaves the stored subject and class lists as they
                        // were, but the popup below is still opened from them.
                        if (data != null && !data.isEmpty()) {
                            FenxiActivity.setVrkkms(data);
                            // The class list comes only from the first subject in the reply; an
                            // empty list is stored instead of null so later loops over it do not
                            // meet null.
                            final List<Vrkkmbj> vrkkmbjs = data.get(0).getLsKmbj();
                            if (vrkkmbjs != null && !vrkkmbjs.isEmpty()) {
                                FenxiActivity.setVrkkmbjs(vrkkmbjs);
                            } else {
                                FenxiActivity.setVrkkmbjs(new ArrayList<Vrkkmbj>());
                            }
                        }
                        // The first element of getWidthandHeight is used as the width, and the
                        // popup gets half of it, so a 1080-pixel width gives a 540-pixel popup.
                        int width = AppMethod.getWidthandHeight(ZsdFxTab.this)[0];
                        width = (int) (width * 0.5);
                        // The popup is anchored to the subject area, not to the add-test button
                        // that was clicked, so it opens where a normal subject pick would.
                        menu = new PopMenu(relaLayoutKm, ZsdFxTab.this, CreateDataKm(FenxiActivity.getVrkkms()),
                                new ListClickListenerKm(FenxiActivity.getVrkkms(), FenxiActivity.getVrkkmbjs()), null, width);
                        menu.changPopState(relaLayoutKm);
                    }

                }.start();
            }
        });
        // BjPop also reads the current class list each time it opens, so classes stored later by
        // choosing a subject appear in this popup.
        relaLayoutBj.setOnClickListener(new BjPop(FenxiActivity.getVrkkmbjs()));
    }

    /**
     * Binds each DataKmZsd to one table row; ViewHolder caches the seven TextViews so a recycled
     * row skips findViewById.
     */
    class ZsdfxAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<DataKmZsd> listdata;

        /**
         * A null list becomes an empty one, so getCount returns 0 and the ListView shows no rows
         * instead of failing.
         */
        public ZsdfxAdapter(Context context, List<DataKmZsd> listdata){
            if (listdata != null) {
                this.listdata = listdata;
            } else {
                this.listdata = new ArrayList<DataKmZsd>();
            }
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount(){
            return listdata.size();
        }

        @Override
        public Object getItem(int arg0){
            return listdata.get(arg0);
        }

        @Override
        public long getItemId(int arg0){
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup){

            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.js_fx_zsdfx_item, null);
                holder = new ViewHolder();
                holder.edXh = (TextView) convertView.findViewById(R.id.ed_shitifenxi_shiti);
                holder.edZsd = (TextView) convertView.findViewById(R.id.ed_shitifenxi_zhishidian);
                holder.edJf = (TextView) convertView.findViewById(R.id.ed_shitifenxi_junfen);
                holder.edMf = (TextView) convertView.findViewById(R.id.ed_shitifenxi_manfen);
                holder.edDfl = (TextView) convertView.findViewById(R.id.ed_shitifenxi_defenlv);
                holder.edJgl = (TextView) convertView.findViewById(R.id.ed_shitifenxi_jigelv);
                holder.edNjjf = (TextView) convertView.findViewById(R.id.ed_shitifenxi_nianjijunfen);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DataKmZsd zsd = listdata.get(position);
            // Shows a 1-based row number, so position 0 shows "1".
            holder.edXh.setText(position + 1 + "");
            if (zsd != null && zsd.getJc() != null) {
                holder.edZsd.setText(zsd.getJc());
            } else {
                holder.edZsd.setText("未知知识点");
            }
            holder.edJf.setText(zsd == null ? "" : zsd.getBpjf()); //班平均分 
            holder.edMf.setText(zsd == null ? "" : zsd.getMf()); //满分
            holder.edDfl.setText(zsd == null ? "" : zsd.getBdfl()); //班得分率
            holder.edJgl.setText(zsd == null ? "" : zsd.getJgl()); //班及格率
            holder.edNjjf.setText(zsd == null ? "" : zsd.getXpjf()); //校平均分

            // A null row or a null class rate counts as 0; a string that is not a number makes
            // parseDouble throw NumberFormatException.
            double d = Double.parseDouble((zsd == null || zsd.getBdfl() == null) ? "0" : zsd.getBdfl().toString());
            // Colors the row-number cell by class rate: 0.9 gives youxiu, 0.8 lianghao, 0.65
            // boruo, 0.3 youdaijiaqiang. A value above 1.0 matches no branch, so the cell keeps
            // whatever background the view already had.
            if (d >= 0.85 && d <= 1.0) {
                holder.edXh.setBackgroundResource(R.color.youxiu);
            } else if (d >= 0.75 && d < 0.85) {
                holder.edXh.setBackgroundResource(R.color.lianghao);
            } else if (d >= 0.6 && d < 0.75) {
                holder.edXh.setBackgroundResource(R.color.boruo);
            } else if (d < 0.6) {
                holder.edXh.setBackgroundResource(R.color.youdaijiaqiang);
            }

            // Alternates two row backgrounds by position parity: even rows use color_1, odd rows
            // color_2.
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.drawable.listview_color_1);
            } else {
                convertView.setBackgroundResource(R.drawable.listview_color_2);
            }
            return convertView;
        }

        class ViewHolder {
            TextView edXh;
            TextView edZsd;
            TextView edJf;
            TextView edMf;
            TextView edDfl;
            TextView edJgl;
            TextView edNjjf;
        }

    }

    /**
     * Opens the subject popup from the clicked view, wiring ListClickListenerKm to handle the
     * pick.
     */
    class KmPop implements OnClickListener {
        private List<Vrkkm>   vrkkms;
        private List<Vrkkmbj> vrkkmbjs;

        public KmPop(List<Vrkkm> vrkkms, List<Vrkkmbj> vrkkmbjs){
            this.vrkkms = vrkkms;
            this.vrkkmbjs = vrkkmbjs;
        }

        @Override
        public void onClick(View v){
            int width = AppMethod.getWidthandHeight(ZsdFxTab.this)[0];
            width = (int) (width * 0.5);
            vrkkms = FenxiActivity.getVrkkms();
            vrkkmbjs = FenxiActivity.getVrkkmbjs();
            // The row list and the listener are both built from the same freshly read lists, so a
            // popup row's index lines up with the listener's subject list.
            menu = new PopMenu(v, ZsdFxTab.this, CreateDataKm(vrkkms), new ListClickListenerKm(vrkkms, vrkkmbjs), null, width);
            menu.changPopState(v);
        }

    }

    /**
     * Applies a subject pick by name: stores the matching Vrkkm and its class list, picks a
     * default class, then re-queries.
     */
    class ListClickListenerKm implements OnItemClickListener {

        private List<Vrkkm>   vrkkms;
        private List<Vrkkmbj> vrkkmbjs;

        public ListClickListenerKm(List<Vrkkm> vrkkms, List<Vrkkmbj> vrkkmbjs){
            this.vrkkms = vrkkms;
            this.vrkkmbjs = vrkkmbjs;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            // The application stores the raw popup position, which matches an index in the stored
            // subject list because CreateDataKm keeps list order.
            ZnpcApplication.setRkkm(position);
            Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
            if (menu.window != null) {
                menu.window.dismiss();
            }
            edKm.setText(map.get(KEY) + "");
            // The loop does not break, so if two subjects share a name, the last one wins.
            for (Vrkkm km : vrkkms) {
                if (km.getKmmc().equals(map.get(KEY).toString())) {
                    FenxiActivity.setVrkkm(km);
                    FenxiActivity.setVrkkmbjs(km.getLsKmbj());
                    List<Vrkkmbj> vrkkmbjs = FenxiActivity.getVrkkmbjs();
                    // With no classes, the label shows a prompt but the earlier Vrkkmbj stays
                    // selected; the query's doResult then puts that class's name back into edBj.
                    if (vrkkmbjs == null || vrkkmbjs.isEmpty()) {
                        edBj.setText("请选择班级");
                    } else {
                        for (Vrkkmbj bj : vrkkmbjs) {
                            // The default class is the first one in the list whose getTesth equals
                            // the subject's.
                            if (FenxiActivity.getVrkkm().getTesth() == bj.getTesth()) {
                                FenxiActivity.setVrkkmbj(bj);
                                break;
                            }
                        }
                    }
                }
            }

            // The query always runs, even when no subject name matched, using whatever selection
            // is currently stored.
            new QueryXkZsdfx(ZsdFxTab.this).start();
        }
    }

    /**
     * Opens the class popup, showing only classes that belong to the currently selected subject.
     */
    class BjPop implements OnClickListener {
        private List<Vrkkmbj> vrkkmbjs;

        public BjPop(List<Vrkkmbj> vrkkmbjs){
            this.vrkkmbjs = vrkkmbjs;
        }

        @Override
        public void onClick(View v){
            int width = AppMethod.getWidthandHeight(ZsdFxTab.this)[0];
            width = (int) (width * 0.5);
            vrkkmbjs = FenxiActivity.getVrkkmbjs();
            menu = new PopMenu(v, ZsdFxTab.this, CreateDataBj(vrkkmbjs, FenxiActivity.getVrkkm()), new ListClickListenerBj(
                    vrkkmbjs), null, width);
            menu.changPopState(v);
        }
    }

    /**
     * Applies a class pick by matching its name in the list captured when the popup opened, then
     * re-queries.
     */
    class ListClickListenerBj implements OnItemClickListener {

        private List<Vrkkmbj> vrkkmbjs;

        public ListClickListenerBj(List<Vrkkmbj> vrkkmbjs){
            this.vrkkmbjs = vrkkmbjs;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            ZnpcApplication.setRkbj(position);
            Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
            if (menu != null) {
                menu.window.dismiss();
            }
            edBj.setText(map.get(KEY) + "");
            // The loop does not break, so with duplicate class names the last match becomes the
            // selected class.
            for (Vrkkmbj bj : vrkkmbjs) {
                if (bj.getBjmc().equals(map.get(KEY).toString())) {
                    FenxiActivity.setVrkkmbj(bj);
                }
            }

            new QueryXkZsdfx(ZsdFxTab.this).start();
        }
    }

    /*
     * 对科目数据的封装
     */
    private List<Map<String, Object>> CreateDataKm(List<Vrkkm> vrkkms){
        // A null subject list yields null, not an empty list. Otherwise each subject becomes a
        // one-entry map of KEY to its name, kept in the same order as the input.
        List<Map<String, Object>> itemsKm = null;
        if (vrkkms != null) {
            itemsKm = new ArrayList<Map<String, Object>>();
            for (Vrkkm km : vrkkms) {
                Map<String, Object> mapKm = new HashMap<String, Object>();
                mapKm.put(KEY, km.getKmmc());
                itemsKm.add(mapKm);
            }
            return itemsKm;
        }
        return itemsKm;
    }

    /*
     * 对班级数据的封装
     */
    private List<Map<String, Object>> CreateDataBj(List<Vrkkmbj> vrkkmbjs, Vrkkm vrkkm){

        List<Map<String, Object>> itemsBj = null;
        if (vrkkmbjs != null) {
            itemsBj = new ArrayList<Map<String, Object>>();
            for (Vrkkmbj bj : vrkkmbjs) {
                // A non-empty list requires a non-null vrkkm. A class is kept only when both
                // getKmh and getTesth match; for subject (kmh "A", testh 3), classes ("A",3),
                // ("A",4) and ("B",3) give only the first.
                if (vrkkm.getKmh().equals(bj.getKmh()) && vrkkm.getTesth() == bj.getTesth()) {
                    Map<String, Object> mapBj = new HashMap<String, Object>();
                    mapBj.put(KEY, bj.getBjmc());
                    itemsBj.add(mapBj);
                }
            }
            return itemsBj;
        }
        return itemsBj;
    }

    /**
     * Fetches knowledge-point rows for the current subject and class, then replaces the ListView's
     * adapter with one built from the result.
     */
    class QueryXkZsdfx extends ProgressExecutor<List<DataKmZsd>> {

        public QueryXkZsdfx(Context context){
            super(context);
        }

        @Override
        public List<DataKmZsd> execute() throws Exception{
            // Sends the current Vrkkm's getTesth, getKmh and getXxh plus the current Vrkkmbj's
            // getBjh, so both must be selected before start is called.
            return ClientFactory.createService(RkjscxService.class).queryXkZsdfx(
                    FenxiActivity.getVrkkm().getTesth(), FenxiActivity.getVrkkm().getKmh(),
                    FenxiActivity.getVrkkm().getXxh(), FenxiActivity.getVrkkmbj().getBjh());
        }

        @Override
        public void doResult(List<DataKmZsd> t){
            // The class label is reset from the stored selection on every result, which overrides
            // any prompt text set during a subject pick.
            edBj.setText(FenxiActivity.getVrkkmbj().getBjmc());
            if (t != null && !t.isEmpty()) {
                ZsdfxAdapter adapter = new ZsdfxAdapter(ZsdFxTab.this, t);
                lvZsd.setAdapter(adapter);
            } else {
                // On an empty or null result, an empty adapter clears the old rows before the
                // toast appears, so stale data is not left on screen.
                ZsdfxAdapter adapter = new ZsdfxAdapter(ZsdFxTab.this, null);
                lvZsd.setAdapter(adapter);
                DialogUtils.showShortToast(ZsdFxTab.this, "没有找到相关条件下数据");
            }
        }

    }

}
