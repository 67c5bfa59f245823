package galtevo;

import java.io.Serializable;

/** Long running task. */
public class ApplyPAKTask implements Runnable, Serializable {
	private static final long serialVersionUID = -4419596563530090840L;

	/** MP operation type for applying a license */
	private final int APPLY_LICENSE = 4; 
	
	/** client performing the MP operation */
	private OpenVMSMPClient MPClient;	
	
	/** id of this task */
	private String taskId;

	/** thread running this task, null when not running */
	private volatile Thread thread;

	/** contains string defining the operation to perform */
	private String operation;
	
	/** contains MP address */
	private String MP_IP;
	
	/** contains MP username and password */
	private String uname;
	private String pword;
	
	/** contains username and password used to login to VMS system through MP session */
	private String unameConsole;
	private String pwordConsole;
	
	/* PAK to be applied */
	private String CommandPAK;
	
   /** interval for this task in milliseconds. */
	private int interval = 1000;;

	/** delay used while waiting for a cancelled task to stop */
	private int sleepDelay = 800;

	   /* Constructor, stores ID, interval for this task in milliseconds. */
	   public ApplyPAKTask(String taskId, int interval, String MP_IP, String uname, String pword, 
	   			String unameConsole, String pwordConsole, String CommandPAK){

		/* None of the provided values may be null. Throw exception */
		if (taskId == null || MP_IP == null || uname == null || pword == null || 
		    unameConsole == null || pwordConsole == null || CommandPAK == null) {
			throw new NullPointerException();
		}

		this.taskId = taskId;
		
		// A negative interval is ignored and the default of 1000 ms is kept.
		if(interval >= 0)
		{
			this.interval = interval;
		}
		
		operation = "INSTALL_LICENSE";

		MPClient = null;
		
		this.MP_IP = MP_IP;
		this.uname = uname;
		this.pword = pword;
		
		this.unameConsole = unameConsole;
		this.pwordConsole =  pwordConsole;
		
		this.CommandPAK = CommandPAK;
   }

	/** return VMS Client status. */
	public boolean getTaskStatus()
	{
		if(MPClient == null) {
			return false;
		}
		return MPClient.GetVMSMPClientStatus();

	}

	/** return task Id assigned to this task. */
	public String getTaskId()
	{
		return taskId;
	}

	/** return interval for this task in milliseconds. */
	public int getInterval()
	{
		return interval;
	}	

	/** return task percentage for this task. */
	public int getPercentage()
	{
		if(MPClient == null) {
			return 0;
		}
		return MPClient.getPercentage();
	}

	/** return indication if task has failed */
	public boolean isFailed(){
		// Before the first start there is no client, and the task counts as failed.
		if(MPClient == null) {
			return true;
		}
		return MPClient.isFailed();
	}

	/** return status the task: -1 failed, 4 cancelled, 1 otherwise. */
	public int getStatus() {
		
		// Failure is checked before cancellation, so a run that is both failed and cancelled
		// reports -1.
		if(MPClient == null || MPClient.isFailed()) {
			return -1;
		} else if(MPClient.isCancelled()) {
			return 4;
		} else {
			return 1;
		}
	}


	/** returns failure reason (if any). */
	public String getFailureReason() {
		String errReason = null;
		
		if (MPClient != null) {
			errReason = MPClient.GetFailureReason();
		}
		return errReason;
	}

	/** Cancel task. */
	public void cancel() {
		if(MPClient != null) {
			MPClient.setCancelled(true);
		}
	}

	/** Starts the task in a new thread unless it is already running. */
	public synchronized void start(){

		if(MPClient == null) {
			// The client is created once on the first start and reused by later starts, so its
			// state carries over between runs.
			MPClient = new OpenVMSMPClient(MP_IP, uname, pword, unameConsole, pwordConsole, CommandPAK, "License");
		}
		
		MPClient.setMPOperationType(APPLY_LICENSE);
		
		// Only a task that is still running and has been paused or cancelled is waited for;
		// otherwise a running task is reported as already in progress.
		if(this.thread != null && (MPClient.isPaused() || MPClient.isCancelled())) {
			/* Wait for cancel to complete. */
			/* will wait for a maximum of 5 x (sleepDelay + 300) ms */

			for(int  i = 0; i < 5; i++ ){
				try {
					// Each pass sleeps sleepDelay + 300 ms, so with the default 800 the wait is at
					// most 5 x 1100 = 5500 ms.
					Thread.sleep(sleepDelay + 300);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// an interrupt ends the wait and is kept for the caller
					Thread.currentThread().interrupt();
					break;
				}

				// run() sets thread to null when it finishes, which ends the wait early.
				if(this.thread == null) {
					break;
				}
			}

			if(this.thread != null) {
				/* Task did not stop. Report */
				System.err.println("Could not restart ApplyPAKTask " + taskId + ": task is taking too long to cancel");
			}
		}

		if(this.thread != null) {
			/* Task is already running */
			System.err.println("Could not start ApplyPAKTask " + taskId + ": task already in progress");
			return;
		}

		// A finished, cancelled or failed run restarts from 0 percent; a run that was only paused
		// keeps its percentage.
		if(MPClient.getPercentage() >= 100 || MPClient.isCancelled() || MPClient.isFailed()){
			/* Reset */
			MPClient.setPercentage(0);
		}

		/* Run Task */
		MPClient.setPaused(false);
		// The flags are cleared before the new thread starts, so the new run does not see the old
		// cancel or failure.
		MPClient.setCancelled(false);
		MPClient.setFailed(false);
		
		/** Start OpenVMs Client thread to perform MP Task */
		thread = new Thread(this);
		thread.start();
	}

	/** Thread's running task. */
	public void run() {
		/** Initialise OpenVMS client */
		if(MPClient.OpenVMSMPClientInitOK())
		{						
			// Percentage is set to 100 only on success; on failure it keeps the value the client
			// reached.
			if(MPClient.PerformMPTask(operation))
			{
				MPClient.setPercentage(100);
			} else {
				MPClient.setFailed(true);
			}	
		} else {
			MPClient.setFailed(true);
		}

		/** Indicate Task has finished. */
		thread = null;
	}
}
