package com.fenvetec.library.util;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**<p>Note:</p>
 * This Easy Version of Java Thread Pool
 *
 * Java的線程池, 類似於資料庫連接池, 只要拿來用, 就交給類別去管理即可, 不用太煩惱 O.O
 *
 * Java 線程池有一個, 極大值與等待回收時間
 * <br>但這個極大值只限本身建立的執行緒數量, 超出此數量, 會由其他現有執行緒調度
 * <br>並且等待回收時間, 當執行緒空閒後, 將會等待此時間後被回收
 *
 * <p>java thread pool always use limit num thread
 * <p>it might too busy if your task(s) is(are) more than limit
 * <p>so that you must edit your limit and fetch by yourself
 */
public class ThreadPool {
	// ScheduledThreadPoolExecutor Type Key
	private enum Key {PRIMARY, SECONDARY}
	// EnumMap<Key, ScheduledThreadPoolExecutor> Type Thread Pool
	private static EnumMap<Key, ScheduledThreadPoolExecutor> threadPool = new EnumMap<Key, ScheduledThreadPoolExecutor>(Key.class);



	/** Reset All Thread Pool */
	public static void _init() {
		// The primary pool is replaced without shutting the old one down, so calling this again
		// leaves earlier executors and their threads running.
		setPrimary();
		// Uses setSecondary(false), so on the first call nothing is shut down; a reset before any
		// init would fail on the missing entry.
		setSecondary();
	}



	/** return EnumMap<Key, ScheduledThreadPoolExecutor> Type Thread Pool */
	public static EnumMap<Key, ScheduledThreadPoolExecutor> get() {
		// Returns the live map, so callers that put or remove entries change the pools every
		// getter sees.
		return threadPool;
	}

	/** return Primary ThreadPool.Key.PRIMARY */
	public static ScheduledThreadPoolExecutor getPrimary() {
		// Returns null until _init() has run.
		return threadPool.get(Key.PRIMARY);
	}

	/** return Secondary ThreadPool.Key.SECONDARY */
	public static ScheduledThreadPoolExecutor getSecondary() {
		return threadPool.get(Key.SECONDARY);
	}



	/** Primary Thread Pool Set (void) */
	private static void setPrimary() {
		// Eight core threads; a ScheduledThreadPoolExecutor never grows past its core size, so
		// extra tasks wait in the queue.
		threadPool.put(Key.PRIMARY,
				new ScheduledThreadPoolExecutor(8));
	}

	/** Secondary Thread Pool Set (void) */
	private static void setSecondary() {
		setSecondary(false);
	}

	/** Secondary Thread Pool Set
	 * @param reset shut down the current secondary pool before replacing it
	 */
	public static void setSecondary(boolean reset) {
		// Only shut down when reset is true, and this needs a secondary pool to exist already.
		// Shutdown lets queued tasks finish, but new tasks must go to the new pool.
		if (reset) threadPool.get(Key.SECONDARY).shutdown();
		// Sixteen core threads, so tasks beyond sixteen queue instead of adding threads.
		threadPool.put(Key.SECONDARY,
				new ScheduledThreadPoolExecutor(16));
	}



	/** show all thread pool info */
	public static String show() {
		String result = "";
		// EnumMap iterates in key order, so PRIMARY always prints before SECONDARY.
		for (Map.Entry<Key, ScheduledThreadPoolExecutor> entry : threadPool.entrySet()) {
			result += "\nThreadPool[" + entry.getKey() + "]";
			result += "\nActive Count: " + entry.getValue().getActiveCount();
			result += "\nCompleted Task Count: " + entry.getValue().getCompletedTaskCount();
			result += "\nContinue Existing Periodic Tasks: " + entry.getValue().getContinueExistingPeriodicTasksAfterShutdownPolicy();
			result += "\nCore Pool Size: " + entry.getValue().getCorePoolSize();
			result += "\nExecute Existing Delayed Tasks: " + entry.getValue().getExecuteExistingDelayedTasksAfterShutdownPolicy();
			result += "\nKeep Alive Time (Milliseconds): " + entry.getValue().getKeepAliveTime(TimeUnit.MILLISECONDS);
			result += "\nLargest Pool Size: " + entry.getValue().getLargestPoolSize();
			result += "\nMaximum Pool Size: " + entry.getValue().getMaximumPoolSize();
			result += "\nPool Size: " + entry.getValue().getPoolSize();
			result += "\nTask Count: " + entry.getValue().getTaskCount();
			result += "\nShutdown: " + entry.getValue().isShutdown();
			result += "\nTerminated: " + entry.getValue().isTerminated();
			result += "\nTerminating: " + entry.getValue().isTerminating();
			result += Alert.toLine();
		}
		return result;
	}
}
