/*
 * Shows the signed-in user's push notifications as grouped lists and keeps a local copy of them in
 * the msg table. On the first visible load, lazyLoad runs initView, initValues, initData and
 * initListener in that order. initData and refresh share one flow: ask the IM service for messages
 * using the latest stored push time, save them locally, reread every stored row for this user and
 * app, sort them into category groups, and bind the non-empty groups to the list. The same flow
 * turns a one-minute repeating reminder alarm on while any homework or urgent notice is unread,
 * and cancels it otherwise. Pull-to-refresh, a detail screen returning RESULT, and each incoming
 * push message all rerun the flow through refresh. refresh uses helper, am, pi, userId and appid,
 * which only initValues and initData set.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.android.ReceiveFragment;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.yxx.im.service.IMCYxxService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.IMFriendCache;
import com.dortavo.znpc.android.cache.IMQunAndDiscusCache;
import com.dortavo.znpc.android.db.DBHelper;
import com.dortavo.znpc.android.db.DBHelperTiSheng;
import com.dortavo.znpc.android.login.MyLoginUser;
import com.dortavo.znpc.android.main.LoginUser;

import eb.android.ProgressExecutor;
import eb.android.view.pulltorefresh.library.PullToRefreshBase;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.client.ClientFactory;
import eb.client.ParamProviderFactory;
import eb.dao.BaseRowSet;
import eb.dao.paging.PagingResultSetData;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 互动通知Fragment
 * 
 */
@SuppressLint("UseSparseArrays")
public class HuDongTongZhiFragment extends ReceiveFragment {

	/**
	 * 页面跳转回调码requestCode
	 */
	public static final int RESULT = 4;
	
	/**
	 * 数据库
	 */
	private DBHelper helper;
	
	/**
	 * 用户id
	 */
	private String userId;
	
	/**
	 * 系统id
	 */
	private String appid;
	
	private LinearLayout.LayoutParams menuParams;
	
	/**
	 * Fragment布局View
	 */
	private View mFragmentView;
	
	/**
	 * 互动通知ListView
	 */
	private PullToRefreshListView lvGroupTongZhi;
	
	/**
	 * 互动通知Fragment的适配器
	 */
	private HuDongTongZhiGroupAdapter adapter;
	
	/**
	 * 当前位置
	 */
	private int currentPosition;

	public static final double JTU = 0.01;

	/**
	 * 页码大小
	 */
	private final static int PAGE_SIZE = 1000;

	/**
	 * 上一次获取的时间戳
	 */
	private long pushTime;

	/**
	 * 封装了所有已读未读互动信息的List
	 */
	private List<List<YXXPushMessage>> vMsg;

	private Button btnIsShow;

	/**
	 * Bundle key under which newInstance stores the position argument.
	 */
	private static final String ARG_POSITION = "position";

	/**
	 * Set once the layout is inflated; lazyLoad does nothing before that, because initView needs
	 * mFragmentView.
	 */
	private boolean isPrepared;
	
	/**
	 * Set at the end of lazyLoad so the init sequence runs only once per fragment instance; later
	 * reloads go through refresh instead.
	 */
	private boolean mHasLoadedOnce;
	
	// 闹钟管理者
	private AlarmManager am;
	
	// 要执行的广播意图
	private PendingIntent pi;

	eb.pub.Callback<MsgParse> callbacks = new eb.pub.Callback<MsgParse>() {
		@Override
		public void onFailure(Throwable caught) {
		}

		@Override
		public void onSuccess(MsgParse result) {
		}
	};

	/**
	 * 新建实例
	 * 
	 * @param position
	 * @return
	 */
	public static HuDongTongZhiFragment newInstance(int position) {
		// The position goes into the arguments Bundle rather than a field, so the system keeps it
		// if it recreates the fragment.
		HuDongTongZhiFragment f = new HuDongTongZhiFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so a later onCreateView returns the same view and only the
		// first pass marks it prepared and tries lazyLoad.
		if(mFragmentView == null){
			mFragmentView = inflater.inflate(R.layout.hudong_tongzhi, container, false);
			isPrepared = true;
			// Loads data here only if lazyLoad's other conditions, visibility and not yet loaded,
			// also hold.
			lazyLoad();
		}
		//缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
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

	/**
	 * 初始化View
	 */
	public void initView() {
		// Must run after mFragmentView is inflated; initData, refresh and initListener all use
		// lvGroupTongZhi.
		lvGroupTongZhi = (PullToRefreshListView) mFragmentView.findViewById(R.id.lv_hudong_tongzhi_grouplist);
		btnIsShow = (Button) mFragmentView.findViewById(R.id.ib_hudong_tongzhi_grouplist);
	}

	/**
	 * 初始化数据
	 */
	private void initValues() {
		// am and pi have to exist before a fetch result is handled, because doResult schedules or
		// cancels pi on am.
		am = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
		// 创建一个要执行的广播指令
		Intent intent = new Intent("ELITOR_CLOCK");
		intent.putExtra("msg", "你有新的作业或紧急通知！");
		// With request code 0 and no flags, each later call with an equal intent matches the same
		// PendingIntent, so am.cancel(pi) stops an alarm set earlier with it.
		pi = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
		
		/**
		 * 新建数据库工具类
		 */
		helper=new DBHelper(getActivity());
		
	}

	/**
	 * 加载并分组通知数据
	 */
	public void initData() {
		// appid and userId scope every query on the msg table and are written into each saved row;
		// refresh reuses them.
		appid = ParamProviderFactory.getParamProvider().getAppURL();
		userId = LoginUser.getUserid();
		// execute produces the paging data and doResult handles it; if execute throws, doException
		// only logs the error.
		ProgressExecutor<PagingResultSetData> getAllTz = new ProgressExecutor<PagingResultSetData>(null) {
					@Override
					public PagingResultSetData execute() throws Exception {
						// Rows whose pushtime is 1 are left out of the maximum; the largest
						// remaining value is passed to queryHistoryPushMessage2 together with
						// Integer.MAX_VALUE.
						String sql = "select max(pushtime) as pushtime from msg where userId=?"
								+ " and appid=?"
								+ " and pushtime != 1";
						Cursor c = helper.rawQuery(sql, new String[] {
								String.valueOf(userId), String.valueOf(appid) });
						// A MAX aggregate yields one row even when no stored row matches, holding
						// NULL in that case.
						if (c.getCount() == 0) {
							pushTime = 0L;
						} else {
							c.moveToPosition(0);
							pushTime = c.getLong(c.getColumnIndex("pushtime"));
						}
						c.close();
						IMCYxxService service = ClientFactory
								.createService(IMCYxxService.class);
						return service
								.queryHistoryPushMessage2(IMManager.getImUrl(),
										true, pushTime, Integer.MAX_VALUE);
					}

					@Override
					public void doResult(PagingResultSetData t) {
						try {
							// Server rows are turned into messages by rowToPushMsg, in result
							// order.
							BaseRowSet brs = t.getData().toBaseRowSet();
							List<YXXPushMessage> pmList = new ArrayList<YXXPushMessage>();
							while (brs.next()) {
								YXXPushMessage pm = rowToPushMsg(brs);
								pmList.add(pm);
							}
							// Walks the fetched list from last to first; saveMsg inserts unseen
							// ids and updates known ones, so re-fetched messages are not stored
							// twice.
							for (int i = pmList.size() - 1; i >= 0; i--) {
								YXXPushMessage pm = pmList.get(i);
								ContentValues values = new ContentValues();
								values.put("id", pm.getId());
								// A message with no push time is saved with pushtime 0.
								values.put("pushtime", pm.getPushTime() == null ? 0L
										: pm.getPushTime().getTime());
								values.put("msgcenter", pm.getBody());
								values.put("userId", userId);
								values.put("appid", appid);
								values.put("status", pm.getStatus());
								saveMsg(pm, values);
							}

							// The whole stored history for this user and app is reread, not only
							// the rows just fetched, so the groups reflect everything saved
							// locally.
							String sql = "select * from msg where userId=?"
									+ " and appid=?";
							Cursor c = helper.rawQuery(sql, new String[] {
									String.valueOf(userId), String.valueOf(appid) });
							if (vMsg == null) {
								vMsg = new ArrayList<List<YXXPushMessage>>();
							} else {
								vMsg.clear();
							}

							List<YXXPushMessage> allPmList = new ArrayList<YXXPushMessage>();// 所有消息
							List<YXXPushMessage> jjPmList = new ArrayList<YXXPushMessage>();// 紧急消息
							List<YXXPushMessage> xtPmList = new ArrayList<YXXPushMessage>();// 系统消息
							List<YXXPushMessage> ggPmList = new ArrayList<YXXPushMessage>();// 公告消息
							List<YXXPushMessage> zxPmList = new ArrayList<YXXPushMessage>();// 资讯消息
							List<YXXPushMessage> cjPmList = new ArrayList<YXXPushMessage>();// 成绩消息
							List<YXXPushMessage> zyPmList = new ArrayList<YXXPushMessage>();// 作业消息

							try {
							// Each row is rebuilt with only id, body, push time and status set;
							// every other field of the message keeps its default.
							while (c.moveToNext()) {
								String id = c.getString(c.getColumnIndex("id"));
								String msgcenter = c.getString(c
										.getColumnIndex("msgcenter"));
								long pushTime = c.getLong(c
										.getColumnIndex("pushtime"));
								Timestamp timestamp = new Timestamp(pushTime);
								short status = c.getShort(c
										.getColumnIndex("status"));

								YXXPushMessage pm = new YXXPushMessage();
								pm.setId(id);
								pm.setBody(msgcenter);
								pm.setPushTime(timestamp);
								pm.setStatus(status);
								allPmList.add(pm);

								// Branches are tested in order, so each message joins at most one
								// group: urgent, system, announcement, information, score-like,
								// then homework. A message for which both isNotice and isZy hold
								// goes to jjPmList only, and one matching none appears only in
								// allPmList.
								if (pm.isNotice()) {
									jjPmList.add(pm);
								} else if (pm.isSys()) {
									// System messages about group membership changes (exit, kick,
									// join, join pass, invite pass, discussion join) are left out
									// of the system group; a system message with no type is kept.
									SysMsg sm = SysMsg.init(pm);
									String ty = sm.getType();
									if (ty != null) {
										if (!ty.equals("qun_member_exit")
												&& !ty.equals("qun_member_kick")
												&& !ty.equals("qun_member_join_pass")
												&& !ty.equals("qun_member_join")
												&& !ty.equals("qun_member_invite_pass")
												&& !ty.equals("qun_member_join_pass")
												&& !ty.equals("discus_join")) {
											xtPmList.add(pm);
										}
									} else {
										xtPmList.add(pm);
									}
								} else if (pm.isGg()) {
									ggPmList.add(pm);
								} else if (pm.isInformation()){
									zxPmList.add(pm);
								}else if (pm.isCj()
										|| pm.isTishen()
										|| pm.isFuxi()
										|| pm.isWeike()
										|| pm.isShijuan()
										|| (pm.isJpbg() && LoginUser
												.isTeacher())) {
									cjPmList.add(pm);
									saveZysj(pm);
								} else if (pm.isZy()) {
									zyPmList.add(pm);
								}
							}
							} finally {
								c.close();
							}

							boolean isNoRead = false;

							// Only homework and urgent notices count here, and the first unread
							// one found is enough to switch the reminder on.
							for (YXXPushMessage yxxPushMessage : allPmList) {
								if (yxxPushMessage.isZy()
										|| yxxPushMessage.isNotice()) {
									if (!yxxPushMessage.isRead()) {
										isNoRead = true;
										break;
									}
								}
							}
							if (isNoRead) {
								// Fires now and then every 60,000 ms (1 * 60 * 1000) with
								// RTC_WAKEUP; the else branch cancels it once nothing of those
								// kinds is unread.
								am.setRepeating(AlarmManager.RTC_WAKEUP,
										System.currentTimeMillis(), 1 * 60 * 1000,
										pi);
							} else {
								am.cancel(pi);
							}

							// Each group is sorted newest first; rows rebuilt from the table
							// always carry a Timestamp, so paixu never sees a null push time here.
							paixu(allPmList);
							paixu(jjPmList);
							paixu(xtPmList);
							paixu(ggPmList);
							paixu(zxPmList);
							paixu(cjPmList);
							paixu(zyPmList);

							// Only non-empty groups are added, in the fixed order urgent, system,
							// announcement, information, scores, homework. A group's index in vMsg
							// therefore shifts with the earlier empty ones: with no urgent or
							// system messages, the announcements sit at index 0.
							if (jjPmList != null && jjPmList.size() != 0) {
								vMsg.add(jjPmList);
							}
							if (xtPmList != null && xtPmList.size() != 0) {
								vMsg.add(xtPmList);
							}
							if (ggPmList != null && ggPmList.size() != 0) {
								vMsg.add(ggPmList);
							}
							if (zxPmList != null && zxPmList.size() != 0) {
								vMsg.add(zxPmList);
							}
							if (cjPmList != null && cjPmList.size() != 0) {
								vMsg.add(cjPmList);
							}
							if (zyPmList != null && zyPmList.size() != 0) {
								vMsg.add(zyPmList);
							}

							// A new adapter is built and set on every load instead of updating the
							// old one.
							adapter = new HuDongTongZhiGroupAdapter(getActivity(), vMsg);
							lvGroupTongZhi.setHeaderDividerEnable(false);
							lvGroupTongZhi.setFooterDividerEnable(false);
							lvGroupTongZhi.setAdapter(adapter);
						} catch (Exception e) {
							// Failures while saving, grouping or binding are logged and not
							// rethrown.
							Log.i("TAG", "", e);
						}
					}

					@Override
					public void doException(Exception ex) {
						super.doException(ex);
						Log.i("TAG", "", ex);
					}
				};
		getAllTz.start();
	}

	/**
	 * Stores one fetched message. An id already stored only gets its status and push time
	 * updated; the stored body is kept as it was. A row that fails to write is logged, so the
	 * caller's remaining rows are still stored.
	 */
	private void saveMsg(YXXPushMessage pm, ContentValues values) {
		try {
			if (helper.isExit(pm.getId())) {
				// The push time comes from values, so a message without one is updated to the 0
				// the caller chose.
				helper.update(pm.getId(), String.valueOf(pm.getStatus()),
						String.valueOf(values.getAsLong("pushtime")));
			} else {
				helper.insert(values, "msg");
			}
		} catch (Exception e) {
			Log.i("TAG", "e=" + e);
		}
	}

	/**
	 * For ty 21 with zy_type "zysj", records the zy_key and zy_bt params in tstable once per
	 * user. isRepeate keeps the same key from being stored twice.
	 */
	private void saveZysj(PushMsg pm) {
		String zy_type = pm.getParam("zy_type");
		// The constant's equals is used so that a missing zy_type param simply fails the check.
		if (pm.getTy() == 21 && "zysj".equals(zy_type)) {
			DBHelperTiSheng helpers = new DBHelperTiSheng(getActivity());
			// Called before isRepeate and insert, which read and write that table.
			helpers.createChatTable();
			String key = pm.getParam("zy_key");
			if (!helpers.isRepeate(MyLoginUser.getUserid(), key)) {
				String bt = pm.getParam("zy_bt");
				ContentValues cv = new ContentValues();
				cv.put("key", key);
				cv.put("bt", bt);
				cv.put("userid", MyLoginUser.getUserid());
				helpers.insert(cv, "tstable");
			}
		}
	}

	/**
	 * 封装PushMessage Columns属性
	 * 
	 * @param brs
	 * @return
	 */
	public static YXXPushMessage rowToPushMsg(BaseRowSet brs) {
		// The server row names the body column content, while the local table stores it as
		// msgcenter; the three times are epoch milliseconds.
		YXXPushMessage pm = new YXXPushMessage();
		pm.setId(brs.getString("id"));
		pm.setBody(brs.getString("content"));
		pm.setStatus(brs.getShort("status"));
		long l = brs.getLong("read_time");
		// A time of zero or less means no value, so the field is left unset rather than given a
		// timestamp at epoch 0; callers test getPushTime for null for this reason.
		if (l > 0) {
			pm.setReadTime(new Timestamp(l));
		}

		long sj = brs.getLong("receive_time");
		if (sj > 0) {
			pm.setSj(new Timestamp(sj));
		}
		long push_time = brs.getLong("push_time");
		if (push_time > 0) {
			pm.setPushTime(new Timestamp(push_time));
		}
		return pm;
	}

	/**
	 * 为控件添加监听器
	 */
	public void initListener() {
		lvGroupTongZhi.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Shows the current date and time, abbreviated, as the last-updated label before
				// the reload starts.
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// refresh calls onRefreshComplete once its result has been handled, which ends the
				// pull indicator.
				refresh();
			}
		});

		lvGroupTongZhi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The whole group list is passed through the application object, and only the
				// clicked position goes in the Intent; RESULT is used as the request code.
				ZnpcApplication appliacation = (ZnpcApplication) getActivity()
						.getApplication();
				appliacation.setvMsg(vMsg);
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.setClass(getActivity(),HuDongTongZhiDetailActivity.class);
				startActivityForResult(intent, RESULT);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, against RESULT (4); any other result leaves the list
		// unchanged.
		if (resultCode == RESULT) {
			refresh();
		}
	}

	@Override
	public boolean onMessageReceive(IMMsg msg) {
		boolean ret = false;
		// Only push messages are handled; for them the method returns true after starting a
		// refresh, and it returns false for anything else.
		if (msg.isPushMessage()) {
			PushMsg pm = new PushMsg();
			pm.setId(msg.getId());
			pm.setBody(msg.getBody());

			if (pm.isSysMessage()) {
				// handle system message
				SysMsg sm = SysMsg.init(pm);
				String ty = sm.getType();
				if (ty != null) {
					// An accepted friend request clears the friend cache and resets cached user
					// names.
					if (ty.equals("friend_pass")) {
						IMFriendCache.cache.clear();
						IMManager.resetUserName();
					} else {
						if (ty.equals("qun_remove")
								|| ty.equals("qun_member_join_pass")
								|| ty.equals("qun_member_invite_reject")
								|| ty.equals("qun_member_invite")
								|| ty.equals("qun_member_join_reject")) {
							IMQunAndDiscusCache.cache.clear();
							String qid = sm.getQid();
							IM_Qun qun = IMQunAndDiscusCache.cache.get(qid);
							if (qun != null) {
								// A failed join is only logged, so the name reset and the refresh
								// still run.
								try {
									IMManager.joinQun(this.getActivity(), qid);
								} catch (Exception e) {
									Log.d("群系统消息通知", e.getMessage(), e);
								}
							}
							// Group names are reset for all five group event types, whether or not
							// a join was attempted.
							IMManager.resetQunName();
						}
					}
				}
			} else if (pm.isTargetActivity()) {
				saveZysj(pm);
			}
			// Every push message, system or not, triggers a full fetch and regroup.
			refresh();
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		ProgressExecutor<PagingResultSetData> getAllTz = new ProgressExecutor<PagingResultSetData>(
				null) {
			@Override
			public PagingResultSetData execute() throws Exception {
				// Same query as in initData: the latest stored pushtime, ignoring rows whose
				// pushtime is 1.
				Cursor c = helper.rawQuery("select max(pushtime) as pushtime from msg where userId=?"
										+ " and appid=?"
										+ " and pushtime != 1", new String[] {
										String.valueOf(userId), String.valueOf(appid) });
				if (c.getCount() == 0) {
					pushTime = 0L;
				} else {
					c.moveToPosition(0);
					pushTime = c.getLong(c.getColumnIndex("pushtime"));
				}
				c.close();
				IMCYxxService service = ClientFactory
						.createService(IMCYxxService.class);
				Date da=new Date(pushTime);
				Time time=new Time(pushTime);
				PagingResultSetData data = service.queryHistoryPushMessage2(
						IMManager.getImUrl(), true, pushTime,
						Integer.MAX_VALUE);
				// Logs how many rows the service returned for this push time.
				Log.i("TEXT", "size:"+data.getData().toList().size());
				return data;
			}

			@Override
			public void doResult(PagingResultSetData t) {
				try {
					BaseRowSet brs = t.getData().toBaseRowSet();
					List<YXXPushMessage> pmList = new ArrayList<YXXPushMessage>();
					while (brs.next()) {
						YXXPushMessage pm = rowToPushMsg(brs);
						pmList.add(pm);
					}
					for (int i = pmList.size() - 1; i >= 0; i--) {
						YXXPushMessage pm = pmList.get(i);
						ContentValues values = new ContentValues();
						values.put("id", pm.getId());
						// A message with no push time is saved with pushtime 0, as in initData.
						if(pm.getPushTime()==null){
							values.put("pushtime", 0);
						}else{
							values.put("pushtime", pm.getPushTime().getTime());
						}
						values.put("msgcenter", pm.getBody());
						values.put("userId", userId);
						values.put("appid", appid);
						values.put("status", pm.getStatus());
						saveMsg(pm, values);
					}
					String sql = "select * from msg where userId=?"
							+ " and appid=?";
					Cursor c = helper.rawQuery(sql, new String[] {
							String.valueOf(userId), String.valueOf(appid) });
					if (vMsg == null) {
						vMsg = new ArrayList<List<YXXPushMessage>>();
					} else {
						vMsg.clear();
					}

					List<YXXPushMessage> allPmList = new ArrayList<YXXPushMessage>();// 所有消息
					List<YXXPushMessage> jjPmList = new ArrayList<YXXPushMessage>();// 紧急消息
					List<YXXPushMessage> xtPmList = new ArrayList<YXXPushMessage>();// 系统消息
					List<YXXPushMessage> ggPmList = new ArrayList<YXXPushMessage>();// 公告消息
					List<YXXPushMessage> zxPmList = new ArrayList<YXXPushMessage>();// 资讯消息
					List<YXXPushMessage> cjPmList = new ArrayList<YXXPushMessage>();// 成绩消息
					List<YXXPushMessage> zyPmList = new ArrayList<YXXPushMessage>();// 作业消息

					// Grouping uses the same branch order and filters as initData, so a change to
					// the groups has to be made in both places.
					while (c.moveToNext()) {
						String id = c.getString(c.getColumnIndex("id"));
						String msgcenter = c.getString(c
								.getColumnIndex("msgcenter"));
						long pushTime = c.getLong(c.getColumnIndex("pushtime"));
						Timestamp timestamp = new Timestamp(pushTime);
						short status = c
								.getShort(c.getColumnIndex("status"));

						YXXPushMessage pm = new YXXPushMessage();
						pm.setId(id);
						pm.setBody(msgcenter);
						pm.setPushTime(timestamp);
						pm.setStatus(status);
						allPmList.add(pm);

						if (pm.isNotice()) {
							jjPmList.add(pm);
						} else if (pm.isSys()) {
							SysMsg sm = SysMsg.init(pm);
							String ty = sm.getType();
							if (ty != null) {
								if (!ty.equals("qun_member_exit")
										&& !ty.equals("qun_member_kick")
										&& !ty.equals("qun_member_join_pass")
										&& !ty.equals("qun_member_join")
										&& !ty.equals("qun_member_invite_pass")
										&& !ty.equals("qun_member_join_pass")
										&& !ty.equals("discus_join")) {
									xtPmList.add(pm);
								}
							} else {
								xtPmList.add(pm);
							}
						} else if (pm.isGg()) {
							ggPmList.add(pm);
						} else if (pm.isInformation()){
							zxPmList.add(pm);
						}else if (pm.isCj() || pm.isTishen() || pm.isFuxi()||pm.isWeike()||pm.isShijuan()
								|| (pm.isJpbg() && LoginUser.isTeacher())) {
							cjPmList.add(pm);
							saveZysj(pm);
						} else if (pm.isZy()) {
							zyPmList.add(pm);
						}
					}
					c.close();

					// True when any homework or urgent notice is unread.
					boolean isNoRead = false;

					for (YXXPushMessage yxxPushMessage : allPmList) {
						if (yxxPushMessage.isZy()
								|| yxxPushMessage.isNotice()) {
							if (!yxxPushMessage.isRead()) {
								isNoRead = true;
								break;
							}
						}
					}
					if (isNoRead) {
						// Any earlier alarm on pi is cancelled before the new one is set, so the
						// one-minute cycle restarts from now.
						if(am!=null&&pi!=null){
							am.cancel(pi);
						}
						am.setRepeating(AlarmManager.RTC_WAKEUP,
								System.currentTimeMillis(), 1 * 60 * 1000,
								pi);
					} else {
						am.cancel(pi);
					}

					paixu(allPmList);
					paixu(jjPmList);
					paixu(xtPmList);
					paixu(ggPmList);
					paixu(zxPmList);
					paixu(cjPmList);
					paixu(zyPmList);

					if (jjPmList != null && jjPmList.size() != 0) {
						vMsg.add(jjPmList);
					}
					if (xtPmList != null && xtPmList.size() != 0) {
						vMsg.add(xtPmList);
					}
					if (ggPmList != null && ggPmList.size() != 0) {
						vMsg.add(ggPmList);
					}
					if (zxPmList != null && zxPmList.size() != 0) {
						vMsg.add(zxPmList);
					}
					if (cjPmList != null && cjPmList.size() != 0) {
						vMsg.add(cjPmList);
					}
					if (zyPmList != null && zyPmList.size() != 0) {
						vMsg.add(zyPmList);
					}

					adapter = new HuDongTongZhiGroupAdapter(getActivity(), vMsg);
					lvGroupTongZhi.setHeaderDividerEnable(false);
					lvGroupTongZhi.setFooterDividerEnable(false);
					lvGroupTongZhi.setAdapter(adapter);
				} catch (Exception e) {
					Log.i("TAG", "", e);
				}
				// Runs after the try block whether or not loading succeeded, so the pull indicator
				// ends once a result arrives.
				lvGroupTongZhi.onRefreshComplete();
			}

			@Override
			public void doException(Exception ex) {
				super.doException(ex);
				Log.i("TAG", "", ex);
			}
		};
		getAllTz.start();
	}

	/**
	 * 排序
	 * 
	 * @param sysPmList
	 */
	public static void paixu(List<YXXPushMessage> sysPmList) {
		Collections.sort(sysPmList, new Comparator<YXXPushMessage>() {
			@Override
			public int compare(YXXPushMessage lhs, YXXPushMessage rhs) {
				// Arguments are swapped to sort descending by push time: times 1000 and 2000 end
				// up ordered 2000, 1000. Equal times keep their order because Collections.sort is
				// stable, and a null push time in either message throws.
				return rhs.getPushTime().compareTo(lhs.getPushTime());
			}
		});
	}
	
	@Override
	protected void lazyLoad() {
		// All three must hold: view inflated, fragment visible, and not loaded before. isVisible
		// is inherited from the superclass.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// Views come first, then the alarm and database helper that the fetch in initData needs,
		// then the listeners on the list that initView found.
		initView();
		initValues();
		initData();
		initListener();
		mHasLoadedOnce = true;
	}
	
	/**
	 * Every value is read with getString, so numbers, nested objects and arrays are stored in
	 * their string form and the map holds only Strings; input that is not a JSON object throws
	 * JSONException.
	 */
	public static Map<String, Object> toMap(String jsonString) throws JSONException { 
	    JSONObject jsonObject = new JSONObject(jsonString);
	    Map<String, Object> result = new HashMap<String, Object>(); 
	    Iterator<String> iterator = jsonObject.keys(); 
	    while (iterator.hasNext()) { 
	      String key = iterator.next(); 
	      String value = jsonObject.getString(key); 
	      result.put(key, value); 
	    } 
	    return result; 
	} 
}
