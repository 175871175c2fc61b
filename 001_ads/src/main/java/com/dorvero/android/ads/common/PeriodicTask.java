package com.dorvero.android.ads.common;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts elapsed time in 1-second ticks on a java.util.Timer thread and calls onTimeout once the
 * total reaches timeoutMillis, then stops.
 */
public abstract class PeriodicTask {
	
	/**
	 * default timer - 1 second
	 */
	private long tickMillis = 1000;

	/**
	 * default timeout value - 30 seconds
	 */
	private long timeoutMillis = 30000;

	/**
	 * elapsed time since timer started
	 */
	private long elapsedMillis;
	
	private volatile boolean running = false;
	
	private Timer timer;
	
	/**
	 * 
	 * Constructor
	 * @param timeout
	 *            - not used, timeout is set through setTimeout
	 */
	public PeriodicTask(long timeout) {
		super();
		this.elapsedMillis = 0;
	}
	
	/**
	 * Start a periodic timer based on the tickMillis.
	 */
	public final void start() {
		
		// A second start while running is ignored, so only one Timer is ever active.
		if( running )
			return;

		running = true;
		
		timer = new Timer();		
	    
	    TimerTask timerTask = new TimerTask() {
	    	@Override
	    	public final void run() {

	    		elapsedMillis += tickMillis;
				// A timeout of 0 or less never fires. A 30000 ms timeout fires on the 30th tick.
				if( (timeoutMillis > 0) && (elapsedMillis >= timeoutMillis) ) {
					
					onTimeout();
					// running is cleared only after onTimeout returns, so a start() made inside
					// onTimeout is ignored.
					elapsedMillis = 0;
					timer.cancel();
					running = false;
				}
			}
	    };
		
	    timer.scheduleAtFixedRate(timerTask, tickMillis, tickMillis);
		
	}
	
	/**
	 * Stops the timer
	 */
	public final void stop() {
		if( !running )
			return;
		
		// A cancelled Timer cannot be reused; start() creates a new one.
		timer.cancel();
		running = false;
	}
	
	/**
	 * override to implement timeout action
	 */
	protected abstract void onTimeout();
	
	/**
	 * Stops timer and resets elapsed time to 0
	 */
	public final void reset() {
		stop();
		elapsedMillis = 0;
	}
	
	/**
	 * returns timer running state
	 * @return the running
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Sets time out value in milli seconds
	 * @param timeGap timeout in milli seconds
	 */
	public final void setTimeout(int timeGap) {
		this.timeoutMillis = timeGap;
	}
	
	
}
