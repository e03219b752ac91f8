/*
 * Implements every MultipartMonitor callback as a no-op so that subclasses override only the
 * events they need; the call-level events carry an object, and the stream events carry a file name
 * and counters.
 */
package eb.service.multipart;

public class AbstractMultipartMonitor implements MultipartMonitor {

	@Override
	public void fireStart() {
		// Do Nothing
	}

	@Override
	public void fireProcess(String processName, Object obj) {
		// 对进度进行自定义处理，此处不做任何处理
	}

	@Override
	public void fireFinish(Object obj) {
		// Do Nothing
	}

	@Override
	public void fireStreamStart(String fileName) {
		// Do Nothing
	}

	@Override
	public void fireStreamProcess(String fileName, long times, long length) {
		// 对进度进行自定义处理，此处不做任何处理
	}

	@Override
	public void fireStreamFinish(String fileName, long total) {
		// Do Nothing
	}

}
