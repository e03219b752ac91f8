/*
 * Shows the push messages of one category in a pull-to-refresh list and lets the user open, answer
 * or delete them. The category list is taken from the application's message lists using the
 * "position" extra. Only a growing prefix of it is shown, and each pull-up adds ten more. A long
 * press switches the list into a selection mode in which messages can be checked and deleted on
 * the server, in the local msg table and in memory. Tapping a system message opens a dialog;
 * friend requests and group invitations are answered there. Tapping any other message marks it
 * read and opens the screen that MyLoginUser.getIntent returns.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.jsxx.imc.service.IMCQunService;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.yxx.im.service.IMCYxxService;
import com.dortavo.znfx.bzr.client.service.FriendsService;
import com.dortavo.znfx.xscx.shared.model.Friend_js;
import com.dortavo.znfx.xscx.shared.model.Friend_jz;
import com.dortavo.znfx.xscx.shared.model.Friend_xs;
import com.dortavo.znfx.xscx.shared.model.Tksbj;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.IMFriendCache;
import com.dortavo.znpc.android.cache.IMQunAndDiscusCache;
import com.dortavo.znpc.android.db.DBHelper;
import com.dortavo.znpc.android.hudong.taolunzu.FindFriend;
import com.dortavo.znpc.android.login.MyLoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.view.pulltorefresh.library.PullToRefreshBase;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HuDongTongZhiDetailActivity extends Activity{

	private Button btnBack;
	private TextView tvTitle;
	private static final int PAGE_SIZE = 100;
	
	private PullToRefreshListView lvDetail;
	/**
	 * Holds one message list per category; this screen uses the entry at index position - 1 as
	 * listPush.
	 */
	private List<List<YXXPushMessage>> vMsg;
	/**
	 * The adapter gets isShowDel as a boolean copied at construction, so leaving or entering
	 * selection mode builds a new adapter. Changes to showListPush and checkMap only need
	 * notifyDataSetChanged, because the adapter holds the same list and map objects.
	 */
	private HuDongTongZhiChildAdapter childAdapter;
	// 标记位置
	private int position;
	// 每个消息数量的列表
	private List<YXXPushMessage> listPush;
	// 显示的消息列表
	private List<YXXPushMessage> showListPush;
	
	/**
	 * Only the latest dialog opened from a tap is kept here, so onDestroy can dismiss it before
	 * the window goes away.
	 */
	private Dialog dlg;
	
	private long pushTime;

	// 删除
	private RelativeLayout relative;
	private Button btnCancel;
	private Button btnAllselect;
	private Button btnDel;
	private TextView txtcount;
	// 标记是否需要显示checkbox
	private boolean isShowDel = false;
	// 存储选中状态的Map集合
	private Map<Integer, Boolean> checkMap;
	/**
	 * Used for the local msg table: deleting rows, writing read status and updating the
	 * pending-review state.
	 */
	private DBHelper helper;
	/**
	 * Number of messages shown; it starts at 10 and grows by 10 on each pull-up. With 25 messages
	 * the list shows 10, then 20, then all 25 once itemSize reaches 30.
	 */
	private int itemSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hudong_tongzhi_detail);
		// Views must be bound before initData, which sets the title and attaches the adapter.
		// Listeners are added last because they use childAdapter.
		initView();
		initData();
		initListener();
	};
	@Override
	protected void onDestroy() {
		// Dismissing here keeps an open dialog from outliving the activity's window.
		if(dlg!=null)dlg.dismiss();
		super.onDestroy();
	}
	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_tongzhi_detail_back);
		tvTitle = (TextView) findViewById(R.id.tv_tz_main_title);
		lvDetail = (PullToRefreshListView) findViewById(R.id.lv_tongzhi_detail);
		// BOTH enables pull-down (header) and pull-up (footer); the refresh listener tells the two
		// apart.
		lvDetail.setMode(PullToRefreshBase.Mode.BOTH);
		
		relative = (RelativeLayout) findViewById(R.id.relative);
		btnCancel = (Button) findViewById(R.id.cancle);
		btnAllselect = (Button) findViewById(R.id.allselect);
		btnDel = (Button) findViewById(R.id.delete);
		txtcount = (TextView) findViewById(R.id.txtcount);
		txtcount.setVisibility(View.GONE);
	}
	private void initData() {
		showListPush = new ArrayList<YXXPushMessage>();
		helper = new DBHelper(this);
		checkMap = new HashMap<Integer, Boolean>();
		Intent intent = getIntent();
		// Bundle.getInt returns 0 when the key is missing, which would make the index -1; callers
		// must pass a position of at least 1.
		position = intent.getExtras().getInt("position");
		ZnpcApplication appliacation = (ZnpcApplication) getApplication();
		vMsg = appliacation.getvMsg();
		if (vMsg != null) {
			listPush = vMsg.get(position - 1);
		} else {
			listPush = new ArrayList<YXXPushMessage>();
		}
		// Fills the first page before the selection map and adapter are built.
		addDataNewList();
		
		// Keys are created for every index of listPush, not just the shown ones. Indices revealed
		// later by pull-up therefore already map to false, and Boolean lookups never unbox null.
		for (int j = 0; j < listPush.size(); j++) {
			checkMap.put(j, false);
		}
		// The title follows the first shown message's type flags, tested in this order with the
		// first match winning. If no flag matches, the layout's default title stays.
		if(showListPush!=null && !showListPush.isEmpty()){
			YXXPushMessage push = showListPush.get(0);
			if(push.isNotice()){
				tvTitle.setText("紧急");
			}else if(push.isSys()){
				tvTitle.setText("系统");
			}else if(push.isGg()){
				tvTitle.setText("公告");
			}else if(push.isInformation()){
				tvTitle.setText("资讯");
			}else if(push.isCj()||push.isTishen()||push.isFuxi()||push.isWeike()||push.isShijuan()||push.isJpbg()){
				tvTitle.setText("成绩");
			}else if(push.isZy()){
				tvTitle.setText("作业");
			}
		}
		childAdapter = new HuDongTongZhiChildAdapter(HuDongTongZhiDetailActivity.this, showListPush, isShowDel,
				checkMap);
		lvDetail.setAdapter(childAdapter);
	}
	
	private void initListener() {
		lvDetail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down does not reload anything; it only ends the refresh animation.
				if (lvDetail.isHeaderShown()) {
					lvDetail.onRefreshComplete();
				} else if (lvDetail.isFooterShown()){
					// execute does no work; the page is extended in doResult, once the executor
					// delivers its result.
					new ProgressExecutor<Void>(HuDongTongZhiDetailActivity.this) {

						@Override
						public Void execute() throws Exception {
							return null;
						}

						@Override
						public void doResult(Void t) {
							// Grows the window by ten and rebuilds showListPush in place, so the
							// existing adapter only needs a refresh.
							itemSize+=10;
							addDataNewList();
							if(childAdapter == null){
								childAdapter = new HuDongTongZhiChildAdapter(HuDongTongZhiDetailActivity.this, showListPush, isShowDel,
										checkMap);
								lvDetail.setAdapter(childAdapter);
							}else{
								childAdapter.notifyDataSetChanged();
							}
							// Called on both paths; otherwise the footer indicator would keep
							// spinning.
							lvDetail.onRefreshComplete();
						}
					}.start();
					
				}
			}
		});
		
		
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				// The same result code as the back key returns in onKeyDown.
				setResult(HuDongTongZhiFragment.RESULT, mIntent);
				finish();
			}
		});
		// Leaves selection mode: hides the action bar, clears the checks and rebuilds the adapter
		// with the false flag.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				relative.setVisibility(View.GONE);
				isShowDel = false;
				for (int j = 0; j < showListPush.size(); j++) {
					checkMap.put(j, false);
				}
				childAdapter = new HuDongTongZhiChildAdapter(HuDongTongZhiDetailActivity.this, showListPush, isShowDel,
						checkMap);
				lvDetail.setAdapter(childAdapter);
			}
		});
		// Checks only the shown indices; indices past showListPush keep their current value.
		btnAllselect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int j = 0; j < showListPush.size(); j++) {
					checkMap.put(j, true);
				}
				childAdapter.notifyDataSetChanged();
			}
		});
		btnDel.setOnClickListener(new View.OnClickListener() {
			// Rebuilt on every click, so ids from an earlier delete never carry over.
			private List<YXXPushMessage> delMsgList;
			@Override
			public void onClick(View v) {
				delMsgList = new ArrayList<YXXPushMessage>();
				ProgressExecutor<Integer> delMsg = new ProgressExecutor<Integer>(HuDongTongZhiDetailActivity.this) {

					@Override
					public Integer execute() throws Exception {
						// Collects the checked shown messages from last to first and sends all
						// their ids to the server in one call. doResult does not read the returned
						// count.
						for (int j = showListPush.size() - 1; j >= 0; j--) {
							if (checkMap.get(j)) {
								YXXPushMessage pm = showListPush.get(j);
								delMsgList.add(pm);
							}
						}
						String[] d = new String[delMsgList.size()];
						for(int i=0;i<delMsgList.size();i++){
							d[i] = delMsgList.get(i).getId();
						}
						return ClientFactory.createService(IMCYxxService.class).deletePushHistorys(d);
					}
					@Override
					public void doResult(Integer t) {
						// Walks downward so that showListPush.remove(j) never shifts an index
						// still to be visited. With rows 1 and 3 checked, row 3 is removed first
						// and row 1 is still at index 1. checkMap keeps the old indices until it
						// is reset below.
						for (int j = showListPush.size() - 1; j >= 0; j--) {
							if (checkMap.get(j)) {
								YXXPushMessage pm = showListPush.get(j);
								// sqlEscapeString wraps the id in quotes and escapes any quotes
								// inside it, so the id enters the statement as a string literal.
								String sql = "delete  from msg where id=" + DatabaseUtils.sqlEscapeString(pm.getId());
								helper.execSQL(sql);
								showListPush.remove(j);
								// listPush is matched by object, not index, because the two lists
								// are no longer aligned after removals.
								listPush.remove(pm);
							}
						}

						// After deletion, selection mode ends and every remaining shown index is
						// unchecked, matching the cancel button.
						relative.setVisibility(View.GONE);
						isShowDel = false;
						for (int j = 0; j < showListPush.size(); j++) {
							checkMap.put(j, false);
						}
						childAdapter = new HuDongTongZhiChildAdapter(HuDongTongZhiDetailActivity.this, showListPush, isShowDel,
								checkMap);
						lvDetail.setAdapter(childAdapter);
						
					}
					
					@Override
					public void doException(Exception ex) {
						// On failure nothing local is removed, so the list and selection stay as
						// they were.
						super.doException(ex);
						Log.i("TAG","",ex);
					}
				};
				delMsg.start();
			}
		});
		lvDetail.OnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Enters selection mode only once. Returning true consumes the long press;
				// returning false while already selecting leaves the press to the normal click
				// handling.
				if(!isShowDel){
					relative.setVisibility(View.VISIBLE);
					isShowDel = true;
					childAdapter = new HuDongTongZhiChildAdapter(HuDongTongZhiDetailActivity.this, showListPush, isShowDel,
							checkMap);
					lvDetail.setAdapter(childAdapter);
					return true;
				}
				return false;
			}
		});
		
		lvDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// These fields are shared by the friend-request dialog below; sfty carries the
			// agree/reject choice into the confirm handler.
			RadioGroup rgSfty;
			RadioButton rbTy;
			RadioButton rbJj;
			boolean sfty;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(!isShowDel){
					// The item is looked up by row position, while checkMap is keyed by position -
					// 1, one less than the row position getItemAtPosition takes.
					final YXXPushMessage pm = (YXXPushMessage) parent.getItemAtPosition(position);
					if(SysMsg.isMe(pm)){
						// Marks the message read on the server first; only on success are the
						// in-memory status, the local row and the list updated to 7. A failure
						// only prints the trace, so the message stays unread.
						if(!pm.isRead()){
							new ProgressExecutor<Void>(HuDongTongZhiDetailActivity.this) {
								@Override
								public Void execute() throws Exception {
									ClientFactory.createService(IMCYxxService.class).readPushMsg(pm.getId());
									return null;
								}

								@Override
								public void doResult(Void v) {
									pm.setStatus((short) 7);
									helper.modifyStatus(7, pm.getId());
									childAdapter.notifyDataSetChanged();
								}

								@Override
								public void doException(Exception e) {
									e.printStackTrace();
								}
							}.start();
						}
						// Dispatch on the parsed type: no type or an unknown type shows the text
						// only. friend_find, qun_member_invite and qun_member_join_find each open
						// a dialog whose confirm calls the matching service.
						final SysMsg sm = SysMsg.init(pm);
						if(sm.getType()==null){
							dlg = DialogUtils.showMessageDialog(HuDongTongZhiDetailActivity.this, pm.getNr());
						}else if("friend_find".equals(sm.getType())){ 
							// 好友请求
							ProgressExecutor<List<FindFriend>> findFriend = new ProgressExecutor<List<FindFriend>>(HuDongTongZhiDetailActivity.this) {

								@Override
								public List<FindFriend> execute() throws Exception {
									// The fid parameter is the lookup key. The reply array is read
									// as Friend_js at [0], Friend_xs at [1] and Friend_jz at [2],
									// mapped to FindFriend types 0, 1 and 2. A null array gives an
									// empty list, and each null sub-list is skipped.
									String gjc = sm.getParam("fid");
									List[] data = ClientFactory.createService(FriendsService.class).queryFriends(gjc, (short) 7);
									List<FindFriend> findFriends = new ArrayList<FindFriend>();
									if (data != null) {
										@SuppressWarnings("unchecked")
										List<Friend_js> jsList = (List<Friend_js>) data[0];
										if (jsList != null) {
											for (Friend_js js : jsList) {
												FindFriend friend = new FindFriend();
												friend.setXm(js.getXm());
												friend.setXx(js.getXxmc());
												friend.setType((short) 0);
												friend.setId(js.getUserid());
												friend.setJsBj(js.getLsBj());
												findFriends.add(friend);
											}
										}

										@SuppressWarnings("unchecked")
										List<Friend_xs> xsList = (List<Friend_xs>) data[1];
										if (xsList != null) {
											for (Friend_xs xs : xsList) {
												FindFriend friend = new FindFriend();
												friend.setXm(xs.getXm());
												friend.setXx(xs.getXxmc());
												friend.setType((short) 1);
												friend.setId(xs.getUserid());
												friend.setXsBj(xs.getLsBj());
												findFriends.add(friend);
											}
										}
										@SuppressWarnings("unchecked")
										List<Friend_jz> jzList = (List<Friend_jz>) data[2];
										if(jzList != null){
											for(Friend_jz jz:jzList){
												FindFriend friend = new FindFriend();
												friend.setXm(jz.getXm());
												friend.setXx(jz.getXxmc());
												friend.setType((short) 2);
												friend.setId(jz.getUserid());
												friend.setJzXs(jz.getLsXs());
												findFriends.add(friend);
											}
										}
									}
									return findFriends;
								}
								@Override
								public void doResult(List<FindFriend> t) {
									View view = LayoutInflater.from(HuDongTongZhiDetailActivity.this).inflate(R.layout.hudong_tjhy, null);
									rgSfty = (RadioGroup) view.findViewById(R.id.rg_hudong_tjhy_sfty);
									rbTy = (RadioButton) view.findViewById(R.id.rb_hudong_tjhy_yes);
									// The agree button is preselected and sfty reset to true each
									// time a dialog opens, so a choice from an earlier dialog does
									// not carry over.
									rbTy.setChecked(true);
									sfty = true;
									rbJj = (RadioButton) view.findViewById(R.id.rb_hudong_tjhy_no);
									rgSfty.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

										@Override
										public void onCheckedChanged(RadioGroup group, int checkedId) {
											if(checkedId == rbTy.getId()){
												sfty = true;
											}else if (checkedId == rbJj.getId()){
												sfty = false;
											}
										}
									});
									String fid = sm.getParam("fid");
									String nr = pm.getNr();
									TextView tvTitleXm = (TextView)view.findViewById(R.id.tv_hudong_tjhy_title_xm);
									TextView tvXx = (TextView)view.findViewById(R.id.tv_hudong_tjhy_xx);
									TextView tvBj = (TextView)view.findViewById(R.id.tv_hudong_tjhy_bj);
									TextView  tvBjText = (TextView)view.findViewById(R.id.tv_hudong_tjhy_bj_text);
									EditText etNr = (EditText)view.findViewById(R.id.et_hudong_tjhy_qqxx);
									// With no match, the fid itself is shown as the name and the
									// school and class fields read 未知.
									if(t==null||t.size()<=0){
										tvTitleXm.setText(fid);
										tvBjText.setText("未知");
										tvBj.setText("班级：");
										tvXx.setText("未知");
									}else{
										// Only the first match is shown. Class or child names are
										// joined with no separator: classes 一班 and 二班 display as
										// 一班二班.
										FindFriend  friend = t.get(0);
										tvTitleXm.setText(friend.getXm());
										tvXx.setText(friend.getXx());
										if(friend.getType() == 1){
											tvBj.setText("班级：");
											List<Tksbj> xsBj = friend.getXsBj();
											String xsBjmc = "";
											if(xsBj!=null && !xsBj.isEmpty()){
												xsBjmc = xsBj.get(0).getMc();
											}
											tvBjText.setText(xsBjmc);
										}else if(friend.getType() == 0){
											tvBj.setText("(担任)班级：");
											List<TTeachBjSet> jsBj = friend.getJsBj();
											String jsBjmc = "";
											for (TTeachBjSet tTeachBjSet : jsBj) {
												jsBjmc = jsBjmc + tTeachBjSet.getMc();
											}
											tvBjText.setText(jsBjmc);
										}else if(friend.getType() == 2){
											tvBj.setText("孩子：");
											List<Friend_xs> jzXs = friend.getJzXs();
											String jzXsXm = "";
											for (Friend_xs xs : jzXs) {
												jzXsXm = jzXsXm+xs.getXm();
											}
											tvBjText.setText(jzXsXm);
										}
									}
									// The request text is prefilled from the message and may be
									// edited; the edited text is what gets sent.
									etNr.setText(nr);
									new AlertDialog.Builder(HuDongTongZhiDetailActivity.this)
									.setTitle("发送请求")
									.setView(view)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											ProgressExecutor<Short> agreeMakeFriend = new ProgressExecutor<Short>(HuDongTongZhiDetailActivity.this) {

												@Override
												public Short execute() throws Exception {
													// The sqid parameter identifies the request being
													// answered. Here 0 means success and 1 failure; the
													// group branches below use 1 for success.
													String sqid = sm.getParam("sqid");
													String nr = etNr.getText().toString();
													try{
														ClientFactory.createService(IMCService.class).agreeMakeFriend(sqid, sfty, nr);
														return 0;
													}catch(Exception e){
														Log.i("TAG","",e);
														return 1;
													}
												}

												@Override
												public void doResult(Short arg0) {
													if(arg0==0){
														DialogUtils.showShortToast(HuDongTongZhiDetailActivity.this, "操作成功！");
														//刷新好友列表
														IMFriendCache.cache.refresh();
													}else{
														DialogUtils.showShortToast(HuDongTongZhiDetailActivity.this, "操作失败！");														
													}
												}
											};
												agreeMakeFriend.start();
											
										}
									})
									.setNegativeButton("取消", null)
									.show();
								}
							};
							findFriend.start();
					}else if ("qun_member_invite".equals(sm.getType())){ //加入群邀请
					 	DialogAction okAction = new DialogAction() {
								@Override
								public boolean action(){
									ProgressExecutor<Integer> agreeInviteJoinQun = new ProgressExecutor<Integer>(HuDongTongZhiDetailActivity.this) {
										@Override
										public Integer execute() throws Exception {
											String sqid = sm.getParam("sqid");
											try{
												// Accepts on the server, then joins the group
												// locally. If either call throws, the result is 0
												// and the failure toast is shown.
												ClientFactory.createService(IMCQunService.class).agreeInviteJoinQun(sqid, true, "");
												IMManager.joinQun(HuDongTongZhiDetailActivity.this, sm.getQid());
												return 1;
											}catch(Exception e){
												return 0;
											}
										}
										@Override
										public void doResult(Integer arg0) {
											if(arg0==1){
												// Group and discussion cache and group names are
												// refreshed only after a successful join.
												IMQunAndDiscusCache.cache.refresh();
												IMManager.resetQunName();
												DialogUtils.showShortToast(HuDongTongZhiDetailActivity.this,  "操作成功！");
											}else{
												DialogUtils.showShortToast(HuDongTongZhiDetailActivity.this,"操作失败！");
											}
										}
									};
									agreeInviteJoinQun.start();
									return true;
								}
							};
							dlg = DialogUtils.showConfirmDialog(HuDongTongZhiDetailActivity.this, "群信息", pm.getNr(),okAction);
						}else if ("qun_member_join_find".equals(sm.getType())){ //有人申请加入群
							// The message text is both shown in the confirm dialog and sent as the
							// note when approving the join request.
							final String bz = sm.getNr();
							DialogAction okAction = new DialogAction() {
								@Override
								public boolean action(){
									ProgressExecutor<Integer> agreeApplyJoinQun = new ProgressExecutor<Integer>(HuDongTongZhiDetailActivity.this) {
										@Override
										public Integer execute() throws Exception {
											String sqid = sm.getParam("sqid");
											try{
												ClientFactory.createService(IMCQunService.class).agreeApplyJoinQun(sqid, true, bz);
												return 1;
											}catch(Exception e){
												return 0;
											}
										}
										@Override
										public void doResult(Integer arg0) {
											if(arg0==1){
												DialogUtils.showShortToast(HuDongTongZhiDetailActivity.this,  "操作成功！");
											}else{
												DialogUtils.showShortToast(HuDongTongZhiDetailActivity.this,"操作失败！");
											}
										}
									};
									agreeApplyJoinQun.start();
									return true;
								}
							};
							dlg = DialogUtils.showConfirmDialog(HuDongTongZhiDetailActivity.this, "群系统消息", sm.getNr(),okAction);
						}else{
							dlg = DialogUtils.showMessageDialog(HuDongTongZhiDetailActivity.this, pm.getNr());
						}
					}else{
						// For non-system messages the executor marks the message read, updates the
						// pending-review row and resolves the target screen; doResult then opens
						// it.
						final ProgressExecutor<Intent> pe = new ProgressExecutor<Intent>(HuDongTongZhiDetailActivity.this) {
							private String zyid;
							
							@Override
							public Intent execute() throws Exception {
								// zyid is captured only for homework messages that carry it, and
								// is later added to the opened intent.
								if (pm.isZy()&&pm.getParam("zyid")!=null) {
									zyid = pm.getParam("zyid").toString();
								} 
								if (!pm.isRead()) { // 修改消息状态为已读
									ClientFactory.createService(IMCYxxService.class).readPushMsg(pm.getId());
									pm.setStatus((short) 7);							
									helper.modifyStatus(7, pm.getId());
								}
								if (pm.isTishen()) {// 修改待提审数状态
									String zy_type = pm.getParam("zy_type");
									// Only type 21 messages whose zy_type is "zysj" update the
									// pending-review row; a missing zy_type updates nothing.
									if (pm.getTy()==21&&"zysj".equals(zy_type)) {
										helper.update(pm.getId(), String.valueOf(7), "1");
									}
								}	
								// A null intent means no screen handles this message; doResult
								// then removes the message.
								return  MyLoginUser.getIntent(HuDongTongZhiDetailActivity.this, pm);
							}
							
							@Override
							public void doResult(Intent it) {
								// With no target screen, the message is dropped from both lists
								// and from the msg table. The loop breaks right after removing, so
								// the for-each iterator is never advanced over a changed list.
								if(it==null){
									DialogUtils.showShortToast(HuDongTongZhiDetailActivity.this, "没有相关打开界面");
									helper = new DBHelper(HuDongTongZhiDetailActivity.this);
									String sql = "delete  from msg where id=" + DatabaseUtils.sqlEscapeString(pm.getId());
									
									for (YXXPushMessage pm1 : showListPush) {
										if (pm1.getId().equals(pm.getId())){
											showListPush.remove(pm1);
											listPush.remove(pm1);
											break;
										}
									}
									helper.execSQL(sql);
									childAdapter.notifyDataSetChanged();
								}else {
									// 跳转页面
									if (pm.isZy()) {
										
											it.putExtra("zyid", zyid);
									}
									// Request code 0; onActivityResult handles a removePmId
									// returned by the opened screen.
									startActivityForResult(it, 0);
								}
							}
						};
						
						// Only zywk messages check the connection: on Wi-Fi they open at once,
						// otherwise after the user confirms. Every other message, including one
						// without zy_type, opens directly.
						String zy_type = pm.getParam("zy_type");
						if(zy_type!=null){
							if(zy_type.equals("zywk")){  //作业微课
								if (AppMethod.isWifiActive(HuDongTongZhiDetailActivity.this)) {
									pe.start();
								} else {
									DialogAction okAction = new DialogAction() {
										@Override
										public boolean action() {
											pe.start();
											return true;
										}
									};	
								dlg = DialogUtils.showConfirmDialog(HuDongTongZhiDetailActivity.this, "提示", "当前网络为非WIFI连接，是否继续观看微课？", okAction, null);
								}
							}else{
								pe.start();
							}
						}else{
							pe.start();
						}
					
					}
				}else{
					// In selection mode a tap toggles the check for the shown index position - 1.
					boolean c = checkMap.get(position-1);
					checkMap.put(position-1, !c);
					childAdapter.notifyDataSetChanged();
				
				}
				
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent();
			setResult(HuDongTongZhiFragment.RESULT, mIntent);
			finish();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the opened screen returns removePmId, the first message with that id is removed from
		// showListPush. The adapter is refreshed in every case, since the opened screen may have
		// changed a message's read state.
		if (data != null && data.getExtras() != null && data.getExtras().get("removePmId") != null) {
			String removeId = (String) data.getExtras().get("removePmId");
			if (removeId != null) {
				Iterator<YXXPushMessage> iterator = showListPush.iterator();
				while (iterator.hasNext()) {
					YXXPushMessage pm = iterator.next();
					if (pm.getId().equals(removeId)) {
						showListPush.remove(pm);
						break;
					}
				}
				childAdapter.notifyDataSetChanged();
				return;
			}
		}
		childAdapter.notifyDataSetChanged();
	}
	private void addDataNewList(){
		// Rebuilds showListPush in place as the first min(itemSize, listPush.size()) messages.
		// With 25 messages and itemSize 20 it holds 20; with itemSize 30 it holds all 25. Clearing
		// rather than replacing keeps the list object the adapter holds.
		showListPush.clear();
		
		if(itemSize > listPush.size()){
			for(int i=0;i<listPush.size();i++){
				showListPush.add(listPush.get(i));
			}
		}else{
			for(int i=0;i<itemSize;i++){
				showListPush.add(listPush.get(i));
			}
		}
		
	}
}
