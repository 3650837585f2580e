/*
 * Timer task that starts a new ReconnectThread on each run; the thread gets this task and reaches
 * the connection manager through getOwner.
 */
package unnamed;

import java.util.TimerTask;

/**
 * 服务器连接断开后,重链计时器
 * 
 *
 */
final class ReconnectTimerTask extends TimerTask{
	
	/**
	 * 连接管理器
	 */
	private final ConnectionManager owner;
	
	ReconnectTimerTask(final ConnectionManager owner){
		this.owner = owner;
	}
	
	public final void run() {		
		Thread thread = new ReconnectThread(this);
		
		// 重新连接开始
		thread.start();
	}

	/**
	 * 返回连接管理器
	 */
	static ConnectionManager getOwner(final ReconnectTimerTask task) {
		return task.owner;
	}
}
