package org.jivesoftware.smack;

import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import org.jivesoftware.smack.XMPPException.StreamErrorException;
import org.jivesoftware.smack.packet.StreamError;

/**
 * Replacement of Smack 4.0.7's ReconnectionManager (the app was built against a patched Smack whose
 * manager also has reconnectImmediate(), which the stock class lacks). Being in the app's own
 * classes, it comes before the smack-core jar on the class path and takes the jar class's place,
 * also as one of Smack's startup classes (smack-config.xml).
 * <p>
 * It does the stock manager's job: every connection gets one; when a connection closes on an error
 * (not on a conflict, and when its configuration allows reconnection) a thread tries to connect
 * again, first after a random 5-15 s, after 7 attempts every 6 times that, after 13 attempts every
 * 30 times that, telling the connection's listeners reconnectingIn / reconnectionFailed (a successful
 * connect() logs in again and tells reconnectionSuccessful). An explicit disconnect stops it.
 * getInstanceFor(connection) gives the manager of a connection; reconnectImmediate() makes the
 * waiting thread try now, or starts an attempt at once.
 */
public class ReconnectionManager extends AbstractConnectionListener {

	private static final Map<XMPPConnection, ReconnectionManager> instances = new WeakHashMap<XMPPConnection, ReconnectionManager>();

	static {
		XMPPConnection.addConnectionCreationListener(new ConnectionCreationListener() {
			@Override
			public void connectionCreated(XMPPConnection connection) {
				getInstanceFor(connection);
			}
		});
	}

	private final XMPPConnection connection;
	private final int randomBase = new Random().nextInt(11) + 5;
	private Thread reconnectionThread;
	private volatile boolean immediate;
	boolean done = false;

	private ReconnectionManager(XMPPConnection connection) {
		this.connection = connection;
	}

	/** the manager of this connection (made and attached on first use) */
	public static synchronized ReconnectionManager getInstanceFor(XMPPConnection connection) {
		ReconnectionManager rm = instances.get(connection);
		if (rm == null) {
			rm = new ReconnectionManager(connection);
			instances.put(connection, rm);
			connection.addConnectionListener(rm);
		}
		return rm;
	}

	private boolean isReconnectionAllowed() {
		return !done && !connection.isConnected() && connection.getConfiguration().isReconnectionAllowed();
	}

	/**
	 * Tries to connect now: the waiting reconnection thread stops waiting, or, when none runs, one
	 * starts without a delay. Also after an explicit disconnect.
	 */
	public synchronized void reconnectImmediate() {
		done = false;
		immediate = true;
		if (reconnectionThread == null || !reconnectionThread.isAlive()) {
			reconnect();
		}
	}

	protected synchronized void reconnect() {
		if (!isReconnectionAllowed() || (reconnectionThread != null && reconnectionThread.isAlive())) {
			return;
		}
		reconnectionThread = new Thread("Smack Reconnection Manager") {
			private int attempts = 0;

			private int timeDelay() {
				attempts++;
				if (attempts > 13) {
					return randomBase * 6 * 5;
				}
				if (attempts > 7) {
					return randomBase * 6;
				}
				return randomBase;
			}

			@Override
			public void run() {
				while (isReconnectionAllowed()) {
					int remaining = immediate ? 0 : timeDelay();
					while (isReconnectionAllowed() && remaining > 0 && !immediate) {
						try {
							Thread.sleep(1000);
							remaining--;
							notifyAttemptToReconnectIn(remaining);
						} catch (InterruptedException e) {
							return;
						}
					}
					immediate = false;
					try {
						if (isReconnectionAllowed()) {
							connection.connect();
						}
					} catch (Exception e) {
						notifyReconnectionFailed(e);
					}
				}
			}
		};
		reconnectionThread.setDaemon(true);
		reconnectionThread.start();
	}

	protected void notifyReconnectionFailed(Exception exception) {
		if (isReconnectionAllowed()) {
			for (ConnectionListener listener : connection.getConnectionListeners()) {
				listener.reconnectionFailed(exception);
			}
		}
	}

	protected void notifyAttemptToReconnectIn(int seconds) {
		if (isReconnectionAllowed()) {
			for (ConnectionListener listener : connection.getConnectionListeners()) {
				listener.reconnectingIn(seconds);
			}
		}
	}

	@Override
	public void connectionClosed() {
		done = true;
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		done = false;
		if (e instanceof StreamErrorException) {
			StreamError error = ((StreamErrorException) e).getStreamError();
			if ("conflict".equals(error.getCode())) {
				return;
			}
		}
		reconnect();
	}
}
