package eb.user;

import eb.dao.DataAccessException;
import eb.service.Service;

public abstract interface AndroidLoginService extends Service {

	public static final short ZT_ALLOW = 1;
	public static final short ZT_APP = 0;
	public static final short ZT_NOTALLOW = 9;

	public static final short LOG_TY_PASS = 0;
	public static final short LOG_TY_LOGINFAILD = 1;
	public static final short LOG_TY_APP = 2;
	public static final short LOG_TY_APPING = 3;
	public static final short LOG_TY_CHECKFAILD = 4;
	public static final short LOG_TY_NOTALLOW = 5;

	/**
	 * 登陆
	 * 
	 * @param userId
	 * @param password
	 * @param mc
	 * @param deviceName
	 * @param appStr
	 * @param ip
	 * @param isCheckDevice
	 * @return
	 * @throws DataAccessException
	 */
	public LoginUser accountLogin(String userId, String password, String mc, String deviceName, String appStr,
			String ip, boolean isCheckDevice) throws DataAccessException;

	/**
	 * 登陆
	 * 
	 * @param userId
	 * @param password
	 * @param mc
	 * @param deviceName
	 * @param appStr
	 * @param ip
	 * @param isCheckDevice
	 * @return
	 * @throws DataAccessException
	 */
	public LoginUser login(String userId, String password, String mc, String deviceName, String appStr, String ip,
			boolean isCheckDevice) throws DataAccessException;

	/**
	 * 生成设备Code
	 * 
	 * @param userId
	 * @param mc
	 * @return
	 * @throws DataAccessException
	 */
	public String genDeviceAppStr(String userId, String mc) throws DataAccessException;

	/**
	 * 设置设备appStr
	 * 
	 * @param userId
	 * @param mc
	 * @param appStr
	 */
	public void setDeviceAppStr(String userId, String mc, String appStr) throws DataAccessException;

	/**
	 * 设置设备Mc
	 * 
	 * @param userId
	 * @param oMc
	 * @param nMc
	 */
	public void setDeviceMc(String userId, String oMc, String nMc) throws DataAccessException;

	/**
	 * 设置设备授权状态
	 * 
	 * @param userId
	 * @param mc
	 * @param zt
	 */
	public void setDeviceZt(String userId, String mc, short zt) throws DataAccessException;

	public void appDevice(String userId, String mc, String appStr) throws DataAccessException;
}
