/*
 * The worker hands its outcome back through the result and error fields, which the caller reads
 * only after join returns.
 */
package eb.client;

import android.os.Looper;

/**
 * 同步执行: 在 Android 主线程上调用时, doMethod 放到一个工作线程执行并等待其结束(主线程不能访问网络);
 * 在其它线程上调用时直接执行. doMethod 抛出的异常原样抛出.
 */
public abstract class SyncThread<T, E extends Exception> {

	private T result;
	private Throwable error;

	public abstract T doMethod() throws E;

	@SuppressWarnings("unchecked")
	public T execute() throws E {
		if (!isMainThread()) {
			return doMethod();
		}
		result = null;
		error = null;
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					result = doMethod();
				} catch (Throwable e) {
					error = e;
				}
			}
		}, "SyncThread");
		t.start();
		// Keeps joining until the worker ends, even when interrupted, then restores the interrupt
		// flag so the caller still sees it.
		boolean interrupted = false;
		while (true) {
			try {
				t.join();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		if (error != null) {
			if (error instanceof RuntimeException) {
				throw (RuntimeException) error;
			}
			if (error instanceof Error) {
				throw (Error) error;
			}
			// Anything left is a checked exception from doMethod, which can only be of type E.
			throw (E) error;
		}
		return result;
	}

	private static boolean isMainThread() {
		Looper main = Looper.getMainLooper();
		return main != null && main.getThread() == Thread.currentThread();
	}
}
