/*
 * A stream monitor that adds start, named-step and finish notifications for multipart transfers.
 */
package eb.service.multipart;

import eb.io.StreamMonitor;

/**
 * 分块传输的进度监视
 */
public interface MultipartMonitor extends StreamMonitor {

	public void fireStart();

	public void fireProcess(String processName, Object obj);

	public void fireFinish(Object obj);
}
