/*
 * Shows one exam's per-subject results, opened from a notification, and links each subject to its
 * question and PDF views. onCreate reads the exam number, stage number and title from the intent
 * extras, resolves the student id for a student or parent login, then queries the subject scores
 * and turns each DataKmZf into a map row for the list adapter. Tapping a row opens
 * XiaotiMActivity. The explanation and answer-sheet buttons load the subject's questions through
 * GetFxXiaotiList and open XtDtkActivity. The report area downloads the subject PDF once into the
 * user directory and then opens it from there.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.login.MyLoginUser;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.HttpDownloader;
import com.dortavo.znpc.android.utils.openFiles;
import com.dortavo.znpc.android.xsjz.xxk.XiaotiMActivity;
import com.dortavo.znpc.android.xueye.XtDtkActivity;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.znpc.userParam.shared.model.Xsbj;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从消息跳转到的学业分析页面
 */
public class XiaoxiToXyFengXiActivity extends Activity {
    private TextView edTitle;
    private ImageButton btBack;
    private LinearLayout layoutTest;// 下拉列表的布局
    /**
     * Background task that loads the subject scores into lws; started once from initViewData.
     */
    private ProgressExecutor<Void> peFenXi;
    private List<DataKmZf> lws;
    /**
     * One map per subject, filled in doResult; the adapter reads the same list instance, so rows
     * appear only after it is filled.
     */
    private List<Map<String, Object>> listFx = new ArrayList<Map<String, Object>>();// 分析的
    private ListView lvFx;
    private listFxAdapter adapter;
    private int testh;// 考试号
    private int xdh;
    /**
     * Student id sent with every query; stays null when the login is neither a student nor a
     * parent.
     */
    private String ksh;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.xy_fengxi_tuisong);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
        // initData runs first because initView shows the title taken from the extras and the later
        // queries need testh and ksh.
        initData();
        initView();
        initViewData();
        initListener();
    }

    private void initData() {
        // The extras must be present: a null bundle would fail on the first getInt.
        Bundle b = getIntent().getExtras();
        testh = b.getInt("testh");
        if (LoginUser.isStudent()) {
            ksh = LoginUser.getStudent().getId();
        } else {
            if (LoginUser.isParent()) {
                ksh = ZnpcApplication.getStudent(MyLoginUser.getParent(),
                        getBaseContext()).getId();
            }
        }
        xdh = b.getInt("xdh");
        title = b.getString("title");
    }

    private void initView() {
        edTitle = (TextView) findViewById(R.id.xsjz_center);
        layoutTest = (LinearLayout) findViewById(R.id.layout_test_xiala);
        layoutTest.setVisibility(View.GONE);
        btBack = (ImageButton) findViewById(R.id.xsjz_back);
        edTitle.setText(title);
        btBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        lvFx = (ListView) findViewById(R.id.list);
    }

    private void initViewData() {
        // execute only fetches into lws; the list rows are built in doResult from that field.
        peFenXi = new ProgressExecutor<Void>(this) {
            @Override
            public Void execute() throws Exception {
                lws = ClientFactory.createService(XscxService.class).queryKs_M(
                        testh, ksh);
                return null;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void doResult(Void result) {
                // Each subject becomes one map. A null or empty result shows a toast and leaves
                // the list without an adapter.
                if (lws != null && !lws.isEmpty()) {
                    for (int i = 0; i < lws.size(); i++) {
                        DataKmZf kmzf = lws.get(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        // The subject name is stored twice: "img" is read by the row click
                        // listener and "kemu" by the adapter and the PDF file name.
                        map.put("img", kmzf.getMc() + "");
                        map.put("chengji", kmzf.getCj() + "");
                        map.put("manfen", kmzf.getMf());
                        map.put("banjf", kmzf.getBpjf());
                        map.put("xiaojf", kmzf.getXpjf());
                        map.put("xiaozg", kmzf.getXzgf());
                        map.put("kmh", kmzf.getKmh());
                        // "jtb" holds the change as a fraction; getView casts it to Double and
                        // turns it into a percentage and an icon.
                        map.put("jtb", kmzf.getScjtb());
                        map.put("kemu", kmzf.getMc() + "");
                        // The two status values are cast to Short in getView; 0 disables the
                        // matching button.
                        map.put("dajxZt", kmzf.getDajxZt());
                        map.put("dtkZt", kmzf.getDtkZt());
                        listFx.add(map);
                    }
                    adapter = new listFxAdapter(
                            XiaoxiToXyFengXiActivity.this, listFx);
                    lvFx.setAdapter(adapter);
                    // The adapter is created only after listFx is filled, so this call just
                    // refreshes the new list.
                    adapter.notifyDataSetChanged();
                } else {
                    DialogUtils.showLongToast(XiaoxiToXyFengXiActivity.this,
                            "获取不到考试数据！");
                }
            }
        };
        peFenXi.start();
    }

    private void initListener() {
        // Copies the tapped row's subject fields and the exam and student ids into the extras for
        // XiaotiMActivity.
        lvFx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                intent.setClass(XiaoxiToXyFengXiActivity.this,
                        XiaotiMActivity.class);
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) parent
                        .getItemAtPosition(position);
                String kmmc = (String) map.get("img");// 科目名字
                String kmhh = (String) map.get("kmh");// 科目号
                String chengji = (String) map.get("chengji");
                String banjf = (String) map.get("banjf");
                String xiaojf = (String) map.get("xiaojf");
                String manfen = (String) map.get("manfen");
                intent.putExtra("testh", testh);
                intent.putExtra("ksh", ksh);
                intent.putExtra("kmmc", kmmc);
                intent.putExtra("kmhh", kmhh);
                intent.putExtra("chengji", chengji);
                intent.putExtra("bjf", banjf);
                intent.putExtra("xjf", xiaojf);
                intent.putExtra("manfen", manfen);
                // With one row, that row opens; with more rows, the last position does not start
                // the activity. For example, with 4 rows, positions 0 to 2 open and position 3
                // does nothing.
                if (listFx.size() == 1) {
                    startActivity(intent);
                } else if ((position + 1) != listFx.size()) {
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Draws one listFx map per row and wires the row's three actions; it keeps a reference to the
     * list, not a copy.
     */
    class listFxAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater minflater;
        private List<Map<String, Object>> mlistInfo;

        public listFxAdapter(Context context,
                             List<Map<String, Object>> listInfo) {
            mContext = context;
            mlistInfo = listInfo;
            minflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mlistInfo.size();
        }

        public Object getItem(int position) {
            return mlistInfo.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @SuppressWarnings("unused")
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Rows are recycled: a new view is inflated only when convertView is null, and the
            // holder saved in its tag saves repeated findViewById calls.
            viewHolder holder;
            if (convertView == null) {
                holder = new viewHolder();
                convertView = minflater.inflate(R.layout.xyfx_list_tongzhi,
                        null);
                holder.tvKeMu = (TextView) convertView.findViewById(R.id.imgfx);
                holder.tvChengji = (TextView) convertView
                        .findViewById(R.id.chengji);
                holder.chengjiColors = holder.tvChengji.getTextColors();
                holder.tvManfen = (TextView) convertView
                        .findViewById(R.id.manfen);
                holder.img = (ImageView) convertView
                        .findViewById(R.id.jintuibu_icon);
                holder.tvFudu = (TextView) convertView.findViewById(R.id.fudu);
                holder.btnJx = (Button) convertView
                        .findViewById(R.id.btn_xyfx_list_jx);
                holder.btnDtk = (Button) convertView
                        .findViewById(R.id.btn_xyfx_list_dtk);
                holder.llJpbg = (LinearLayout) convertView
                        .findViewById(R.id.ll_jpbg);
                holder.tvXz = (TextView) convertView
                        .findViewById(R.id.tv_xyfx_list_xz_tip);
                convertView.setTag(holder);
            } else {
                holder = (viewHolder) convertView.getTag();
            }
            Map<String, Object> map = mlistInfo.get(position);
            String kemuName = map.get("kemu").toString();
            String kmmc = "";
            // Long combined-subject names are shortened for the narrow column; both total-score
            // names become 总分, and any other name is shown unchanged.
            if (kemuName == null) {
                kmmc = "";
            } else if ("理科综合".equals(kemuName)) {
                kmmc = "理综";
            } else if ("理科总分".equals(kemuName)) {
                kmmc = "总分";
            } else if ("理科数学".equals(kemuName)) {
                kmmc = "理数";
            } else if ("文科综合".equals(kemuName)) {
                kmmc = "文综";
            } else if ("文科总分".equals(kemuName)) {
                kmmc = "总分";
            } else if ("文科数学".equals(kemuName)) {
                kmmc = "文数";
            } else {
                kmmc = kemuName;
            }
            holder.tvKeMu.setText(kmmc);
            holder.tvChengji.setText((String) map.get("chengji"));
            holder.tvManfen.setText((String) map.get("manfen"));
            // The change fraction becomes a whole percent with no sign: 0.237 gives 23%, and -0.05
            // gives 5%. The sign only picks the icon.
            Double flag = (Double) map.get("jtb");
            int fudu = (int) Math.abs(flag * 100);
            holder.tvFudu.setText(fudu + "%");
            holder.tvChengji.setTextColor(holder.chengjiColors);
            // Changes within ±0.01 count as flat: 0.005 shows the flat icon and 0%, while -0.05
            // shows the decline icon and red score text.
            if (flag > 0.01) {
                holder.img.setBackgroundResource(R.drawable.rise_icon);
            } else if (flag < -0.01) {
                holder.img.setBackgroundResource(R.drawable.decline_icon);
                holder.tvChengji.setTextColor(0xFFFC4242);// 红色
            } else {
                holder.img.setBackgroundResource(R.drawable.fair_icon);
            }
            // Even and odd positions get two different background colors, so rows alternate.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(getResources().getColor(
                        R.color.xueye_divider_singer));
            } else {
                convertView.setBackgroundColor(getResources().getColor(
                        R.color.xueye_divider_double));
            }
            // A final copy of the position, so the click listeners below can read this row's "kmh"
            // when they are clicked later.
            final int weizhi = position;
            // 答案解析
            short jxzt = (Short) map.get("dajxZt");
            // A status of 0 shows the disabled background and turns off the button; any other
            // value enables the selector background.
            if (jxzt == 0) {
                holder.btnJx.setBackgroundResource(R.drawable.btn_js_jy);
                holder.btnJx.setEnabled(false);
            } else {
                holder.btnJx.setBackgroundResource(R.drawable.jiexi_selector);
                holder.btnJx.setEnabled(true);
            }
            holder.btnJx.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    String kmhh = (String) mlistInfo.get(weizhi).get("kmh");
                    // Type 0 marks the explanation request; the answer-sheet button passes 1, and
                    // XtDtkActivity receives it as "type".
                    new GetFxXiaotiList(mContext, kmhh, ksh, 0).start();
                }
            });
            // 答题卡
            short dtkzt = (Short) map.get("dtkZt");
            if (dtkzt == 0) {
                holder.btnDtk.setBackgroundResource(R.drawable.btn_ka_jy);
                holder.btnDtk.setEnabled(false);
            } else {
                holder.btnDtk.setBackgroundResource(R.drawable.datika_selector);
                holder.btnDtk.setEnabled(true);
            }
            holder.btnDtk.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    String kmhh = (String) mlistInfo.get(weizhi).get("kmh");
                    new GetFxXiaotiList(mContext, kmhh, ksh, 1).start();
                }
            });
            // 下载科目的pdf报告
            holder.llJpbg.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    String kmhh = (String) mlistInfo.get(weizhi).get("kmh");
                    // Class and school numbers default to 0. The class number stays 0 when the
                    // student has no current class record for this stage number.
                    int bjh = 0, xxh = 0;
                    if (LoginUser.isStudent()) {
                        Student stu = LoginUser.getStudent();
                        Xsbj xsbj = stu.getCurrXsbj((short) xdh);
                        if (xsbj != null) {
                            bjh = xsbj.getBjh();
                        }
                        xxh = stu.getXxh();
                    } else if (LoginUser.isParent()) {
                        Student stu = ZnpcApplication.getStudent(
                                LoginUser.getParent(), mContext);
                        Xsbj xsbj = stu.getCurrXsbj((short) xdh);
                        if (xsbj != null) {
                            bjh = xsbj.getBjh();
                        }
                        xxh = stu.getXxh();
                    }
                    // The PDF step starts only when a network is present. getXzKm still opens an
                    // already saved file without one, but this check runs first.
                    if (AndroidUtils.isNetworkConnect(mContext)) {
                        getXzKm(kmhh, xxh, bjh, (String) map.get("kemu"));
                    } else {
                        Toast.makeText(mContext, "您的网络不给力", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
            // Padding is set again on every bind because recycled views are reused as they come.
            convertView.setPadding(0, 5, 0, 5);
            return convertView;
        }

        /**
         * Caches the row's child views; it is stored in the row's tag and read back on reuse.
         */
        class viewHolder {
            private TextView tvKeMu;
            private TextView tvChengji;
            private ColorStateList chengjiColors;
            private TextView tvManfen;
            private TextView tvFudu;
            private ImageView img;
            private Button btnJx;
            private Button btnDtk;
            private LinearLayout llJpbg;
            private TextView tvXz;
        }

    }

    /**
     * Loads the questions of one subject in this exam and opens XtDtkActivity with them; type
     * tells that screen which button was pressed.
     */
    class GetFxXiaotiList extends ProgressExecutor<List<DataKmSt>> {
        private String kmhh;
        /**
         * This own copy of the student id shadows the outer field; the callers pass the outer ksh.
         */
        private String ksh;
        private int type;
        private Context context;

        public GetFxXiaotiList(Context context, String kmhh, String ksh,
                               int type) {
            super(context);
            this.kmhh = kmhh;
            this.ksh = ksh;
            this.type = type;
            this.context = context;
        }

        @Override
        public List<DataKmSt> execute() throws Exception {
            ListWrap<DataKmSt> lxiaoti = ClientFactory
                    .createService(XscxService.class).queryKmst_M(testh, kmhh,
                            ksh);
            // A null wrapper becomes null, which doResult treats like an empty list.
            return lxiaoti != null ? lxiaoti.getList() : null;
        }

        @Override
        public void doResult(List<DataKmSt> data) {
            // Nothing is opened without data; the full list goes into the extras as Serializable
            // under "data".
            if (data == null || data.isEmpty()) {
                DialogUtils.showShortToast(context, "找不到改考试下的小题数据！");
            } else {
                Intent intent = new Intent(context, XtDtkActivity.class);
                intent.putExtra("data", (Serializable) data);
                intent.putExtra("testh", testh);
                intent.putExtra("kmhh", kmhh);
                intent.putExtra("ksh", ksh);
                intent.putExtra("type", type);
                XiaoxiToXyFengXiActivity.this.startActivity(intent);
            }
        }
    }

    /**
     * 下载并打开科目的pdf报告，文件已存在时直接打开
     */
    public void getXzKm(final String kmh, final int xxh, final int bjh,
                        String kemuName) {
        // The file name works as a cache key: for example, user id u1, stage 3, class 12 and
        // subject 数学 give u1_3_12_数学.pdf under the user's xscj folder. An existing file is opened
        // without a network request.
        final String path = LoginUser.getUserDir() + "/xscj/";
        final String fileName = MyLoginUser.getUserid() + "_" + xdh + "_" + bjh
                + "_" + kemuName + ".pdf";// 科目pdf
        final File file = new File(path + fileName);
        if (file.exists()) {
            openPdf(file, kmh, xxh, bjh, kemuName);
        } else {
            ProgressExecutor<Integer> XzkmCj = new ProgressExecutor<Integer>(
                    this) {
                @Override
                public Integer execute() throws Exception {
                    // The base address from the service is passed through
                    // ZnpcApplication.getPjmarkUrl before the query string is added. The query
                    // uses the exam, subject, school, class and student ids.
                    String cturl = ClientFactory.createService(
                            XscxService.class).getPjmarkUrl();
                    cturl = ZnpcApplication.getPjmarkUrl(cturl);
                    StringBuilder strUrl = new StringBuilder(cturl);
                    // 拼接下载地址
                    strUrl.append("/res.do?rt=kspdf&testh=");
                    strUrl.append(testh);
                    strUrl.append("&kmh=");
                    strUrl.append(kmh);
                    strUrl.append("&xxh=");
                    strUrl.append(xxh);
                    strUrl.append("&bjh=");
                    strUrl.append(bjh);
                    strUrl.append("&ksh=");
                    strUrl.append(ksh);
                    HttpDownloader httpDownLoader = new HttpDownloader();// 建立下载对象
                    return httpDownLoader.downfile(strUrl.toString(),
                            path, fileName);
                }

                @Override
                public void doResult(Integer result) {
                    // A return of 0 or 1 opens the file and -1 shows a failure toast; any other
                    // value does nothing.
                    if (result == 0 || result == 1) {
                        openPdf(file, kmh, xxh, bjh, kemuName);
                    } else if (result == -1) {
                        DialogUtils.showShortToast(
                                XiaoxiToXyFengXiActivity.this, "下载失败！");
                    }
                }

                @Override
                public void doException(Exception ex) {
                    super.doException(ex);
                    // A download that throws deletes the file, so the exists check in getXzKm does
                    // not later treat a partial file as cached.
                    file.delete();
                    DialogUtils.showShortToast(
                            XiaoxiToXyFengXiActivity.this, "下载失败！");
                }
            };
            XzkmCj.start();
        }
    }

    // 打开pdf格式文件
    private void openPdf(File file, String kmh, int xxh, int bjh,
                         String kemuName) {
        // With no app that can handle the PDF intent, only a hint is shown and the file is kept.
        try {
            Intent intent = openFiles.getPdfFileIntent(file);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DialogUtils.showShortToast(getBaseContext(), "请先安装打开pdf的工具");
        } catch (Exception e) {
            // Any other failure deletes the file and calls getXzKm again, which then downloads a
            // fresh copy because the file no longer exists.
            file.delete();
            getXzKm(kmh, xxh, bjh, kemuName);
        }
    }

}
