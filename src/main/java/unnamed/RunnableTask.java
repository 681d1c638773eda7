/*
 * Wraps a Runnable as an ExecutedTask, together with its creation time and a withoutResult flag.
 * cancel marks the task cancelled and, once a Future is attached, cancels it without interrupting
 * a running task.
 */
package unnamed;

import com.alibaba.mobileim.channel.threadpool.ExecutedTask;

import java.util.concurrent.Future;

class RunnableTask implements ExecutedTask {
	Future<?> future;
	private boolean cancelled;
	Runnable runnable;

	private long createTime;

	boolean withoutResult;

	RunnableTask(Runnable runnable, boolean withoutResult) {
		this.runnable = runnable;
		this.createTime = System.currentTimeMillis();
		this.withoutResult = withoutResult;
	}

	@Override
	public boolean isCancelled() {
		return this.cancelled;
	}

	@Override
	public void cancel() {
		this.cancelled = true;
		if (this.future != null) {
			this.future.cancel(false);
		}
	}
}
