/*
 * Keeps the signed-in user's friend groups in a local cache, with each group at every nesting
 * level stored as its own entry under its zid. The server's nested group tree is flattened in the
 * client cache service's values(). initCache then marks the friends the server reports online. The
 * lookup, online-status, new-message and search methods all scan the cached groups. Groups and
 * friends are shared objects, so status flags and list reordering done here show up wherever those
 * objects are held.
 */
package com.dortavo.znpc.android.cache;

import android.util.Log;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.yxx.im.service.IMCYxxService;
import com.dortavo.znpc.android.main.LoginUser;

import eb.cache.CacheEntry;
import eb.cache.IClientCache;
import eb.cache.LocalClientCacheService;
import eb.cache.android.AndroidCache;
import eb.client.ClientFactory;
import eb.client.SyncThread;
import eb.pub.ChineseWord;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class IMFriendCache extends AndroidCache<String, IM_Group> {

	private final static String TAG = "IMFriendCache";

	private static final long serialVersionUID = 1L;

	public final static IMFriendCache cache = new IMFriendCache();

	public IMFriendCache() {
		super("imfriend");
	}

	/**
	 * The online fetch runs only on the first call that finds serverCache null and leaves it set
	 * by super.initCache; later calls do nothing.
	 */
	@Override
	public void initCache() {
		if (this.serverCache == null) {
			super.initCache();
			if (this.serverCache != null) {
				// SyncThread.execute runs doMethod and hands back its result or throws its
				// exception; here a failure is only logged, so the cache stays usable with every
				// friend left as loaded.
				SyncThread<List<String>, Exception> st = new SyncThread<List<String>, Exception>() {
					@Override
					public List<String> doMethod() throws Exception {
						IMCYxxService service = ClientFactory
								.createService(IMCYxxService.class);
						return service.listOnlineFriend(LoginUser.getUserid());
					}
				};
				try {
					List<String> vOnline = st.execute();
					if (vOnline != null) {
						// Each id goes through setFriendOnline, which scans every cached group, so
						// a friend listed in several groups is flagged in each.
						for (String userid : vOnline) {
							this.setFriendOnline(userid, true);
						}
					}
				} catch (Exception e) {
					Log.d(TAG, "获取在线好友失败", e);
				}
			}
		}
	}

	@Override
	protected IClientCache getClientCacheService() {
		// Any exception from the friend service propagates out of values(); a null group list from
		// the service makes values() return null.
		return new LocalClientCacheService<String, IM_Group>() {

			@Override
			protected List<CacheEntry<String, IM_Group>> values()
					throws Exception {

				List<IM_Group> v = ClientFactory.createService(
						IMCYxxService.class).listFriend(LoginUser.getUserid());
				if (v != null) {
					List<CacheEntry<String, IM_Group>> list = new ArrayList<CacheEntry<String, IM_Group>>();
					for (IM_Group g : v) {
						Log.i("TAG", g.getZm());
						// Groups are walked to four levels and every group visited is added, with
						// children added before their parent. For example, g with one child gp
						// that has no children yields entries [gp, g]. Only groups treated as
						// leaves get their friend list wrapped in Collections.synchronizedList.
						if (!Utils.isEmpty(g.getGroups())) {// 三级分组
							for (IM_Group gp : g.getGroups()) {
								if (!Utils.isEmpty(gp.getGroups())) {
									for (IM_Group gp2 : gp.getGroups()) {
										if (!Utils.isEmpty(gp2.getGroups())) {// 四级分组
											// Groups at this fourth level always get their friend
											// list wrapped, and any groups below them are not
											// added as entries.
											for (IM_Group gp3 : gp2
													.getGroups()) {
												if (gp3.listFriend() != null) {
													gp3.setFriends(Collections
															.synchronizedList(gp3
																	.listFriend()));
												}
												list.add(new CacheEntry<String, IM_Group>(
														gp3.getZid(), gp3));
											}
											
										}else{
											if (gp2.listFriend() != null) {
												gp2.setFriends(Collections
														.synchronizedList(gp2
																.listFriend()));
											}
										}
										// gp2 is added whether or not it had children; its own
										// friend list is wrapped only when it had none.
										list.add(new CacheEntry<String, IM_Group>(
												gp2.getZid(), gp2));
									}
								}else{
									if (gp.listFriend() != null) {
										gp.setFriends(Collections
												.synchronizedList(gp
														.listFriend()));
									}
								}
								
								list.add(new CacheEntry<String, IM_Group>(gp.getZid(),
										gp));
							}
							
						} else {
							if (g.listFriend() != null) {
								g.setFriends(Collections
										.synchronizedList(g.listFriend()));
							}

						}
						list.add(new CacheEntry<String, IM_Group>(g.getZid(), g));

					}
					 return list;
					
				}
				return null;
			}
		};
	}

	/**
	 * Returns the first match in values() order, or null when no cached group finds the id.
	 */
	public IM_Friend getFriend(String friendid) {
		List<IM_Group> v = this.values();
		if (v != null) {
			for (IM_Group g : v) {
				IM_Friend f = g.findFriend(friendid);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * pos is an index into that group's friend list; an unknown zid, a null list or pos at or past
	 * the size gives null.
	 */
	public IM_Friend getFriend(String zid, int pos) {
		IM_Group group = this.get(zid);
		if (group != null) {
			List<IM_Friend> vFriend = group.listFriend();
			if (vFriend != null) {
				if (vFriend.size() > pos) {
					return vFriend.get(pos);
				}
			}
		}
		return null;
	}

	/**
	 * Matches by exact, case-sensitive equality on the friend id within the single group keyed by
	 * zid.
	 */
	public IM_Friend getFriendByZid(String zid, String userid) {
		IM_Group group = this.get(zid);
		if (group != null) {
			List<IM_Friend> vFriend = group.listFriend();
			if (vFriend != null) {
				for (int i = 0; i < vFriend.size(); i++) {
					IM_Friend friend = vFriend.get(i);
					if (friend.getFriendid().equals(userid)) {
						return friend;
					}

				}
			}
		}
		return null;
	}

	/**
	 * Indexes sequenceValues(); only a null or empty list yields null, so pos must be below the
	 * size.
	 */
	public IM_Group postion(int pos) {
		List<IM_Group> vGroup = this.sequenceValues();
		if (vGroup != null && vGroup.size() > 0) {
			return vGroup.get(pos);
		} else {
			return null;
		}
	}

	/**
	 * Unlike a first-match search, every group is updated. The result is true if any group
	 * reported the friend.
	 */
	public boolean setFriendOnline(String fid, boolean isOnline) {
		List<IM_Group> vGroup = this.values();
		boolean isFind = false;
		if (vGroup != null) {
			for (IM_Group g : vGroup) {
				if (g.setFriendOnline(fid, isOnline)) {
					isFind = true;
				}
			}
		}
		return isFind;
	}

	/**
	 * Only direct children are summed, not deeper levels. For example, children at 3 online/10 and
	 * 2/5 give "5/15"; a non-null empty child list gives "0/0".
	 */
	public String getNumber(IM_Group group) {
		int onLineCount = 0;
		int friendCount = 0;
		if (group.getGroups() != null) {
			List<IM_Group> listGroup = group.getGroups();

			for (int i = 0; i < listGroup.size(); i++) {
				IM_Group cgroup = listGroup.get(i);
				onLineCount += cgroup.getOnlineNum();
				friendCount += cgroup.getFriendNum();
			}
		} else {
			onLineCount = group.getOnlineNum();
			friendCount = group.getFriendNum();
		}

		return onLineCount + "/" + friendCount;
	}

	/**
	 * Looks one level down from the group keyed by zid; null on an unknown zid, no children or pos
	 * out of range.
	 */
	public IM_Group getGroup(String zid, int pos) {
		IM_Group group = this.get(zid);
		if (group != null) {
			if (group.getGroups() != null) {
				List<IM_Group> vGroup = group.getGroups();
				if (vGroup != null) {
					if (vGroup.size() > pos) {
						return vGroup.get(pos);
					}
				}
			}
		}
		return null;
	}

	public List<IM_Group> getListGroup(String zid) {
		List<IM_Group> vGroup = null;
		IM_Group group = this.get(zid);
		if (group != null) {
			if (group.getGroups() != null) {
				vGroup = group.getGroups();
				return vGroup;
			}
		}
		return vGroup;
	}

	/**
	 * Stops at the first group whose setNewMsgCome reports the friend, so only that group is
	 * flagged.
	 */
	public boolean setNewMsgCome(String fid) {
		List<IM_Group> vGroup = this.values();
		for (IM_Group g : vGroup) {
			if (g.setNewMsgCome(fid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取当前联系人的人的在线状态
	 */
	public void resetOnline2() {
		Map<String, Integer> mOnline = null;
		try {
			// If this fetch fails, the current statuses are left as they are.
			mOnline = IMManager.getOnlineFriend();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		List<IM_Group> vGroup = this.values();
		if (vGroup != null) {
			for (IM_Group g : vGroup) {
				// Each group's own friend list is reordered in place, so the change is visible to
				// anyone holding the list.
				List<IM_Friend> vFriend = g.listFriend();
				if (vFriend != null) {
					int num = vFriend.size();
					List<IM_Friend> vOnline = new ArrayList<IM_Friend>();
					// The list is walked backwards so remove(i) never shifts an element not yet
					// visited. Online friends end up at the front in reverse of their earlier
					// order. For example, [A, B, C] with A and C online becomes [C, A, B].
					for (int i = num - 1; i >= 0; i--) {
						IM_Friend f = vFriend.get(i);
						// The friend id is lowercased before the lookup, so map keys must be
						// lowercase to match. Status 1 marks online and 0 marks offline.
						if (mOnline != null
								&& mOnline.containsKey(f.getFriendid()
										.toLowerCase())) {
							f.setStatus((short) 1);
							vOnline.add(vFriend.remove(i));
						} else {
							f.setStatus((short) 0);
						}
					}
					if (!vOnline.isEmpty()) {
						vFriend.addAll(0, vOnline);
					}
				}

			}
		}
	}

	/**
	 * 搜索联系人
	 */
	public List<IM_Friend> search(String key) {
		List<IM_Friend> vResult = new ArrayList<IM_Friend>();
		// A null or empty key returns an empty list, never null; results follow sequenceValues()
		// order.
		if (key != null && !"".equals(key)) {
			String skey = key.toLowerCase();
			List<IM_Group> vGroup = this.sequenceValues();
			for (IM_Group g : vGroup) {
				List<IM_Friend> vFriend = g.listFriend();
				if (vFriend != null) {
					for (IM_Friend f : vFriend) {
						// The key and the fields are lowercased. It is matched against the id, the name and
						// the name's first-letter pinyin, and a friend in several groups is added
						// once per group.
						if (f.getFriendid().toLowerCase().indexOf(skey) >= 0) {
							vResult.add(f);
						} else if (f.getXm().toLowerCase().indexOf(skey) >= 0) {
							vResult.add(f);
						} else if (ChineseWord.getFirstPinYin(f.getXm())
								.toLowerCase().indexOf(skey) >= 0) {
							vResult.add(f);
						}
					}
				}
			}
		}
		return vResult;
	}

	/**
	 * Gathers every friend of every group in sequence order into one new list; returns null when
	 * sequenceValues() is null.
	 */
	private List<IM_Friend> getFriendList() {
		List<IM_Friend> listFriend = new ArrayList<IM_Friend>();
		List<IM_Group> vGroup = cache.sequenceValues();
		if (vGroup != null) {

			for (IM_Group im_Group : vGroup) {
				List<IM_Friend> vFriend = im_Group.listFriend();

				for (IM_Friend im_Friend : vFriend) {
					listFriend.add(im_Friend);
				}
			}
			return listFriend;
		} else {
			return null;
		}
	}

}
