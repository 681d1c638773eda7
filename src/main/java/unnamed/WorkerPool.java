/*
 * Wraps a single-thread executor and an unbounded task queue built together by the nested builder;
 * release clears the queue and shuts the executor down.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

final class WorkerPool {

	final BlockingQueue<Runnable> taskQueue;
	final ExecutorService executor;

	public WorkerPool() {
		Builder builder = new Builder();
		this.taskQueue = builder.taskQueue;
		this.executor = builder.executor;
	}

	void release() {
		if (taskQueue != null) {
			taskQueue.clear();
		}
		if (executor != null) {
			// Shutdown lets already submitted tasks finish but refuses new ones.
			executor.shutdown();
		}
	}

	static class Builder {
		private ExecutorService executor;
		private BlockingQueue<Runnable> taskQueue;

		public Builder() {
			taskQueue = new LinkedBlockingQueue<Runnable>();
			createExecutor();
		}

		private void createExecutor() {
			// One thread means submitted runnables run one after another in submission order.
			executor = Executors.newFixedThreadPool(1);
		}

	}
}
