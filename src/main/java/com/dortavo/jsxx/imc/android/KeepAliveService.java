/*
 * Keeps the client's IM connection alive. Time-tick, screen-on and connectivity broadcasts call
 * receive, which, when the network is up, keeps one KeepAliveThread running and asks it to check
 * now. Otherwise the thread checks every two minutes, or every few seconds after failures. Each
 * check runs keepAlive against the im binder, which IMServiceConnection sets and clears; keepAlive
 * starts IMService when no binder is held and reconnects when the IM is logged out or a ping
 * fails.
 */
package com.dortavo.jsxx.imc.android;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import eb.android.AndroidUtils;

import org.apache.log4j.Logger;

/**
 * 
 * <pre>
 * 客户端长连接保活
 * 监听时钟广播、亮屏广播和网络变化广播，由后台线程定时检查连接，断开则重新连接。
 * </pre>
 * 
 */
public class KeepAliveService extends Service {

    private static final String TAG = "KeepAliveService";
    /** 日志 */
    private static final Logger log = Logger.getLogger(KeepAliveReceiver.class);

    /**
     * Remote IM binder. It is null until IMServiceConnection connects and null again after a
     * disconnect, and keepAlive treats null as a cue to start the service.
     */
    private IM im = null;

    private NetworkConnectionReceiver networkReceiver;
    private AliveReceiver aliveReceiver;
    private KeepAliveThread aliveThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    };

    @Override
    public void onCreate() {
        initTimer();
        super.onCreate();
    }

    private void initTimer() {
        aliveReceiver = new AliveReceiver();
        networkReceiver = new NetworkConnectionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(aliveReceiver, filter);
        // 监听网络
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        aliveThread = new KeepAliveThread();
        aliveThread.setDaemon(true);
        aliveThread.start();
    }

    /**
     * Returns true only when the remote IM reports it has exited, or is logged in and answers a
     * ping. Every other outcome, including a missing binder, no network or a reconnect attempt,
     * returns false, so the thread retries on the short DELAY_FAILD base.
     */
    private synchronized boolean keepAlive() {
        boolean alive = false;
        if (im == null) {
            startService();
        } else {
            try {
                if (im.isExit()) {
                    alive = true;
                } else if (!AndroidUtils.isNetworkConnect(this)) {
                    Log.d(TAG, "网络不通");
                    if (log.isDebugEnabled()) {
                        log.debug("KeepAlive 网络不通");
                    }
                } else if (!im.isLogined()) {// 掉线重连
                    boolean ret = im.reConnection();
                    if (log.isDebugEnabled()) {
                        log.debug("KeepAlive 掉线重连" + ":" + ret);
                    }
                    Log.d(TAG, "已掉线");
                } else if (!im.pingServer()) {
                    boolean ret = im.reConnection();
                    if (log.isDebugEnabled()) {
                        log.debug("在线，ping失败, 重连:" + ret);
                    }
                } else {// 正常
                    if (log.isDebugEnabled()) {
                        log.debug("在线");
                    }
                    alive = true;
                }
            } catch (DeadObjectException e) {// IMService 进程已死，重新启动
                if (log.isDebugEnabled()) {
                    log.debug("keepalive dead restart");
                }
                startService();
            } catch (RemoteException e) {
                Log.d(TAG, "异常", e);
                if (log.isDebugEnabled()) {
                    log.debug("keepalive 异常", e);
                }
            }
        }
        return alive;
    }

    /**
     * Probe used during the thread's wait. It returns false when there is no binder, the IM is
     * logged out or the call fails, which ends the wait early so keepAlive runs at once.
     */
    private boolean checkImService() {
        boolean logined = false;
        if (im != null) {
            try {
                logined = im.isLogined();
            } catch (DeadObjectException e) {// IMService 进程已死
                logined = false;
            } catch (RemoteException e) {
                logined = false;
            }
        }
        return logined;
    }

    /**
     * Starts IMService with the extra alive=1 and binds with a new IMServiceConnection on each
     * call. The im field is filled in only when onServiceConnected runs later, so the check that
     * called this still returns false.
     */
    private void startService() {
        Intent it = new Intent(this, IMService.class);
        it.putExtra("alive", "1");
        startService(it);
        bindService(it, new IMServiceConnection(), Service.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        if (log.isDebugEnabled()) {
            log.debug("destroy");
        }
        if (aliveReceiver != null) {
            unregisterReceiver(aliveReceiver);
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (aliveThread != null) {
            aliveThread.interrupt();
        }
    }

    /**
     * Without network nothing happens. Otherwise a thread that has ended is dropped and replaced,
     * and the current thread is told to skip the rest of its wait.
     */
    private void receive(Context context) {
        if (!AndroidUtils.isNetworkConnect(context)) {
            if (log.isDebugEnabled()) {
                log.debug("接收激活，网络不通");
            }
        } else {
            if (aliveThread != null && !aliveThread.isAlive()) {
                aliveThread.interrupt();
                aliveThread = null;
            }
            if (aliveThread == null) {
                aliveThread = new KeepAliveThread();
                aliveThread.setDaemon(true);
                aliveThread.start();
            }
            aliveThread.setCheckImmediate();
        }
    }

    private class AliveReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // screen on
            if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_TIME_TICK.equals(action)) {
                if (log.isDebugEnabled()) {
                    log.debug("Keep Alive: " + action);
                }
                receive(context);
            }
        }

    }

    private class NetworkConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "network change");
            if (log.isDebugEnabled()) {
                log.debug("network change");
            }
            receive(context);
        }
    }

    // 连接IMService
    private class IMServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder localBinder) {
            im = IM.Stub.asInterface(localBinder);
        }

        /**
         * On disconnect, disconnect is still tried on the old binder and any RemoteException is
         * only logged. Clearing im makes the next check start the service again.
         */
        public void onServiceDisconnected(ComponentName arg0) {
            if (im != null) {
                try {
                    im.disconnect();
                } catch (RemoteException e) {
                    Log.d(TAG, "onServiceDisconnected", e);
                }
                im = null;
            }
        }

    }

    /**
     * Waits, calls keepAlive, then picks the next wait from the result. The immediateCheck flag
     * set by receive cuts the wait short, and an interrupt from onDestroy ends the loop.
     */
    private class KeepAliveThread extends Thread {
        // 下次检查间隔秒数
        private static final int DELAY_DEFAULT = 2 * 60;
        private static final int DELAY_FAILD = 4;
        private boolean immediateCheck;
        private int delayTime = DELAY_DEFAULT;
        private int faildNum = 0;

        public KeepAliveThread() {
            super("IMKeepAliveThread");
        }

        public void setCheckImmediate() {
            immediateCheck = true;
        }

        public void run() {
            log.info("KeeAliveThread start");
            // An interrupt that arrives while keepAlive runs leaves the flag set, so the loop
            // stops before the next wait.
            while (!this.isInterrupted()) {
                if (!immediateCheck) {
                    int time = getNextTime();
                    while (time > 0 && !immediateCheck) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            // onDestroy interrupts the thread: it ends without another check
                            log.info("KeepAliveThread exit");
                            return;
                        }
                        // Every 30 counted seconds, checkImService may end the wait early. After a
                        // success, for example, the probe runs at time 120, 90, 60 and 30.
                        if (time % 30 == 0) {
                            if (!checkImService()) {
                                break;
                            }
                        }
                        time--;
                    }
                }
                // Success restores the two-minute base and clears the failure count. Failure sets
                // a four-second base and increments the count that getNextTime reads.
                if (keepAlive()) {
                    delayTime = DELAY_DEFAULT;
                    faildNum = 0;
                } else {
                    delayTime = DELAY_FAILD;
                    faildNum++;
                }
                immediateCheck = false;
            }
            log.info("KeepAliveThread exit");
        }

        /**
         * Multiplies the base only when faildNum is a multiple of 6. faildNum 0 raises multi to 1,
         * 13 falls back to 1, 12 gives 4*2=8 seconds and 60 gives 40 seconds. At 126 the
         * multiplier 21 exceeds 20, so the count restarts at 0 and the wait is 4 seconds.
         */
        private int getNextTime() {
            int multi = 1;
            if (faildNum % 6 == 0) {
                multi = faildNum / 6;
            }
            if (multi <= 0 || multi > 20) {// 最多乘20，
                if (multi > 20) {// 倍数超过20，清空重新计算
                    faildNum = 0;
                }
                multi = 1;
            }
            return delayTime * multi;
        }

    }

}
