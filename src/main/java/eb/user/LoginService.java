/*
 * Declares a remote service contract with six login variants, taking a user id and password, three
 * strings, a byte array or a single string; each returns a LoginUser or throws
 * DataAccessException.
 */
package eb.user;

import eb.dao.DataAccessException;
import eb.service.Service;

public abstract interface LoginService extends Service {

	public LoginUser login(String userId, String password) throws DataAccessException;

	public LoginUser multiLogin(String userId, String password) throws DataAccessException;

	public LoginUser securityLogin(String paramString1, String paramString2, String paramString3)
			throws DataAccessException;

	public LoginUser accountLogin(String userId, String password) throws DataAccessException;

	public LoginUser certLogin(byte[] cert) throws DataAccessException;

	public LoginUser ssoLogin(String certdn) throws DataAccessException;
}
