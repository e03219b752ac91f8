package eb.user;

import eb.dao.DataAccessException;
import eb.service.Service;

public abstract interface LoginService extends Service {

	public LoginUser login(String paramString1, String paramString2) throws DataAccessException;

	public LoginUser multiLogin(String paramString1, String paramString2) throws DataAccessException;

	public LoginUser securityLogin(String paramString1, String paramString2, String paramString3)
			throws DataAccessException;

	public LoginUser accountLogin(String paramString1, String paramString2) throws DataAccessException;

	public LoginUser certLogin(byte[] paramArrayOfByte) throws DataAccessException;

	public LoginUser ssoLogin(String certdn) throws DataAccessException;
}
