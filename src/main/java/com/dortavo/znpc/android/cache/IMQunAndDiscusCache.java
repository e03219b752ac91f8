/*
 * Caches the user's group chats and discussion groups as one map keyed by qid, loaded in a single
 * listQunAndDiscus call. The lookup and member methods read from that map. listQun and listDiscus
 * split it by the lx type field. resetOnline reorders each group's member list in place so online
 * members come first.
 */
package com.dortavo.znpc.android.cache;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.yxx.im.service.IMCYxxQunService;
import com.dortavo.znpc.android.main.LoginUser;

import eb.cache.CacheEntry;
import eb.cache.IClientCache;
import eb.cache.LocalClientCacheService;
import eb.cache.android.AndroidCache;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IMQunAndDiscusCache extends AndroidCache<String, IM_Qun> {

	private static final long serialVersionUID = 1L;

	public final static IMQunAndDiscusCache cache = new IMQunAndDiscusCache();

	public IMQunAndDiscusCache() {
		super("IMQunAndDiscusCache");
	}

	@Override
	protected IClientCache getClientCacheService() {
		return new LocalClientCacheService<String, IM_Qun>() {

			@Override
			protected List<CacheEntry<String, IM_Qun>> values()
					throws Exception {

				// A null result from the service makes values() return null; service exceptions
				// propagate.
				List<IM_Qun> v = ClientFactory.createService(
						IMCYxxQunService.class).listQunAndDiscus(
						LoginUser.getUserid(), true);
				if (v != null) {
					List<CacheEntry<String, IM_Qun>> list = new ArrayList<CacheEntry<String, IM_Qun>>();
					for (IM_Qun q : v) {
						list.add(new CacheEntry<String, IM_Qun>(q.getQid(), q));
					}
					return list;
				}
				return null;
			}
		};
	}

	/**
	 * Despite the parameter name, this compares against group ids, case-insensitively, over the
	 * shared static cache's sequence. friendid must be non-null.
	 */
	public IM_Qun getQun(String friendid) {

		List<IM_Qun> vQun = cache.sequenceValues();
		if (vQun != null) {

			for (IM_Qun qun : vQun) {

				if (friendid.equalsIgnoreCase(qun.getQid())) {
					return qun;
				}

			}
		}
		return null;
	}

	/**
	 * The qid lookup is an exact key match, while the member id is compared case-insensitively.
	 */
	public IM_Qun_Member getMember(String qid, String memberid) {
		IM_Qun qun = this.get(qid);
		if (qun == null) {
			return null;
		}
		List<IM_Qun_Member> vMember = qun.getMember();
		if (vMember == null || vMember.isEmpty()) {
			return null;
		}
		for (IM_Qun_Member m : vMember) {
			if (m.getUserid().equalsIgnoreCase(memberid)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Returns the member record from the first group, in values() order, that contains the id.
	 */
	public IM_Qun_Member getMember(String memberid) {

		List<IM_Qun> vQun = this.values();
		if (vQun == null || vQun.isEmpty()) {
			return null;
		}
		for (IM_Qun qun : vQun) {
			IM_Qun_Member m = this.getMember(qun.getQid(), memberid);
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	/**
	 * pos must be a valid index into sequenceValues().
	 */
	public IM_Qun postion(int pos) {
		List<IM_Qun> vQun = this.sequenceValues();
		return vQun.get(pos);
	}

	/**
	 * Returns after the first group that reports the member, so later groups are not updated.
	 */
	public boolean setFriendOnline(String fid, boolean isOnline) {
		List<IM_Qun> vGroup = this.values();
		for (IM_Qun g : vGroup) {
			if (g.setFriendOnline(fid, isOnline)) {
				return true;
			}
		}
		return false;
	}

	public void resetOnline() {
		Map<String, Integer> mOnline = null;
		// A failed fetch is only printed, and the method carries on with a null map, which sets
		// every member's status to 0.
		try {
			mOnline = IMManager.getOnlineFriend();
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<IM_Qun> vGroup = this.values();
		if (vGroup != null) {
			for (IM_Qun g : vGroup) {
				List<IM_Qun_Member> vFriend = g.getMember();
				if (vFriend != null) {
					int num = vFriend.size();
					List<IM_Qun_Member> vOnline = new ArrayList<IM_Qun_Member>();
					// The list is walked backwards so removals don't shift unvisited members.
					// Matched members are moved to the front in reverse of their earlier order, as
					// in the friend cache.
					for (int i = num - 1; i >= 0; i--) {
						IM_Qun_Member f = vFriend.get(i);
						if (mOnline != null
								&& mOnline.containsKey(f.getUserid()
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
	 * Both list methods return a new list, empty when nothing matches or the cache has no values.
	 */
	public List<IM_Qun> listQun() {
		List<IM_Qun> vQun = new ArrayList<IM_Qun>();
		List<IM_Qun> v = this.sequenceValues();
		if (v != null) {
			for (IM_Qun q : v) {
				if (q.getLx() == IM_Qun.LX_QUN) {
					vQun.add(q);
				}
			}
		}
		return vQun;
	}

	public List<IM_Qun> listDiscus() {
		List<IM_Qun> vQun = new ArrayList<IM_Qun>();
		List<IM_Qun> v = this.sequenceValues();
		if (v != null) {
			for (IM_Qun q : v) {
				if (q.getLx() == IM_Qun.LX_DISC) {
					vQun.add(q);
				}
			}
		}
		return vQun;
	}
}
