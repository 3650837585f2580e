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
		// The server's date of the last backup, also of one this phone did not make.
		ProfileRecord request = new ProfileRecord();
		if (ConnectionManager.getInstance().send(request))
			request.awaitResponse();
		SchemeDate date = Settings.getLastBackupTime();
		BackupForm.getLastBackupItem(owner).setText("上次备份时间:" + (date==null?"":date.toString()));
	}
}
