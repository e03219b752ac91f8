/*
 * Receives either the result or the failure of an asynchronous operation.
 */
package eb.pub;

/**
 * 异步操作的回调
 */
public interface Callback<T> {

	public void onSuccess(T result);

	public void onFailure(Throwable caught);
}
