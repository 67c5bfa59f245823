package galtevo;

import java.io.Serializable;

public class ActivateTcpipTask implements Runnable, Serializable {

	private static final long serialVersionUID = -4419596563530090840L;

	/** MP operation type for configuring TCP/IP */
	private final int CONFIG_TCPIP = 5; 

	/** client performing the MP operation */
	private OpenVMSMPClient MPClient;	
	
	/** id of this task */
	private String taskId = "";

	/** thread running this task, null when not running */
	private volatile Thread thread;

	/** contains the operation string defining the task */
	private String operation = "";

	/** contains MP address */
	private String MP_IP = "";
	
	/** contains MP username and password used to login to the MP */
	private String uname = "";
	private String pword = "";
	
	/** contains username and password used to login to VMS system through MP session */
	private String unameConsole = "";
	private String pwordConsole = "";

	/** TCP/IP settings */
	private String hostname = "";
	private String host_ip = "";
	private String domain = "";
	private String gateway = "";
	private String netmask = "";
	private String broadcast = "";
	private String use_interface = "";		

	/** name servers */
	private String nameserver1 = "";
	private String nameserver2 = "";
	private String nameserver3 = "";
	private String nameserver4 = "";
	
	/** SNMP settings */
	private String snmpContactName = "";
	private String snmpSysLocation = "";
	
	/** flags of the TCP/IP services to enable */
	private int tcpipServices;	
	
	/** interval for this task in milliseconds. */
	private int interval = 1000;
	
	/** delay used while waiting for a cancelled task to stop */
	private int sleepDelay = 800;

	/** Stores the task settings; throws NullPointerException if a required value is missing. */
	public ActivateTcpipTask(String taskId, int interval, String MP_IP, String uname, String pword, String unameConsole, String pwordConsole, String hostname, 
			String host_ip, String domain, String gateway, String subnet, String broadcast, String ns1, String ns2, String ns3, String ns4, String tcpip_interface, int tcpipServicesFlag, String snmpContact, String snmpLocation) {

		// A zero services flag is rejected with the same NullPointerException as a null value;
		// broadcast and tcpip_interface are not checked and may be stored as null.
		if (taskId == null || MP_IP == null || uname == null || pword == null || unameConsole == null || pwordConsole == null || hostname == null || host_ip == null
		|| domain == null || gateway == null || subnet == null || ns1 == null || ns2 == null || ns3 == null || ns4 == null || tcpipServicesFlag == 0 || snmpContact == null || snmpLocation == null) {
			throw new NullPointerException();
		}

		this.taskId = taskId;
		
		// A negative interval is ignored and the default of 1000 ms is kept.
		if(interval >= 0) {
			this.interval = interval;
		}
	
		this.operation = "CONFIGURE_TCPIP";

		this.MPClient = null;
		
		this.MP_IP = MP_IP;
		this.uname = uname;
		this.pword = pword;
		this.unameConsole = unameConsole;
		this.pwordConsole =  pwordConsole;

		this.hostname = hostname;
		this.host_ip = host_ip;
		this.domain = domain;
		this.gateway = gateway;
		this.netmask = subnet;
		this.broadcast = broadcast;
		this.use_interface = tcpip_interface;		

		this.nameserver1 = ns1;
		this.nameserver2 = ns2;
		this.nameserver3 = ns3;
		this.nameserver4 = ns4;
		
		this.tcpipServices = tcpipServicesFlag;
		
		this.snmpContactName = snmpContact;
		this.snmpSysLocation = snmpLocation;

	}

	/** return VMS Client status. */
	public boolean getTaskStatus(){
		if(MPClient == null) {
			return false;
		}
		return MPClient.GetVMSMPClientStatus();

	}

	/** return task Id assigned to this task. */
	public String getTaskId() {
		return taskId;
	}

	/** return interval for this task in milliseconds. */
	public int getInterval() {
		return interval;
	}	

	/** return task percentage for this task. */
	public int getPercentage(){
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
	public String getFailureReason()
	{
		String errReason = null;

		if (MPClient != null)
			errReason = MPClient.GetFailureReason();

		return errReason;
	}

	   /** returns the TCP/IP address (if any). */
	   public String getTcpipAddress ()
	   {
	     String ipAddress = null;
	
	     if (MPClient != null)
	       ipAddress = MPClient.GetTcpipAddress();
	     
	     return ipAddress;
	   }
	
	/** Cancel task. */
	public void cancel(){
		// Before the first start there is no client to flag, so cancel has no effect.
		if(MPClient != null) {
			MPClient.setCancelled(true);
		}
	}

	/** Starts the task in a new thread unless it is already running. */
	public synchronized void start(){

		// The client is created once on the first start and reused by later starts, so its state
		// carries over between runs.
		if(MPClient == null) {
			this.MPClient = new OpenVMSMPClient(MP_IP, uname, pword, unameConsole, pwordConsole, hostname, host_ip, domain,
			gateway, netmask, broadcast, nameserver1, nameserver2, nameserver3, nameserver4, 
			use_interface, tcpipServices, snmpContactName, snmpSysLocation);
		}

		// The operation type is set on every start, also when an existing client is reused.
		MPClient.setMPOperationType(CONFIG_TCPIP);
		
		// Only a task that is still running and has been paused or cancelled is waited for; a
		// running task that is neither falls through to the "already in progress" report.
		if(this.thread != null && (MPClient.isPaused() || MPClient.isCancelled())) {
			/* Wait for cancel to complete. */
			/* will wait for a maximum of 5 x (sleepDelay + 300) ms */

			for(int  i = 0; i < 5; i++ ){
				try {
					// Each pass sleeps sleepDelay + 300 ms, so with the default 800 the wait is at
					// most 5 x 1100 = 5500 ms.
					Thread.sleep(sleepDelay + 300);
				} catch (InterruptedException e) {
					// An interrupt ends the wait and is kept for the caller.
					e.printStackTrace();
					Thread.currentThread().interrupt();
					break;
				}

				// run() sets thread to null when it finishes, which is how the end of the
				// cancelled run is seen here.
				if(this.thread == null) {
					break;
				}
			}

			if(this.thread != null){
				/* Task did not stop. Report */
				System.err.println("Could not restart ActivateTcpipTask " + taskId + ": task is taking too long to cancel");
			}
		}

		if(this.thread != null){
			/* Task is already running */
			System.err.println("Could not start ActivateTcpipTask " + taskId + ": task already in progress");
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
			// Percentage is set to 100 only on success; on failure it keeps whatever value the
			// client reached.
			if(MPClient.PerformMPTask(operation))  {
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
