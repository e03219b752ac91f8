/*
 * Lists the members of the group or discussion passed as "im_Qun", reloading them from the server
 * on every onResume so changes made in CreateTaolunzu show on return. Online status is copied from
 * IMQunAndDiscusCache rather than taken from the server list. When the logged-in user is the
 * creator, the invite button opens CreateTaolunzu in invite mode. A long press on another member
 * then asks to remove them, and after removal the list loads again.
 */
package com.dortavo.znpc.android.hudong.taolunzu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.jsxx.imc.service.IMCQunService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.IMQunAndDiscusCache;
import com.dortavo.znpc.android.main.LoginUser;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 群或讨论组的成员: 姓名、身份(群主/管理员/成员)、在线状态. 创建人可以邀请成员, 长按成员把他移出.
 */
public class QunZuChengyuanActivity extends Activity {
	private IM_Qun qun;
	/**
	 * Starts empty so the adapter works before the first load; each load replaces the whole list.
	 */
	private List<IM_Qun_Member> members = new ArrayList<IM_Qun_Member>();
	private MemberAdapter adapter;
	private TextView tvTitle;
	/**
	 * Kept so that onDestroy can dismiss a confirm dialog that is still showing, so the dialog
	 * does not outlive the activity's window.
	 */
	private Dialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qunzu_chengyuan);
		qun = (IM_Qun) getIntent().getSerializableExtra("im_Qun");
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTitle.setText(qun.getMc());
		((Button) findViewById(R.id.ib_top_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btnInvite = (Button) findViewById(R.id.btn_top_ok);
		btnInvite.setText("邀请");
		// The creator check runs once here; users who did not create the group never see the
		// button.
		btnInvite.setVisibility(isCreator() ? View.VISIBLE : View.GONE);
		btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QunZuChengyuanActivity.this, CreateTaolunzu.class);
				intent.putExtra("type", CreateTaolunzu.TYPE_YQ);
				intent.putExtra("im_Qun", qun);
				startActivity(intent);
			}
		});
		ListView lvMembers = (ListView) findViewById(R.id.lv_qunzu_chengyuan);
		adapter = new MemberAdapter();
		lvMembers.setAdapter(adapter);
		lvMembers.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final IM_Qun_Member m = members.get(position);
				// Returning false leaves the long press unhandled, so non-creators get nothing,
				// and the creator cannot remove themself. The id comparison ignores case.
				if (!isCreator() || m.getUserid().equalsIgnoreCase(LoginUser.getUserid())) {
					return false;
				}
				dlg = DialogUtils.showConfirmDialog(QunZuChengyuanActivity.this, "提示", "是否把" + m.getXm() + "移出"
						+ (qun.getLx() == IM_Qun.LX_QUN ? "群" : "讨论组"), new DialogAction() {
					@Override
					public boolean action() {
						kick(m);
						return true;
					}
				});
				// Returning true consumes the long press.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so this performs the first load as well as every reload.
		load();
	}

	@Override
	protected void onDestroy() {
		if (dlg != null) {
			dlg.dismiss();
		}
		super.onDestroy();
	}

	private boolean isCreator() {
		// A null creator means nobody counts as creator. The comparison ignores case, so "Abc"
		// matches "abc".
		return qun.getCjr() != null && qun.getCjr().equalsIgnoreCase(LoginUser.getUserid());
	}

	private void load() {
		ProgressExecutor<List<IM_Qun_Member>> pe = new ProgressExecutor<List<IM_Qun_Member>>(this) {
			@Override
			public List<IM_Qun_Member> execute() throws Exception {
				return ClientFactory.createService(IMCQunService.class).listQunMember(qun.getQid());
			}

			@Override
			public void doResult(List<IM_Qun_Member> list) {
				// A null server result is treated as an empty list, so the title then shows 0
				// members.
				members = list == null ? new ArrayList<IM_Qun_Member>() : list;
				// 在线状态在群缓存中
				IM_Qun cached = IMQunAndDiscusCache.cache.getQun(qun.getQid());
				for (IM_Qun_Member m : members) {
					// A member that is missing from the cache, or a group that is not cached, is
					// shown as offline.
					IM_Qun_Member c = cached == null ? null : cached.findFriend(m.getUserid());
					m.setStatus(c == null ? IM_Qun_Member.STATUS_OFFLINE : c.getStatus());
				}
				// For example, a group named X with 12 members gets the title "X(12人)".
				tvTitle.setText(qun.getMc() + "(" + members.size() + "人)");
				adapter.notifyDataSetChanged();
			}
		};
		pe.start();
	}

	private void kick(final IM_Qun_Member m) {
		ProgressExecutor<Void> pe = new ProgressExecutor<Void>(this) {
			@Override
			public Void execute() throws Exception {
				ClientFactory.createService(IMCQunService.class).kick(qun.getQid(), m.getUserid());
				// The cache is refreshed after the removal, so the following load copies status
				// from a cache that no longer holds the removed member.
				IMQunAndDiscusCache.cache.refresh();
				return null;
			}

			@Override
			public void doResult(Void t) {
				DialogUtils.showShortToast(QunZuChengyuanActivity.this, m.getXm() + "已移出");
				// The list is reloaded from the server rather than edited locally, so the list and
				// the title count both match the server.
				load();
			}
		};
		pe.start();
	}

	class MemberAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(QunZuChengyuanActivity.this).inflate(R.layout.qunzu_chengyuan_item,
						null);
			}
			IM_Qun_Member m = members.get(position);
			((TextView) convertView.findViewById(R.id.tv_chengyuan_xm)).setText(m.getXm());
			// Any level other than owner or admin is labelled as a plain member.
			String jb = m.getJb() == IM_Qun_Member.JB_OWNER ? "群主" : m.getJb() == IM_Qun_Member.JB_ADMIN ? "管理员" : "成员";
			((TextView) convertView.findViewById(R.id.tv_chengyuan_jb)).setText(jb);
			((TextView) convertView.findViewById(R.id.tv_chengyuan_zt)).setText(m.isOnline() ? "在线" : "离线");
			return convertView;
		}
	}
}
