package eb.user;

import eb.service.Service;
import eb.user.model.TUserProfile;

import java.io.Serializable;
import java.util.List;

public abstract interface UserService extends Service {

	public abstract void fourceLogout(String userId) throws Exception;

	public abstract void logout(String sid) throws Exception;

	public abstract int getOnlineUserNum();

	public abstract int saveCookie(String paramString1, String paramString2) throws Exception;

	public abstract Serializable getValueFromSession(String name);

	public abstract int changePassword(String userId, String oldPassword, String newPassword) throws Exception;

	/**
	 * 终端登陆用户强制注销
	 * @param sessionId
	 * @param userId
	 * @throws Exception
	 */
	public abstract void setLoginUserFoceLogout(String sessionId,String userId) throws Exception;
	
	/**
	 * 首次修改密码
	 * 
	 * @param userId
	 * @param oldPassword
	 * @param newPassword
	 * @throws Exception
	 */
	public void firstChangePassword(String userId, String oldPassword, String newPassword) throws Exception;

	/**
	 * 获取用户档案数据
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<TUserProfile> getUserProfile(String userId) throws Exception;

	/**
	 * 修改手机电子邮件
	 * 
	 * @param userId
	 * @param newMobile
	 * @param newEmail
	 * @return
	 * @throws Exception
	 */
	public abstract int changeMobileEmail(String userId, String newMobile, String newEmail, String oldPassword)
			throws Exception;

}
