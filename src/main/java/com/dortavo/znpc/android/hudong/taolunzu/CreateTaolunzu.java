/*
 * Runs one of two flows, chosen by the "type" extra. With "yq" it invites the checked contacts
 * into the group passed as "im_Qun". Otherwise it creates a group or discussion from the entered
 * name, type, join mode and description, and then invites the checked contacts into it. Contacts
 * from IMFriendCache appear as an expandable list, and each tap toggles a friend id in the shared
 * selected set that the adapter reads to draw check boxes. Server calls run inside
 * ProgressExecutor.execute and end with a refresh of IMQunAndDiscusCache; on success a toast is
 * shown and the activity closes.
 */
package com.dortavo.znpc.android.hudong.taolunzu;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.service.IMCQunService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.IMFriendCache;
import com.dortavo.znpc.android.cache.IMQunAndDiscusCache;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 发起群聊(type "cjq"): 填名称, 选讨论组或群(群还要选加入方式), 从联系人中选成员, 建好后邀请
 * 所选的人. 邀请成员(type "yq", 带 im_Qun): 只选联系人, 邀请他们加入这个群或讨论组.
 */
public class CreateTaolunzu extends Activity {
	/**
	 * Any other type value, including a missing one, opens the create flow.
	 */
	public static final String TYPE_YQ = "yq";// 邀请成员

	private String type;
	private IM_Qun qun;
	private EditText etMc;
	private EditText etQms;
	private RadioGroup rgLx;
	private RadioButton rbQun;
	private RadioGroup rgJrfs;
	private RadioButton rbJrfsCheck;
	private RadioButton rbJrfsPrivate;
	private LinearLayout llJrfs;
	private List<IM_Group> groups = new ArrayList<IM_Group>();
	/**
	 * Friend ids kept in the order they were tapped. Being a set, it holds a friend who is listed
	 * in two groups only once, so that friend is invited once and shows as checked in both places.
	 */
	private Set<String> selected = new LinkedHashSet<String>();
	private FriendAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chuangjian_taolunzu);
		type = getIntent().getStringExtra("type");
		// Only the invite flow reads this group.
		qun = (IM_Qun) getIntent().getSerializableExtra("im_Qun");
		initView();
		initData();
		initListener();
	}

	private void initView() {
		etMc = (EditText) findViewById(R.id.et_taolunzu_mc);
		etQms = (EditText) findViewById(R.id.et_taolunzu_qms);
		rgLx = (RadioGroup) findViewById(R.id.rg_taolunzu_lx);
		rbQun = (RadioButton) findViewById(R.id.rb_taolunzu_qun);
		rgJrfs = (RadioGroup) findViewById(R.id.rg_taolunzu_jrfs);
		rbJrfsCheck = (RadioButton) findViewById(R.id.rb_taolunzu_jrfs_check);
		rbJrfsPrivate = (RadioButton) findViewById(R.id.rb_taolunzu_jrfs_private);
		llJrfs = (LinearLayout) findViewById(R.id.ll_taolunzu_jrfs);
		TextView tvTitle = (TextView) findViewById(R.id.tv_top_title);
		if (TYPE_YQ.equals(type)) {
			tvTitle.setText("邀请成员");
			findViewById(R.id.ll_taolunzu_info).setVisibility(View.GONE);
		} else {
			tvTitle.setText("发起群聊");
			// The join-mode row starts hidden; the type listener shows it once the group button is
			// checked.
			llJrfs.setVisibility(View.GONE);
		}
	}

	private void initData() {
		// 有好友的分组
		List<IM_Group> all = IMFriendCache.cache.sequenceValues();
		if (all != null) {
			for (IM_Group g : all) {
				// Groups without friends are dropped, so every kept group has a non-null list.
				// getChildrenCount, getChild and the click handler rely on that.
				if (g.listFriend() != null && !g.listFriend().isEmpty()) {
					groups.add(g);
				}
			}
		}
		adapter = new FriendAdapter();
		ExpandableListView elvFriends = (ExpandableListView) findViewById(R.id.elv_taolunzu_friends);
		elvFriends.setAdapter(adapter);
		// All groups are expanded up front, so every friend is visible without tapping the
		// headers.
		for (int i = 0; i < groups.size(); i++) {
			elvFriends.expandGroup(i);
		}
		elvFriends.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				String fid = groups.get(groupPosition).listFriend().get(childPosition).getFriendid();
				// Works as a toggle: remove returns false when the id was absent, so the id is
				// added; a second tap removes it.
				if (!selected.remove(fid)) {
					selected.add(fid);
				}
				adapter.notifyDataSetChanged();
				return true;
			}
		});
	}

	private void initListener() {
		((Button) findViewById(R.id.ib_top_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rgLx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 只有群要选加入方式
				llJrfs.setVisibility(checkedId == rbQun.getId() ? View.VISIBLE : View.GONE);
			}
		});
		((Button) findViewById(R.id.btn_top_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TYPE_YQ.equals(type)) {
					invite();
				} else {
					create();
				}
			}
		});
	}

	private void create() {
		final String mc = etMc.getText().toString().trim();
		// Any state other than the group button being checked means a discussion.
		final short lx = rbQun.isChecked() ? IM_Qun.LX_QUN : IM_Qun.LX_DISC;
		if (mc.length() == 0) {
			DialogUtils.showShortToast(this, "请输入名称");
			return;
		}
		// A group may be created with nobody selected, but a discussion needs at least one member.
		if (lx == IM_Qun.LX_DISC && selected.isEmpty()) {
			DialogUtils.showShortToast(this, "请选择讨论组成员");
			return;
		}
		// When no join-mode button is checked, getCheckedRadioButtonId returns -1, which matches
		// neither id and falls through to JRFS_NOCHECK.
		final short jrfs = rgJrfs.getCheckedRadioButtonId() == rbJrfsCheck.getId() ? IM_Qun.JRFS_CHECK
				: rgJrfs.getCheckedRadioButtonId() == rbJrfsPrivate.getId() ? IM_Qun.JRFS_PRIVATE : IM_Qun.JRFS_NOCHECK;
		final String qms = etQms.getText().toString().trim();
		ProgressExecutor<String> pe = new ProgressExecutor<String>(this) {
			@Override
			public String execute() throws Exception {
				IMCQunService service = ClientFactory.createService(IMCQunService.class);
				IM_Qun q = new IM_Qun();
				q.setMc(mc);
				q.setLx(lx);
				q.setJrfs(jrfs);
				q.setQms(qms);
				// The server-assigned id is set on q before invite is called, because invite sends
				// q.getQid() with each call.
				String qid = service.addQun(q);
				q.setQid(qid);
				invite(service, q);
				IMQunAndDiscusCache.cache.refresh();
				IMManager.joinQun(CreateTaolunzu.this, qid);
				IMManager.resetQunName();
				return qid;
			}

			@Override
			public void doResult(String qid) {
				DialogUtils.showShortToast(CreateTaolunzu.this, lx == IM_Qun.LX_QUN ? "群已创建" : "讨论组已创建");
				finish();
			}
		};
		pe.start();
	}

	private void invite() {
		// The invite flow needs at least one selected contact.
		if (selected.isEmpty()) {
			DialogUtils.showShortToast(this, "请选择要邀请的人");
			return;
		}
		ProgressExecutor<Void> pe = new ProgressExecutor<Void>(this) {
			@Override
			public Void execute() throws Exception {
				invite(ClientFactory.createService(IMCQunService.class), qun);
				IMQunAndDiscusCache.cache.refresh();
				return null;
			}

			@Override
			public void doResult(Void t) {
				DialogUtils.showShortToast(CreateTaolunzu.this, qun.getLx() == IM_Qun.LX_QUN ? "已发送邀请" : "已加入讨论组");
				finish();
			}
		};
		pe.start();
	}

	/**
	 * 邀请所选的人: 讨论组直接加入, 群要对方同意
	 */
	private void invite(IMCQunService service, IM_Qun q) throws Exception {
		// One server call is made per selected id, in selection order. If a call throws, the
		// remaining ids are not sent and the exception propagates out of execute.
		for (String fid : selected) {
			if (q.getLx() == IM_Qun.LX_QUN) {
				service.inviteJoinQun(q.getQid(), fid, "");
			} else {
				service.inviteJoinDiscus(q.getQid(), fid);
			}
		}
	}

	class FriendAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on initData keeping only groups whose friend list is non-null.
			return groups.get(groupPosition).listFriend().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).listFriend().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are positions only and repeat across groups; hasStableIds returns false.
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CreateTaolunzu.this).inflate(R.layout.taolunzu_group_item, null);
			}
			IM_Group g = groups.get(groupPosition);
			((TextView) convertView.findViewById(R.id.tv_taolunzu_group_zm)).setText(g.getZm() + "(" + g.getFriendNum() + ")");
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CreateTaolunzu.this).inflate(R.layout.taolunzu_friend_item, null);
			}
			IM_Friend f = groups.get(groupPosition).listFriend().get(childPosition);
			((TextView) convertView.findViewById(R.id.tv_taolunzu_friend_xm)).setText(f.getXm());
			((CheckBox) convertView.findViewById(R.id.cb_taolunzu_friend)).setChecked(selected.contains(f.getFriendid()));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
