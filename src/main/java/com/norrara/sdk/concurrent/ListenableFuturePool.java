/*
 * Lazily builds one shared Guava listening executor and returns it to every caller; the config
 * code's background fetches and future transforms run on it.
 */
package com.norrara.sdk.concurrent;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executors;

public class ListenableFuturePool {

	private static ListenableFuturePool instance = null;
	private static ListeningExecutorService service = null;
	
	private ListenableFuturePool(){
	}

	/**
	 * Lazy creation is synchronized, so two first callers at once get the same pool.
	 */
	public static synchronized ListeningExecutorService get(){
		if (instance == null) {
			instance = new ListenableFuturePool();
			instance.init();
		}
		return instance.getExecutorService();
	}

	private void init(){
		// A cached thread pool adds threads on demand, so tasks that block on other futures here
		// still get threads.
		service = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());
	}

	private ListeningExecutorService getExecutorService(){
		return service;
	}

}
