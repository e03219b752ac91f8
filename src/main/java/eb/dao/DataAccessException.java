/*
 * Checked exception for a failed data access, carrying only a message.
 */
package eb.dao;

/**
 * 数据访问异常
 */
public class DataAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataAccessException(String message) {
		super(message);
	}
}
