package galtevo;

import java.io.Serializable;

/** OpenVMSInstallationTask() - Asynchronous task for the unattended installation task,
 *	will be performed through the Management Processor (MP) client.
 *
 *	It uses OpenVMSMPClient to perform the work and update the progress of the
 *	installation.
 *
 */
public class OpenVMSInstallationTask implements Runnable, Serializable {
	private static final long			serialVersionUID	= -2943216627992015127L;
	/**
	 * Fixed positions in the parameter array: 3 is the timeout in minutes, 16 is the TDF value, 17
	 * is the operation passed to PerformMPTask, and 18 is the task id.
	 */
	private final int					timeout_Index		= 3;
	private final int					tdf_Index			= 16;
	private final int					operation_Index		= 17;
	private final int					taskid_Index		= 18;
	/**
	 * Operation codes handed to the MP client. They are picked from the source type and whether
	 * the TDF parameter is empty.
	 */
	private final int					INFOSERVER_INSTALL 	= 0;
	private final int					INFOSERVER_UPGRADE 	= 1;
	private final int					VMEDIA_INSTALL 		= 2;
	private final int					VMEDIA_UPGRADE 		= 3;

 	private int							interval;
 	private int							sleepDelay;
 	private long						timeOut;
 	private int							InstallUpgradeFlag;
 	private int							sourceType;
	/**
	 * Holds 22 slots, each starting as an empty string. The constructor copies only as many
	 * entries as the caller supplies, so unset slots read as "". A caller array longer than 22
	 * makes the constructor fail on the copy.
	 */
	private String[]					OpenVMSInstallUpgradeParams = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
					
 	private OpenVMSMPClient				MPClient;
		
 	/** Runnable properties
 	 * 
 	 */
 	private volatile Thread				thread;

	/**
 	 * Constructor
 	 */
 	public OpenVMSInstallationTask(String[] installUpgradeParams, int installUpgradeFlag, int srcType)
 	{
 		// A null entry aborts construction with NullPointerException before any later entries are
 		// copied. The equals("") checks in start() depend on no slot being null.
 		for (int i=0; i < installUpgradeParams.length; i++) {
 			if (installUpgradeParams[i] == null) {
 				throw new NullPointerException();
 			}
 			OpenVMSInstallUpgradeParams[i] = installUpgradeParams[i];
 		}
 		this.InstallUpgradeFlag = installUpgradeFlag;
 		this.sourceType = srcType;
 		this.interval = 1000;
 		this.sleepDelay = 800;
 		this.timeOut = 0;
 		// Parse the timeout property to a number
 		try {
 			// The timeout parameter is whole minutes. For example, "15" becomes 15 * 60000 =
 			// 900000 ms. A non-numeric or empty value falls back to the default below.
 			this.timeOut = Integer.parseInt(this.OpenVMSInstallUpgradeParams[this.timeout_Index]);
 			// Convert minutes to milliseconds
 			this.timeOut *= 60000L;
 		} catch (NumberFormatException nfe) {
 			// Default time-out: 10 min for virtual media (source type 1),
 			// 5 min otherwise
 			if (this.sourceType == 1) {
 				// 600000 ms is 10 minutes and 300000 ms is 5 minutes.
 				this.timeOut = 600000;
 			} else {
 				this.timeOut = 300000;
 			}
 		}
 		// A null client marks a task that has never been started. The status getters below check
 		// for it first.
 		this.MPClient = null;
 	}
 	
 	/** Returns the MP client status, or false if the task has not been started.
 	 * 
 	 * @return boolean
 	 */  
 	public boolean getTaskStatus()
 	{
 		if (this.MPClient == null) return false;
 		return this.MPClient.GetVMSMPClientStatus();
 	}
 	
 	public String getTaskId()
 	{
 		return this.OpenVMSInstallUpgradeParams[taskid_Index];
 	}

 	public int getInterval()
 	{
 		return this.interval;
 	}

 	public int getPercentage()
 	{
 		if (this.MPClient == null) return 0;
 		return this.MPClient.getPercentage();
 	}

 	public String getFailureReason()
 	{
 		String	errReason = null;
 		if (this.MPClient != null)
 			errReason = this.MPClient.GetFailureReason();
 		return errReason;
 	}
 	
 	public boolean isFailed()
 	{
 		// A task that was never started counts as failed.
 		if (this.MPClient == null) return true;
 		return this.MPClient.isFailed();
 	}

 	public int getStatus()
 	{
 		// Status codes: -1 means never started, -2 means failed, 4 means cancelled, and 1 covers
 		// running or finished.
 		if (this.MPClient == null) return -1;
 		if (this.MPClient.isFailed()) 
 			return -2;
 		else if (this.MPClient.isCancelled()) 
 			return 4;
 		else
 			return 1;
 	}

 	/** attempts to pause the installation task
 	 * 
 	 * @return void
 	 */
 	public void pause()
 	{
 		if (this.MPClient != null) this.MPClient.setPaused(true);
 	}

 	/** attempts to cancel the installation task
 	 * 
 	 * @return void
 	 */
 	public void cancel()
 	{
 		if (this.MPClient != null) this.MPClient.setCancelled(true);
 	}

 	/** Starts the task, or restarts it after it has finished, failed or been cancelled.
 	 * 	The MP client's 'percentage' (when finished, cancelled or failed), 'paused',
 	 * 	'cancelled', and 'failed' are reset.
 	 * 
 	 * @return void
 	 */
 	public synchronized void start()
 	{
 		// If it's a fresh start (new task) create a new OpenVMSMPClient 
 		if (this.MPClient == null) {
 			// The client is created only once. A restart reuses it, so its progress and flags are
 			// carried over and then reset below.
 			this.MPClient = new OpenVMSMPClient(this.OpenVMSInstallUpgradeParams, this.InstallUpgradeFlag, this.timeOut);
 			// Figure out what type of operation the MP client needs to perform.
 			// Source type 1 is virtual media.
			if (this.sourceType != 1 && !this.OpenVMSInstallUpgradeParams[this.tdf_Index].equals("")) {
				// This is a new installation from infoserver
				this.MPClient.setMPOperationType(INFOSERVER_INSTALL);
			} else if (this.sourceType != 1 && this.OpenVMSInstallUpgradeParams[this.tdf_Index].equals("")) {
				// This is an upgrade from infoserver 
				this.MPClient.setMPOperationType(INFOSERVER_UPGRADE);
			} else if (this.sourceType == 1 && !this.OpenVMSInstallUpgradeParams[this.tdf_Index].equals("")) {
				// This is a new installation from virtual media that we define
				this.MPClient.setMPOperationType(VMEDIA_INSTALL);
			} else if (this.sourceType == 1 && this.OpenVMSInstallUpgradeParams[this.tdf_Index].equals("")) {
				// This is an upgrade from DVD media in a remote/or virtual drive
				this.MPClient.setMPOperationType(VMEDIA_UPGRADE);
			}
		}
 		
 		// If restarting while a paused or cancelled thread is still running, wait a
 		// few delays for it to finish
 		if (this.thread != null) {
			// run() sets the thread field to null when it ends. This loop polls for that up to 5
			// times, every sleepDelay + 300 = 1100 ms, about 5.5 seconds in total.
			if (this.MPClient.isPaused() || this.MPClient.isCancelled()) {
				int i = 0;
				while (i < 5) {
					try {
						Thread.sleep(this.sleepDelay + 300);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						// an interrupt ends the wait and is kept for the caller
						Thread.currentThread().interrupt();
						break;
					}
					i += 1;
					if (this.thread == null) break;
				}
				if (this.thread != null) {
					// couldn't cancel the task
					System.err.println("Could not restart OpenVMSInstallationTask " + 
							this.OpenVMSInstallUpgradeParams[this.taskid_Index] + ": task is taking too long to cancel");
				}
			}
		}
		// Reached when the earlier wait timed out or was interrupted, or when the task is still
		// running without being paused or cancelled. Only one worker thread runs per task.
		if (this.thread != null) {
			System.err.println("Could not start OpenVMSInstallationTask " + this.OpenVMSInstallUpgradeParams[this.taskid_Index] + ": task already in progress");
			return;
		}
		// Progress is kept when resuming a paused task. It restarts from 0 only after the task has
		// completed, been cancelled or failed.
		if (this.MPClient.getPercentage() >= 100 || this.MPClient.isCancelled() || this.MPClient.isFailed()) {
			this.MPClient.setPercentage(0);
		}
		// The flags are cleared before the thread starts so that run() does not see the previous
		// run's state.
		this.MPClient.setPaused(false);
		this.MPClient.setCancelled(false);
		this.MPClient.setFailed(false);
		this.thread = new Thread(this);
		this.thread.start();
 	}

 	/** Performs the MP operation on the task thread and records success or failure.
 	 * 
 	 * @return void
 	 */
 	public void run()
 	{
 		// We need to establish the communication channel with the MP. If its OK
 		//  then we can execute the operation.
 		if (this.MPClient.OpenVMSMPClientInitOK()) 
 		{
 			// Now that we have a working connection with the MP. Execute the requested
 			//  configuration operation.
 			if (this.MPClient.PerformMPTask(this.OpenVMSInstallUpgradeParams[this.operation_Index])) {
 				// Success is reported only through the percentage reaching 100. Failure sets the
 				// failed flag and leaves the percentage where it was.
 				this.MPClient.setPercentage(100);
 			} else {
 				this.MPClient.setFailed(true);
 			}
 		} else {
 			this.MPClient.setFailed(true);
 		}

 		// Clearing the thread field signals start() that this run has finished and a new one may
 		// begin.
 		this.thread = null;
 	}
}
