/*
 * Runs Runnables on the shared PriorityExecutor pool through one static instance. Null commands
 * are logged and dropped. On one device model and brand, checked through Build, each command gets
 * its own new Thread instead.
 */
package unnamed;

import android.os.Build;

import com.alibaba.mobileim.channel.threadpool.WXExecutorSevice;

/**
 * Runnable执行器
 *
 */
public class RunnableExecutor {
	
	private static RunnableExecutor instance = new RunnableExecutor();
	
	private WXExecutorSevice executor;
	
	private static String TAG = RunnableExecutor.class.getSimpleName();

	public RunnableExecutor() {
		this.executor = PriorityExecutor.getInstance();
	}
	
	public static RunnableExecutor getInstance() {
		return instance;
	}
	
	public void execute(Runnable command) {
		if (command == null) {
			WxLog.error(TAG, "runnable is null");
			return;
		}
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
