/*
 * Holds one task queue plus a flag deciding whether it accepts tasks.
 */
package unnamed;

import java.util.Queue;

class ExecQueue<T> {
	Queue<T> queue;
	boolean enabled;

	ExecQueue(Queue<T> queue, boolean enabled) {
		this.queue = queue;
		this.enabled = enabled;
	}

}
