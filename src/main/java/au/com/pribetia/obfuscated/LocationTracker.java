/*
 * Runs a BeaconListener on its own thread. startLocating launches it only when no thread is held,
 * and stopLocating asks the listener to stop, interrupts and joins the thread, then clears it so
 * locating can start again.
 */
package au.com.pribetia.obfuscated;

public final class LocationTracker {

	public static final String TAG = LogTags.forClass(LocationTracker.class, LogMessageBuilder.newBuilder("WT."));
	public final BeaconListener source;
	public final String name;
	public Thread thread;

	public LocationTracker(String name, BeaconListener source) {
		this.name = name;
		this.source = source;
	}
	
	public Integer getPort() {
		return source.getPort();
	}

	public synchronized void startLocating() {
		// A second start while a thread is held is only logged; the running listener is left as it
		// is.
		if(thread != null) {
			AppLog.debug(TAG, "#startLocating - " + name + " - cannot start as instance is already running");
			return;
		}

		thread = new Thread(source);
		thread.start();
		AppLog.debug(TAG, "#startLocating - " + name);
	}

	/**
	 * Must follow startLocating, because thread is used without a null check.
	 */
	public synchronized void stopLocating() {
		AppLog.debug(TAG, "#stopLocating - " + name + " - start");
		source.stop();
		thread.interrupt();
		AppLog.debug(TAG, "#stopLocating - " + name + " - after interrupt");
		try {
			// join waits for the listener's thread to end; if the caller is interrupted while
			// waiting, that is ignored and the reference is still cleared.
			thread.join();
		} catch (InterruptedException e) {
		}
		thread = null;
		AppLog.debug(TAG, "#stopLocating - " + name);
	}
}
