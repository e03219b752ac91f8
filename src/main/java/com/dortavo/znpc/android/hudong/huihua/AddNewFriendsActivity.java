/*
 * Lets the user search for people by keyword and type, list the matches who are not yet friends,
 * and send a friend request. onCreate sets the custom title, then calls initView and initListener;
 * initListener relies on the views that initView looked up. The radio group keeps the lx field
 * current, and each search click reads it. A ProgressExecutor's execute builds the result list and
 * returns a code, and doResult then shows that list in a FindFriendsAdapter or shows a toast. Each
 * row of the adapter opens a detail screen or a dialog that sends the request, with the friend
 * cache checked again at send time.
 */
package com.dortavo.znpc.android.hudong.huihua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.znfx.bzr.client.service.FriendsService;
import com.dortavo.znfx.xscx.shared.model.Friend_js;
import com.dortavo.znfx.xscx.shared.model.Friend_jz;
import com.dortavo.znfx.xscx.shared.model.Friend_xs;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.IMFriendCache;
import com.dortavo.znpc.android.hudong.taolunzu.FindFriend;
import com.dortavo.znpc.android.hudong.taolunzu.FindFriendDataActivity;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 添加好友界面
 */
public class AddNewFriendsActivity extends Activity {
	private TextView tvTitle; // 标题
	private Button btnBack; // 返回按钮
	private Button btnOk; // 确定按钮
	private Button btnSearch; // 查询按钮
	private EditText etTextName; // 查询文本
	private ListView lvFindFriend; // 查询的列表
	private RadioGroup rgLx; // 搜索人类型组选框
	private RadioButton rbJs; // 教师
	private RadioButton rbXs; // 学生
	private RadioButton rbJz; // 家长
	private RadioButton rbOther; // 所有人
	/**
	 * Takes 1, 2, 4 or 7 from the radio listener and starts at 2 to match the button checked in
	 * initView.
	 */
	private short lx; // 查询类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, and setFeatureInt only
		// after it, or the custom title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.hudong_add_new_friend);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.biaozhun_top);
		initView();
		initListener();
	}

	/**
	 * @description 初始化页面
	 */
	private void initView() {
		btnBack = (Button) findViewById(R.id.ib_top_back);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTitle.setText("查找好友");
		btnOk = (Button) findViewById(R.id.btn_top_ok);
		btnOk.setVisibility(View.GONE);
		btnSearch = (Button) findViewById(R.id.btn_add_new_friend_search);
		etTextName = (EditText) findViewById(R.id.et_add_new_friend_name);
		lvFindFriend = (ListView) findViewById(R.id.lv_find_friends);
		rgLx = (RadioGroup) findViewById(R.id.rg_add_new_friend_lx);
		rbJs = (RadioButton) findViewById(R.id.rb_add_new_friend_js);
		rbXs = (RadioButton) findViewById(R.id.rb_add_new_friend_xs);
		// This check runs before initListener registers the change listener, so the listener does
		// not fire and lx is set by hand on the next line.
		rbXs.setChecked(true);
		lx = 2;
		rbJz = (RadioButton) findViewById(R.id.rb_add_new_friend_jz);
		rbOther = (RadioButton) findViewById(R.id.rb_add_new_friend_all);
	}

	/**
	 * @description 初始化各种监听器
	 */
	private void initListener() {
		// An id that matches none of the four buttons leaves lx unchanged.
		rgLx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rbJs.getId()) {
					lx = 1;
				} else if (checkedId == rbXs.getId()) {
					lx = 2;
				} else if (checkedId == rbJz.getId()) {
					lx = 4;
				} else if (checkedId == rbOther.getId()) {
					lx = 7;
				}
			}
		});
		// 返回按钮
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AddNewFriendsActivity.this.finish();
			}
		});
		// 查询按钮
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Return codes: 0 means results are listed, 1 means nothing was found, 2 means
				// every match is already a friend.
				ProgressExecutor<Integer> findFriends = new ProgressExecutor<Integer>(AddNewFriendsActivity.this) {
					private List<FindFriend> findFriends;
					@Override
					public Integer execute() throws Exception {
						// The keyword is read again here and trimmed; the click handler has
						// already refused an empty keyword.
						String gjc = etTextName.getText().toString().trim();
						FriendsService service = ClientFactory.createService(FriendsService.class);
						// The result is treated as three lists: index 0 holds Friend_js, index 1
						// Friend_xs and index 2 Friend_jz, and any of them may be null.
						List<?>[] data = service.queryFriends(gjc, lx);
						findFriends = new ArrayList<FindFriend>();
						boolean hasFriend = false;
						if (data != null) {
							@SuppressWarnings("unchecked")
							List<Friend_js> jsList = (List<Friend_js>) data[0];
							if (jsList != null) {
								for (Friend_js js : jsList) {
									// A match that is already in the friend cache is skipped, and
									// the other matches are still listed.
									if (IMFriendCache.cache.getFriend(js.getUserid()) != null) {
										hasFriend = true;
										continue;
									}
									FindFriend friend = new FindFriend();
									friend.setXm(js.getXm());
									friend.setXx(js.getXxmc());
									// The type is 0, 1 or 2 following the list index, and each
									// list fills a different extra field: setJsBj, setXsBj or
									// setJzXs.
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
									// Same skip rule as the first list: a cached friend only sets
									// hasFriend.
									if (IMFriendCache.cache.getFriend(xs.getUserid()) != null) {
										hasFriend = true;
										continue;
									}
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
							if (jzList != null) {
								for (Friend_jz jz : jzList) {
									if (IMFriendCache.cache.getFriend(jz.getUserid()) != null) {
										hasFriend = true;
										continue;
									}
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
						// Listed results take priority. For example, with 3 matches of which 2 are
						// friends, 1 is listed and 0 is returned with no toast; if all 3 are
						// friends it returns 2; with no matches it returns 1.
						if (findFriends != null && !findFriends.isEmpty()) {
							return 0;
						}
						if (hasFriend) {
							return 2;
						}
						return 1;
					}
					@Override
					public void doResult(Integer t) {
						// The Integer is unboxed for each comparison; codes other than 0, 1 or 2
						// do nothing.
						if (t == 0) {
							FindFriendsAdapter adapter = new FindFriendsAdapter(findFriends);
							lvFindFriend.setAdapter(adapter);
							// 隐藏软键盘
							((InputMethodManager) AddNewFriendsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
						} else if (t == 1) {
							DialogUtils.showShortToast(AddNewFriendsActivity.this, "没有找到符合条件的人选");
							// Clearing the adapter removes the results of the previous search.
							lvFindFriend.setAdapter(null);
						} else if (t == 2) {
							DialogUtils.showShortToast(AddNewFriendsActivity.this, "此人已经是您的好友");
							lvFindFriend.setAdapter(null);
						}
					}
				};
				// The executor is built on every click but is only started when the trimmed
				// keyword is not empty.
				if (etTextName.getText().toString().trim().equals("")) {
					DialogUtils.showLongToast(AddNewFriendsActivity.this, "提示：请输入关键字或者ID");
				} else {
					findFriends.start();
				}
			}
		});
	}

	/**
	 * 发现好友适配器
	 * 
	 */
	class FindFriendsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<FindFriend> findFriends;

		/**
		 * A null list becomes an empty one, so getCount and getItem do not fail on null.
		 */
		public FindFriendsAdapter(List<FindFriend> findFriends) {
			if (findFriends != null) {
				this.findFriends = findFriends;
			} else {
				this.findFriends = new ArrayList<FindFriend>();
			}
			inflater = LayoutInflater.from(AddNewFriendsActivity.this);
		}

		public int getCount() {
			return findFriends.size();
		}

		public Object getItem(int position) {
			return findFriends.get(position);
		}

		/**
		 * A row's id is its position, since FindFriend supplies no numeric key.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder tag. The underline flag is set only when a
			// row is inflated, and a reused view keeps it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.hudong_add_new_friend_item, null);
				holder.tvXm = (TextView) convertView.findViewById(R.id.tv_add_new_friend_item_xm);
				holder.tvXm.getPaint().setFlags(holder.tvXm.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
				holder.tvXx = (TextView) convertView.findViewById(R.id.tv_add_new_friend_item_xx);
				holder.btnJwhy = (Button) convertView.findViewById(R.id.btn_add_new_friend_item_jwhy);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final FindFriend findFriend = findFriends.get(position);
			// 好友姓名
			holder.tvXm.setText(findFriend.getXm());
			// Both listeners are set again on every bind so that a recycled row acts on the
			// findFriend captured for its current position.
			holder.tvXm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddNewFriendsActivity.this, FindFriendDataActivity.class);
					Bundle extras = new Bundle();
					// putSerializable requires FindFriend to be Serializable; the detail screen
					// reads it under the key "findFriend".
					extras.putSerializable("findFriend", findFriend);
					intent.putExtras(extras);
					startActivity(intent);
				}
			});
			// 好友学校
			holder.tvXx.setText(findFriend.getXx());
			// 加为好友按钮
			holder.btnJwhy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new dialog view is inflated on every click, so the note field starts empty
					// each time.
					View view = LayoutInflater.from(AddNewFriendsActivity.this).inflate(R.layout.hudong_add_new_friend_dialog, null);
					final EditText etBz = (EditText) view.findViewById(R.id.ed_add_new_friend_dialog_qqxx);
					final String newFriendId = findFriend.getId();
					new AlertDialog.Builder(AddNewFriendsActivity.this).setTitle("发送请求").setView(view)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									ProgressExecutor<Short> applyMakeFriend = new ProgressExecutor<Short>(AddNewFriendsActivity.this) {
										@Override
										public Short execute() throws Exception {
											IMCService service = ClientFactory.createService(IMCService.class);
											String bz = etBz.getText().toString();
											// Checks the cache again when the request is sent and
											// returns 0 without calling the service if the person
											// became a friend in the meantime.
											if (IMFriendCache.cache.getFriend(newFriendId) != null) {
												return 0;
											}
											service.applyMakeFriend(newFriendId, bz);
											return 1;
										}
										@Override
										public void doResult(Short t) {
											if (t == 1) {
												// The cache is refreshed after a request is sent,
												// and the log line prints the entry the cache now
												// holds for that id.
												IMFriendCache.cache.refresh();
												Log.i("TAG", "isFriend =" + IMFriendCache.cache.getFriend(newFriendId));
												DialogUtils.showShortToast(AddNewFriendsActivity.this, "已发送申请");
											} else {
												DialogUtils.showShortToast(AddNewFriendsActivity.this, "已经是好友，无需重复申请");
											}
										}
									};
									applyMakeFriend.start();
								}
							}).setNegativeButton("取消", null).show();
				}
			});
			return convertView;
		}

		/**
		 * @description 查询列表
		 * 
		 */
		class ViewHolder {
			private TextView tvXm; // 查询列表姓名
			private TextView tvXx; // 查询列表学校
			private Button btnJwhy; // 查询列表加为好友按钮
		}
	}

}
