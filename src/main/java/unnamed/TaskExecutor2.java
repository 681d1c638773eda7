package unnamed;

import android.os.Build;

import com.alibaba.mobileim.channel.threadpool.WXExecutorSevice;

/**
 * Runnable执行器
 *
 */
public class TaskExecutor2 {
	
	private static TaskExecutor2 instance = new TaskExecutor2();
	
	private WXExecutorSevice executor;
	
	private static String TAG = TaskExecutor2.class.getSimpleName();

	public TaskExecutor2() {
		this.executor = PriorityExecutor.getInstance();
	}
	
	public static TaskExecutor2 getInstance() {
		return instance;
	}
	
	public void execute(Runnable command) {
		// A null command is logged and dropped, not thrown.
		if (command == null) {
			CrashReporter.error(TAG, "runnable is null");
			return;
		}
		// On OPPO X909 each command gets its own new thread instead of the shared
		// PriorityExecutor.
		if (isOppoX909()) {
			new Thread(command).start();
			return;
		}
		executor.execute(command);
	}

	private boolean isOppoX909() {
		return Build.MODEL.equals("X909") && Build.BRAND.equals("OPPO");
	}
}
