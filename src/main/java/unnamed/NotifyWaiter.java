/*
 * One-shot signal guarded by a lock and condition: notifyWaiters raises a flag and wakes all
 * waiters, await consumes the flag or waits up to ten seconds, and waitForNotify waits without
 * consuming it. The flag starts raised, so the first await returns at once.
 */
package unnamed;

import com.alibaba.mobileim.channel.IMChannel;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class NotifyWaiter {
	private static final String TAG = NotifyWaiter.class.getSimpleName();
	private volatile boolean notified = true;
	private final Lock lock = new ReentrantLock();
	private final Condition condition = lock.newCondition();

	protected NotifyWaiter() {
	}

	protected void notifyWaiters() throws InterruptedException {
		final Lock lock = this.lock;
		lock.lock();
		try {
			WxLog.debug(TAG, "doNotifyAll");
			notified = true;
			condition.signalAll();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns true and clears the flag if a notification is pending; otherwise waits at most ten
	 * seconds, then raises the flag and returns false whether or not a signal came, so the next
	 * call passes straight through.
	 */
	protected boolean await() throws InterruptedException {
		final Lock lock = this.lock;
		lock.lock();
		try {
			if (!notified) {
				if (IMChannel.DEBUG) {
					WxLog.debug(TAG, "await false");
				}
				condition.await(10, TimeUnit.SECONDS);
				notified = true;
				return false;
			}
			WxLog.debug(TAG, "await true");
			notified = false;
			return true;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Waits at most ten seconds, only while no notification is pending, and leaves the flag
	 * unchanged.
	 */
	protected void waitForNotify() throws InterruptedException {
		final Lock lock = this.lock;
		lock.lock();
		try {
			if (!notified) {
				WxLog.debug(TAG, "waitForNotify");
				condition.await(10, TimeUnit.SECONDS);
			}
		} finally {
			lock.unlock();
		}
	}
}
