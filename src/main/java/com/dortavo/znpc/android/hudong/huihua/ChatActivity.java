/*
 * Runs one chat screen, either a personal chat or a group chat, chosen by the huihuatype extra.
 * The shown messages live in the static list mDataArrays, which the adapter, the send helpers,
 * onMessageReceive and the download handler all read or change. On opening, a page is loaded from
 * the local chat table and then a page from the server through loadFromNetwork, whose rows reach
 * the list through handlerNotification. Pulling down repeats this for older messages, local first.
 * Incoming IM packets either update the send status of own messages or are appended and stored.
 * Voice is recorded in onTouchEvent with SoundMeter, and photos and files return through
 * onActivityResult before they are sent.
 */
package com.dortavo.znpc.android.hudong.huihua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.android.ReceiveActivity;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.msg.NrSys;
import com.dortavo.jsxx.imc.msg.NrSysFile;
import com.dortavo.jsxx.imc.service.MessageObjectService;
import com.dortavo.yxx.im.service.IMCYxxQunService;
import com.dortavo.yxx.im.service.IMCYxxService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.IMFriendCache;
import com.dortavo.znpc.android.cache.IMQunAndDiscusCache;
import com.dortavo.znpc.android.db.DBHelperChat;
import com.dortavo.znpc.android.hudong.lianxiren.HuDongLianXiRenCallPhone;
import com.dortavo.znpc.android.hudong.taolunzu.FileChooserActivity;
import com.dortavo.znpc.android.hudong.taolunzu.QunZuChengyuanActivity;
import com.dortavo.znpc.android.login.MyLoginUser;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.main.Main;
import com.dortavo.znpc.android.utils.Expressions;
import com.dortavo.znpc.android.utils.SoundMeter;
import com.dortavo.znpc.android.view.BottomPopmenu;

import eb.android.AndroidUtils;
import eb.android.DefaultCallback;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.android.view.pulltorefresh.library.PullToRefreshBase;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.client.ClientFactory;
import eb.client.ParamProviderFactory;
import eb.dao.BaseRowSet;
import eb.dao.paging.PagingResultSetData;
import eb.pub.Utils;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 聊天界面
 * 
 */
@SuppressLint("SimpleDateFormat")
public class ChatActivity extends ReceiveActivity {
	public static final String TAG = "ChatActivity";

	/**
	 * Delay in milliseconds between volume polls while recording. Each poll also adds 0.2 to
	 * recordTime, so that counter does not track wall-clock seconds.
	 */
	private static final int POLL_INTERVAL = 300;// 300 更新音波传感时间
	private EditText mEditTextContent;
	private ImageView volume;
	/**
	 * Static, like actualListView, helper, mDataArrays and mAdapter, so the static refresh and
	 * getViewHolder and the static MyHandler can reach the current chat's views and data without
	 * an activity reference.
	 */
	private static PullToRefreshListView mListView;
	private static ListView actualListView;
	private static DBHelperChat helper;
	public static final String HUIHUA_TYPE = "huihuatype";
	public static final int HUIHUA_TYPE_GR = 0;// 个人聊天
	public static final int HUIHUA_TYPE_QUNZU = 1;// 群组
	protected static final int SUCCESS = 0;
	private DownloadManager manager;
	public static final String EXTRA_FILE_CHOOSER = "file_chooser";

	private float recordTime;// 录音时间
	/**
	 * Page size for both local and server history queries. handlerPosition also caps its scroll
	 * target at this value.
	 */
	private int pageSize = 15; // 读取消息的条数
	private boolean btn_vocie = false;
	private boolean btn_imm_hide = false;
	/**
	 * Recording gesture state: 1 means idle and ready for a press on the record button, and 2
	 * means recording has started so the next ACTION_UP ends it.
	 */
	private int flag = 1;
	private LinearLayout del_re;
	private TextView mBtnRcd;
	private Button mBtnSend;
	private Button chatting_mode_btn;
	private InputMethodManager imm;
	private Button ivChatBiaoqing;// 图片表情按钮
	private String[] mSmileyTexts1;// /文本
	private String[] mSmileyTexts2;
	private String[] mSmileyTexts3;
	/**
	 * Messages on screen, with the oldest at index 0 and the newest at the end. onCreate clears it
	 * because the static list outlives each activity instance.
	 */
	private static List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();

	private Handler mHandler = new Handler();
	private SoundMeter mSensor;
	private View rcChat_popup;
	private LinearLayout voice_rcd_hint_rcding;
	private LinearLayout voice_rcd_hint_loading;
	private ImageView img1;
	private ImageView sc_img1;
	private String voiceName;
	/**
	 * Local image paths collected while entries are built. They are handed to the image viewer as
	 * imgTotalNumPath.
	 */
	private List<String> listContent = new ArrayList<String>();// 图片imgTotalNumPath
	private boolean sendPicture = false;// 是否需要发送图片
	private String picturePath;
	/**
	 * Pull-to-refresh gate: it is false while a history load runs, so a second pull only closes
	 * the refresh header.
	 */
	private boolean isSuccess = true;// 拉刷新是否请求成功
	/**
	 * Set by loadFromNetwork when a page showed nothing but receipts addressed to other users.
	 * doResult then fetches another, older page.
	 */
	private boolean isLoadFileHZTime = false;
	/**
	 * Set to true when a history row is read while both the page list and mDataArrays are empty.
	 * Every row that takes the normal branch clears it first.
	 */
	private boolean onlyFlag = false;
	private String friendId;
	private int hhType;
	private String userId;
	private String userName;
	public static final int RESULT_SAVE = 1;
	public static final int RESULT_PARAMERROR = -1;
	public static final int RESULT_SAVEPHOTO = 20;
	private String appid;
	private int position;
	public static final int DEFAULT_SMILEY_TEXTS1 = R.array.default_smiley_texts1;
	public static final int DEFAULT_SMILEY_TEXTS2 = R.array.default_smiley_texts2;
	public static final int DEFAULT_SMILEY_TEXTS3 = R.array.default_smiley_texts3;
	private boolean isStop;
	private boolean isDestroy;
	private BottomPopmenu menuWindow;
	private IM_Friend friend;
	private IM_Qun im_Qun;
	private int UnReadMsgNum;
	private String forwardPath;
	/**
	 * Send results by packet id, "1" for success and "0" for failure. onMessageReceive fills it,
	 * and it is passed to the text and voice senders.
	 */
	private Map<String, String> mPacket = new HashMap<String, String>();

	public static final int RESULT_BACK = 9; // 返回值
	public static final int REQUEST_CAMERA = 0;

	public static final int REQUEST_XC = 1;
	public static final int REQUEST_SENDFILE = 3;
	/**
	 * Value of the position extra that means the screen was opened to forward the file or image
	 * named in forwardPath.
	 */
	public static final int POS = 100;
	/**
	 * Chat time of the last receipt that was skipped because it was addressed to another user. It
	 * is 0 when the last row read was an ordinary message.
	 */
	private long FileHzChattime = 0;

	private TextView tvTitle;

	private View viewMore; // 更多
	private View viewBiaoqing;

	private Button mBtnBack;

	private ImageButton ibtnUnReadMsgClose;

	private Button mBtnCamera;
	private String cameraPath;

	private TextView tvUnReadMsg;

	private LinearLayout llUnReadMsgContainer;

	private Button btnRight;
	private Button btnCallPhone;

	private FrameLayout chatFrame;

	private TextView tvBack;

	/**
	 * True when the screen was opened from the centre page (isZx extra). chatExit then restarts
	 * Main.
	 */
	private boolean isZx;

	/**
	 * Set once a send-status packet arrives. chatExit returns a summary of the last message only
	 * when it is true.
	 */
	private boolean send;

	/**
	 * 接收刷新事件
	 */
	@SuppressLint("HandlerLeak")
	Handler handlerNotification = new Handler() {

		// Applies a page from loadFromNetwork to mDataArrays. This handler is created with the
		// activity, so the list and adapter change on the UI thread. Once this chat is finishing,
		// the static mDataArrays may be another chat's, so its page is dropped.
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			List<ChatMsgEntity> tempDataArrays = (List<ChatMsgEntity>) map.get("entity");
			boolean isUp = (Boolean) map.get("isUp");
			boolean isNotifyAdapter = (Boolean) map.get("isNotifyAdapter");
			if (isUp) {
				// arg2 is the list size captured when the server query began, so an isUp page is
				// inserted at what was the end of the list at that time. Older pages go to index
				// 0.
				mDataArrays.addAll(msg.arg2, tempDataArrays);
			} else {
				mDataArrays.addAll(0, tempDataArrays);
			}
			if (isNotifyAdapter) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handlerPosition = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Scroll target from RefreshTofixedPosition or the unread banner, capped at pageSize.
			// With a pageSize of 15, num 20 selects row 15 and num 6 selects row 6.
			int num = msg.arg1;
			switch (msg.what) {
			case SUCCESS:
				if (num < pageSize) {
					mListView.setSelection(num);
				} else {
					mListView.setSelection(pageSize);
				}
				break;
			}
		}

	};
	/**
	 * Actions of the bottom menu in a personal chat: the phone button dials and the text button
	 * opens messaging. Any other view only shows a toast. The menu is dismissed first in every
	 * case.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();

			if (v.getId() == R.id.btn_bottomdialog_phone) {
				CallPhoneOrSendMsg(0);
			} else if (v.getId() == R.id.btn_bottomdialog_text) {
				CallPhoneOrSendMsg(1);
			} else {

				DialogUtils.showShortToast(ChatActivity.this, "其他");
			}
		}

		/**
		 * 拨打电话或者发送短信
		 * 
		 * @param type
		 *            0:拨打电话 1：发送短信
		 */
		private void CallPhoneOrSendMsg(int type) {
			// The friend's mobile field can hold several numbers joined by commas. One number goes
			// straight to the dialer or the SMS composer. Several numbers go to
			// HuDongLianXiRenCallPhone as the phonelist array, so "111,222" becomes two entries,
			// and an empty sms_body extra is added only for texting. An empty field shows a toast.
			String phoneNumber = friend.getMobile();
			if (!Utils.isEmpty(phoneNumber)) {
				Intent intent;

				if (phoneNumber.indexOf(",") == -1)// 单号码
				{

					if (type == 0) {
						intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));

						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else {
						intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
						intent.putExtra("sms_body", "");
					}

				} else {// 多号码

					if (type == 0) {
						String[] strarrayPhone = phoneNumber.split(",");
						intent = new Intent(ChatActivity.this, HuDongLianXiRenCallPhone.class);
						intent.putExtra("phonelist", strarrayPhone);
					} else {
						String[] strarrayPhone = phoneNumber.split(",");
						intent = new Intent(ChatActivity.this, HuDongLianXiRenCallPhone.class);
						intent.putExtra("phonelist", strarrayPhone);
						intent.putExtra("sms_body", "");
					}

				}
				startActivity(intent);
			} else {
				DialogUtils.showShortToast(ChatActivity.this, "该用户没有登记电话号码");
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ZnpcApplication.setChatActivity(this);
		ZnpcApplication.getInstance().addActivity(this);

		setContentView(R.layout.chat_main);
		// The chat helper is static and is rebuilt for each screen. createChatTable runs before
		// any query uses it.
		helper = new DBHelperChat(ChatActivity.this);
		helper.createChatTable();

		ZnpcApplication myApp = (ZnpcApplication) getApplication();
		// The download manager is shared through the application. The first chat screen creates it
		// and attaches a MyHandler, and later screens reuse it without adding another handler.
		if (myApp.getManager() == null) {
			manager = new DownloadManager(ChatActivity.this);
			manager.addDownloadHandler(new MyHandler(ChatActivity.this, friendId));
			myApp.setManager(manager);
		} else {
			manager = myApp.getManager();
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imm = (InputMethodManager) getSystemService(ReceiveActivity.INPUT_METHOD_SERVICE);
		// initData must run before initView, because initView picks the call button's visibility
		// from hhType.
		initData();
		initView();
		// 清空DataArrays
		ChatActivity.mDataArrays.clear();
		// The list is cleared just above, after the views exist and before initViewData loads the
		// first page, because the static list may still hold a previous chat's entries. Without a
		// friend or a group from the intent, no data loads and no listeners are attached.
		if (im_Qun != null || friend != null) {
			initViewData();
			initListener();
		}
	}

	@Override
	protected void onResume() {
		// Clears the flags that isStop and isDestroy report, then registers this activity as an IM
		// listener so that onMessageReceive starts getting packets.
		this.isStop = false;
		this.isDestroy = false;
		IMManager.registerListener(this, this);
		super.onResume();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		appid = ParamProviderFactory.getParamProvider().getAppURL();
		Bundle bundle = getIntent().getExtras();
		// The friend extra is required for personal chats and im_Qun for group chats, because
		// their ids are read without null checks. The cached friend's or group's unread count is
		// set to zero, and IMManager.curChatUser is set to its id. onDestroy clears that id again.
		hhType = bundle.getInt(HUIHUA_TYPE);
		sendPicture = bundle.getBoolean("sendPicture");
		picturePath = bundle.getString("path");
		position = bundle.getInt("position");
		isZx = bundle.getBoolean("isZx");// 是否是中心页面进来的
		if (hhType == HUIHUA_TYPE_GR) {
			friend = (IM_Friend) getIntent().getSerializableExtra("friend");
			UnReadMsgNum = getIntent().getIntExtra("newMsg", 0);

			// 设置内存中的当前好友
			IM_Friend imFriend = IMFriendCache.cache.getFriend(friend.getFriendid());
			if (imFriend != null) {
				imFriend.setNewMsgNum(0);
			}
			IMManager.curChatUser = friend.getFriendid();
		} else if (hhType == HUIHUA_TYPE_QUNZU) {
			im_Qun = (IM_Qun) getIntent().getSerializableExtra("im_Qun");
			UnReadMsgNum = getIntent().getIntExtra("newMsg", 0);
			IM_Qun qun = IMQunAndDiscusCache.cache.getQun(im_Qun.getQid());
			if (qun != null) {
				qun.setNewMsgNum(0);
			}
			// 设置内存中的当前群
			IMManager.curChatUser = im_Qun.getQid();
		}

		// userName is fetched once from the login user. If that fails, a toast shows and the name
		// stays null, and it is then used as the display name of own messages.
		if (userName == null) {
			try {
				userName = MyLoginUser.getClientUser().getUserName();
			} catch (Exception e) {
				DialogUtils.showLongToast(ChatActivity.this, e.getMessage());
			}
		}
		userId = MyLoginUser.getUserid();

	}

	public void initView() {
		tvUnReadMsg = (TextView) findViewById(R.id.tv_unread_msg);
		ibtnUnReadMsgClose = (ImageButton) findViewById(R.id.ibtn_unread_close);
		llUnReadMsgContainer = (LinearLayout) findViewById(R.id.ll_unread_msg);
		tvTitle = (TextView) findViewById(R.id.tv_chat_main_title);
		btnRight = (Button) findViewById(R.id.right_btn);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnCamera = (Button) findViewById(R.id.bt_chat_camera);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnRcd = (TextView) findViewById(R.id.btn_rcd);
		chatting_mode_btn = (Button) findViewById(R.id.ivPopUp);
		volume = (ImageView) findViewById(R.id.volume);
		rcChat_popup = findViewById(R.id.rcChat_popup);// 录音布局
		img1 = (ImageView) findViewById(R.id.img1);
		sc_img1 = (ImageView) findViewById(R.id.sc_img1);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		mSensor = new SoundMeter();
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		ivChatBiaoqing = (Button) findViewById(R.id.iv_chat_biaoqing);
		tvBack = (TextView) findViewById(R.id.tv_hudong_tip);
		btnCallPhone = (Button) findViewById(R.id.phone_btn);
		// The call button is shown only in personal chats. Its menu reads the friend's mobile
		// number.
		if (hhType == HUIHUA_TYPE_GR) {

			btnCallPhone.setVisibility(View.VISIBLE);
		} else {
			btnCallPhone.setVisibility(View.GONE);
		}
		chatFrame = (FrameLayout) findViewById(R.id.framelayout_chat);

	}

	private void initViewData() {
		// The unread banner appears only for more than 8 unread messages. With 9 it reports nine,
		// and tapping it scrolls toward them.
		if (UnReadMsgNum > 8) {
			llUnReadMsgContainer.setVisibility(View.VISIBLE);
			tvUnReadMsg.setText("你还有" + UnReadMsgNum + "条消息未读,点击查看");
		} else {
			llUnReadMsgContainer.setVisibility(View.GONE);
		}
		if (hhType == HUIHUA_TYPE_GR) {
			if (friend != null) {
				friendId = friend.getFriendid();
				tvTitle.setText(friend.getXm());
			} else {
				tvTitle.setText("未知好友");
			}
		} else {
			if (im_Qun != null) {
				friendId = im_Qun.getQid();
				tvTitle.setText(im_Qun.getMc());
			} else {
				tvTitle.setText("未知群组");
			}
		}
		boolean isNet = AndroidUtils.isNetworkConnect(this);
		// Forwarding: the type extra picks the sender, "img" for ChatSendImg and "file" for
		// ChatSendFile. When offline, only a toast shows and nothing is sent.
		if (position == POS) {
			forwardPath = getIntent().getExtras().getString("forwardPath");
			String type = getIntent().getExtras().getString("type");
			if (isNet) {
				if (type.equals("img")) {
					ChatSendImg sendImg = new ChatSendImg(ChatActivity.this, mDataArrays, listContent, friendId, helper);
					sendImg.sendPicture(forwardPath, appid);
				} else if (type.equals("file")) {
					ChatSendFile chatFile = new ChatSendFile(ChatActivity.this, mDataArrays, listContent, friendId, helper);
					List<String> listPath = new ArrayList<String>();
					listPath.add(forwardPath);
					chatFile.sendFile(listPath, appid);
				}
			} else {
				Toast.makeText(getBaseContext(), "网络不给力", Toast.LENGTH_SHORT).show();
			}
		}
		// Pull-to-refresh stays blocked until the first server page is applied. The network
		// callback then sets isSuccess back to true and sends any picture passed in the intent.
		isSuccess = false;
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays, listContent, helper, userId, appid, getDefaultDownloadStatus(), friend, im_Qun, this);
		actualListView = mListView.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(mAdapter);

		// The local page is shown first. With a network, a server page queried with isUp true is
		// then inserted at the end of the list.
		loadFromLocal(null);
		if (isNet) {
			eb.pub.Callback<Integer> networkLoadFinish = new DefaultCallback<Integer>(null) {
				public void onSuccess(Integer result) {
					isSuccess = true;

					mAdapter.notifyDataSetChanged();
					isSendPicture();
				}
			};
			loadFromNetwork(networkLoadFinish, true, true);
		} else {
			// When offline, only the local page is shown, and the list is positioned through
			// handlerPosition.
			RefreshTofixedPosition(pageSize);
		}

	}

	/**
	 * 从本地加载消息
	 * 
	 * @param loadFinishCallback
	 *            加载完成之后的回调函数
	 */
	private void loadFromLocal(eb.pub.Callback<Integer> loadFinishCallback) {
		// When entries are already shown, the query is anchored at the date of the oldest
		// successfully sent own message (status 1, isReceiveMsg 0), found by scanning from index
		// 0. With an empty list, chattime 0 is passed.
		long chattime = 0;
		if (!mDataArrays.isEmpty()) {
			chattime = getChattimeFromLocal(false, true);
		}
		List<Map<String, Object>> t = helper.queryChat(userId, appid, friendId, chattime, pageSize);
		int num = 0;
		if (t != null) {
			num = t.size();
			if (num > 0) {
				// Each row is inserted at index 0, so the page lands above the existing entries in
				// the reverse of the row order.
				for (int i = 0; i < num; i++) {
					Map<String, Object> map = t.get(i);
					ChatMsgEntity cme = localToEntity(map);
					mDataArrays.add(0, cme);
				}
				// 更新UI
				mAdapter.notifyDataSetChanged();
			}
		}
		// When online, the count goes to the callback, which may fall back to the server when it
		// is 0. When offline, the refresh header is closed here and the list jumps to the num rows
		// just added.
		if (loadFinishCallback != null) {
			if (AndroidUtils.isNetworkConnect(this)) {
				loadFinishCallback.onSuccess(num);
			} else {
				mListView.onRefreshComplete();
				// 固定位置
				RefreshTofixedPosition(num);
				isSuccess = true;
			}

		}
	}

	/**
	 * 得到在本机上的小于或者大于第一个发送成功消息的服务器时间或者创建时间
	 * 
	 * @param isUp
	 *            向上箭头
	 * @param ischattime
	 *            创建时间或者服务器时间，true代表chattime,false代表servertime
	 * @return 相应的时间
	 */
	private long getChattimeFromLocal(boolean isUp, boolean ischattime) {
		long chattime;
		ChatMsgEntity cme = null;
		// isUp scans from the newest entry down, otherwise from the oldest entry up, and stops at
		// the first own message with status 1. If none matches, cme is the last entry examined, so
		// its time is returned anyway. The list must not be empty, or cme stays null.
		if (isUp) {
			for (int i = mDataArrays.size() - 1; i >= 0; i--) {
				cme = mDataArrays.get(i);
				if (cme.getStatus() == 1 && cme.getIsReceiveMsg() == 0)// 第一个发送成功的消息
					break;
			}
		} else {
			for (int i = 0; i < mDataArrays.size(); i++) {
				cme = mDataArrays.get(i);
				if (cme.getStatus() == 1 && cme.getIsReceiveMsg() == 0)// 第一个发送成功的消息
					break;
			}
		}

		// ischattime picks the local date, otherwise the server time.
		if (ischattime) {
			chattime = cme.getDate();
		} else {
			chattime = cme.getServertime();
		}
		return chattime;
	}

	/**
	 * 从网络加载数据
	 * 
	 * @param loadFinishCallback
	 *            加载完成之后的回调函数
	 */
	private void loadFromNetwork(final eb.pub.Callback<Integer> loadFinishCallback, final boolean isUp, final boolean isNotifyAdapter) {
		// The callback receives the row count of the server page, including rows skipped as
		// duplicates or as receipts. The rows themselves reach mDataArrays later through
		// handlerNotification.
		ProgressExecutor<Integer> pe = new ProgressExecutor<Integer>(null) {

			@Override
			public void doException(Exception ex) {
				super.doException(ex);
				isSuccess = true;
			}

			@Override
			public void doResult(Integer result) {
				// isLoadFileHZTime was set by execute of this same load. In that case a further,
				// older page (isUp false) is requested before this load's own callback runs, and
				// the chained callback repeats the adapter refresh and the picture send.
				if (isLoadFileHZTime) {
					eb.pub.Callback<Integer> networkLoadFinish = new DefaultCallback<Integer>(null) {
						@Override
						public void onSuccess(Integer result) {
							mAdapter.notifyDataSetChanged();
							isSuccess = true;
							isSendPicture();
						}
					};
					loadFromNetwork(networkLoadFinish, false, true);
				}
				if (loadFinishCallback != null) {
					loadFinishCallback.onSuccess(result);
				}
			}

			@Override
			public Integer execute() throws Exception {
				// Anchor time: isUp uses the server time of the newest own sent message. Older
				// pages use FileHzChattime when a skipped receipt set it, so the next page starts
				// before that receipt. For example, a receipt at 5000 makes the next query use
				// 5000 instead of the oldest time in the list.
				long chattime = 0;
				final int size = mDataArrays.size();
				if (size > 0) {
					if (isUp) {
						chattime = getChattimeFromLocal(isUp, false);
					} else {
						if (FileHzChattime == 0) {
							chattime = getChattimeFromLocal(isUp, false);
						} else {
							chattime = FileHzChattime;
						}
					}
				} else {
					// 异常的时候第一次进行加载消息
					if (isLoadFileHZTime) {
						if (FileHzChattime == 0) {
							chattime = getChattimeFromLocal(false, false);
						} else {
							chattime = FileHzChattime;
						}

					}
				}

				PagingResultSetData prs = null;
				if (hhType == HUIHUA_TYPE_GR) {
					IMCYxxService service = ClientFactory.createService(IMCYxxService.class);
					prs = service.queryHistoryMessage(IMManager.getImUserid(MyLoginUser.getUserid()), IMManager.getImUserid(friend.getFriendid()), isUp, chattime, pageSize);
				} else if (hhType == HUIHUA_TYPE_QUNZU) {
					IMCYxxQunService service = ClientFactory.createService(IMCYxxQunService.class);
					prs = service.queryHistoryQunMessage(im_Qun.getQid(), isUp, chattime, pageSize);
				}
				int num = 0;
				if (prs != null) {
					BaseRowSet brs = prs.getData().toBaseRowSet();
					num = brs.getRowCount();
					final List<ChatMsgEntity> cmeList = new ArrayList<ChatMsgEntity>();
					// Both branches build cmeList in the reverse of the row order. The isUp loop
					// walks rows from last to first and appends, and the other loop walks from
					// first to last and inserts at 0, so rows 0, 1, 2 become 2, 1, 0.
					if (isUp) {
						for (int i = num - 1; i >= 0; i--) {
							brs.move(i);
							readHistoryFromNetWork(brs, cmeList, isUp);
						}
					} else {
						while (brs.next()) {
							readHistoryFromNetWork(brs, cmeList, isUp);
						}
					}
					// The page is handed over through handlerNotification, whose handler applies
					// it to the list. This thread only posts the message.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Message msg = handlerNotification.obtainMessage();
							Map<String, Object> maps = new HashMap<String, Object>();
							maps.put("isNotifyAdapter", isNotifyAdapter);
							maps.put("isUp", isUp);
							Log.i("TAG", "size:" + cmeList.size());
							maps.put("entity", cmeList);
							maps.put("size", size);
							msg.obj = maps;
							msg.arg2 = size;
							msg.sendToTarget();
							
						}
					}).start();
				}
				// Example: the screen is empty and a page held only receipts for other users.
				// cmeList stayed empty, so onlyFlag became true and FileHzChattime holds the last
				// receipt time. isLoadFileHZTime then becomes true and doResult fetches the page
				// before that time.
				if (num != 0 && FileHzChattime != 0 && onlyFlag) {
					isLoadFileHZTime = true;
				} else {
					isLoadFileHZTime = false;
				}
				return num;
			}

		};
		pe.start();
	}

	private void readHistoryFromNetWork(BaseRowSet brs, List<ChatMsgEntity> cmeList, boolean isUp) {
		String senderId = IMMsg.getAppUserid(brs.getString("sender_id"));
		long servertime;
		long chattimes;
		// For isUp pages, the local chat time is the current clock and the server time comes from
		// send_time. Older pages use send_time for both.
		if (isUp) {
			chattimes = System.currentTimeMillis();
			servertime = brs.getLong("send_time");
		} else {
			chattimes = brs.getLong("send_time");
			servertime = chattimes;
		}
		String content = brs.getString("content");
		String packetid = brs.getString("packet_id");
		// Checked before parsing, so the same packet is not inserted twice. A duplicate only has
		// its receive flag and server time updated at the end.
		boolean isMsgRepeate = helper.IsMsgRepeate(userId, appid, friendId, packetid);

		MsgParse msg = new MsgParse();
		msg.setBody(content);
		NrObject nr = ChatUntils.getNr(msg);

		String id = nr.getId();
		String objid = nr.getHref();
		String jsz = nr.getParam("jsz");

		int voiceTime = nr.getInt("s");
		boolean isFinishUpload = true;
		String path = "";
		// For a message with an attached object, the server is asked whether the upload finished,
		// and the local path is derived from the object id. If that call throws, isFinishUpload
		// stays true. upload then becomes 2 for a finished upload and 1 otherwise.
		if (objid != null && !"".equals(objid)) {
			MessageObjectService service = ClientFactory.createService(MessageObjectService.class);
			try {
				isFinishUpload = service.isUploadFinish(objid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			path = ChatUntils.getPath(objid);
		} else {
			objid = "";
		}

		int upload = 0;
		if (isFinishUpload) {
			upload = 2;
		} else {
			upload = 1;
		}
		int isShowHz = 1;
		ChatMsgEntity cme;

		// A file receipt addressed to someone other than this user and not to "yxx_all" is stored
		// but not shown. Its time goes to FileHzChattime, and the entity is kept out of cmeList.
		if (NrSysFile.isMe(id) && !userId.equals(jsz) && !jsz.equals("yxx_all")) {
			FileHzChattime = chattimes;
			cme = new ChatMsgEntity();
			cme.setObjid(objid);
			cme.setHhType(hhType);
			cme.setFriendid(friendId);
			cme.setSenderid(senderId);
			cme.setText(content);
			cme.setPath(path);
			cme.setServertime(servertime);
		} else {

			// Receipts meant for this user get isShowHz 0 and every other type gets 3. Such rows
			// clear FileHzChattime and onlyFlag because an ordinary row was read.
			if (NrSysFile.isMe(id)) {
				isShowHz = 0;
			} else {
				isShowHz = 3;
			}
			onlyFlag = false;
			FileHzChattime = 0;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("senderId", senderId);
			map.put("chattime", chattimes);
			map.put("servertime", servertime);
			map.put("content", content);
			map.put("packedId", packetid);
			map.put("sendStatus", (short) 1);
			map.put("path", path);
			map.put("isShowHz", isShowHz);
			map.put("isReceiveMsg", 0);
			cme = localToEntity(map);
			if (!isMsgRepeate) {
				if (isUp) {
					cmeList.add(cme);
				} else {
					cmeList.add(0, cme);
				}
			}
		}

		// Both lists still being empty means nothing has been shown yet. loadFromNetwork uses this
		// condition to fetch another page.
		if (Utils.isEmpty(cmeList) && Utils.isEmpty(mDataArrays)) {
			onlyFlag = true;
		}
		if (!isMsgRepeate) {
			ContentValues values = ChatUntils.putContentValues(cme, Long.toString(chattimes), userId, packetid, appid, upload, 0, voiceTime, 1, isShowHz, 0);
			helper.insert(values, "chattable");
		} else {
			Log.e("TAG", "消息重复了");
			helper.updateReceiveMsg(0, packetid, servertime);
		}
	}

	/**
	 * 固定listview到指定位置
	 * 
	 * @param num
	 *            :代表的添加的数据
	 */
	private void RefreshTofixedPosition(final int num) {
		// Posts to handlerPosition instead of scrolling directly. That handler was built with the
		// activity, so setSelection runs on that thread even though the message is sent from a new
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handlerPosition.obtainMessage();
				msg.what = SUCCESS;
				msg.arg1 = num;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * 实现listview下拉刷新消息
	 */
	private void pullRefresh() {
		// 保证只有一次下拉刷新
		if (isSuccess) {
			isSuccess = false;
			eb.pub.Callback<Integer> localLoadFinish = new DefaultCallback<Integer>(null) {
				@Override
				public void onSuccess(Integer result) {

					// An empty local page falls back to the server for older messages. The handler
					// inserts them and notifies the adapter.
					if (result == 0) {// 从网络拿数据
						eb.pub.Callback<Integer> networkLoadFinish = new DefaultCallback<Integer>(null) {
							@Override
							public void onSuccess(Integer result) {
								mListView.onRefreshComplete();
								mAdapter.notifyDataSetChanged();
								RefreshTofixedPosition(result);
								isSuccess = true;

							}
						};
						loadFromNetwork(networkLoadFinish, false, true);
					} else {
						mListView.onRefreshComplete();
						mAdapter.notifyDataSetChanged();
						RefreshTofixedPosition(result);
						isSuccess = true;

					}
				}
			};
			loadFromLocal(localLoadFinish);
		} else {
			// A pull during a running load does not start another load. It only re-sends position
			// 0 and closes the header.
			RefreshTofixedPosition(0);
			mAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
		}

	}

	/**
	 * Download settings for images, voice and files, as read from ZnpcApplication, passed to the
	 * adapter under the keys "img", "voice" and "file".
	 */
	private Map<String, String> getDefaultDownloadStatus() {
		Map<String, String> mDownloadStatus;
		mDownloadStatus = new HashMap<String, String>();
		mDownloadStatus.put("img", ZnpcApplication.getImgStatus(this));
		mDownloadStatus.put("voice", ZnpcApplication.getVoiceStatus(this));
		mDownloadStatus.put("file", ZnpcApplication.getFileStatus(this));
		return mDownloadStatus;
	}

	private ChatMsgEntity localToEntity(Map<String, Object> map) {
		// Turns a local row, or a map built from a server row, into an entity. Missing fields
		// become "", 0, isShowHz 3 or isReceiveMsg 0. sendStatus must be present and numeric,
		// because an empty string fails Short.parseShort.
		Object obj = map.get("senderId");
		String senderId = obj == null ? "" : obj.toString();

		obj = map.get("chattime");
		long chattime = Long.parseLong(obj == null ? "0" : obj.toString());

		obj = map.get("servertime");
		long servertime = Long.parseLong(obj == null ? "0" : obj.toString());

		obj = map.get("content");
		String content = obj == null ? "" : obj.toString();

		obj = map.get("packedId");
		String packedId = obj == null ? "" : obj.toString();

		obj = map.get("sendStatus");
		String status = obj == null ? "" : obj.toString();

		obj = map.get("path");
		String path = obj == null ? "" : obj.toString();

		obj = map.get("isShowHz");
		int isShowHz = Integer.parseInt(obj == null ? "3" : obj.toString());

		obj = map.get("isReceiveMsg");
		int isReceiveMsg = Integer.parseInt(obj == null ? "0" : obj.toString());
		MsgParse msg = new MsgParse();
		ChatMsgEntity entity;

		msg.setBody(content);
		NrObject nr = ChatUntils.getNr(msg);
		String jsz = nr.getParam("jsz");
		String id = nr.getId();
		String objid = nr.getHref();

		if (objid == null)
			objid = "";
		// An image message whose object is already saved locally, with a jpg, png, gif, jpeg or
		// bmp extension, adds its path to listContent so the image viewer can page through it.
		if (NrImage.isMe(id) && objid != null) {
			String localpath = helper.getPath(objid, userId, appid, friendId);
			if (localpath != null && (localpath.endsWith(".jpg") || localpath.endsWith(".png") || localpath.endsWith(".gif") || localpath.endsWith(".jpeg") || localpath.endsWith(".bmp"))
					&& new File(localpath).exists()) {
				listContent.add(localpath);
			}
		}
		String name;
		int msgType;
		boolean isSend;
		// A message counts as own when senderId equals the login user id, ignoring case. Own
		// messages use userName and others use getFromMsgName.
		if (senderId.equalsIgnoreCase(MyLoginUser.getUserid())) {
			isSend = true;
			msgType = ChatMsgEntity.SendTypeForChat(id, jsz);
			name = userName;
		} else {
			isSend = false;
			msgType = ChatMsgEntity.ReceiveTypeForChat(id, jsz);
			name = getFromMsgName(senderId, chattime);
		}

		int voiceTime = nr.getInt("s");
		Timestamp Date = new Timestamp(chattime);
		entity = ChatMsgEntity.genSendChatMsgEntity(msgType, msg, path, packedId, voiceTime, Date, isSend, name, hhType, senderId, friendId, objid, servertime, isReceiveMsg);
		// Stored status 0 is shown as 9, the same status onMessageReceive sets for failed sends.
		short intStatus = Short.parseShort(status);
		if (intStatus == 0)
			intStatus = 9;
		entity.setStatus(intStatus);
		entity.setIsShowHz(isShowHz);
		return entity;
	}

	private String getFromMsgName(String senderId, long chattime) {
		String name = null;
		IM_Friend f;
		// Personal chat: the friend's name when friend is set. Group chat: the cached member name
		// for this group. Otherwise the sender id is replaced by one read from the chat table for
		// that chattime and resolved through the friend cache, falling back to the id itself.
		if (hhType == HUIHUA_TYPE_GR) {
			if (friend != null) {
				name = friend.getXm();
			} else {
				senderId = helper.QueryExitQunName(userId, appid, friendId, Long.toString(chattime));
				f = IMFriendCache.cache.getFriend(senderId);
				if (f == null) {
					name = senderId;
				} else {
					name = f.getXm();
				}
			}
		} else if (hhType == HUIHUA_TYPE_QUNZU) {
			IM_Qun_Member member = IMQunAndDiscusCache.cache.getMember(im_Qun.getQid(), senderId);
			if (member != null) {
				name = member.getXm();
			} else {
				senderId = helper.QueryExitQunName(userId, appid, friendId, Long.toString(chattime));
				f = IMFriendCache.cache.getFriend(senderId);
				if (f == null) {
					name = senderId;
				} else {
					name = f.getXm();
				}
			}
		}
		return name;
	}

	@SuppressLint("NewApi")
	public void initListener() {

		// 返回按钮
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chatExit();
				finish();
			}
		});
		// 返回按钮
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chatExit();
				finish();
			}
		});
		// 右边侧边栏按钮
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Personal chats open the friend's info screen and groups open the member list,
				// each with its object as an extra.
				Intent intent = null;
				if (hhType == HUIHUA_TYPE_GR) {
					intent = new Intent(getBaseContext(), InfoPerson.class);
					intent.putExtra("friend", friend);

				} else if (hhType == HUIHUA_TYPE_QUNZU) {
					intent = new Intent(getBaseContext(), QunZuChengyuanActivity.class);
					intent.putExtra("im_Qun", im_Qun);
				}
				startActivity(intent);
			}
		});
		// 发送文字按钮
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The send button doubles as the more button. afterTextChanged labels it 发送 when
				// the box holds text and blanks it when empty. With text it sends; otherwise it
				// opens the more panel and hides the emoji panel.
				boolean isSend = mBtnSend.getText().equals("发送") ? true : false;
				if (isSend) {// 发送状态
					String contString = mEditTextContent.getText().toString();
					ChatSendText sendText = new ChatSendText(ChatActivity.this, mDataArrays, mPacket, friendId, helper);
					sendText.send(contString, null, false, null, appid);
				} else {
					showViewMore();// 显示更多
					showViewBiaoqingNormal();
				}

			}
		});
		// 语音和文字切换按钮
		chatting_mode_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between voice and text input. btn_vocie true means the record button
				// shows and onTouchEvent handles recording. Switching back to text refocuses the
				// box, opens the keyboard and scrolls to the newest message.
				if (btn_vocie) {
					mBtnRcd.setVisibility(View.GONE);
					mEditTextContent.setVisibility(View.VISIBLE);
					mEditTextContent.setFocusable(true);
					mEditTextContent.setFocusableInTouchMode(true);
					mEditTextContent.requestFocus();
					imm.showSoftInput(mEditTextContent, 0);
					mListView.setSelection(mListView.getCount());
					btn_vocie = false;
					chatting_mode_btn.setBackgroundResource(R.drawable.voice);
				} else {
					mBtnRcd.setVisibility(View.VISIBLE);
					mEditTextContent.setVisibility(View.GONE);
					chatting_mode_btn.setBackgroundResource(R.drawable.write);
					btn_vocie = true;
				}
				showViewBiaoqingNormal();
				showViewMoreNormal();

			}
		});
		// 语音录音按钮
		mBtnRcd.setOnTouchListener(new View.OnTouchListener() {
			// Returns false, so this listener does not consume touches on the record button.
			// Recording is done in the activity's onTouchEvent.
			@SuppressLint("SimpleDateFormat")
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// 表情图片
		ivChatBiaoqing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the emoji panel leaves voice mode first, so the text box is visible for
				// inserted faces.
				if (btn_vocie) {
					mBtnRcd.setVisibility(View.GONE);
					mEditTextContent.setVisibility(View.VISIBLE);
					btn_vocie = false;
					chatting_mode_btn.setBackgroundResource(R.drawable.voice);
				}
				showViewBiaoqing();
				showViewMoreNormal();
			}
		});

		// 根据输入内容切换发送按钮
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			@SuppressWarnings("deprecation")
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			CharSequence str;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				str = s;
			}

			@SuppressWarnings("deprecation")
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					Drawable d = getResources().getDrawable(R.drawable.chat_send_btn);
					mBtnSend.setBackgroundDrawable(d);
					mBtnSend.setText("发送");

				} else {
					Drawable d = getResources().getDrawable(R.drawable.type_select_btn_nor);
					mBtnSend.setBackgroundDrawable(d);
					mBtnSend.setText("");
				}
			}
		});
		// 输入框点击时让键盘出现
		mEditTextContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showViewBiaoqingNormal();
				showViewMoreNormal();
				imm.showSoftInput(mEditTextContent, 0);
				mListView.setSelection(mListView.getCount());
			}
		});

		// The photo path is generated under the user directory, passed to
		// ZnpcApplication.getCameraPath and given as EXTRA_OUTPUT. setFromCamera later uses
		// cameraPath, or asks the application again when it is empty.
		mBtnCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 显示拍照
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				try {
					cameraPath = PictureUtils.getImagePath(LoginUser.userDir);
					ZnpcApplication.getCameraPath(ChatActivity.this, cameraPath);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
					startActivityForResult(intent, REQUEST_CAMERA);
				} catch (Exception e) {
					DialogUtils.showLongToast(ChatActivity.this, "异常：" + e);
				}
			}
		});

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getBaseContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The helper's db can be null when a refresh starts. In that case a new helper is
				// built and its table created before loading.
				if (helper.db == null) {
					helper = new DBHelperChat(ChatActivity.this);
					helper.createChatTable();
				}
				pullRefresh();
			}

		});
		tvUnReadMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llUnReadMsgContainer.setVisibility(View.GONE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = handlerPosition.obtainMessage();
						msg.what = SUCCESS;
						// Row to scroll to is the list size minus the unread count: 15 rows with
						// 10 unread gives 5. handlerPosition then caps the value at pageSize.
						msg.arg1 = mDataArrays.size() - UnReadMsgNum;
						handlerPosition.sendMessage(msg);
					}
				}).start();
			}
		});

		ibtnUnReadMsgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llUnReadMsgContainer.setVisibility(View.GONE);

			}
		});
		// 个人详情页面打电话，发短信
		btnCallPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Menu actions go to itemsOnClick. chatFrame is only the anchor for placing the
				// menu at the bottom.
				menuWindow = new BottomPopmenu(ChatActivity.this, itemsOnClick);
				menuWindow.showAtLocation(chatFrame, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		mListView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Tapping or touching the list hides the keyboard when some view has focus. The
				// touch listener returns false, so scrolling and pull-to-refresh still get the
				// events.
				if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {

					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),

					InputMethodManager.HIDE_NOT_ALWAYS);

				}

			}
		});
		// listview触摸时隐藏输入法
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {

					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),

					InputMethodManager.HIDE_NOT_ALWAYS);

				}
				return false;
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Camera and gallery results both go to the image preview through skipToShowImg, which
			// finishes this chat. File results are sent at once when online. Exceptions are only
			// printed.
			if (requestCode == REQUEST_CAMERA) {// 照相
				if (resultCode == RESULT_OK) {
					setFromCamera(cameraPath);
				}
			}
			if (requestCode == REQUEST_XC) {// 相册
				if (resultCode == RESULT_OK) {
					setFromGallery(data);
				}
			}
			if (requestCode == REQUEST_SENDFILE && resultCode == RESULT_OK) {
				boolean isNet = ChatUntils.isNetworkConnected(getBaseContext());
				if (isNet) {
					showViewMoreNormal();
					ChatSendFile chatFile = new ChatSendFile(ChatActivity.this, mDataArrays, listContent, friendId, helper);
					List<String> listPath = data.getStringArrayListExtra(EXTRA_FILE_CHOOSER);
					chatFile.sendFile(listPath, appid);
				} else {
					Toast.makeText(getBaseContext(), "网络不佳", Toast.LENGTH_SHORT).show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("ShowToast")
	private void skipToShowImg(String path) {
		// Passes the chosen path, the chat identity and the known image paths to HuDongShowImage,
		// then finishes this activity.
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.putExtra("isSign", true);
		intent.putExtra("friend", friend);
		intent.putExtra("im_Qun", im_Qun);
		intent.putExtra(HUIHUA_TYPE, hhType);
		intent.putStringArrayListExtra("imgTotalNumPath", (ArrayList<String>) listContent);
		intent.putExtra("position", 0);
		intent.setClass(ChatActivity.this, HuDongShowImage.class);
		startActivity(intent);
		finish();
	}

	private void setFromCamera(String path) throws Exception {
		if (path == null || path.equals("")) {
			path = ZnpcApplication.getCameraPath(getBaseContext(), "");
		}
		skipToShowImg(path);
	}

	private void setFromGallery(Intent data) throws Exception {
		if (data != null) {
			// The content uri is resolved to a file path by PictureUtils. A null data intent does
			// nothing.
			Uri uri = data.getData();
			String picturePath = PictureUtils.getGalleryImagePath(getBaseContext(), uri);
			showViewMoreNormal();
			skipToShowImg(picturePath);
		}
	}

	/**
	 * 发送图片
	 */
	private void isSendPicture() {
		// Sends the picture from the path extra once a server page is in. The flag is cleared only
		// after a send, so when offline it is tried again after the next successful network load.
		if (sendPicture) {
			boolean isNet = ChatUntils.isNetworkConnected(this);
			if (isNet) {
				ChatSendImg sendImg = new ChatSendImg(this, mDataArrays, listContent, friendId, helper);
				sendImg.sendPicture(picturePath, appid);
				sendPicture = false;
			} else {
				Toast.makeText(getBaseContext(), "网络不给力", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 获得消息对象存放位置
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getMsgObjDir() throws Exception {
		return IMManager.getMsgObjDir();
	}

	public static void refresh() {
		// Static, so MyHandler and onMessageReceive can call it. After notifying the adapter it
		// scrolls to the last row. Until an adapter exists, only a console line is printed.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mListView.getCount());// 滚动到底端
		} else {
			System.out.println("mAdapter is null");
		}
	}

	@Override
	protected void onStop() {
		isStop = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregisters from IMManager and clears curChatUser and the application's chat activity,
		// which were set in initData and onCreate.
		this.isDestroy = true;
		IMManager.unregisterListener(this, this);
		IMManager.curChatUser = null;
		ZnpcApplication.setChatActivity(null);
		super.onDestroy();
	}

	@Override
	public boolean isStop() {
		return isStop;
	}

	@Override
	public boolean isDestroy() {
		return isDestroy;
	}

	@Override
	public boolean onMessageReceive(IMMsg msg) {
		// Returns false for packets this chat does not show, and true for send reports and for
		// messages it displayed.
		if (!msg.isMessage()) {
			return false;
		}

		// 如果是发送消息的报告包
		if (msg.isSendStatusMessage()) {
			// a message was sent: on leaving, the chat's last message goes back to the conversations
			send = true;
			String id = msg.getId();
			if (id == null)
				return true;
			// 记录下这个包中的发送状态
			mPacket.put(id, msg.isSendSuccess() ? "1" : "0");
			// Every entry is scanned from the newest to the oldest. Entries without a packet id
			// are skipped.
			final int size = mDataArrays.size() - 1;
			if (size >= 0) {
				for (int i = size; i >= 0; i--) {
					ChatMsgEntity sendEntity = mDataArrays.get(i);
					String id0 = sendEntity.getId();
					sendEntity.getObjid();
					if (id0 == null || "".equals(id0))
						continue;
					// A failure report, or any report while IM is logged out, marks the matching
					// entry 9 in memory and in the chat table, where the row is found by its date
					// rather than its id. A success report sets status 1.
					if ((msg.isSendFailed() || !IMManager.isLogin()) && id0.equals(id)) {
						sendEntity.setId(id);
						sendEntity.setStatus((short) 9);
						helper.updateSendStatus(9, sendEntity.getDate(), "", userId, sendEntity.getFriendid());
						refresh();
					}
					if (id0.equals(id)) {
						Log.e("ChatActivity", "updatePackid");
						if (msg.isSendSuccess()) {
							sendEntity.setId(id);
							sendEntity.setStatus((short) 1);
						} else if (msg.isSendFailed()) {
							sendEntity.setId(id);
							sendEntity.setStatus((short) 9);
							helper.updateSendStatus(9, sendEntity.getDate(), "", userId, sendEntity.getFriendid());
							refresh();
						}
					}
				}
			}

			return true;
		}
		// 如果是接收的消息
		boolean isReceive;
		boolean isSend;
		String xm;// 显示的聊天称呼
		String senderId = IMMsg.getAppUserid(msg.getFrom());
		// A group message is accepted only when its from address maps to the open group's id and
		// the group is cached. The group's badge count is then reset.
		if (msg.isQunMessage()) {
			// 如果群或讨论组消息不是现在聊天的群或讨论组，则系统不处理
			if (im_Qun == null || !im_Qun.getQid().equalsIgnoreCase(senderId)) {
				return false;
			}
			IM_Qun qun = IMQunAndDiscusCache.cache.getQun(im_Qun.getQid());
			if (qun == null) {
				return false;
			}
			// 如果收到群或讨论组消息，则在群组列表徽章清0
			qun.setNewMsgNum(0);
			// The real sender comes from the resource part of the from address, cut at the first
			// "~" past index 0, so "u7~pc" becomes "u7".
			senderId = StringUtils.parseResource(msg.getFrom());
			if (senderId == null || "".equals(senderId))
				return false;
			senderId = IMMsg.getAppUserid(senderId);
			// 去掉"~"之后的部分
			int idx = senderId.indexOf("~");
			if (idx > 0) {
				senderId = senderId.substring(0, idx);
			}
			// 从群成员列表缓存中取姓名
			IM_Qun_Member m = IMQunAndDiscusCache.cache.getMember(senderId);
			if (m == null) {
				m = IMQunAndDiscusCache.cache.getMember(senderId);
			}
			// A member missing from the cache leaves the raw id as the display name.
			xm = m == null ? senderId : m.getXm();
			if (senderId.equalsIgnoreCase(MyLoginUser.getUserid())) {
				isSend = true;
			} else {
				isSend = false;
			}
		} else {
			// Personal message: own messages must be addressed to the open friend, and other
			// messages must come from that friend. Anything else returns false and is ignored by
			// this chat.
			if (senderId.equalsIgnoreCase(MyLoginUser.getUserid())) {
				if (friend == null || !friend.getFriendid().equalsIgnoreCase(IMMsg.getAppUserid(msg.getTo()))) {
					return false;
				}
				xm = userName;
				isSend = true;
			} else {
				if (friend == null || !friend.getFriendid().equalsIgnoreCase(senderId)) {
					return false;
				}
				xm = friend.getXm();
				IM_Friend im_f = IMFriendCache.cache.getFriend(friendId);
				if (im_f != null) {
					im_f.setNewMsgNum(0);
				}
				isSend = false;
				// xm is finally taken from getFromMsgName with chattime 0, which returns the
				// friend's name here because friend is set.
				xm = getFromMsgName(senderId, 0);
			}

		}
		int msgType;
		String body = msg.getBody();
		String objid = "";
		String id = "";
		String jsz = "";

		MsgParse parse = new MsgParse();
		parse.setBody(body);
		// Only the first content object decides the type, the receiver parameter and the object
		// id. A body with no objects gets type 0.
		List<NrObject> vNr = parse.list();
		NrObject nr = null;
		if (vNr != null && !vNr.isEmpty()) {
			nr = vNr.get(0);
			id = nr.getId();
			jsz = nr.getParam("jsz");
			objid = nr.getHref();
			if (isSend) {
				msgType = ChatMsgEntity.SendTypeForChat(id, jsz);
			} else {
				msgType = ChatMsgEntity.ReceiveTypeForChat(id, jsz);
			}
		} else
			msgType = 0;
		// The entity is appended and shown first. The chat table write below happens only for a
		// packet id that is not stored yet.
		ChatMsgEntity entity = ChatMsgEntity.genSendChatMsgEntity(msgType, parse, "", "", 0, msg.getSendTime(), isSend, xm, hhType, senderId, friendId, objid, msg.getSendTime().getTime(), 1);

		// 增加信息，存入adpater，refresh
		entity.setStatus((short) 1);
		mDataArrays.add(entity);
		refresh();
		String packId = msg.getId();
		isReceive = helper.IsMsgRepeate(userId, appid, friendId, packId);
		if (!isReceive) {
			String sendTime = String.valueOf(msg.getSendTime().getTime());
			int isShowHz = 3;
			int voiceTime = 0;
			// System messages get isShowHz 2 when addressed to this user and 1 otherwise, and
			// other types keep 3. Voice messages store their length from the "s" parameter.
			if (NrSys.isMe(id)) {
				if (jsz.equals(userId)) {
					isShowHz = 2;
				} else {
					isShowHz = 1;
				}
			} else if (NrSound.isMe(id)) {
				voiceTime = nr.getInt("s");

			}
			ContentValues values = ChatUntils.putContentValues(entity, sendTime, userId, packId, appid, 2, 0, voiceTime, 1, isShowHz, entity.getIsReceiveMsg());
			helper.insert(values, "chattable");
		}
		return true;
	}

	/**
	 * 按下语音录制按钮时
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean onTouchEvent(MotionEvent event) {
		// Without external storage, nothing is recorded.
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(ChatActivity.this, "No SDCard", Toast.LENGTH_LONG).show();
			return false;
		}
		// Recording works only in voice mode. The record button and cancel area positions are read
		// in window coordinates on each event.
		if (btn_vocie) {
			int[] location = new int[2];
			mBtnRcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];
			int[] del_location = new int[2];
			del_re.getLocationInWindow(del_location);
			int del_Y = del_location[1];
			int del_x = del_location[0];
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(ChatActivity.this, "No SDCard", Toast.LENGTH_LONG).show();
					return false;
				}
				// A press counts when it lies below the button's top and right of its left edge.
				// It shows the popup, resets recordTime, swaps the loading hint for the recording
				// hint after 200 ms, and records to a file named from the current time in the
				// yyyyMMdd_HHmmss pattern with an .amr suffix.
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X)// 判断手势按下的位置是否是语音录制按钮的范围内
				{
					mBtnRcd.setBackgroundResource(R.drawable.voice_pressed);
					mBtnRcd.setTextColor(getResources().getColor(R.color.wh));
					mBtnRcd.setPadding(0, 0, 0, 0);
					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					recordTime = 0;
					mHandler.postDelayed(new Runnable() {
						public void run() {
							voice_rcd_hint_loading.setVisibility(View.GONE);
							voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
						}
					}, 200);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
					String timeStamp = format.format(new Date());
					voiceName = timeStamp + ".amr";
					try {
						start(PictureUtils.getSaveTemp(LoginUser.userDir, "voice"), voiceName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// flag 2 makes the matching ACTION_UP end this recording.
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {// 松开手势时执行录制完成
				mBtnRcd.setBackgroundResource(R.drawable.voice_normal);
				mBtnRcd.setTextColor(getResources().getColor(R.color.dark));
				rcChat_popup.setVisibility(View.GONE);
				stop();
				// Releasing inside the cancel area deletes the file. Releasing elsewhere checks
				// the length and sends the file.
				if (event.getY() >= del_Y && event.getY() <= (del_Y + del_re.getHeight()) && event.getX() >= del_x && event.getX() <= (del_x + del_re.getWidth())) {
					rcChat_popup.setVisibility(View.GONE);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					flag = 1;
					try {
						File file = new File(PictureUtils.getSaveTemp(LoginUser.userDir, "voice") + "/" + voiceName);
						if (file.exists()) {
							file.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					flag = 1;
					// Length in whole seconds plus 2: a recordTime of 0.8 gives 2, which is below
					// 3 and rejected as too short, while 1.2 gives 3 and is sent.
					int time = (int) Math.floor(recordTime) + 2;// 1秒误差
					if (time < 3) {
						Toast.makeText(getBaseContext(), "录制时间太短", Toast.LENGTH_SHORT).show();
						return false;
					} else {
						try {
							boolean isNet = ChatUntils.isNetworkConnected(getBaseContext());
							if (!isNet) {
								DialogUtils.showShortToast(getBaseContext(), "网络不佳");
							} else {
								ChatSendVoice chatVoice = new ChatSendVoice(ChatActivity.this, mDataArrays, mPacket, friendId, helper);
								chatVoice.sendVoice(time, PictureUtils.getSaveTemp(LoginUser.userDir, "voice") + "/" + voiceName, appid);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				rcChat_popup.setVisibility(View.GONE);
			}
			// While the finger is above the record button, the cancel area shows, highlighted and
			// animated when the finger is inside it. Below the button, the normal microphone image
			// returns.
			if (event.getY() < btn_rc_Y)// 手势按下的位置不在语音录制按钮的范围内
			{
				// 取消录音的动效
				Animation mLitteAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
				Animation mBigAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);
				img1.setVisibility(View.GONE);
				del_re.setVisibility(View.VISIBLE);
				del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
				if (event.getY() >= del_Y && event.getY() <= (del_Y + del_re.getHeight()) && event.getX() >= del_x && event.getX() <= (del_x + del_re.getWidth())) {
					del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
					sc_img1.startAnimation(mLitteAnimation);
					sc_img1.startAnimation(mBigAnimation);
				}
			} else {
				img1.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);
				del_re.setBackgroundResource(0);
			}
		} else if (btn_imm_hide && event.getAction() == MotionEvent.ACTION_DOWN)// 按下时隐藏输入法
		{
			// When btn_imm_hide is set, a press outside voice mode hides the keyboard.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	private void start(String paths, String name) {
		try {
			// If SoundMeter fails to start, the error is printed and no volume poll is scheduled.
			mSensor.start(paths, name);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stop() {
		try {
			// Both tasks are removed before the meter stops, so no poll reads it afterwards. The
			// volume image resets to its lowest level.
			mHandler.removeCallbacks(mSleepTask);
			mHandler.removeCallbacks(mPollTask);
			mSensor.stop();
			volume.setImageResource(R.drawable.amp1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	private Runnable mPollTask = new Runnable() {
		public void run() {
			// Each poll shows the current amplitude, adds 0.2 to recordTime and reschedules
			// itself. When recordTime reaches 58, after about 290 polls, it stops and sends as a
			// normal release would, with a length of 60.
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			recordTime += 0.2;
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
			// 达到最长录音时间时自动结束并发送
			if (recordTime >= 58) {
				stop();
				mBtnRcd.setBackgroundResource(R.drawable.voice_normal);
				mBtnRcd.setTextColor(getResources().getColor(R.color.dark));
				voice_rcd_hint_rcding.setVisibility(View.GONE);
				flag = 1;
				int time = (int) Math.floor(recordTime) + 2;// 秒误差
				try {
					boolean isNet = ChatUntils.isNetworkConnected(getBaseContext());
					if (!isNet) {
						DialogUtils.showShortToast(getBaseContext(), "网络不佳");
					} else {
						ChatSendVoice chatVoice = new ChatSendVoice(ChatActivity.this, mDataArrays, mPacket, friendId, helper);
						chatVoice.sendVoice(time, PictureUtils.getSaveTemp(LoginUser.userDir, "voice") + "/" + voiceName, appid);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				rcChat_popup.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 更新录制声音 音量大小 View
	 * 
	 * @param signalEMA
	 */
	private void updateDisplay(double signalEMA) {
		// The amplitude is truncated to an int, with two values per image: 5.9 becomes 5 and shows
		// amp3, and anything from 12 up shows amp7.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	/**
	 * 初始化表情显示区域(包括表情图片添加到表情区、表情页码添加)
	 */
	private void showViewBiaoqing() {
		// The emoji panel is inflated from its ViewStub on first use and only shown afterwards.
		// Only the first grid is filled now; the page listener fills grids two and three when
		// their pages are selected.
		if (viewBiaoqing != null) {
			viewBiaoqing.setVisibility(View.VISIBLE);
		} else {
			ViewStub stub = (ViewStub) ChatActivity.this.findViewById(R.id.viewstub_showbiaoqing);
			viewBiaoqing = stub.inflate();
			ImageView page0, page1, page2;
			page0 = (ImageView) viewBiaoqing.findViewById(R.id.page0_select);
			page1 = (ImageView) viewBiaoqing.findViewById(R.id.page1_select);
			page2 = (ImageView) viewBiaoqing.findViewById(R.id.page2_select);
			ViewPager viewPager = (ViewPager) viewBiaoqing.findViewById(R.id.viewpager);
			LayoutInflater inflater = LayoutInflater.from(this);
			final ArrayList<GridView> grids = new ArrayList<GridView>();
			GridView gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
			GridView gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
			GridView gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
			ChatUntils.TextToFace(mSmileyTexts1, DEFAULT_SMILEY_TEXTS1, Expressions.DEFAULT_SMILEY_RES_IDS, gView1, mEditTextContent, this);
			grids.add(gView1);
			grids.add(gView2);
			grids.add(gView3);
			// Pages are the three prebuilt grids. instantiateItem returns the grid itself as the
			// page key, and isViewFromObject compares by identity.
			PagerAdapter mPagerAdapter = new PagerAdapter() {
				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}

				@Override
				public int getCount() {
					return grids.size();
				}

				@Override
				public void destroyItem(View container, int position, Object object) {
					((ViewPager) container).removeView(grids.get(position));
				}

				@Override
				public Object instantiateItem(View container, int position) {
					((ViewPager) container).addView(grids.get(position));
					return grids.get(position);
				}
			};
			viewPager.setAdapter(mPagerAdapter);
			GuidePageChangeListener guide = new GuidePageChangeListener(page0, page1, page2, gView2, gView3);
			viewPager.setOnPageChangeListener(guide);
		}
	}

	/**
	 * Moves the highlighted dot to the selected page and fills that page's grid through
	 * ChatUntils.TextToFace, each time the page is selected.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		private ImageView page0;
		private ImageView page1;
		private ImageView page2;
		private GridView gView2;
		private GridView gView3;

		public GuidePageChangeListener(ImageView page0, ImageView page1, ImageView page2, GridView gView2, GridView gView3) {
			super();
			this.page0 = page0;
			this.page1 = page1;
			this.page2 = page2;
			this.gView2 = gView2;
			this.gView3 = gView3;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// setDottedBg takes the selected dot first and the other two after it.
			switch (arg0) {
			case 0:
				ChatUntils.setDottedBg(page0, page1, page2, ChatActivity.this);
				break;
			case 1:
				ChatUntils.setDottedBg(page1, page0, page2, ChatActivity.this);
				ChatUntils.TextToFace(mSmileyTexts2, DEFAULT_SMILEY_TEXTS2, Expressions.DEFAULT_SMILEY_RES_IDS2, gView2, mEditTextContent, ChatActivity.this);
				break;
			case 2:
				ChatUntils.setDottedBg(page2, page1, page0, ChatActivity.this);
				ChatUntils.TextToFace(mSmileyTexts3, DEFAULT_SMILEY_TEXTS3, Expressions.DEFAULT_SMILEY_RES_IDS3, gView3, mEditTextContent, ChatActivity.this);
				break;
			}
		}
	}

	/**
	 * Hides the emoji panel and the keyboard. Unlike showViewMoreNormal, it leaves the more panel
	 * visible.
	 */
	private void showViewBiaoqingNormal() {
		if (viewBiaoqing != null) {
			viewBiaoqing.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(viewBiaoqing.getWindowToken(), 0); // 强制隐藏键盘

		}
		if (viewMore != null) {
			imm.hideSoftInputFromWindow(viewMore.getWindowToken(), 0); // 强制隐藏键盘
		}
	}

	private void showViewMore() {
		// Inflated once with two entries, the gallery at index 0 and the file chooser at 1. The
		// item index picks the request code that onActivityResult handles.
		if (viewMore == null) {
			ViewStub stub = (ViewStub) ChatActivity.this.findViewById(R.id.viewstub_showmore);
			viewMore = stub.inflate();
			GridView gvAddMore = (GridView) viewMore.findViewById(R.id.gv_chat_addmore);
			List<Map<String, Object>> gvInfo = new ArrayList<Map<String, Object>>();
			String[] title = { "图库", "文件" };
			Object[] img = { BitmapFactory.decodeResource(getResources(), R.drawable.tuku), BitmapFactory.decodeResource(getResources(), R.drawable.file) };
			Map<String, Object> map;
			for (int i = 0; i < title.length; i++) {
				map = new HashMap<String, Object>();
				map.put("title", title[i]);// 文本放入TextView
				map.put("img", img[i]);// 图标放入imageView
				gvInfo.add(map);
			}
			AddMoreGridViewAdapter gvAdapter = new AddMoreGridViewAdapter(getBaseContext(), gvInfo);
			gvAddMore.setAdapter(gvAdapter);
			gvAddMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
					case 0:
						Intent picintent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(picintent, REQUEST_XC);
						break;
					case 1:
						Intent fileChooserIntent = new Intent(ChatActivity.this, FileChooserActivity.class);
						fileChooserIntent.putExtra("path", "");
						// The file chooser opens only when external storage is mounted.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断SD卡是否可用
							startActivityForResult(fileChooserIntent, REQUEST_SENDFILE);// 启动另一个Activity来选择文件
						} else {
							DialogUtils.showShortToast(getBaseContext(), "您的SD卡不可用");
						}
						break;
					}
				}
			});
		} else {
			viewMore.setVisibility(View.VISIBLE);
		}
	}

	private void showViewMoreNormal() {
		if (viewMore != null) {
			viewMore.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(viewMore.getWindowToken(), 0); // 强制隐藏键盘
		}
		if (viewBiaoqing != null) {
			imm.hideSoftInputFromWindow(viewBiaoqing.getWindowToken(), 0); // 强制隐藏键盘
		}
	}

	@Override
	public void onBackPressed() {
		// Calls chatExit only. chatExit finishes the activity itself only when a message was sent
		// or isZx is set.
		chatExit();
	}

	/**
	 * 
	 * 处理返回键
	 */
	public void chatExit() {
		// Voice playback on ChatUntils' shared player is stopped first.
		if (ChatUntils.getmMediaPlayer().isPlaying()) {// 如果语音正在播放中需关闭
			ChatUntils.getmMediaPlayer().stop();
		}
		// When something was sent, the caller gets RESULT_BACK with an imMsg extra for the newest
		// entry, or a null imMsg when the list is empty. Otherwise the result is RESULT_BACK with
		// no data.
		if (send) {
			Intent intent = new Intent();
			com.dortavo.jsxx.imp.bean.IMMsg imMsg = new com.dortavo.jsxx.imp.bean.IMMsg();
			if (!mDataArrays.isEmpty()) {
				ChatMsgEntity entity = mDataArrays.get(mDataArrays.size() - 1);
				if (entity.getStatus() == 1) {

					// The summary uses type TY_MSG for personal chats and TY_MCU for groups. It is
					// built only from a last message with status 1; otherwise imMsg is null.
					if (hhType == HUIHUA_TYPE_GR) {
						imMsg.setTy(com.dortavo.jsxx.imp.bean.IMMsg.TY_MSG);
					} else if (hhType == HUIHUA_TYPE_QUNZU) {
						imMsg.setTy(com.dortavo.jsxx.imp.bean.IMMsg.TY_MCU);
					}
					imMsg.setContent(entity.getText());
					imMsg.setFriendid(friendId);
					// The sender is the own user id for sent entries and friendId otherwise, which
					// holds the group id in group chats.
					if (entity.isSend())
						imMsg.setSenderid(MyLoginUser.getUserid());
					else
						imMsg.setSenderid(friendId);
					long time = entity.getDate();
					Timestamp sj = new Timestamp(time);
					imMsg.setSj(sj);
					setBundle(intent, imMsg);
				} else {
					setBundle(intent, null);
				}
			} else {
				setBundle(intent, null);
			}
			setResult(RESULT_BACK, intent);
			finish();
		} else {
			setResult(RESULT_BACK, null);
		}
		// From the centre page, the application is set to open the 互动 tab in conversation mode,
		// the existing main activity is finished and Main is started again.
		if (isZx) { // 强制回到主页面

			ZnpcApplication myApp = (ZnpcApplication) this.getApplication();
			myApp.setTag("互动");
			myApp.setOpenType(ZnpcApplication.HUIHUA);
			myApp.setNotifiyEnter(true);
			Intent intent = new Intent();
			intent.setClass(this, Main.class);
			intent.putExtra("type", "other");
			Activity activity = ZnpcApplication.getMainActivity();
			if (activity != null) {
				activity.finish();
			}
			startActivity(intent);
			finish();
		}
	}

	private void setBundle(Intent intent, com.dortavo.jsxx.imp.bean.IMMsg imMsg) {
		Bundle bundle = new Bundle();
		// A null imMsg still puts the key into the bundle.
		bundle.putSerializable("imMsg", imMsg);
		intent.putExtras(bundle);
	}

	/**
	 * 根据消息的objid获取listviewHolder
	 * 
	 * @param objid
	 *            获取的消息所带的objid
	 * @param position
	 *            获取的消息所在的position
	 * @return 返回所获得的消息
	 */
	private static ChatMsgViewAdapter.ViewHolder getViewHolder(String objid, int position) {
		// The adapter position plus the header count gives the list position, and subtracting the
		// first visible position gives the child index: position 3 with one header and first
		// visible 2 gives child 2. A holder is returned only when that row is on screen and its
		// objid matches, because rows are recycled.
		int firstVisible = actualListView.getFirstVisiblePosition();
		int lastVisible = actualListView.getLastVisiblePosition();

		if (actualListView.getHeaderViewsCount() > 0) {
			position = position + actualListView.getHeaderViewsCount();
		}
		if ((position <= lastVisible) && (position >= firstVisible)) {
			int k = position - firstVisible;
			if (k >= 0) {
				View tmp = actualListView.getChildAt(k);
				if (tmp != null) {
					Object tag = tmp.getTag();
					if (tag instanceof ChatMsgViewAdapter.ViewHolder) {
						ChatMsgViewAdapter.ViewHolder holder = (ChatMsgViewAdapter.ViewHolder) tag;
						if (holder != null && !Utils.isEmpty(holder.objid) && holder.objid.equals(objid)) {

							return holder;
						}
					}
				}
			}

		}
		return null;
	}

	private static ChatMsgViewAdapter mAdapter;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back-key press runs chatExit, finishes and consumes the key. Repeats and other
		// keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			chatExit();
			finish();
			return true;
		}
		return false;
	}

	public IM_Friend getFriend() {
		return friend;
	}

	public void setFriend(IM_Friend friend) {
		this.friend = friend;
	}

	public int getHhType() {
		return hhType;
	}

	public void setHhType(int hhType) {
		this.hhType = hhType;
	}

	public IM_Qun getIm_Qun() {
		return im_Qun;
	}

	public void setIm_Qun(IM_Qun im_Qun) {
		this.im_Qun = im_Qun;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public EditText getmEditTextContent() {
		return mEditTextContent;
	}

	public void setmEditTextContent(EditText mEditTextContent) {
		this.mEditTextContent = mEditTextContent;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public PullToRefreshListView getmListView() {
		return mListView;
	}

	public void setmListView(PullToRefreshListView mListView) {
		ChatActivity.mListView = mListView;
	}

	public List<ChatMsgEntity> getmDataArrays() {
		return mDataArrays;
	}

	public void setmDataArrays(List<ChatMsgEntity> mDataArrays) {
		// Replaces the static list that every instance and the static helpers share.
		ChatActivity.mDataArrays = mDataArrays;
	}

	public Map<String, String> getmPacket() {
		return mPacket;
	}

	public void setmPacket(Map<String, String> mPacket) {
		this.mPacket = mPacket;
	}

	public DBHelperChat getHelper() {
		return helper;
	}

	public void setHelper(DBHelperChat helper) {
		ChatActivity.helper = helper;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	/**
	 * Handles download events from DownloadManager by their what code. Each event reads position,
	 * objid and a label from a HashMap in obj, and updates the matching on-screen row through the
	 * static getViewHolder.
	 */
	static class MyHandler extends MyBaseHandler {

		public MyHandler(final ChatActivity activity, String id) {

			setId(id);
		}

		@Override
		public void handleMessage(Message msg) {
			// callbackObjs starts null and is filled only when obj is a HashMap. Without it, no
			// row is changed.
			HashMap<String, Object> callbackObjs = null;

			switch (msg.what) {
			case DownloadManager.DOWNLOAD_FAIL:// 下载失败
				downloadFailOpt(msg, callbackObjs);
				break;
			case DownloadManager.DOWNLOAD_PROGRESS:// 下载进度变化
				downloadProgressChangedOpt(msg, callbackObjs);
				break;
			case DownloadManager.DOWNLOAD_SUCCESS:// 下载成功
				downloadSuccessOpt(msg, callbackObjs);
				break;
			}
		}

		private void downloadSuccessOpt(Message msg, HashMap<String, Object> callbackObjs) {
			int position = 0;
			String flagStart = "";
			String objid = "";
			String filePath = "";

			if (msg.obj instanceof HashMap) {
				callbackObjs = (HashMap<String, Object>) msg.obj;
				position = Integer.parseInt(String.valueOf(callbackObjs.get("position")));
				flagStart = String.valueOf(callbackObjs.get("flagStart"));
				objid = String.valueOf(callbackObjs.get("objid"));
				filePath = String.valueOf(callbackObjs.get("filePath"));
			}

			ChatMsgViewAdapter.ViewHolder holder = getViewHolder(objid, position);
			if (holder != null) {
				if (callbackObjs != null) {
					// A finished download shows its label and hides both the progress bar and the
					// retry button.
					holder.tvTipForDownload.setText(flagStart);
					holder.pbJd.setVisibility(View.GONE);
					holder.btnReload.setVisibility(View.GONE);
				}
			}
		}

		private void downloadProgressChangedOpt(Message msg, HashMap<String, Object> callbackObjs) {
			// Progress is arg1 out of a total of arg2, shown on the row's bar with its maximum set
			// to the total.
			int progress = msg.arg1;
			int total = msg.arg2;
			int position = 0;
			String flagStart = "";
			String objid = "";
			if (msg.obj instanceof HashMap) {
				callbackObjs = (HashMap<String, Object>) msg.obj;
				position = Integer.parseInt(String.valueOf(callbackObjs.get("position")));
				flagStart = String.valueOf(callbackObjs.get("flagStart"));
				objid = String.valueOf(callbackObjs.get("objid"));

			}
			Log.d("ChatService", "2272-->" + position);
			ChatMsgViewAdapter.ViewHolder holder = getViewHolder(objid, position);
			if (holder != null) {
				if (callbackObjs != null) {
					if (holder.objid.equals(objid)) {
						holder.tvTipForDownload.setText(flagStart);
						holder.btnReload.setVisibility(View.GONE);
						holder.pbJd.setVisibility(View.VISIBLE);
						holder.pbJd.setMax(total);
						holder.pbJd.setProgress(progress);
					} else {
						Log.d("ChatActivity", "错位");
						holder.pbJd.setVisibility(View.GONE);
					}
				}
			}
		}

		private void downloadFailOpt(Message msg, HashMap<String, Object> callbackObjs) {
			int position = 0;
			String flagStart = "";
			String objid = "";
			if (msg.obj instanceof HashMap) {
				callbackObjs = (HashMap<String, Object>) msg.obj;
				position = Integer.parseInt(String.valueOf(callbackObjs.get("position")));
				flagStart = String.valueOf(callbackObjs.get("flagStart"));
				objid = String.valueOf(callbackObjs.get("objid"));
			}
			ChatMsgViewAdapter.ViewHolder holder = getViewHolder(objid, position);
			if (holder != null) {
				if (callbackObjs != null) {
					// A failed download shows the retry button. When position is within the list,
					// that entry is marked 9, and refresh then redraws and scrolls to the bottom.
					holder.tvTipForDownload.setText(flagStart);
					holder.pbJd.setVisibility(View.GONE);
					holder.btnReload.setVisibility(View.VISIBLE);
					short status = 9;
					if (mDataArrays.size() - 1 >= position) {
						mDataArrays.get(position).setStatus(status);
					}
					refresh();
				}
			}
		}
	}

}
