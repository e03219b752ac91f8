/*
 * Shows contacts as friend groups loaded from IMFriendCache in the background, once, the first
 * time the fragment is both prepared and visible. Tapping a group narrows the group column and
 * widens the friend column to list that group's friends. Typing in the search box swaps the
 * two-column area for a result list, and clearing it swaps back. The tapped group is kept, so
 * onResume and presence messages can rebuild the friend rows with fresh online state and unread
 * counts. Rows for both the friend and search lists come from toRows.
 */
package com.dortavo.znpc.android.hudong.lianxiren;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.android.ReceiveFragment;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.IMFriendCache;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人: 左边是好友分组(在线数/人数), 点一个分组时右边滑出它的好友, 点分组的箭头收起;
 * 上方可按用户名、姓名或拼音首字母搜索. 点好友打开聊天.
 */
public class HuDongLianXiRenFragment extends ReceiveFragment {
	public static final String ARG_POSITION = "position";

	/**
	 * The inflated view is kept and reused across onCreateView calls, so the lists, adapters and
	 * listeners are built only once.
	 */
	private View mFragmentView;
	private EditText etSearch;
	private ListView lvSearch;
	private LinearLayout llMain;
	private ListView lvGroup;
	private ListView lvFriend;
	private View content;
	private View menu;
	private LinearLayout.LayoutParams menuParams;
	/**
	 * Screen width in pixels; both column widths are fractions of it.
	 */
	private int screenWidth;
	private HuDongLianXiRenGroupAdapter groupAdapter;
	private HuDongLianXiRenSearchAdapter friendAdapter;
	private HuDongLianXiRenSearchAdapter searchAdapter;
	private IM_Group selectedGroup;
	private boolean isPrepared;
	private boolean mHasLoadedOnce;

	public static HuDongLianXiRenFragment newInstance(int position) {
		HuDongLianXiRenFragment f = new HuDongLianXiRenFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.hudong_lianxiren, container, false);
			etSearch = (EditText) mFragmentView.findViewById(R.id.et_lianxiren_search);
			lvSearch = (ListView) mFragmentView.findViewById(R.id.lv_lianxiren_search);
			llMain = (LinearLayout) mFragmentView.findViewById(R.id.ll_lianxiren_main);
			lvGroup = (ListView) mFragmentView.findViewById(R.id.lv_lianxiren_group);
			lvFriend = (ListView) mFragmentView.findViewById(R.id.lv_lianxiren_friend);
			content = mFragmentView.findViewById(R.id.lianxiren_content);
			menu = mFragmentView.findViewById(R.id.lianxiren_menu);
			WindowManager window = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			screenWidth = window.getDefaultDisplay().getWidth();
			// 收起时好友列表在屏幕外
			menuParams = new LinearLayout.LayoutParams(screenWidth - screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT);
			// With the menu width above, the row is wider than the screen, for example 1080 + 810
			// on a 1080-pixel screen. This keeps the friend column out of view until a group is
			// tapped.
			content.getLayoutParams().width = screenWidth;
			menu.setLayoutParams(menuParams);
			groupAdapter = new HuDongLianXiRenGroupAdapter(getActivity(), menuParams, content, menu, screenWidth, null,
					null, lvGroup);
			groupAdapter.setFlag(1);
			lvGroup.setAdapter(groupAdapter);
			friendAdapter = new HuDongLianXiRenSearchAdapter(getActivity(), 0, null);
			lvFriend.setAdapter(friendAdapter);
			searchAdapter = new HuDongLianXiRenSearchAdapter(getActivity(), 0, null);
			lvSearch.setAdapter(searchAdapter);
			initListener();
			// Must be set before lazyLoad, which returns at once while it is false.
			isPrepared = true;
			lazyLoad();
		}
		// A reused view may still be attached to its previous parent, and a view can have only one
		// parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}

	private void initListener() {
		lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The group is taken from the adapter's own list, so it matches the row that was
				// tapped.
				selectedGroup = groupAdapter.getvGroup().get(position);
				groupAdapter.setSelectedPosition(position);
				groupAdapter.setFlag(0);
				groupAdapter.notifyDataSetInvalidated();
				showFriends();
				// 滑出好友列表
				content.getLayoutParams().width = screenWidth / 4;
				// The widths now add up to the screen width, for example 270 + 810 on a 1080-pixel
				// screen, so both columns fit.
				menu.getLayoutParams().width = screenWidth - screenWidth / 4;
				// Asks for a new layout pass so the changed LayoutParams widths are measured and
				// take effect.
				llMain.requestLayout();
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming makes whitespace-only input count as empty, which restores the main
				// area.
				search(s.toString().trim());
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从聊天回来时未读数已变
		if (mHasLoadedOnce) {
			groupAdapter.notifyDataSetChanged();
			showFriends();
		}
	}

	@Override
	protected void lazyLoad() {
		// Loads at most once per successful load, and only after the views exist and the fragment
		// is visible.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		mHasLoadedOnce = true;
		ProgressExecutor<List<IM_Group>> pe = new ProgressExecutor<List<IM_Group>>(getActivity(), false) {
			@Override
			public List<IM_Group> execute() throws Exception {
				List<IM_Group> groups = IMFriendCache.cache.sequenceValues();
				// 在线状态以 IM 服务为准
				IMFriendCache.cache.resetOnline2();
				return groups;
			}

			@Override
			public void doResult(List<IM_Group> groups) {
				groupAdapter.setvGroup(groups, true);
				groupAdapter.notifyDataSetChanged();
			}

			@Override
			public void doException(Exception ex) {
				// Clearing the flag lets a later lazyLoad call try again after a failure.
				mHasLoadedOnce = false;
				DialogUtils.showShortToast(getActivity(), "取联系人失败:" + ex.getMessage());
			}
		};
		pe.start();
	}

	/**
	 * 所选分组的好友, 有子分组时为各子分组的好友
	 */
	private void showFriends() {
		// Until a group is tapped there is nothing to show, and the friend list keeps whatever
		// rows it had.
		if (selectedGroup == null) {
			return;
		}
		List<IM_Friend> friends = new ArrayList<IM_Friend>();
		// When subgroups exist they are used instead of the group's own listFriend, which is then
		// not read.
		if (selectedGroup.getGroups() != null && !selectedGroup.getGroups().isEmpty()) {
			for (IM_Group g : selectedGroup.getGroups()) {
				if (g.listFriend() != null) {
					friends.addAll(g.listFriend());
				}
			}
		} else if (selectedGroup.listFriend() != null) {
			friends.addAll(selectedGroup.listFriend());
		}
		friendAdapter.setMlistInfo(toRows(friends));
		friendAdapter.notifyDataSetChanged();
	}

	private void search(String key) {
		// An empty key only hides the result list; the search adapter keeps its old rows until the
		// next non-empty search.
		if (key.length() == 0) {
			lvSearch.setVisibility(View.GONE);
			llMain.setVisibility(View.VISIBLE);
			return;
		}
		searchAdapter.setMlistInfo(toRows(IMFriendCache.cache.search(key)));
		searchAdapter.notifyDataSetChanged();
		lvSearch.setVisibility(View.VISIBLE);
		llMain.setVisibility(View.GONE);
	}

	/**
	 * 好友列表的行: friendid, name, ztai(在线状态与未读数), 同一好友只列一次
	 */
	private static List<Map<String, Object>> toRows(List<IM_Friend> friends) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// Collects ids already emitted, so a friend who appears in two subgroups gets one row,
		// built from the first occurrence. For example, ids a, b, a give rows for a and b.
		List<String> ids = new ArrayList<String>();
		for (IM_Friend f : friends) {
			if (ids.contains(f.getFriendid())) {
				continue;
			}
			ids.add(f.getFriendid());
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("friendid", f.getFriendid());
			map.put("name", f.getXm());
			String ztai = f.isOnline() ? "在线" : "离线";
			// For example, an online friend with 3 unread gives "在线 3条新消息", and with 0 unread just
			// "在线".
			if (f.getNewMsgNum() > 0) {
				ztai = ztai + " " + f.getNewMsgNum() + "条新消息";
			}
			map.put("ztai", ztai);
			rows.add(map);
		}
		return rows;
	}

	@Override
	public boolean onMessageReceive(IMMsg msg) {
		// 好友上线或下线
		if (!msg.isMessage() && !msg.isPushMessage()) {
			// The lists are refreshed only when setFriendOnline returns true and the groups have
			// already been loaded.
			if (IMFriendCache.cache.setFriendOnline(IMMsg.getAppUserid(msg.getFrom()), msg.isPresenceOnline())
					&& mHasLoadedOnce) {
				groupAdapter.notifyDataSetChanged();
				showFriends();
			}
		}
		return false;
	}
}
