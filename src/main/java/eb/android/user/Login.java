/*
 * Logs a user in to a remote service, keeps the resulting session in the static ClientLoginUser
 * fields, and handles re-login and logout. The interactive path collects device details, checks
 * the network, and then runs the synchronous login inside a ProgressExecutor. A FOURCELOGOUT
 * result, meaning another session exists, is passed back to the caller. The caller can then force
 * that session out, log out locally and log in again. The synchronous login saves the credentials
 * and device details in AppParam before it builds the user. autoLogin and relogin later read those
 * saved values to log in again without asking the user.
 */
package eb.android.user;

import android.content.Context;
import android.util.Log;

import eb.android.AndroidUtils;
import eb.android.AppParam;
import eb.android.DeviceInfo;
import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.http.HttpClient;
import eb.http.HttpClientManager;
import eb.io.FileUtils;
import eb.io.IOUtils;
import eb.user.AndroidLoginService;
import eb.user.IUserMsgParser;
import eb.user.LoginUser;
import eb.user.User;
import eb.user.UserService;
import eb.user.model.ClientUser;

import java.io.File;

public class Login {
	private static final String TAG = "LOGIN";

	/**
	 * Stays null when the parameter provider names no parser class; initLoginUser then skips
	 * message parsing. It falls back to DefaultUserMsgParser only when the named class cannot be
	 * instantiated.
	 */
	public static IUserMsgParser userMsgParser=null;
	static{
		String userMsgParserImplClass =ParamProviderFactory.getParamProvider().getUserMsgParserImplClass();
		if(userMsgParserImplClass !=null){
			try {
				userMsgParser=(IUserMsgParser) IOUtils.newInstance(userMsgParserImplClass);
			} catch (Throwable e) {
				Log.v(TAG, "没有定义实现类,使用默认的实现类", e);
				userMsgParser=new DefaultUserMsgParser();
			}
		}
	}
	
	public static void login(String userid, String pwd, boolean checkDevice, Context context, DialogAction loginedAction) {
		login(userid, pwd, checkDevice, context, loginedAction, false);
	}
	
	/**
	 * Reads the device id, model, SIM id and phone number from DeviceInfo, so callers supply only
	 * the credentials.
	 */
	public static void login(String userid, String pwd, boolean checkDevice, Context context, DialogAction loginedAction,boolean useAccount) {
		DeviceInfo device = new DeviceInfo(context);
		String deviceId = device.getDeviceId();
		String model = DeviceInfo.getModel();
		String simid = device.getSimId();
		String phone = device.getPhone();
		login(context, userid, pwd, useAccount, deviceId, model, simid, phone, checkDevice, loginedAction);
	}

	public static void login(final Context context, final String userid, final String pwd,
			final boolean useAccount, final String deviceid, final String model, final String sim, final String phone,
			final boolean checkDevice, final DialogAction loginedAction) {

		// Returns before any request is made, so loginedAction is not run when the device is
		// offline.
		if (!AndroidUtils.isNetworkConnect(context)) {
			DialogUtils.showMessageDialog(context, "您的网络不给力，请检查后再试！");
			return;
		}
		
		final String u;
		final String p;
		// With the uppercase option on, "abc" is sent as "ABC". The same u is then used for
		// forceLogout and for the retried login, so the retry matches what the server saw.
		if(ParamProviderFactory.getParamProvider().isUseUpperUserid()){
			//用户名用大写
			u=userid.toUpperCase();
			p=pwd;
		}else{
			u=userid;
			p=pwd;
		}
		
		
		ProgressExecutor<LoginUser> pe = new ProgressExecutor<LoginUser>(context) {

			@Override
			public LoginUser execute() throws Exception {
				// initLoginUser, called inside this login, throws for every status except LOGINED
				// and FOURCELOGOUT. Those failures reach doException rather than doResult.
				return Login.login(u, p, deviceid, model, sim, phone, checkDevice, useAccount);	
			}

			@Override
			public void doResult(LoginUser lu) {

				// The old session's id and sid come from this result, because forceLogout needs
				// them to act as that earlier session.
				if (lu.getStatus() == LoginUser.STATUS_FOURCELOGOUT) { // 重复登录的情况
					String msg = "您之前已登录到系统且还没退出来,\n确实要重新登录吗?\n注意,重新登录后之前登录的用户将不能使用本系统";
					final String sessionid = lu.getSessionId();
					final String sid = lu.getSid();
					if (context != null) {
						DialogUtils.showConfirmDialog(context, "重复登录确认", msg,
								new DialogAction() {
									@Override
									public boolean action() {
										try {
											Login.forceLogout(u, sid, sessionid);
										} catch (Exception e) {
											DialogUtils.showMessageDialog(context, "强制之前登录用户退出失败",e);
										}

										Login.logout();
										
										// Retries through the full interactive path. It can show
										// the confirm dialog again if the server still reports an
										// existing session.
										Login.login(u, p, checkDevice, context, loginedAction, useAccount);
										
										return true;
									}
								},
								new DialogAction() {
									@Override
									public boolean action() {
										Login.logout();
										DialogUtils.showMessageDialog(context, "您选择了不重新登录");
										return true;
									}
								}
							);
					} else {
						// Without a context no dialog can be shown, so the old session is forced
						// out and the login retried without asking.
						try {
							Login.forceLogout(u, sid, sessionid);
						} catch (Exception e) {
							DialogUtils.showMessageDialog(context, "强制之前登录用户退出失败",e);
						}

						Login.logout();
						
						Login.login(u, p, checkDevice, context, loginedAction, useAccount);
						return;
					}

				} else {
					if (lu.getStatus() != LoginUser.STATUS_LOGINED) {

						if (context != null)
							DialogUtils.showMessageDialog(context, "登录失败，返回值：" + lu.getStatus());
						else
							Log.d(TAG, "登录失败，返回值: " + lu.getStatus());

					} else {
						// 不用上个界面，放在action里处理
						loginedAction.action();
					}

				}

			}

			@Override
			public void doException(Exception ex) {
				// Exceptions with no message fall back to a generic login-error text.
				String err = ex.getMessage();
				if (err != null) {
					DialogUtils.showMessageDialog(context, err);
				} else {
					DialogUtils.showMessageDialog(context, "登录异常");
				}

			}
		};
		pe.start();
	}

	/**
	 * Only a LOGINED status fills ClientLoginUser. FOURCELOGOUT returns quietly so the caller can
	 * decide, and any other status throws with a message for the user.
	 */
	public static void initLoginUser(LoginUser lu) throws Exception {
		// 检查是否登录成功
		if (lu.getStatus() == LoginUser.STATUS_LOGINED) {
			Log.i("TAG", "initLoginUser");
			User user = new User();
			user.setUserid(lu.getUserid());
			user.setSid(lu.getSid());
			user.setUserName(lu.getUserName());
			user.setUty(lu.getUty());
			user.setToken(lu.getToken());
			user.setServerIp(lu.getServerIp());
			user.setServerPort(lu.getServerPort());
			user.setClientIp(lu.getClientIp());
			user.setLocalIp(IOUtils.getLocalIp());

			ClientUser cu = new ClientUser();
			cu.setUser(user);
			cu.setvProfile(lu.getvUserProfile());
			cu.setUserObject(lu.getUserObject());
			ClientLoginUser.user = cu;
			ClientLoginUser.loginTime = lu.getServerTime();
			
			//查看用户目录存在，不存在则新建
			ClientLoginUser.userDir = ClientLoginUser.curDir + File.separator + user.getUserid();
			FileUtils.makeDir(ClientLoginUser.userDir);

			if(userMsgParser!=null){
				userMsgParser.parseUserMsg(lu.getSid(), lu.getUserObject());
			}

		} else if (lu.getStatus() == LoginUser.STATUS_MAXUSERLIMITED) {
			throw new Exception("系统已超过能支持的登录数,\n请与系统管理员联系!");

		} else if (lu.getStatus() == LoginUser.STATUS_REPEATLOGIN) {
			throw new Exception("您已在别的地方登录,系统不允许重复登录.\n如果有问题请联系系统管理员！");
		}else if (lu.getStatus() == LoginUser.STATUS_FOURCELOGOUT) {
			//对于这种情况,调用的函数中,统一处理
		}else {
			// Also covers statuses this code does not list. No client state is changed in that
			// case.
			throw new Exception("未知的登录状态：" + lu.getStatus());
		}
	}

	public static LoginUser login(String userid, String pwd, String deviceId, String model, String sim, String phone,
			boolean checkDevice) throws Exception {
		return login(userid, pwd, deviceId, model, sim, phone, checkDevice,false);
	}

	public static LoginUser login(String userid, String pwd, String deviceId, String model, String sim, String phone,
			boolean checkDevice,boolean useAccount) throws Exception {
		AndroidLoginService service = ClientFactory.createService(AndroidLoginService.class);
		LoginUser lu ;
		// In plain mode a failing service.login is retried once as accountLogin. In account mode
		// there is no second attempt, and an exception from it propagates.
		if(useAccount){
			lu = service.accountLogin(userid, pwd, deviceId, model, sim, phone, checkDevice);
		}else{
			try{
				lu = service.login(userid, pwd, deviceId, model, sim, phone, checkDevice);
			}catch(Exception e){
				lu = service.accountLogin(userid, pwd, deviceId, model, sim, phone, checkDevice);
			}	
		}
		// 保存到本地
		AppParam.getInstance().setLoginUseAccount(useAccount); //是否使用账号
		AppParam.getInstance().setLoginAccount(userid);
		AppParam.getInstance().setLoginPwd(pwd);
		AppParam.getInstance().setLoginDeviceId(deviceId);
		AppParam.getInstance().setLoginModel(model);
		AppParam.getInstance().setLoginSim(sim);
		AppParam.getInstance().setLoginPhone(phone);
		AppParam.getInstance().setLoginCheckDevice(checkDevice);
		AppParam.getInstance().setLogout(false);
		AppParam.getInstance().save();

		initLoginUser(lu);
		return lu;
	}

	public static void forceLogout(String userid, String sid, String sessionid) throws Exception {
		// With no session id there is nothing to force out, and the method does nothing.
		if (sessionid != null) {
			HttpClient hc = HttpClientManager.getInstance().getHttpClient();
			// The current client is kept in hc and replaced by a fresh one that sends the old
			// session's cookie, so the forced logout runs as that earlier session.
			HttpClientManager.getInstance().resetHttpClient();
			HttpClientManager.getInstance().getHttpClient().addRequestHeader("Cookie", sessionid);
			UserService us = ClientFactory.createService(UserService.class);

			boolean isSessionNull = false;
			try {
				us.fourceLogout(userid);
			} catch (Exception e) {
				String msg = e.getMessage();
				// A lost-session message is treated as recoverable and handled below. Any other
				// error restores the saved client before rethrowing, so later calls do not keep
				// the borrowed cookie.
				if (msg != null && msg.indexOf("会话丢失") >= 0) {
					isSessionNull = true;
				} else {
					HttpClientManager.getInstance().setHttpClient(hc);
					throw e;
				}
			}
			// The client is restored before the second call, so setLoginUserFoceLogout uses the
			// restored client when the session was lost.
			HttpClientManager.getInstance().setHttpClient(hc);

			if (isSessionNull) {
				// 再来一次
				us.setLoginUserFoceLogout(sid, userid);
			}
		}

	}

	public static boolean relogin() throws Exception {
		return autoLogin(false);
	}

	public static boolean autoLogin() throws Exception {
		return autoLogin(true);
	}

	// / <param name="check">是否检查Session是否过期
	private static boolean autoLogin(boolean check) throws Exception {
		// relogin passes check=false, so mustLogin stays true and a login always happens.
		// autoLogin checks first and logs in only when no user is held or the session has expired.
		boolean mustLogin = true;
		if (check) {
			if (ClientLoginUser.user == null) {
				mustLogin = true;
			} else {
				mustLogin = isSessionInvidate();
			}
		}

		// Returns false when no account or password was saved, for example before any successful
		// login.
		if (mustLogin) {
			// 取到物理存储值Reload
			String userid = AppParam.getInstance().getLoginAccount();
			String pwd = AppParam.getInstance().getLoginPwd();
			if (userid == null || pwd == null) {
				return false;
			}
			boolean useAccount = AppParam.getInstance().isLoginUseAccount();
			String deviceId = AppParam.getInstance().getLoginDeviceId();
			String model = AppParam.getInstance().getLoginModel();
			String sim = AppParam.getInstance().getLoginSim();
			String phone = AppParam.getInstance().getLoginPhone();
			boolean checkDevice = AppParam.getInstance().isLoginCheckDevice();

			AndroidLoginService service = ClientFactory.createService(AndroidLoginService.class);
			LoginUser lu ;
			// Unlike the interactive login, a failed plain login is not retried as an account
			// login. It becomes null and autoLogin returns false.
			if(useAccount){
				lu = service.accountLogin(userid, pwd, deviceId, model, sim, phone, checkDevice);
			}else{
				try{
					lu = service.login(userid, pwd, deviceId, model, sim, phone, checkDevice);
				}catch(Exception e){
					lu = null;
					Log.i("TAG", "", e);
				}	
			}
			// A result for an existing session is left to the login screen to confirm instead of
			// forcing it out here.
			if (lu == null || lu.getStatus() == LoginUser.STATUS_FOURCELOGOUT) {
				return false; // 登录失败, 或重复登录: 由登录界面确认
			}

			initLoginUser(lu);

		}

		return true;
	}

	public static boolean isSessionInvidate() {
		UserService service = ClientFactory.createService(UserService.class);
		try {
			// A successful call or an unrelated error means the session is still treated as valid.
			// Only an error message containing the session text in either language reports it as
			// expired.
			service.getValueFromSession("check");
		} catch (Exception e) {
			String msg = e.getMessage();
			if (msg != null) {
				if (msg.indexOf("会话") >= 0 || msg.indexOf("Session") >= 0)
					return true;
			}
		}
		return false;
	}

	public static void logout() {
		
		try{
			// The logged-out flag is saved first, and a failure to save is only logged, so the
			// server logout below still runs.
			AppParam.getInstance().setLogout(true);
			AppParam.getInstance().save();
		}catch(Exception e){
			Log.d(TAG, "设置为正常退出", e);
		}
		
		// The server logout is attempted only when a user is held. Any Throwable is logged, and
		// the local user is cleared either way.
		if (ClientLoginUser.user != null) {
			UserService us = ClientFactory.createService(UserService.class);
			try {
				us.logout(ClientLoginUser.getSid());
			} catch (Throwable e) {
				
				Log.d(TAG, "注销失败", e);
			}
			ClientLoginUser.user = null;
		}
	}

}
