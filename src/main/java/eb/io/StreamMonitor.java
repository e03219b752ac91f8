/*
 * Callbacks for a chunked stream transfer's start, progress and finish.
 */
package eb.io;

public interface StreamMonitor {

    public void fireStreamStart(String name);

    public void fireStreamProcess(String name, long times, long total);

    public void fireStreamFinish(String name, long total);
}
