package unnamed;

/**
 * 备份时间更新线程
 * 
 *
 */
final class BackupTimeUpdater extends Thread{
	/**
	 * 所属窗体
	 */
	private final BackupForm owner;
	
	BackupTimeUpdater(final BackupForm owner){
		this.owner = owner;
	}
	public final void run() {
		SchemeDate date = Settings.getLastBackupTime();
		BackupForm.getLastBackupItem(owner).setText("上次备份时间:" + (date==null?"":date.toString()));
	}
}
