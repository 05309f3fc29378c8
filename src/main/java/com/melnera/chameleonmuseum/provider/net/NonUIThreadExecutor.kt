/*
 * Provides one shared fixed-size pool of max(2, processor count) threads: 8 on an 8-core device, 2
 * on a single-core one. Its queue is a PriorityBlockingQueue, which orders its elements by
 * comparison. Work submitted through the ExecutorService submit methods is therefore wrapped by
 * newTaskFor in ComparableFutureTask.
 */
package com.melnera.chameleonmuseum.provider.net

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.FutureTask
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.RunnableFuture
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object NonUIThreadExecutor {
	val poolSize = Math.max(2, Runtime.getRuntime().availableProcessors())
	/**
	 * Core and maximum sizes are equal, so the zero keep-alive never removes threads.
	 */
	private val executor = object : ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS, PriorityBlockingQueue()) {

		override fun <T> newTaskFor(callable: Callable<T>): RunnableFuture<T> {
			return ComparableFutureTask(callable)
		}

		override fun <T> newTaskFor(runnable: Runnable, value: T): RunnableFuture<T> {
			return ComparableFutureTask(runnable, value)
		}
	}

	fun getExecutor(): ExecutorService {
		return executor
	}

	class ComparableFutureTask<T> : FutureTask<T>, Comparable<Any> {

		constructor(runnable: Runnable, result: T) : super(runnable, result) {}

		constructor(callable: Callable<T>) : super(callable) {}

		// 所有任务优先级相同
		override fun compareTo(other: Any): Int {
			// Every pair compares equal, so the queue does not promise submission order among
			// waiting tasks.
			return 0
		}
	}
}
