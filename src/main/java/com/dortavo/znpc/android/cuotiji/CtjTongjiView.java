/*
 * Builds an Android view that lists wrong-question statistics per knowledge point for the current
 * student, filtered by a subject and stage pair picked from an ExpandTabView dropdown. getView
 * inflates the layout, binds widgets, chooses the starting subject and stage, builds the dropdown
 * and starts the first query, then wires row clicks. Each query runs in a ProgressExecutor, and
 * its result replaces ctTongji and is pushed into the adapter. Clicking a row fetches that
 * knowledge point's questions and opens CtjTjMingxiActivity with them. The fields km, xd and ksh
 * are shared between the query tasks and the listeners.
 */
package com.dortavo.znpc.android.cuotiji;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.znfx.xscx.shared.model.Vxskm;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.login.MyLoginUser;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.view.expandtabview.ExpandTabView;
import com.dortavo.znpc.android.view.expandtabview.ViewMiddle;
import com.dortavo.znpc.android.xsjz.xxk.ctj.CtjTjMingxiActivity;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctzsd;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CtjTongjiView {

    private ExpandTabView expandTabView;
    private ViewMiddle viewMiddle;

    private List<Vxskm> listKm;
    private List<Txdcode> listXd;

    /**
     * Holds the dropdown panels, and a panel's index here is its tab position. Only viewMiddle is
     * added, so that index is 0 after one getView call.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();

    private Context mContext;
    private Vxskm km;
    private Txdcode xd;
    private CtjTjAdapter adapter;
    private List<Ts_Ctzsd> ctTongji;

    private ListView lvCtjtj;
    /**
     * Set inside the statistics query's execute and read by the row-click task, so it stays null
     * until a query has resolved the student.
     */
    private String ksh;

    /**
     * A null ctTongji becomes an empty list so the adapter and the clear() in doResult always have
     * a list. listXd and listKm are iterated without checks, so they must be non-null.
     */
    public CtjTongjiView(Context pContext, List<Txdcode> listXd,
            List<Vxskm> listKm, List<Ts_Ctzsd> ctTongji) {
        mContext = pContext;
        this.listXd = listXd;
        this.listKm = listKm;
        if (ctTongji != null) {
            this.ctTongji = ctTongji;
        } else {
            this.ctTongji = new ArrayList<Ts_Ctzsd>();
        }
    }

    /**
     * The order matters: initView assigns the widgets that initViewData uses, and initListener
     * needs the viewMiddle that initViewData creates. Each call inflates a new layout and appends
     * another panel to mViewArray.
     */
    public View getView() {

        View view = LayoutInflater.from(mContext).inflate(
                R.layout.cuotiji_tongji, null);

        initView(view);

        initViewData();

        initListener();
        return view;
    }

    private void initView(View view) {
        expandTabView = (ExpandTabView) view.findViewById(R.id.expandtab_view);
        lvCtjtj = (ListView) view.findViewById(R.id.list);
    }

    private void initViewData() {
        // The stored subject code must be non-null for equals. If no subject matches, km stays
        // null and the title falls back to a placeholder label.
        String kmh = ZnpcApplication.getKmh(mContext);
        for (Vxskm vxskm : listKm) {
            if (kmh.equals(vxskm.getKmh())) {
                km = vxskm;
                break;
            }
        }
        short xdh = ZnpcApplication.getXdh(mContext);
        for (Txdcode txdcode : listXd) {
            if (xdh == txdcode.getXdh()) {
                xd = txdcode;
                break;
            }
        }
        // The query reads the km and xd just chosen; its doResult uses adapter, which is assigned
        // further down in this method.
        initQueryCtjTj();

        ArrayList<String> groups = new ArrayList<String>();

        SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();

        // Builds one group per subject, with child labels made of the subject name plus each
        // stage's short name. For example, subjects A and B with stages X and Y give groups [A, B]
        // and children 0→[AX, AY], 1→[BX, BY]. Selections are mapped back through substring
        // matching.
        for (int i = 0; i < listKm.size(); i++) {
            Vxskm km = listKm.get(i);
            groups.add(km.getKmmc());
            LinkedList<String> tItem = new LinkedList<String>();
            for (int j = 0; j < listXd.size(); j++) {
                tItem.add(km.getKmmc() + listXd.get(j).getJc());
            }
            children.put(i, tItem);
        }

        viewMiddle = new ViewMiddle(mContext, groups, children);

        mViewArray.add(viewMiddle);
        ArrayList<String> mTextArray = new ArrayList<String>();
        String kmName;
        if (this.km != null) {
            kmName = this.km.getKmmc();
        } else {
            kmName = "科目";
        }
        String xdName;
        if (xd != null) {
            xdName = xd.getJc();
        } else {
            xdName = "学段";
        }
        // The single tab title uses the same subject-plus-stage format as the child labels.
        mTextArray.add(kmName + xdName);

        expandTabView.setValue(mTextArray, mViewArray);
        // This listener is replaced in initListener, so after getView only the one set there is
        // active.
        viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

            @Override
            public void getValue(String showText) {
                // There is no break, so the last subject whose name occurs in the text wins. If
                // none matches, km keeps its previous value; xd behaves the same below.
                for (Vxskm vxskm : listKm) {
                    if (showText.contains(vxskm.getKmmc())) {
                        km = vxskm;
                    }
                }
                for (Txdcode txdcode : listXd) {
                    if (showText.contains(txdcode.getJc())) {
                        xd = txdcode;
                    }
                }
                initQueryCtjTj();
                onRefreshExpandTabViewText(viewMiddle, showText);
            }
        });
        adapter = new CtjTjAdapter(ctTongji);
        lvCtjtj.setAdapter(adapter);
    }

    private void initListener() {
        lvCtjtj.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The clicked item comes from the adapter's getItem, which is the Ts_Ctzsd at that
            // row.
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                final Ts_Ctzsd ctzsd = (Ts_Ctzsd) parent
                        .getItemAtPosition(position);
                ProgressExecutor<List<Ts_Ctj>> peCuotijiXq = new ProgressExecutor<List<Ts_Ctj>>(
                        mContext) {

                    @Override
                    public List<Ts_Ctj> execute() throws Exception {
                        // Uses the row's own stage and subject rather than the current filter,
                        // together with the ksh resolved by the last query.
                        short xdh = ctzsd.getXdh();
                        String zsdid = ctzsd.getKeyid();
                        String kmh = ctzsd.getKmh();
                        XsCtjService xsCtjService = ClientFactory
                                .createService(XsCtjService.class);
                        return xsCtjService.queryCtj_zsdxt(kmh, ksh, xdh,
                                zsdid);
                    }

                    @Override
                    public void doResult(List<Ts_Ctj> zsdList) {
                        Intent intent = new Intent();
                        intent.setClass(mContext,
                                CtjTjMingxiActivity.class);
                        // The returned list must be Serializable at runtime for this cast.
                        intent.putExtra("zsdList", (Serializable) zsdList);
                        mContext.startActivity(intent);
                    }
                };
                peCuotijiXq.start();

            }
        });
        // Unlike the earlier listener, this one updates the tab title before starting the query.
        viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

            @Override
            public void getValue(String showText) {
                for (Vxskm vxskm : listKm) {
                    if (showText.contains(vxskm.getKmmc())) {
                        km = vxskm;
                    }
                }
                for (Txdcode txdcode : listXd) {
                    if (showText.contains(txdcode.getJc())) {
                        xd = txdcode;
                    }
                }
                onRefreshExpandTabViewText(viewMiddle, showText);
                initQueryCtjTj();
            }
        });
    }

    /**
     * Builds the statistics query from the current state. With no subject or stage chosen, it
     * passes a null kmh and an xdh of 0. The last two arguments are always 0.
     */
    public void initQueryCtjTj() {
        ProgressExecutor<List<Ts_Ctzsd>> peCuotiji = new ProgressExecutor<List<Ts_Ctzsd>>(
                mContext) {

            @Override
            public List<Ts_Ctzsd> execute() throws Exception {
                // If the user is neither a parent nor a student, ksh keeps whatever value it had
                // before.
                if (LoginUser.isParent()) {
                    ksh = ZnpcApplication.getStudent(
                            MyLoginUser.getParent(), mContext).getId();
                } else if (LoginUser.isStudent()) {
                    ksh = LoginUser.getStudent().getId();
                }
                String kmh = null;
                if (km != null) {
                    kmh = km.getKmh();
                }
                short xdh = 0;
                if (xd != null) {
                    xdh = xd.getXdh();
                }
                return ClientFactory.createService(XsCtjService.class)
                        .queryCtj_Zsdtj(kmh, ksh, xdh, (short) 0, (short) 0);
            }

            @Override
            public void doResult(List<Ts_Ctzsd> lcuoti) {
                // A non-null result replaces the list reference. A null result clears the current
                // list, which is also the adapter's list, refreshes the view and shows a toast.
                if (lcuoti != null) {
                    ctTongji = lcuoti;
                    adapter.notify(ctTongji);
                } else {
                    ctTongji.clear();
                    adapter.notify(ctTongji);
                    DialogUtils.showShortToast(mContext,
                            "找不到错题集统计数据！");
                }
            }

            // On failure the list keeps its old contents, and only the exception message is shown.
            @Override
            public void doException(Exception ex) {
                DialogUtils.showShortToast(mContext,
                        ex.getMessage());
            }
        };
        peCuotiji.start();
    }

    /**
     * Calls onPressBack on the tab view, then finds the panel's tab index and sets the title only
     * when it differs. An index of -1 skips the update.
     */
    private void onRefreshExpandTabViewText(View view, String showText) {
        expandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0
                && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
        }
    }

    /**
     * Compares by reference and returns the first matching index, or -1 when the view is not a
     * registered panel.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 错题集统计列表适配器
     * 
     */
    private class CtjTjAdapter extends BaseAdapter {
        private List<Ts_Ctzsd> lcuoti;
        private LayoutInflater mInflater;

        /**
         * A null list becomes an empty one so getCount never sees null.
         */
        public CtjTjAdapter(List<Ts_Ctzsd> lcuoti) {
            if (lcuoti != null) {
                this.lcuoti = lcuoti;
            } else {
                this.lcuoti = new ArrayList<Ts_Ctzsd>();
            }
            this.mInflater = LayoutInflater.from(mContext);
        }

        /**
         * Swaps in the new list, with null turned into an empty list, and redraws the ListView
         * through notifyDataSetChanged.
         */
        public void notify(List<Ts_Ctzsd> lcuoti) {
            if (lcuoti != null) {
                this.lcuoti = lcuoti;
            } else {
                this.lcuoti = new ArrayList<Ts_Ctzsd>();
            }
            notifyDataSetChanged();
        }

        public int getCount() {
            return lcuoti.size();
        }

        /**
         * Inflates a row only when there is no recycled view and caches its TextViews in a holder
         * kept as the tag. A null item or name shows a fallback label, and a null item shows "0"
         * counts.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderCtj holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cuotiji_tj_item, null);
                holder = new ViewHolderCtj();
                holder.tvZsd = (TextView) convertView
                        .findViewById(R.id.tv_ctj_zsdjc);
                holder.tvDfl = (TextView) convertView
                        .findViewById(R.id.tv_ctj_dfl);
                holder.tvXts = (TextView) convertView
                        .findViewById(R.id.tv_ctj_xts);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderCtj) convertView.getTag();
            }
            Ts_Ctzsd ctzsd = lcuoti.get(position);
            if (ctzsd != null && ctzsd.getKeyjc() != null) {
                holder.tvZsd.setText(ctzsd.getKeyjc());
            } else {
                holder.tvZsd.setText("未知知识点");
            }
            if (ctzsd != null) {
                // Appending "" turns the numeric values into display text.
                holder.tvDfl.setText(ctzsd.getDfl() + "");
                holder.tvXts.setText(ctzsd.getXts() + "");
            } else {
                holder.tvDfl.setText("0");
                holder.tvXts.setText("0");
            }
            // Alternates row backgrounds: row 0 uses listview_color_2 and row 1 uses
            // listview_color_1.
            if ((position % 2) != 0) {
                convertView.setBackgroundResource(R.drawable.listview_color_1);
            } else {
                convertView.setBackgroundResource(R.drawable.listview_color_2);
            }
            return convertView;
        }

        public Object getItem(int position) {
            return lcuoti.get(position);
        }

        /**
         * The item id is just the row position.
         */
        public long getItemId(int position) {
            return position;
        }

        class ViewHolderCtj {
            TextView tvZsd;
            TextView tvDfl;
            TextView tvXts;
        }
    }
}
