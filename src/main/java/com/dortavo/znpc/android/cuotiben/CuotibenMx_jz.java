/*
 * Shows counts and whole-number percentages of entries from XsCtjService, grouped by error level
 * (cwjb) and by mastery status (zwzt), along with their total and this month's count. The view is
 * inflated once and reused. The first time the fragment is both prepared and visible, lazyLoad
 * binds the widgets, registers a local broadcast receiver and calls refresh. refresh runs three
 * service queries in a ProgressExecutor, and its doResult or doException first resets every
 * TextView and ProgressBar to zero, then fills them in. Every later broadcast on the registered
 * action calls refresh again, until onDestroy unregisters the receiver.
 */
package com.dortavo.znpc.android.cuotiben;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.List;
import java.util.Map;

public class CuotibenMx_jz extends BaseFragment {

    /**
     * Key under which newInstance stores the position in the fragment's arguments.
     */
    private static final String ARG_POSITION = "position";
    /**
     * 标志位，标志已经初始化完成
     */
    private boolean isPrepared;

    /**
     * Set at the end of lazyLoad so that binding widgets, registering the receiver and the first
     * refresh happen at most once for this instance.
     */
    private boolean mHasLoadedOnce;

    /**
     * Created in registerBroadCastReceiver, then unregistered and cleared in onDestroy.
     */
    private BroadcastReceiver mRefreshReceiver;

    /**
     * Kept across onCreateView calls, so the widget references bound in initView stay valid for
     * the reused view.
     */
    private View mFragmentView;

    private TextView tvZts;
    private TextView tvByxz;
    private TextView tvZero;
    private TextView tvYz;
    private TextView tvYb;
    private TextView tvQw;
    //错题掌握状态
    private TextView tvWzw;
    private TextView tvDjq;
    private TextView tvYzw;

    private ProgressBar pbZero;
    private ProgressBar pbYz;
    private ProgressBar pbYb;
    private ProgressBar pbQw;
    private ProgressBar pbWzw;
    private ProgressBar pbDjq;
    private ProgressBar pbYzw;

    private TextView tvZeroBfb;
    private TextView tvYzBfb;
    private TextView tvYbBfb;
    private TextView tvQwBfb;
    private TextView tvWzwBfb;
    private TextView tvDjqBfb;
    private TextView tvYzwBfb;

    /**
     * This month's count from queryCtjNumByMonth; it is written in execute and shown both by the
     * reset and by doResult, so a failed refresh still shows the last value fetched.
     */
    private int byxz=0;
    public static CuotibenMx_jz newInstance(int position) {
        CuotibenMx_jz f = new CuotibenMx_jz();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and tries lazyLoad, and lazyLoad returns early unless
        // isVisible is set; if the fragment is not yet visible, loading waits for a later lazyLoad
        // call.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.cuotiben_main_mx, container, false);
            isPrepared = true;
            //初始化
            lazyLoad();
        }
        // 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
        ViewGroup parent = (ViewGroup) mFragmentView.getParent();
        if (parent != null) {
            parent.removeView(mFragmentView);
        }
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // getActivity() is null once the fragment is detached, so the receiver is only
        // unregistered while a Context is available; clearing the field prevents a second
        // unregister.
        if (mRefreshReceiver != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshReceiver);
            mRefreshReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * 懒加载，仅当用户可见且view初始化结束后才会执行
     */
    @Override
    protected void lazyLoad() {
        // All three checks must pass: the view is inflated, the fragment is visible and setup has
        // not run yet; this guard keeps a repeated call from registering a second receiver.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        // initView must come first because the refresh started by initData writes into the widgets
        // that initView binds.
        initView();
        initData();
        initListener();
        mHasLoadedOnce = true;
    }
    /**
     *  注册刷新数据的广播监听
     */
    private void registerBroadCastReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // Any local broadcast with this action string triggers a full refresh, whatever its
        // extras; only a null intent is ignored.
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent != null){
                    //refresh
                    refresh();
                }
            }
        };
        broadcastManager.registerReceiver(mRefreshReceiver, intentFilter);
    }

    private void initView() {
        tvZts = (TextView)mFragmentView.findViewById(R.id.tv_ctb_mx_zts);
        tvByxz = (TextView)mFragmentView.findViewById(R.id.tv_ctb_mx_byxz);
        tvZero = (TextView)mFragmentView.findViewById(R.id.tv_ctb_mx_zero);
        tvYz =(TextView) mFragmentView.findViewById(R.id.tv_ctb_mx_yz);
        tvYb = (TextView)mFragmentView.findViewById(R.id.tv_ctb_mx_yb);
        tvQw = (TextView)mFragmentView.findViewById(R.id.tv_ctb_mx_qw);
        tvWzw = (TextView)mFragmentView.findViewById(R.id.tv_ctb_mx_wzw);
        tvDjq = (TextView)mFragmentView.findViewById(R.id.tv_ctb_mx_djq);
        tvYzw = (TextView)mFragmentView.findViewById(R.id.tv_ctb_mx_yzw);
        //百分比
        tvZeroBfb = (TextView)mFragmentView.findViewById(R.id.tv_ctb_mx_zero_bfb);
        tvYzBfb = (TextView)mFragmentView.findViewById(R.id.tv_ctb_mx_yz_bfb);
        tvYbBfb = (TextView)mFragmentView.findViewById(R.id.tv_ctb_mx_yb_bfb);
        tvQwBfb = (TextView)mFragmentView.findViewById(R.id.tv_ctb_mx_qw_bfb);
        tvWzwBfb = (TextView)mFragmentView.findViewById(R.id.tv_ctb_mx_wzw_bfb);
        tvDjqBfb = (TextView)mFragmentView.findViewById(R.id.tv_ctb_mx_djq_bfb);
        tvYzwBfb = (TextView)mFragmentView.findViewById(R.id.tv_ctb_mx_yzw_bfb);
        //进度条
        pbZero = (ProgressBar)mFragmentView.findViewById(R.id.pb_ctb_mx_zero);
        pbYz = (ProgressBar)mFragmentView.findViewById(R.id.pb_ctb_mx_yz);
        pbYb = (ProgressBar)mFragmentView.findViewById(R.id.pb_ctb_mx_yb);
        pbQw = (ProgressBar)mFragmentView.findViewById(R.id.pb_ctb_mx_qw);
        pbWzw = (ProgressBar)mFragmentView.findViewById(R.id.pb_ctb_mx_wzw);
        pbDjq = (ProgressBar)mFragmentView.findViewById(R.id.pb_ctb_mx_djq);
        pbYzw = (ProgressBar)mFragmentView.findViewById(R.id.pb_ctb_mx_yzw);
        // Starts every widget at zero so the screen shows a complete state before the first query
        // answers.
        setViewInitData();
    }

    private void setViewInitData() {
        setCwjbInitData();
        setZwztInitData();
    }

    private void setZwztInitData() {
        tvWzw.setText("0");
        tvDjq.setText("0");
        tvYzw.setText("0");
        // Concatenating 0.0 gives "0.0", so the reset shows "0.0%" while computed results show
        // whole numbers such as "33%".
        tvWzwBfb.setText("未掌握 "+0.0+"%");
        tvDjqBfb.setText("待加强 "+0.0+"%");
        tvYzwBfb.setText("已掌握 "+0.0+"%");
        pbWzw.setProgress(0);
        pbDjq.setProgress(0);
        pbYzw.setProgress(0);
    }
    private void setCwjbInitData() {
        tvZts.setText("0");
        tvByxz.setText(byxz+"");
        tvZero.setText("0");
        tvYz.setText("0");
        tvYb.setText("0");
        tvQw.setText("0");
        tvZeroBfb.setText("0分 "+0.0+"%");
        tvYzBfb.setText("严重 "+0.0+"%");
        tvYbBfb.setText("一般 "+0.0+"%");
        tvQwBfb.setText("轻微 "+0.0+"%");
        pbZero.setProgress(0);
        pbYz.setProgress(0);
        pbYb.setProgress(0);
        pbQw.setProgress(0);
    }
    private void initData() {
        // Registers the receiver before the first refresh; both run only once, because of the
        // mHasLoadedOnce guard in lazyLoad.
        registerBroadCastReceiver();
        refresh();
    }

    private void refresh() {
        ProgressExecutor<Void> getData = new ProgressExecutor<Void>(getActivity()) {
            private List<Map<String, Object>> cwjbs;
            private List<Map<String, Object>> zwzts;
            @Override
            public Void execute() throws Exception {
                // Both keys come from ZnpcApplication and are passed unchanged to all three
                // queries; the first two queries get null as their third argument.
                String kmh = ZnpcApplication.getKmh(CuotibenMx_jz.this.getActivity());
                String ksh = ZnpcApplication.getKsh(CuotibenMx_jz.this.getActivity());
                cwjbs = ClientFactory.createService(XsCtjService.class).queryCtjNumByCwjb(ksh, kmh, null);
                zwzts = ClientFactory.createService(XsCtjService.class).queryCtjNumByZwzt(ksh, kmh, null);
                // The month is read in the GMT+8 zone, and Time.month counts from 0, hence the +1:
                // March is passed as 3.
                Time time = new Time("GMT+8");
                time.setToNow();
                int mYear = time.year;
                int mMonthOfYear = time.month + 1;
                byxz = ClientFactory.createService(XsCtjService.class).queryCtjNumByMonth(ksh, kmh,mYear,mMonthOfYear);
                return null;
            }

            @Override
            public void doResult(Void t) {
                int zeroCtjsCount=0;
                int yzCtjsCount=0;
                int ybCtjsCount=0;
                int qwCtjsCount=0;
                int wzwCtjsCount=0;
                int djqCtjsCount=0;
                int yzwCtjsCount=0;
                // A missing or empty level list shows a toast and leaves every widget at zero,
                // including the mastery rows, whose list is then not read.
                if(cwjbs == null || cwjbs.isEmpty()){
                    DialogUtils.showShortToast(CuotibenMx_jz.this.getActivity(),"找不到错题本明细数据");
                    setViewInitData();
                }else{
                    // Resetting first means a level or status missing from the response shows 0
                    // rather than a count left over from an earlier refresh.
                    setViewInitData();
                    //cwjb：1错误级别轻微,2一般,3严重,4是0分
                    //汇总错题总数
                    int ctbCount = 0;
                    // Every row adds its num to the total; a row whose cwjb is missing or outside
                    // 1 to 4 gets no display line of its own, and a missing cwjb or num reads as
                    // 0.
                    for (Map<String, Object> object : cwjbs) {
                        int cwjb = 0;
                        if(object.get("cwjb") !=null && !"".equals(object.get("cwjb"))){
                            cwjb = Integer.parseInt(object.get("cwjb").toString());
                        }
                        int cwNum=0;
                        if(object.get("num") !=null && !"".equals(object.get("num"))){
                            cwNum = Integer.parseInt(object.get("num").toString());
                        }
                        ctbCount+=cwNum;
                        // If two rows share a level, the later one overwrites the displayed count,
                        // while both count toward the total.
                        switch (cwjb) {
                            case 1:
                                tvQw.setText(cwNum+"");
                                qwCtjsCount = cwNum;
                                break;
                            case 2:
                                tvYb.setText(cwNum+"");
                                ybCtjsCount = cwNum;
                                break;
                            case 3:
                                tvYz.setText(cwNum+"");
                                yzCtjsCount = cwNum;
                                break;
                            case 4:
                                tvZero.setText(cwNum+"");
                                zeroCtjsCount = cwNum;
                                break;
                        }
                    }
                    tvZts.setText(ctbCount+"");
                    tvByxz.setText(byxz+"");
                    //zwzt：  0,未掌握;1:已掌握;2待加强
                    for (Map<String, Object> object : zwzts) {
                        int zwzt = 0;
                        if(object.get("zwzt") !=null && !"".equals(object.get("zwzt"))){
                            zwzt = Integer.parseInt(object.get("zwzt").toString());
                        }
                        int cwNum=0;
                        if(object.get("num") !=null && !"".equals(object.get("num"))){
                            cwNum = Integer.parseInt(object.get("num").toString());
                        }
                        switch (zwzt) {
                            case 0:
                                tvWzw.setText(cwNum+"");
                                wzwCtjsCount = cwNum;
                                break;
                            case 1:
                                tvYzw.setText(cwNum+"");
                                yzwCtjsCount = cwNum;
                                break;
                            case 2:
                                tvDjq.setText(cwNum+"");
                                djqCtjsCount = cwNum;
                                break;
                        }
                    }
                    //计算百分比
                    int zeroBfb  = getBfb(zeroCtjsCount,ctbCount);
                    int yzBfb  = getBfb(yzCtjsCount,ctbCount);
                    int ybBfb  = getBfb(ybCtjsCount,ctbCount);
                    int qwBfb  = getBfb(qwCtjsCount,ctbCount);
                    int wzwBfb  = getBfb(wzwCtjsCount,ctbCount);
                    int djqBfb  = getBfb(djqCtjsCount,ctbCount);
                    int yzwBfb  = getBfb(yzwCtjsCount,ctbCount);
                    //设置百分比
                    tvZeroBfb.setText("0分 "+zeroBfb+"%");
                    tvYzBfb.setText("严重 "+yzBfb+"%");
                    tvYbBfb.setText("一般 "+ybBfb+"%");
                    tvQwBfb.setText("轻微 "+qwBfb+"%");
                    tvWzwBfb.setText("未掌握 "+wzwBfb+"%");
                    tvDjqBfb.setText("待加强 "+djqBfb+"%");
                    tvYzwBfb.setText("已掌握 "+yzwBfb+"%");
                    //设置进度
                    pbZero.setProgress(zeroBfb);
                    pbYz.setProgress(yzBfb);
                    pbYb.setProgress(ybBfb);
                    pbQw.setProgress(qwBfb);
                    pbWzw.setProgress(wzwBfb);
                    pbDjq.setProgress(djqBfb);
                    pbYzw.setProgress(yzwBfb);
                }
            }
            private int getBfb(int count,int total){
              // The division is done in double; with both total and count at 0 the result is NaN,
              // which the int cast turns into 0.
              return (int)(count*1.0/total*100);
            }
            @Override
            public void doException(Exception ex) {
                // A failure in execute ends here: it is logged, a toast is shown and the widgets
                // go back to zero.
                Log.i("TAG", "", ex);
                DialogUtils.showShortToast(CuotibenMx_jz.this.getActivity(),"无法查询错题本数据:异常");
                setViewInitData();
                return ;
            }
        };
        // Each call builds a new executor, so a broadcast that arrives while a query is running
        // starts a second, independent query.
        getData.start();
    }

    private void initListener() {
    }
}
