/*
 * Keeps a list of ExecQueue entries and polls from the first enabled, non-empty one in insertion
 * order, skipping null or disabled entries. isEmpty counts only enabled queues, and getEntry
 * returns null for an index past the end.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Queue;

class MultiQueue<E> {
	private ArrayList<ExecQueue<E>> entries = new ArrayList<ExecQueue<E>>();
	
	public boolean isEmpty() {
		int total = 0;
		for (ExecQueue<E> e : entries) {
			if (e != null && e.enabled) {
				total += e.queue.size();
			}
		}
		if (total > 0) {
			return false;
		}
		return true;
	}

	E poll() {
		E result = null;
		if (isEmpty()) {
			return result;
		}

		for (ExecQueue<E> e : entries) {
			Queue<E> q = null;
			if (e != null && e.enabled) {
				q = e.queue;
			}
			if (q != null && !q.isEmpty()) {
				result = q.poll();
				return result;
			}
		}
		return result;
	}
	
	ExecQueue<E> getEntry(int index) {
		return index > entries.size() - 1 ? null : entries.get(index);
	}
	
	void addEntry(ExecQueue<E> e) {
		entries.add(e);
	}
}
