package com.dortavo.znpc.android.hudong;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.cache.IMFriendCache;
import com.dortavo.znpc.android.cache.IMQunAndDiscusCache;

import java.lang.reflect.Field;

/**
 * Test support for the 互动 screens: logs a user in (ServerRule.login) and clears what an earlier
 * test left: the IM binder of its IM service, the chat in progress, and the user's friend and
 * group caches (kept on the device per user, so cleared once logged in).
 */
public final class ChatLogin {

	private ChatLogin() {
	}

	public static void login(String userid) throws Exception {
		ServerRule.login(userid);
		Field im = IMManager.class.getDeclaredField("im");
		im.setAccessible(true);
		im.set(null, null);
		IMManager.curChatUser = null;
		IMFriendCache.cache.clear();
		IMQunAndDiscusCache.cache.clear();
	}
}
