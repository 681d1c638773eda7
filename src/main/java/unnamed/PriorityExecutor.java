/*
 * Dispatches runnables from per-priority queues to a single-thread worker pool on a background
 * thread. enqueue adds a task under the monitor of the shared queue set and notifies it; run waits
 * on that monitor, polls a task and either executes it or submits it and stores the future on the
 * task. The queues exist only after getInstance has run ensureStarted; setExecuteStrategy toggles
 * queues and shutdown stops dispatch and the pool.
 */
package unnamed;

import com.alibaba.mobileim.channel.threadpool.ExecutedTask;
import com.alibaba.mobileim.channel.threadpool.PriorityLevel;
import com.alibaba.mobileim.channel.threadpool.WXExecutorSevice;

import java.util.Queue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public class PriorityExecutor extends Thread implements WXExecutorSevice {

	/**
	 * Static and shared by the single instance; created lazily in ensureStarted and used as the
	 * monitor by enqueue, run, stopWorker and setExecuteStrategy.
	 */
	private static MultiQueue<RunnableTask> priorityQueues;
	private boolean stopped;
	private static PriorityExecutor instance = new PriorityExecutor();
	private WorkerPool workers = new WorkerPool();
	private static final String TAG = PriorityExecutor.class.getSimpleName();

	private PriorityExecutor() {
	}

	public static PriorityExecutor getInstance() {
		ensureStarted();
		return instance;
	}

	/**
	 * Creates the three queues and starts dispatch only on the first call, because the null check
	 * runs while holding the instance lock; entry indexes follow insertion order and are looked up
	 * by PriorityLevel ordinal.
	 */
	private static void ensureStarted() {
		if (instance != null) {
			synchronized (instance) {
				if (priorityQueues == null) {
					priorityQueues = new MultiQueue<RunnableTask>();
					priorityQueues.addEntry(new ExecQueue<RunnableTask>(
							new LinkedBlockingQueue<RunnableTask>(),true));
					priorityQueues.addEntry(new ExecQueue<RunnableTask>(
							new LinkedBlockingQueue<RunnableTask>(),true));
					priorityQueues.addEntry(new ExecQueue<RunnableTask>(
							new LinkedBlockingQueue<RunnableTask>(),true));
					instance.start();
				}
			}
		}

	}

	@Override
	public ExecutedTask submit(Runnable runnable, PriorityLevel priorityLevel) {
		return enqueue(runnable, priorityLevel,false);
	}

	@Override
	public ExecutedTask submit(Runnable runnable) {
		return enqueue(runnable, PriorityLevel.HIGH,false);
	}
	
	/**
	 * The task is always returned, but when stopped, or when the level's queue is absent or
	 * disabled, it is never queued and so never runs.
	 */
	private ExecutedTask enqueue(Runnable runnable,PriorityLevel priorityLevel,boolean withoutResult){
		if (runnable == null || priorityLevel == null) {
			throw new IllegalArgumentException(
					"runnable or priorityLevel is null");
		}
		RunnableTask runObject = new RunnableTask(runnable,withoutResult);
		if (stopped) {
			return runObject;
		}
		synchronized (priorityQueues) {
			ExecQueue<RunnableTask> exQueue = priorityQueues.getEntry(priorityLevel
					.ordinal());
			if(exQueue == null){
				return runObject;
			}
			boolean enable = exQueue.enabled;
			if (!enable)
				return runObject;
			Queue<RunnableTask> q = exQueue.queue;
			q.add(runObject);
			priorityQueues.notify();
		}
		WxLog.info(TAG, "add runnable---" + runnable
				+ "---priorityLevel---" + priorityLevel.name());
		return runObject;
	}
	
	@Override
	public void run() {
		while (!isInterrupted() && !stopped) {
			synchronized (priorityQueues) {
				// With nothing queued the thread waits until enqueue, setExecuteStrategy or
				// stopWorker notifies the monitor; the later poll may still return null, and then
				// the loop restarts.
				if (priorityQueues.isEmpty()) {
					try {
						priorityQueues.wait();
					} catch (InterruptedException e) {
						WxLog.error(TAG, e.toString());
					}
				}
				// Takes a new task only while the pool's task queue is empty; otherwise it sleeps
				// 100 ms while still holding the monitor, so enqueue callers block for that time.
				if(workers.taskQueue.isEmpty()){
					RunnableTask runObject = priorityQueues.poll();
					// Cancelled tasks are dropped here without reaching the pool.
					if(runObject == null || runObject.isCancelled()) continue;
					Runnable runnable = runObject.runnable;
					WxLog.info(TAG, "execute runable---" + runnable);
					if (workers.executor != null) {
						//调用了execute方法，没有future
						if(runObject.withoutResult){
							workers.executor.execute(runnable);
						}
						else{
							Future<?> future = workers.executor.submit(runnable);
							runObject.future = future;
						}
					}
				}
				else{
					try {
						Thread.sleep(100);
						WxLog.info(TAG, "sleep 100ms---");
					} catch (InterruptedException e) {
						WxLog.error(TAG, e.toString());
					}
				}
				
			}
		}
	}

	@Override
	public void start() {
		// Runs this object's run method on a fresh thread rather than on this Thread itself.
		new Thread(this).start();
	}

	private void stopWorker() {
		stopped = true;
		synchronized (priorityQueues) {
			priorityQueues.notify();
		}
		interrupt();
	}

	@Override
	public void shutdown() {
		stopWorker();
		workers.release();
	}

	@Override
	public void setExecuteStrategy(int strategy) {
		synchronized (priorityQueues) {
			// Each binary digit, most significant first, sets the queue with the same index: 5
			// gives "101", enabling entries 0 and 2 and disabling and clearing entry 1; 2 gives
			// "10", leaving entry 2 unchanged.
			String strategys = Integer.toBinaryString(strategy);
			for (int i = 0; i < strategys.length(); i++) {
				boolean enabled;
				if (strategys.charAt(i) == '1') {
					enabled = true;
				} else {
					enabled = false;
				}
				ExecQueue<RunnableTask> eq = priorityQueues.getEntry(i);
				eq.enabled = enabled;
				if (!enabled) {
					eq.queue.clear();
				}
			}
			priorityQueues.notify();
		}
	}

	@Override
	public void execute(Runnable runnable, PriorityLevel priorityLevel) {
		enqueue(runnable, priorityLevel, true);
	}

	@Override
	public void execute(Runnable runable) {
		execute(runable, PriorityLevel.HIGH);
	}

}
