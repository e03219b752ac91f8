/*
 * Looks up a group by the number the user types, shows its name, description and join mode, then
 * sends a join request with the typed reason. search() stores the looked-up group in qun and
 * apply() reads its id and join mode from there, so a search has to come first. For a group with
 * join mode JRFS_NOCHECK, the same background step that sends the request also refreshes the group
 * cache and calls IMManager.joinQun. Other groups only get a "request sent" message. In both cases
 * the screen closes once the request returns.
 */
package com.dortavo.znpc.android.hudong.taolunzu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.service.IMCQunService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.IMQunAndDiscusCache;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

/**
 * 申请加入群: 输入群号查到群, 写上申请理由后申请. 允许所有人加入的群直接加入, 需要验证的群
 * 等群主同意.
 */
public class ShenqingruqunActivity extends Activity {
	private EditText etQid;
	private EditText etSqly;
	private LinearLayout llQun;
	private TextView tvMc;
	private TextView tvQms;
	private TextView tvJrfs;
	/**
	 * Last search result. It is stored even when the lookup found nothing or found something that
	 * is not a group, and apply() reads it.
	 */
	private IM_Qun qun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shenqing_ruqun);
		((TextView) findViewById(R.id.tv_top_title)).setText("加入群组");
		((Button) findViewById(R.id.ib_top_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The top-bar OK button is hidden because searching and applying have their own buttons.
		findViewById(R.id.btn_top_ok).setVisibility(View.GONE);
		etQid = (EditText) findViewById(R.id.et_ruqun_qid);
		etSqly = (EditText) findViewById(R.id.et_ruqun_sqly);
		llQun = (LinearLayout) findViewById(R.id.ll_ruqun_qun);
		tvMc = (TextView) findViewById(R.id.tv_ruqun_mc);
		tvQms = (TextView) findViewById(R.id.tv_ruqun_qms);
		tvJrfs = (TextView) findViewById(R.id.tv_ruqun_jrfs);
		// The group details stay hidden until a search finds a real group.
		llQun.setVisibility(View.GONE);
		((Button) findViewById(R.id.btn_ruqun_search)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		((Button) findViewById(R.id.btn_ruqun_apply)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apply();
			}
		});
	}

	private void search() {
		// Surrounding spaces are dropped, so input made only of spaces counts as empty.
		final String qid = etQid.getText().toString().trim();
		if (qid.length() == 0) {
			DialogUtils.showShortToast(this, "请输入群号");
			return;
		}
		ProgressExecutor<IM_Qun> pe = new ProgressExecutor<IM_Qun>(this) {
			@Override
			public IM_Qun execute() throws Exception {
				return ClientFactory.createService(IMCQunService.class).getQun(qid);
			}

			@Override
			public void doResult(IM_Qun q) {
				qun = q;
				// An IM_Qun whose lx is not LX_QUN is reported as not found, just like a null
				// result, so only real groups can be shown and applied for.
				if (q == null || q.getLx() != IM_Qun.LX_QUN) {
					llQun.setVisibility(View.GONE);
					DialogUtils.showShortToast(ShenqingruqunActivity.this, "没有找到这个群");
					return;
				}
				llQun.setVisibility(View.VISIBLE);
				tvMc.setText(q.getMc());
				tvQms.setText(q.getQms());
				// JRFS_NOCHECK and JRFS_CHECK each get their own label, and any other join mode is
				// shown as invite-only.
				tvJrfs.setText(q.getJrfs() == IM_Qun.JRFS_NOCHECK ? "允许所有人加入"
						: q.getJrfs() == IM_Qun.JRFS_CHECK ? "需要群主验证" : "只能由群主邀请加入");
			}
		};
		pe.start();
	}

	private void apply() {
		// The local group cache is checked first, so no request goes out for a group the user is
		// already in.
		if (IMQunAndDiscusCache.cache.getQun(qun.getQid()) != null) {
			DialogUtils.showShortToast(this, "您已经在这个群里了");
			return;
		}
		final String sqly = etSqly.getText().toString().trim();
		ProgressExecutor<Void> pe = new ProgressExecutor<Void>(this) {
			@Override
			public Void execute() throws Exception {
				ClientFactory.createService(IMCQunService.class).applyJoinQun(qun.getQid(), sqly);
				// Only a JRFS_NOCHECK group is joined here. Refreshing the cache first lets the
				// "already in this group" check above see the new membership.
				if (qun.getJrfs() == IM_Qun.JRFS_NOCHECK) {
					IMQunAndDiscusCache.cache.refresh();
					IMManager.joinQun(ShenqingruqunActivity.this, qun.getQid());
				}
				return null;
			}

			@Override
			public void doResult(Void t) {
				// The message follows the same join-mode test as execute, so it matches what was
				// actually done.
				DialogUtils.showShortToast(ShenqingruqunActivity.this,
						qun.getJrfs() == IM_Qun.JRFS_NOCHECK ? "已加入该群" : "已发送申请, 请等待群主同意");
				finish();
			}
		};
		pe.start();
	}
}
