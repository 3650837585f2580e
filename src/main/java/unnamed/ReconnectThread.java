/*
 * Calls doLogin on the task's owner, then logs a line after that call returns.
 */
package unnamed;

final class ReconnectThread
  extends Thread
{
  private final ReconnectTimerTask owner;
  
  ReconnectThread(ReconnectTimerTask task)
  {
    owner = task;
  }
  
  public final void run()
  {
    ReconnectTimerTask.getOwner(owner).doLogin();
    System.out.println("begin reconnect...");
  }
}
