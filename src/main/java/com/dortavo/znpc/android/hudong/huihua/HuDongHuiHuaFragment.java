/*
 * Shows the user's recent chat sessions with friends, groups and discussion groups, loaded once
 * through IMCYxxService when the fragment is both prepared and visible. The inner SessionAdapter
 * displays the sessions list and takes names and unread counts from the friend and group caches.
 * Incoming messages, and the last message returned from an opened chat, go through update, which
 * moves that session to the front. Unread counts in the caches rise unless the sender is
 * IMManager.curChatUser. Tapping a row opens ChatActivity for that friend or group.
 */
package com.dortavo.znpc.android.hudong.huihua;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.ReceiveFragment;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.yxx.im.service.IMCYxxService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.IMFriendCache;
import com.dortavo.znpc.android.cache.IMQunAndDiscusCache;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.view.BadgeView;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 会话: 与好友、群和讨论组最近的聊天, 新的在前, 带未读数. 收到消息时移到最前面并加未读数
 * (正在与之聊天的除外); 点击打开聊天.
 */
public class HuDongHuiHuaFragment extends ReceiveFragment {
	public static final String ARG_POSITION = "position";
	private static final int TOP_NUM = 50;// 取最近的会话数
	private static final int REQUEST_CHAT = 0;

	private View mFragmentView;
	private ListView lvHuihua;
	private TextView tvEmpty;
	/**
	 * Newest first; replaced by the loaded list, then reordered by update.
	 */
	private List<IMMsg> sessions = new ArrayList<IMMsg>();
	private SessionAdapter adapter;
	/**
	 * Set once the views exist; together with isVisible it gates lazyLoad.
	 */
	private boolean isPrepared;
	private boolean mHasLoadedOnce;

	public static HuDongHuiHuaFragment newInstance(int position) {
		HuDongHuiHuaFragment f = new HuDongHuiHuaFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and kept; later calls reuse it along with its list and
		// adapter.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.hudong_huihua, container, false);
			lvHuihua = (ListView) mFragmentView.findViewById(R.id.lv_hudong_huihua);
			tvEmpty = (TextView) mFragmentView.findViewById(R.id.tv_hudong_huihua_empty);
			adapter = new SessionAdapter();
			lvHuihua.setAdapter(adapter);
			lvHuihua.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openChat(sessions.get(position));
				}
			});
			isPrepared = true;
			lazyLoad();
		}
		// A kept view may still be attached to its old container, so it is detached before being
		// returned again.
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从聊天回来时未读数已清零
		if (adapter != null) {
			// Redrawing makes the adapter reread unread counts from the caches.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void lazyLoad() {
		// Loads only after the views exist, only while visible, and only once; the flag is set
		// before the request so repeated calls start nothing new.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		mHasLoadedOnce = true;
		ProgressExecutor<List<IMMsg>> pe = new ProgressExecutor<List<IMMsg>>(getActivity(), false) {
			@Override
			public List<IMMsg> execute() throws Exception {
				// 显示名称要用好友和群的缓存
				IMFriendCache.cache.values();
				IMQunAndDiscusCache.cache.values();
				return ClientFactory.createService(IMCYxxService.class).listSession(LoginUser.getUserid(), TOP_NUM);
			}

			@Override
			public void doResult(List<IMMsg> list) {
				// A null result becomes an empty list, so the empty text is shown.
				sessions = list == null ? new ArrayList<IMMsg>() : list;
				show();
			}

			@Override
			public void doException(Exception ex) {
				// Clearing the flag lets a later lazyLoad try again.
				mHasLoadedOnce = false;
				DialogUtils.showShortToast(getActivity(), "取会话失败:" + ex.getMessage());
			}
		};
		pe.start();
	}

	private void show() {
		tvEmpty.setVisibility(sessions.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	private static boolean isQun(IMMsg session) {
		// Any type other than TY_MSG counts as a group or discussion group.
		return session.getTy() != IMMsg.TY_MSG;
	}

	private void openChat(IMMsg session) {
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		if (isQun(session)) {
			// Without a cached profile the chat cannot be opened, so only a toast is shown.
			IM_Qun qun = IMQunAndDiscusCache.cache.getQun(session.getFriendid());
			if (qun == null) {
				DialogUtils.showShortToast(getActivity(), "找不到群资料:" + session.getFriendid());
				return;
			}
			intent.putExtra(ChatActivity.HUIHUA_TYPE, ChatActivity.HUIHUA_TYPE_QUNZU);
			intent.putExtra("im_Qun", qun);
			// The unread count goes along to the chat as newMsg.
			intent.putExtra("newMsg", qun.getNewMsgNum());
		} else {
			IM_Friend friend = IMFriendCache.cache.getFriend(session.getFriendid());
			if (friend == null) {
				DialogUtils.showShortToast(getActivity(), "找不到用户资料:" + session.getFriendid());
				return;
			}
			intent.putExtra(ChatActivity.HUIHUA_TYPE, ChatActivity.HUIHUA_TYPE_GR);
			intent.putExtra("friend", friend);
			intent.putExtra("newMsg", friend.getNewMsgNum());
		}
		intent.putExtra("position", 0);
		intent.putExtra("isZx", false);
		startActivityForResult(intent, REQUEST_CHAT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_BACK with extras updates the list, but the list is redrawn after any
		// result.
		if (requestCode == REQUEST_CHAT && resultCode == ChatActivity.RESULT_BACK && data != null
				&& data.getExtras() != null) {
			// 聊天中最后一条消息
			IMMsg last = (IMMsg) data.getExtras().getSerializable("imMsg");
			if (last != null) {
				update(last);
			}
		}
		show();
	}

	/**
	 * 会话移到最前面, 内容换成这条消息
	 */
	private void update(IMMsg msg) {
		for (int i = 0; i < sessions.size(); i++) {
			IMMsg s = sessions.get(i);
			// A session matches when the kind (group or not) and the friend id both agree,
			// ignoring case; only the first match is removed.
			if (isQun(s) == isQun(msg) && s.getFriendid().equalsIgnoreCase(msg.getFriendid())) {
				sessions.remove(i);
				break;
			}
		}
		// The new entry goes to the front, so updating B in [A, B, C] gives [B', A, C].
		sessions.add(0, msg);
	}

	@Override
	public boolean onMessageReceive(com.dortavo.jsxx.imc.android.IMMsg msg) {
		// Non-message events and send-status reports are left unhandled by returning false.
		if (!msg.isMessage() || msg.isSendStatusMessage()) {
			return false;
		}
		IMMsg session = new IMMsg();
		String from = com.dortavo.jsxx.imc.android.IMMsg.getAppUserid(msg.getFrom());
		if (msg.isQunMessage()) {
			IM_Qun qun = IMQunAndDiscusCache.cache.getQun(from);
			// Messages from groups or friends missing from the caches are ignored and left
			// unhandled.
			if (qun == null) {
				return false;
			}
			session.setTy(IMMsg.TY_MCU);
			session.setSenderid(msg.getTo());
			// The unread count rises only when this group is not the chat currently open.
			if (!from.equalsIgnoreCase(IMManager.curChatUser)) {
				qun.setNewMsgNum(qun.getNewMsgNum() + 1);
			}
		} else {
			if (IMFriendCache.cache.getFriend(from) == null) {
				return false;
			}
			session.setTy(IMMsg.TY_MSG);
			session.setSenderid(from);
			if (!from.equalsIgnoreCase(IMManager.curChatUser)) {
				IMFriendCache.cache.setNewMsgCome(from);
			}
		}
		session.setFriendid(from);
		session.setContent(msg.getBody());
		// Without a send time, the current time is used.
		session.setSj(msg.getSendTime() != null ? msg.getSendTime() : new Timestamp(System.currentTimeMillis()));
		update(session);
		// Before the view exists the session is still recorded, but nothing is drawn.
		if (adapter != null) {
			show();
		}
		// 正在聊天的界面处理这条消息
		return !from.equalsIgnoreCase(IMManager.curChatUser);
	}

	class SessionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return sessions.size();
		}

		@Override
		public Object getItem(int position) {
			return sessions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.hudong_huihua_item, null);
				holder = new ViewHolder();
				holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_huihua_img);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_huihua_name);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_huihua_content);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_huihua_time);
				// The unread badge is anchored to the time view.
				holder.bgNewMsg = new BadgeView(getActivity(), holder.tvTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			IMMsg s = sessions.get(position);
			// The name falls back to the raw id, and the count to 0, when the cache has no entry.
			String name = s.getFriendid();
			int newMsgNum = 0;
			if (isQun(s)) {
				IM_Qun qun = IMQunAndDiscusCache.cache.getQun(s.getFriendid());
				if (qun != null) {
					name = qun.getMc();
					newMsgNum = qun.getNewMsgNum();
				}
				// The discussion-group icon is used only for a cached group of type LX_DISC;
				// everything else gets the group icon.
				holder.ivImg.setImageResource(qun != null && qun.getLx() == IM_Qun.LX_DISC ? R.drawable.chat_taolunzu
						: R.drawable.chat_qunzu);
			} else {
				IM_Friend f = IMFriendCache.cache.getFriend(s.getFriendid());
				if (f != null) {
					name = f.getXm();
					newMsgNum = f.getNewMsgNum();
				}
				holder.ivImg.setImageResource(R.drawable.chat_friend);
			}
			holder.tvName.setText(name);
			MsgParse parse = new MsgParse();
			parse.setBody(s.getContent());
			// The stored body is parsed, so the row shows its text form.
			holder.tvContent.setText(parse.getText());
			// Shows the month, day, hour and minute; a session with no time shows nothing.
			holder.tvTime.setText(s.getSj() == null ? "" : new SimpleDateFormat("MM-dd HH:mm").format(s.getSj()));
			holder.bgNewMsg.setText(String.valueOf(newMsgNum));
			if (newMsgNum > 0) {
				holder.bgNewMsg.show();
			} else {
				holder.bgNewMsg.hide();
			}
			return convertView;
		}
	}

	class ViewHolder {
		private ImageView ivImg;
		private TextView tvName;
		private TextView tvContent;
		private TextView tvTime;
		private BadgeView bgNewMsg;
	}
}
