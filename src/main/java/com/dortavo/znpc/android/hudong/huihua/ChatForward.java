/*
 * Lets the user pick where to forward a local image or file, given as the "path" and "type"
 * extras. In group mode the screen embeds a HuDongQunzuFragment and passes it path and type
 * through its arguments. In contact mode it lists friends through HuDongLianXiRenSearchAdapter,
 * built with the same path. Tapping the group entry starts this activity again in group mode and
 * closes the current one.
 */
package com.dortavo.znpc.android.hudong.huihua;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.IMFriendCache;
import com.dortavo.znpc.android.hudong.lianxiren.HuDongLianXiRenSearchAdapter;
import com.dortavo.znpc.android.hudong.qunzu.HuDongQunzuFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 转发聊天中的图片或文件: hhType 0 从联系人中选, 1 从群组中选; 选中后打开与之的聊天并发出.
 */
public class ChatForward extends FragmentActivity {
	private String path;
	private String type;
	private int hhType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_forward);
		path = getIntent().getStringExtra("path");
		type = getIntent().getStringExtra("type");
		// The default is the personal type, so any value other than HUIHUA_TYPE_QUNZU takes the
		// contact branch.
		hhType = getIntent().getIntExtra("hhType", ChatActivity.HUIHUA_TYPE_GR);

		TextView tvTitle = (TextView) findViewById(R.id.xsjz_center);
		ImageButton ibBack = (ImageButton) findViewById(R.id.xsjz_back);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout llFriends = (LinearLayout) findViewById(R.id.ll_chat_forward_friends);
		if (hhType == ChatActivity.HUIHUA_TYPE_QUNZU) {
			tvTitle.setText("转发到群组");
			llFriends.setVisibility(View.GONE);
			// The fragment is added only on first creation; after a recreation the fragment
			// manager restores it, and adding it again would stack a second copy.
			if (savedInstanceState == null) {
				HuDongQunzuFragment fragment = HuDongQunzuFragment.newInstance(ChatActivity.POS);
				// Path and type go into the argument bundle that newInstance already created, next
				// to its own arguments.
				fragment.getArguments().putString("path", path);
				fragment.getArguments().putString("type", type);
				getSupportFragmentManager().beginTransaction().add(R.id.fl_chat_forward_qunzu, fragment).commit();
			}
		} else {
			tvTitle.setText("转发到联系人");
			llFriends.setVisibility(View.VISIBLE);
			ListView lvFriends = (ListView) findViewById(R.id.lv_chat_forward_friends);
			HuDongLianXiRenSearchAdapter adapter = new HuDongLianXiRenSearchAdapter(this, ChatActivity.POS, path);
			// The friend list is built once, at creation, from the cache as it stands then.
			adapter.setMlistInfo(friends());
			lvFriends.setAdapter(adapter);
			findViewById(R.id.ll_chat_forward_qunzu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A fresh instance in group mode keeps the same path and type; finish() stops
					// Back from returning to the contact view.
					Intent intent = new Intent(ChatForward.this, ChatForward.class);
					intent.putExtra("path", path);
					intent.putExtra("hhType", ChatActivity.HUIHUA_TYPE_QUNZU);
					intent.putExtra("type", type);
					startActivity(intent);
					finish();
				}
			});
		}
	}

	/**
	 * 所有好友(每人一次): friendid, name, ztai
	 */
	private List<Map<String, Object>> friends() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Friend ids already added; a friend listed in several groups appears only once, at the
		// first group that holds them.
		Set<String> ids = new HashSet<String>();
		// Walks groups in the cache's sequence order, then friends in each group's order; a null
		// group list yields an empty result.
		List<IM_Group> groups = IMFriendCache.cache.sequenceValues();
		if (groups != null) {
			for (IM_Group g : groups) {
				if (g.listFriend() == null) {
					continue;
				}
				for (IM_Friend f : g.listFriend()) {
					// Set.add returns false for an id already seen, which skips the duplicate.
					if (ids.add(f.getFriendid())) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("friendid", f.getFriendid());
						map.put("name", f.getXm());
						map.put("ztai", f.isOnline() ? "在线" : "离线");
						list.add(map);
					}
				}
			}
		}
		return list;
	}
}
