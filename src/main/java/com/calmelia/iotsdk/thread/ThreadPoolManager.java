/*
 * Keeps one lazily built ScheduledThreadPoolExecutor with five core threads behind a single shared
 * instance. Every pool method is synchronized and builds the pool if it is missing, so a call
 * after shutdownAll or finallize silently starts a fresh pool. Shutdown uses shutdownNow, which
 * interrupts running tasks and drops queued ones.
 */
package com.calmelia.iotsdk.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

	/**
	 * 核心线程数量
	 */
	private int coreThreadNum = 5;

	/**
	 * 线程池
	 */
	private ScheduledThreadPoolExecutor mThreadPool;

	/**
	 * Created by the first getInstance call and then returned to every caller.
	 */
	private static ThreadPoolManager mInstance = null;

	private ThreadPoolManager() {
	}

	public static ThreadPoolManager getInstance() {
		if (mInstance == null) {
			mInstance = new ThreadPoolManager();
		}
		return mInstance;
	}

	/**
	 * Only makes sure the pool exists; the pool is sized from coreThreadNum, so num does not
	 * change it.
	 */
	public synchronized void addCoreThread(int num) {
		if (mThreadPool == null) {
			mThreadPool = new ScheduledThreadPoolExecutor(coreThreadNum);
		}
		
	}

	public synchronized <T> Future<T> submit(Callable<T> task) {
		if (mThreadPool == null) {
			mThreadPool = new ScheduledThreadPoolExecutor(coreThreadNum);
		}
		return mThreadPool.submit(task);
	}

	public synchronized ScheduledFuture<?> scheduleWithFixedDelay(Runnable command,
			long initialDelay, long delay, TimeUnit unit) {
		if (mThreadPool == null) {
			mThreadPool = new ScheduledThreadPoolExecutor(coreThreadNum);
		}
		return mThreadPool.scheduleWithFixedDelay(command, initialDelay, delay,
				unit);
	}

	/**
	 * Here delay is the period between run starts, whereas scheduleWithFixedDelay measures it from
	 * the end of one run to the start of the next.
	 */
	public synchronized ScheduledFuture<?> scheduleAtFixedRate(Runnable command,
			long initialDelay, long delay, TimeUnit unit) {
		if (mThreadPool == null) {
			mThreadPool = new ScheduledThreadPoolExecutor(coreThreadNum);
		}
		return mThreadPool.scheduleAtFixedRate(command, initialDelay, delay,
				unit);
	}

	public synchronized <T> ScheduledFuture<T> schedule(Callable<T> callable, long delay,
			TimeUnit unit) {
		if (mThreadPool == null) {
			mThreadPool = new ScheduledThreadPoolExecutor(coreThreadNum);
		}
		return mThreadPool.schedule(callable, delay, unit);
	}

	/**
	 * On a manager that has been shut down, this builds a new idle pool first, so it returns 0.
	 */
	public synchronized int getActiveCount() {
		if (mThreadPool == null) {
			mThreadPool = new ScheduledThreadPoolExecutor(coreThreadNum);
		}
		return mThreadPool.getActiveCount();
	}

	/**
	 * Has the same effect as shutdownAll: the pool is stopped and its reference cleared, so the
	 * next call rebuilds it.
	 */
	public synchronized void finallize() {
		if (mThreadPool != null) {
			mThreadPool.shutdownNow();
			mThreadPool = null;
		}
	}

	public synchronized void shutdownAll() {
		if (mThreadPool != null) {
			mThreadPool.shutdownNow();
			mThreadPool = null;
		}
	}
	
}
