/*
 * Starts, polls, cancels and cleans up background tasks that are kept per session, and answers
 * each call with a small hand-built JSON reply. GET and POST both go to handleTaskRequest, which
 * loads the session's backing bean into a shared field and then acts on the Operation parameter.
 * Start builds a task from the bean's per-index settings, stores it in the bean's task map under
 * ReqId and starts it. Status reads the task's progress back from that map. Cancel cancels every
 * indexed task of one kind, and Cleanup invalidates the session.
 */
package galtevo;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class OpenVMSTaskServlet extends HttpServlet implements Servlet {
	static final long serialVersionUID = 1L;
    /**
     * Set again at the start of every handleTaskRequest call from the session attribute; startTask
     * and cancelTasks read it and take no bean argument, so they are only valid after that
     * assignment.
     */
    private OpenVMSProvisioningBean MyBackingBean = null;   
	
    public OpenVMSTaskServlet() {
        super();
    }   	
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		handleTaskRequest(request, response);
	}  	
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		handleTaskRequest(request, response);
	}  	
	
	private int startTask(HttpServletRequest request, String jobType){
		int status = 0;
		//Get the task map from the session object
		HashMap<String, Object> taskMap = MyBackingBean.getTaskMap();
		// A return of 0 here, or for a missing ReqId, reaches the caller as the "Thread is null"
		// status text.
		if (taskMap == null)
		    return(status);
		//Get the request ID
		String reqId = request.getParameter("ReqId");
		if (reqId == null)
    		return(status);
		//Extract the task index
		int myTaskIndex = Integer.parseInt(reqId.substring(4, reqId.length()));		
		// Each branch first looks up ReqId in the task map and builds a task only if none exists.
		// A repeated Start with the same id just reports the running task's status and does not
		// launch a second one.
		if (jobType.equals("OpenVMSInstallUpgrade")){
			OpenVMSInstallationTask myTask = (OpenVMSInstallationTask) taskMap.get(reqId);
			if (myTask == null){
				// The task gets only this array, so each value is identified solely by its slot
				// position; keep the order intact when adding or moving fields.
				String[] InstallUpgradeTaskParam = new String[22];
				InstallUpgradeTaskParam[ 0] = MyBackingBean.getMPIP(myTaskIndex);
				InstallUpgradeTaskParam[ 1] = MyBackingBean.getMPUser(myTaskIndex);
				InstallUpgradeTaskParam[ 2] = MyBackingBean.getMPPass(myTaskIndex);  
				InstallUpgradeTaskParam[ 3] = MyBackingBean.getOperationTimeout(myTaskIndex);
				InstallUpgradeTaskParam[ 4] = MyBackingBean.getInfoserverLoaderLocation(myTaskIndex);
				InstallUpgradeTaskParam[ 5] = MyBackingBean.getInfoserverServiceName(myTaskIndex);
				InstallUpgradeTaskParam[ 6] = MyBackingBean.getInfoserverIP(myTaskIndex);
				InstallUpgradeTaskParam[ 7] = MyBackingBean.getGatewayIP(myTaskIndex);
				InstallUpgradeTaskParam[ 8] = MyBackingBean.getSubnetMask(myTaskIndex);
				InstallUpgradeTaskParam[ 9] = MyBackingBean.getClientIP(myTaskIndex);
				InstallUpgradeTaskParam[10] = MyBackingBean.getDiskName(myTaskIndex);
				InstallUpgradeTaskParam[11] = MyBackingBean.getVolumeLabel(myTaskIndex);
				InstallUpgradeTaskParam[12] = MyBackingBean.getSCSName(myTaskIndex);
				InstallUpgradeTaskParam[13] = MyBackingBean.getSCSSystemId(myTaskIndex);
				InstallUpgradeTaskParam[14] = MyBackingBean.getSystemPassword(myTaskIndex);
				InstallUpgradeTaskParam[15] = MyBackingBean.getTimezone(myTaskIndex);
				InstallUpgradeTaskParam[16] = MyBackingBean.getTDF(myTaskIndex);
				InstallUpgradeTaskParam[17] = MyBackingBean.getMPTask();
				InstallUpgradeTaskParam[18] = reqId;
				InstallUpgradeTaskParam[19] = MyBackingBean.getInfoServerName(myTaskIndex);
				InstallUpgradeTaskParam[20] = MyBackingBean.getDecnetAddr(myTaskIndex);
				InstallUpgradeTaskParam[21] = MyBackingBean.getVmsVersion(myTaskIndex);
				// The bean's boolean is passed to the task as an int flag: 1 for true, 0 for
				// false.
				int vMediaOperation=0;
				if (MyBackingBean.isVMediaOperation() == true)
					vMediaOperation = 1;
				myTask = new OpenVMSInstallationTask(InstallUpgradeTaskParam, MyBackingBean.getOpenVMSInstallUpgradeFlag(myTaskIndex), vMediaOperation);
				if (myTask == null)
					return(status);
				taskMap.put(reqId, myTask);
				myTask.start();							
			}
			// Read right after start(), so this status can still be the task's initial value
			// rather than a result.
			status = myTask.getStatus();
		}
		else if (jobType.equals("InstallLicense")){
			// The processor address and credentials are read on every call, but they are used only
			// when a new task is built below.
			String mpip  = MyBackingBean.getMPIP(myTaskIndex);
			String user  = MyBackingBean.getMPUser(myTaskIndex);
			String pass  = MyBackingBean.getMPPass(myTaskIndex);
	
			ApplyPAKTask myTask = (ApplyPAKTask) taskMap.get(reqId);
			if (myTask == null){
				String unameConsole = MyBackingBean.getUnameConsole(myTaskIndex);
				String pwordConsole = MyBackingBean.getPwordConsole(myTaskIndex);
				String commandPAK   = MyBackingBean.getPakCommand(myTaskIndex);
				myTask = new ApplyPAKTask(reqId, 1000, mpip, user, pass, unameConsole, pwordConsole, commandPAK);
				if (myTask == null)
					return(status);
				taskMap.put(reqId, myTask);
				myTask.start();							
			}
			status = myTask.getStatus();
		}
		else if (jobType.equals("GetInterface")){
			String mpip  = MyBackingBean.getMPIP(myTaskIndex);
			String getInterfaceCmd = MyBackingBean.getFindInterfaceCmd();
			// Unlike the other kinds, this task takes its two credential pairs from request
			// parameters rather than the bean. The command comes from the bean without an index.
			String unameMP      = request.getParameter("unameMP");
			String pwordMP      = request.getParameter("pwordMP"); 
			String unameSys     = request.getParameter("unameSys");
			String pwordSys     = request.getParameter("pwordSys");
			GetInterfaceTask myTask = (GetInterfaceTask) taskMap.get(reqId);
			if (myTask == null){
				myTask = new GetInterfaceTask(reqId, 1000, mpip, unameMP, pwordMP, unameSys, pwordSys, getInterfaceCmd);
				if (myTask == null)
					return(status);
				taskMap.put(reqId, myTask);
				myTask.start();							
			}
			status = myTask.getStatus();
		}
		else if (jobType.equals("ActivateTcpip")){
			ActivateTcpipTask myTask = (ActivateTcpipTask) taskMap.get(reqId);
			if (myTask == null){		
				myTask = new ActivateTcpipTask(reqId, 1000, 
						    MyBackingBean.getMPIP(myTaskIndex),
						    MyBackingBean.getMPUser(myTaskIndex),
						    MyBackingBean.getMPPass(myTaskIndex),						
						    MyBackingBean.getUnameConsole(myTaskIndex),
						    MyBackingBean.getPwordConsole(myTaskIndex),
						    MyBackingBean.getTcpipHostname(myTaskIndex),
						    MyBackingBean.getClientIP(myTaskIndex),
						    MyBackingBean.getTcpipDomain(myTaskIndex),
						    MyBackingBean.getGatewayIP(myTaskIndex),
						    MyBackingBean.getSubnetMask(myTaskIndex),
						    MyBackingBean.getTcpipBroadcast(myTaskIndex),
						    MyBackingBean.getNameserver1(myTaskIndex),
						    MyBackingBean.getNameserver2(myTaskIndex),
						    MyBackingBean.getNameserver3(myTaskIndex),
						    MyBackingBean.getNameserver4(myTaskIndex),
						    MyBackingBean.getTcpipInterface(myTaskIndex),
				            MyBackingBean.getOpenVMSTcpipServicesFlag(myTaskIndex),
				            MyBackingBean.getSNMPContactName(myTaskIndex),
				            MyBackingBean.getSNMPSystemLocation(myTaskIndex));
				if (myTask == null)
					return(status);
				taskMap.put(reqId, myTask);
				myTask.start();							
			}
			status = myTask.getStatus();
		}	
		return(status);
	}
	
	/**
	 * Cancel all instances of the given task.  
	 * @param  whatTask
	 */
	private void cancelTasks(String whatTask){
		//Get the task map from the session object
		HashMap<String, Object> taskMap = MyBackingBean.getTaskMap();
		if (taskMap == null)
		    return;

		//Select appropriate task id and cancel all the instances  
		int myMPCount      = MyBackingBean.getMPCount(); 
		if (whatTask.equals("OIP")){ 
			StringBuffer taskId = new StringBuffer("IPPB");
			for (int i=0; i < myMPCount; i++){
				OpenVMSInstallationTask myTask = null;
		 		String indexStr = Integer.toString(i);
		      	// One buffer is reused per loop: append the index, look up the key, then trim the
		      	// index back off.
		      	taskId.append(indexStr);
				myTask = (OpenVMSInstallationTask) taskMap.get(taskId.toString());
		        // Drops the index again, so the next key starts from the bare prefix.
		        taskId.setLength(taskId.length() - indexStr.length());
		        if (myTask != null)
		    	    myTask.cancel();
			}	
			return;
		}
		if (whatTask.equals("LIP")){
			StringBuffer taskId = new StringBuffer("LIPB");
			for (int i=0; i < myMPCount; i++){
				ApplyPAKTask myTask = null;
		 		String indexStr = Integer.toString(i);
		      	taskId.append(indexStr);
				myTask = (ApplyPAKTask) taskMap.get(taskId.toString());
		        taskId.setLength(taskId.length() - indexStr.length());
		        if (myTask != null)
		    	    myTask.cancel();
			}	
			return;
		}
		if (whatTask.equals("TLP")){
			StringBuffer taskId = new StringBuffer("GIFP");
			for (int i=0; i < myMPCount; i++){
				GetInterfaceTask myTask = null;
		 		String indexStr = Integer.toString(i);
		      	taskId.append(indexStr);
				myTask = (GetInterfaceTask) taskMap.get(taskId.toString());
		        taskId.setLength(taskId.length() - indexStr.length());
		        if (myTask != null)
		    	    myTask.cancel();
			}	
			return;
		}		
		if (whatTask.equals("TAP")){
			StringBuffer taskId = new StringBuffer("TAPB");
			for (int i=0; i < myMPCount; i++){
				ActivateTcpipTask myTask = null;
		 		String indexStr = Integer.toString(i);
		      	taskId.append(indexStr);
				myTask = (ActivateTcpipTask) taskMap.get(taskId.toString());
		        taskId.setLength(taskId.length() - indexStr.length());
		        if (myTask != null)
		    	    myTask.cancel();
			}	
			return;
		}	
	}
	
	/**
	 * start, poll, cancel tasks.  
	 * @param  request
	 * @param  response
	 */
    protected synchronized void handleTaskRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// getSession() creates a session if none exists. A new session has no bean attribute, so
    	// the request below then ends with an empty reply.
    	HttpSession hs = request.getSession();
    	// The bean is stored in an instance field shared by all requests to this servlet; the
    	// method holds the servlet's lock so no other session's request swaps it in meanwhile.
    	MyBackingBean = (OpenVMSProvisioningBean)hs.getAttribute("com.hp.GalteVo.OpenVMSBackingBean");
    	response.setContentType("text/html;charset=UTF-8");
    	PrintWriter out = response.getWriter();
    	String jsonout = null;
    	
		//Parse the parameters
		String operation = request.getParameter("Operation");
		String jobType   = request.getParameter("JobType"); 
		String reqId     = request.getParameter("ReqId");
		// A missing parameter, bean or operation name ends the request without writing any body.
		if (operation == null || jobType == null || reqId == null)
			return;
		if (MyBackingBean == null)
			return; 
		String OpenVMSOperation = MyBackingBean.getOpenVMSOperation();
		if (OpenVMSOperation == null)
			return; 
			
		//Initialize some variables
		StringBuffer textStr = new StringBuffer(); 
		int percent = 0;
		// -1 stays the status only when no branch assigns one. Start maps -1 to "failed", 4 to
		// "cancelled" and 0 to "Thread is null", while 1 gets no extra text.
		int taskStatus = -1;
		
		if (operation.equals("Start")){	
			percent = 0;
			taskStatus = startTask(request, jobType);
			if (taskStatus != 1){
				if (taskStatus == -1)
					textStr.append(" ( Operation failed...)");
				else if (taskStatus == 4)
					textStr.append(" ( Operation cancelled...)");
				else if (taskStatus == 0)
					textStr.append(" ( Thread is null...)");
			}
	        // Percent is always 0 on Start; progress is only reported through Status.
	        jsonout = StatusJSONResponse(reqId, taskStatus, percent, textStr.toString(), OpenVMSOperation);  
		}
		else if (operation.equals("Status")){
			//Get the task map from the session object
			HashMap<String, Object> taskMap = MyBackingBean.getTaskMap();
			if (taskMap == null)
				return; 
			//Poll
			if (jobType.equals("OpenVMSInstallUpgrade")){	
				OpenVMSInstallationTask myTask = (OpenVMSInstallationTask) taskMap.get(reqId);
				if (myTask == null) 
					return; 
				percent = myTask.getPercentage();
				taskStatus = myTask.getStatus();
				// Any status other than 1 counts as failure here, including the cancelled value 4.
				if (taskStatus != 1){
					textStr.append(" ( Failed: " + myTask.getFailureReason() + "...)");
				}
				else if (taskStatus == 1 && percent == 100){
					textStr.append(" ( Complete...)");
				}
			    jsonout = StatusJSONResponse(reqId, taskStatus, percent, textStr.toString(), OpenVMSOperation);  
			}
			else if (jobType.equals("InstallLicense")){
				ApplyPAKTask myTask = (ApplyPAKTask) taskMap.get(reqId);
				if (myTask == null) 
					return; 
				percent = myTask.getPercentage();
				taskStatus = myTask.getStatus();
				if (taskStatus != 1){
					textStr.append(" ( Failed: " + myTask.getFailureReason() + "...)");
				}
				else if (taskStatus == 1 && percent == 100){
					textStr.append(" ( Complete...)");
				}
			    jsonout = StatusJSONResponse(reqId, taskStatus, percent, textStr.toString(), OpenVMSOperation);  
			}
			else if (jobType.equals("GetInterface")){
				GetInterfaceTask myTask = (GetInterfaceTask) taskMap.get(reqId);
				if (myTask == null) 
					return; 
				percent = myTask.getPercentage();
				taskStatus = myTask.getStatus();
				// Finished or failed interface lookups are removed from the map after this poll.
				// The next Start with the same ReqId therefore builds and runs a fresh task, and a
				// further Status poll returns an empty reply.
				if (taskStatus != 1){
					textStr.append(myTask.getFailureReason() + "...");
					taskMap.remove(reqId);
					myTask = null;
				}
				else if (taskStatus == 1 && percent == 100){
					// On success the text holds the raw device list; StatusJSONResponse splits it
					// into an array because these ids carry the GIFP prefix.
					textStr.append(myTask.getLanDevice());
					taskMap.remove(reqId);
					myTask = null;
				}
			    jsonout = StatusJSONResponse(reqId, taskStatus, percent, textStr.toString(), OpenVMSOperation);  
			}
			else if (jobType.equals("ActivateTcpip")){
				ActivateTcpipTask myTask = (ActivateTcpipTask) taskMap.get(reqId);
				if (myTask == null) 
					return; 
				percent = myTask.getPercentage();
				taskStatus = myTask.getStatus();
				// Same removal rule as the interface lookup, so a TCP/IP activation can be started
				// again once it has reported its outcome.
				if (taskStatus != 1){
					textStr.append(myTask.getFailureReason() + "...");
					taskMap.remove(reqId);
					myTask = null;
				}
				else if (taskStatus == 1 && percent == 100){
					// On success the text carries the task's address value instead of a status
					// phrase.
					textStr.append(myTask.getTcpipAddress());
					taskMap.remove(reqId);
					myTask = null;
				}
		        jsonout = StatusJSONResponse(reqId, taskStatus, percent, textStr.toString(), OpenVMSOperation);  
			 }
	    }
	    else if (operation.equals("Cancel")){
	    	if (MyBackingBean == null)
	    		return;	    		
	    	cancelTasks(jobType);    		
	    	// The cancel reply has a different shape from the status replies, with a single Msg
	    	// field.
	    	jsonout = CancelJSONResponse("Operation Cancelled. You may close the browser."); 
	    	out.print(jsonout);
	    	out.close();
	    	return; 
	    }
	    else if (operation.equals("Cleanup")){
	    	// The writer is closed before invalidation so an empty body is sent. Invalidating the
	    	// session drops its attributes, including the bean that holds the task map.
	    	out.close();
			hs.invalidate();
			return;
	    }
		//Send JSON packet
		out.print(jsonout);
		out.close();
    }
    
	/**
	 * Builds {"ReqId","Status","Operation","Percent","Text"}, with Status and Percent written as
	 * quoted strings, not JSON numbers.
	 */
	public String StatusJSONResponse(String reqId, int status, int percent, String msg, String operation){
		StringBuffer sb = new StringBuffer();
		sb.append("{\"ReqId\": ");
		sb.append("\"");
		sb.append(jsonEscape(reqId));
		sb.append("\",");
		sb.append("\"Status\": \"");
		sb.append(status);
		sb.append("\",");
		sb.append("\"Operation\": \"");
		sb.append(jsonEscape(operation));
		sb.append("\",");
		sb.append("\"Percent\": \"");
		sb.append(percent);
		sb.append("\",");
		sb.append("\"Text\": ");
		// Only a completed interface lookup (id containing GIFP, status 1, percent 100) turns Text
		// into an array; every other case writes Text as one escaped string.
		if (reqId.indexOf("GIFP") != -1 ){
			if (status == 1 && percent == 100){
				sb.append("[");
				// Tokens are split on commas, CR and LF, and StringTokenizer skips empty tokens.
				// "EWA0,EWB0\r\n" becomes [{"Interface": "EWA0"},{"Interface": "EWB0"}], and an
				// empty message gives [].
				StringTokenizer st = new StringTokenizer(msg, ",\r\n");
				// The flag puts a comma before every object except the first.
				int i=0;
				while (st.hasMoreTokens()) {
					String myToken = (String) st.nextElement();
					if (i != 0)
						sb.append(",{");	
					else{
						sb.append("{");
						i=1;
					}
					sb.append("\"Interface\": \"");	
					sb.append(jsonEscape(myToken));
					sb.append("\"");			
					sb.append("}");		
				}		
				// This closing brace also closes the outer object, matching the "\"}" written on
				// the other paths.
				sb.append("]}");		
			}
			else{
				sb.append("\"");
				sb.append(jsonEscape(msg));
				sb.append("\"}");	
			}
		}
		else{
			sb.append("\"");
			sb.append(jsonEscape(msg));
			sb.append("\"}");	
		}
		return sb.toString(); 
	}
	
	/**
	 * A null input returns null, which StringBuffer.append then writes as the four letters null
	 * inside the quotes.
	 */
	private static String jsonEscape(String s){
		if (s == null)
			return null;
		StringBuffer esc = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch (c){
				// Quote, backslash and the common whitespace controls get their short JSON escapes
				// so the value stays inside its string literal.
				case '"':  esc.append("\\\""); break;
				case '\\': esc.append("\\\\"); break;
				case '\n': esc.append("\\n"); break;
				case '\r': esc.append("\\r"); break;
				case '\t': esc.append("\\t"); break;
				default:
					if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\'' || c == '\u2028' || c == '\u2029')
						esc.append(String.format("\\u%04x", (int) c));
					else
						esc.append(c);
			}
		}
		return esc.toString();
	}
	
	/**
	 * Wraps one escaped message as {"Msg": "..."} for the Cancel reply.
	 */
	public String CancelJSONResponse(String msg){
		StringBuffer sb = new StringBuffer();
		sb.append("{\"Msg\": ");
		sb.append("\"");
		sb.append(jsonEscape(msg));
		sb.append("\"}");
		return sb.toString(); 
	}
}
