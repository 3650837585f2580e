package unnamed;

import java.util.TimerTask;

/**
 * 心跳包,测试网络是否通
 * 
 *
 */
final class HeartbeatTask extends TimerTask{
	
	/**
	 * 连接管理器
	 */
	private final ConnectionManager owner;
	
	HeartbeatTask(final ConnectionManager owner){
		this.owner = owner;
	}
	
	public final void run() {
		// A heartbeat that a disconnect or a newer login replaced ends here: MicroEmulator's timer runs on a
		// periodic task that has run once, cancel() or not.
		if (!ConnectionManager.isHeartbeat(owner, this))
			return;
		// A NullRecord round trip tests the link; a timeout starts the reconnect timer.
		BlockingRequest request = new NullRecord();
		
		owner.send(request);						
		
		request.awaitResponse();
		
		if (request.isTimedOut()) {
			owner.scheduleReconnect();
		}
		
		System.out.println("heart beat");
		
		// The reconnecting flag makes sure only one retry is started until something clears it.
		if (!ConnectionManager.isReconnecting(owner)) {
			ConnectionManager.startRetry(owner);
			
			ConnectionManager.markReconnecting(owner,true);
		}
		
	}
}
