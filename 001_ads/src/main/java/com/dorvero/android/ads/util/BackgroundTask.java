/*
 * Runs doInBackground on a shared pool of daemon threads and posts the result to the main looper.
 * There onPostExecute runs only if cancel has not been called by then. Because the flag is checked
 * at delivery time, cancelling after the work has finished still suppresses the result. A failure
 * in the work is rethrown unchecked on the worker thread, and no result call follows.
 */
package com.dorvero.android.ads.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * Work off the main thread, result on the main thread (like AsyncTask). Subclasses override
 * doInBackground/onPostExecute or performInBackground/onComplete; the first pair hands on to the
 * second by default. Tasks run in parallel, and a cancelled task gets no result call.
 */
public abstract class BackgroundTask<P, G, R> {

	/**
	 * A cached pool starts a thread whenever none is idle, so tasks never wait in a queue; daemon
	 * threads do not block JVM exit.
	 */
	public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "BackgroundTask");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Volatile because cancel may run on any thread while the main thread reads the flag. It is
	 * never reset, so a cancelled instance never delivers again, even if executed anew.
	 */
	private volatile boolean cancelled = false;

	private FutureTask<R> future;

	protected R doInBackground(Object... params) {
		return performInBackground(params);
	}

	protected R performInBackground(Object[] params) {
		return null;
	}

	protected void onPostExecute(R result) {
		onComplete(result);
	}

	protected void onComplete(R result) {
	}

	/**
	 * A single String arrives in doInBackground as a String[].
	 */
	public final void execute(String param) {
		execute(new String[] { param });
	}

	public final void execute(Object... params) {
		start(THREAD_POOL_EXECUTOR, params);
	}

	public final void executeOnExecutor(Executor executor, String param) {
		start(executor, new String[] { param });
	}

	private void start(Executor executor, final Object[] params) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		future = new FutureTask<R>(new Callable<R>() {
			@Override
			public R call() {
				return doInBackground(params);
			}
		}) {
			@Override
			protected void done() {
				try {
					final R result = get();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!cancelled)
								onPostExecute(result);
						}
					});
				} catch (CancellationException e) {
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
					// surfaces on the worker thread, as an AsyncTask failure would
					throw new RuntimeException("BackgroundTask failed", e.getCause());
				}
			}
		};
		executor.execute(future);
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		// True when the task never started; a finished future returns false, yet the flag still
		// blocks a pending delivery.
		return future == null || future.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return cancelled;
	}
}
