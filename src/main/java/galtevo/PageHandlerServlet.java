/*
 * Moves a user between the JSP pages of a multi-step wizard. Each GET or POST goes to handlePage,
 * which, under a lock on the servlet instance, first calls storeDataInProvisioningBean to copy the
 * caller's session attributes or form parameters into a session-scoped OpenVMSProvisioningBean. It
 * then calls getNextPageTitle to look up the follow-on page in pageNavTable. The caller is known
 * only by a page title kept in the session, and the bean records that title as its last step, so
 * the next-page lookup must follow a successful store. Entry pages create the bean and load per-MP
 * names and addresses from the session, while later pages read indexed form fields for each MP up
 * to the count saved earlier; on success the client is redirected to jsp/<next>.jsp with the
 * session ID encoded.
 */
package galtevo;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>This servlet serves as an intermediate step in passing
 * control among jsp pages for the OpenVMS InfoBlade.  It stores the 
 * parameters of the calling jsp page into a "backing bean" that
 * maintains state throughout the session, and then redirects the
 * user to the next page.</p>
 */
public class PageHandlerServlet extends HttpServlet implements Servlet {
	static final long serialVersionUID = 1L;	
	
	/**
	 * Number of leading rows of pageNavTable whose source page counts as an entry page. With 12,
	 * rows 0 through 11 are first pages, and the last three rows only drive navigation. A new
	 * entry page must be placed before index 12, and this value must be raised with it.
	 */
	private final int firstPageLastIndex = 12;
	/**
	 * Each row maps a calling page title to the page that follows it. getNextPageTitle uses the
	 * first row whose source matches, so a title listed twice would only ever reach its first
	 * target. For example, MyStartUpgrade leads to OpenVMSInstallUpgrade, which in turn leads to
	 * OpenVMSInstallUpgradeProgress.
	 */
	private final String[ ][ ] pageNavTable = //page from, page to
		 new String[ ][ ] { 
			{ "MyStartInstall", "OpenVMSInstallUpgrade" },
			{ "MyStartUpgrade", "OpenVMSInstallUpgrade" },
			{ "GalteVoInstall", "OpenVMSInstallUpgrade" },
			{ "GalteVoUpgrade", "OpenVMSInstallUpgrade" },
			{ "MyStartInstallvMedia", "OpenVMSInstallUpgrade" },
			{ "MyStartUpgradevMedia", "OpenVMSInstallUpgrade" },			
			{ "OpenVMSvMediaBladeInstall", "OpenVMSInstallUpgrade" },
			{ "OpenVMSvMediaBladeUpgrade", "OpenVMSInstallUpgrade" },		
			{ "OpenVMSInstallLicense", "OpenVMSLicenseLogin" },			
			{ "MyStartInstallLicense", "OpenVMSLicenseLogin" },			
			{ "OpenVMSConfigureTcpip", "OpenVMSTcpipLoginConfig" },
			{ "MyStartConfigureTcpip", "OpenVMSTcpipLoginConfig" },
			{ "OpenVMSInstallUpgrade", "OpenVMSInstallUpgradeProgress" },
			{ "OpenVMSLicenseLogin", "LicenseInstallProgress" },
			{ "OpenVMSTcpipLoginConfig", "TcpipActivationProgress" }
			
			}; //the first firstPageLastIndex entries are the first pages
	
	
	/**
	 * Instance field shared by every request to this servlet. It is reassigned from the session on
	 * each call, and all uses of it in storeDataInProvisioningBean and getNextPageTitle run inside
	 * handlePage's synchronized block, so one request's bean is not swapped out while another
	 * request is using it.
	 */
	private OpenVMSProvisioningBean MyBackingBean = null; //maintains state throughout the session.

	/**
	 * <p>Stores the session attributes or request parameters of the calling
	 * page in the backing bean.  All parameters of the backing bean have to
	 * be explicitly set.</p>
	 * 
	 * <p><strong>ASSUMPTION:</strong> simple data format checking done by client-side ECMAScript.  Server receives well-formatted
	 * data.</p>
	 * 
	 * @param request the HTTP request of the calling jsp page
	 * @return false if and only if a bad request was found.
	 */
	private boolean storeDataInProvisioningBean(HttpServletRequest request) {
		// Set when the caller title matches one of the first firstPageLastIndex source entries. It
		// chooses between the session-attribute path and the form-parameter path below.
		boolean firstPage = false;
		
		// getSession() with no argument creates a session when none exists, so a new visitor gets
		// an empty session and is then rejected by the current-page check below.
		HttpSession hs = request.getSession();
		if (hs == null)
			return false;
		
	    // May be null on the first visit to an entry page; only the first-page branch creates it
	    // and stores it when absent.
	    MyBackingBean = (OpenVMSProvisioningBean) hs.getAttribute("com.hp.GalteVo.OpenVMSBackingBean");
	    // The caller title comes from the session rather than the request, so the calling page
	    // must have stored it before submitting; without it the request is rejected.
	    String callerJSPTitle = (String) hs.getAttribute("com.hp.GalteVo.CurrentPage");
	    if (callerJSPTitle == null)
	    	return false;
	    

    	// Scans only the entry rows. Later-stage titles such as OpenVMSLicenseLogin appear only as
    	// sources at index 12 or beyond, so they fall through to the else branch.
    	for (int i = 0; i < firstPageLastIndex; i ++) {
    		if (callerJSPTitle.equals(this.pageNavTable[i][0])) {
    			firstPage = true;
    			break;
    		}
        }

	    	 
	    	
	    if (firstPage) {	    	
	    	if (MyBackingBean == null) {
	    		MyBackingBean = new OpenVMSProvisioningBean( );
	    		MyBackingBean.setMyBlurbIndex(0); //initial help index
	    		// Stored in the session so later pages and later requests in the same session
	    		// reuse this one bean.
	    		hs.setAttribute("com.hp.GalteVo.OpenVMSBackingBean", MyBackingBean);
	    	}
	    	
	    	
	    	//count
	    	String count = (String) hs.getAttribute("com.hp.GalteVo.MPCount");
	    	if (count == null)
	    		return false;
	    	// This count bounds the per-MP loops here and, through getMPCount, on later pages. A
	    	// non-numeric string makes parseInt throw NumberFormatException, which is not caught
	    	// in this method.
	    	int myCount = Integer.parseInt(count);
	    	MyBackingBean.setMPCount(myCount);
	    	

	    	//MxUser
	    	String mxUser = (String) hs.getAttribute("com.hp.GalteVo.MxUser");
	    	if (mxUser == null)
	    		return false;
	    	MyBackingBean.setMxUser(mxUser);
	    	
	    	//media
	    	String mediaType = (String) hs.getAttribute("com.hp.GalteVo.Media");	    	
	    	if (mediaType == null)
	    		return false;
	    	
	    	// Any media value other than exactly vMedia, including a different letter case,
	    	// selects the non-vMedia path, and that path requires the InfoServer fields when
	    	// OpenVMSInstallUpgrade posts.
	    	if (mediaType.equals("vMedia")) 
	    		MyBackingBean.setVMediaOperation(true);
	    	else
	    		MyBackingBean.setVMediaOperation(false);
	    	    	


	    	String myMPTask = (String) hs.getAttribute("com.hp.GalteVo.MPTask");
	    	if (myMPTask == null)
	    		return false;
	    	
	    	
	    	// Only INSTALL_UPGRADE_OPENVMS also needs an operation attribute. INSTALL_LICENSE
	    	// calls clearPakBuf for each index below the count, and any other task value leaves
	    	// the bean's task as it was.
	    	if (myMPTask.equals("INSTALL_UPGRADE_OPENVMS")) {
	    		
	    		MyBackingBean.setMPTask("INSTALL_UPGRADE_OPENVMS");	
	    		
		    	String operation = (String) hs.getAttribute("com.hp.GalteVo.Operation");
		    	if (operation == null)
		    		return false;
		    	// The operation string is later compared with INSTALL_OPENVMS to decide whether
		    	// the volume label, SCS node name and system password fields are required.
		    	MyBackingBean.setOpenVMSOperation(operation);
	
		    	
	    	}
	    	else
		    	if (myMPTask.equals("INSTALL_LICENSE")) {
		    		MyBackingBean.setMPTask(myMPTask);
		    		// Clears indices 0 through myCount-1; a count of 3 resets buffers 0, 1 and 2.
		    		for (int i = 0; i < myCount; i ++) {
		    			MyBackingBean.clearPakBuf(i);
		    		}
	    		
	    		}
		    	else
		    		if (myMPTask.equals("CONFIGURE_TCPIP")) {
		    			MyBackingBean.setMPTask(myMPTask);
		    		}
		    			
	    	
	    	    	    	
	    	//MP names and IP addresses
	    	StringBuffer mpNameBuf = new StringBuffer("com.hp.GalteVo.MPName");
	    	StringBuffer mpIPBuf = new StringBuffer("com.hp.GalteVo.MPIP");
	    	// Session keys are built as a prefix plus the index, for example
	    	// "com.hp.GalteVo.MPName2" for i = 2.
	    	for (int i = 0; i < myCount; i ++) {
	    		String indexStr = Integer.toString(i);
	    		
	    		mpNameBuf.append(indexStr);
	    		mpIPBuf.append(indexStr);    	    	
		    	// Both the name and the address must be present for every index. With a count of
		    	// 2, a missing name for index 1 returns false after index 0 has already been
		    	// written to the bean.
		    	String mpname = (String) hs.getAttribute(mpNameBuf.toString());		    	
		    	if (mpname == null)
		    		return false;
		    	String mpip = (String) hs.getAttribute(mpIPBuf.toString());
		    	if (mpip == null)
		    		return false;   		
		    	MyBackingBean.setMPName(mpname, i);
		    	MyBackingBean.setMPIP(mpip, i);
		    	
	    		// This removes the index appended above, so the buffer goes back to its bare
	    		// prefix before the next index is appended.
	    		mpNameBuf.setLength(mpNameBuf.length() - indexStr.length());
	    		mpIPBuf.setLength(mpIPBuf.length() - indexStr.length());	    		
	    	}
	    	    	    	    	
	    }
	    else{
	    
	    	// Later pages are read from request parameters rather than the session, using field
	    	// names with the MP index appended, such as mpLogin_0 and mpPwdId_0 for the first MP.
	    	// A caller title other than the three handled here fails.
	    	if ( callerJSPTitle.equals("OpenVMSInstallUpgrade") ) {
	    		

			    // Both flags come from what the entry page stored earlier, so together they decide
			    // which extra fields this page must have posted.
			    boolean vMedia = MyBackingBean.isVMediaOperation();
			    boolean isInstall = MyBackingBean.getOpenVMSOperation().equals("INSTALL_OPENVMS");


	        	
	        	StringBuffer unameBuf = new StringBuffer("mpLogin_");
	        	StringBuffer pwordBuf = new StringBuffer("mpPwdId_");
	        	StringBuffer timeoutBuf = new StringBuffer("timeout_");
	        	StringBuffer diskBuf = new StringBuffer("dskName_");
		    	StringBuffer serviceNameBuf = new StringBuffer("serviceNameId_");
		    	StringBuffer loaderLocationBuf = new StringBuffer("loaderLocationId_");
		    	StringBuffer volNameBuf = new StringBuffer("volumeLabel_");
		    	StringBuffer scsNodeNameBuf = new StringBuffer("scsNodeName_");
		    	StringBuffer sysPwdBuf = new StringBuffer("syspwdName_");
		    	StringBuffer vmsVersionBuf = new StringBuffer("vmsVersionId_");
		        
	
		    	// The loop bound is the count saved by the entry page, so the form must post one
		    	// set of fields for each index from 0 up to that count minus one.
		    	int myMPCount = MyBackingBean.getMPCount();
		    	for (int i = 0; i < myMPCount; i ++) {
		    		String indexStr = Integer.toString(i);
		    		
		    		unameBuf.append(indexStr);
		    		String uname = request.getParameter(unameBuf.toString());
		    		if (uname == null)
		    			return false;
		    		MyBackingBean.setMPUser(uname, i);
		    		unameBuf.setLength(unameBuf.length() - indexStr.length());
		    		
		    		pwordBuf.append(indexStr);
		    		String pword = request.getParameter(pwordBuf.toString());
		    		if (pword == null)
		    			return false;
		    		MyBackingBean.setMPPass(pword, i);
		    		pwordBuf.setLength(pwordBuf.length() - indexStr.length());
		    		
		    		timeoutBuf.append(indexStr);
		    		String timeout = request.getParameter(timeoutBuf.toString());
		    		if (timeout == null)
		    			return false;
		    		MyBackingBean.setOperationTimeout(timeout, i);
		    		timeoutBuf.setLength(timeoutBuf.length() - indexStr.length());

		    		
		    		diskBuf.append(indexStr);
		    		String disk = request.getParameter(diskBuf.toString());
		    		if (disk == null)
		    			return false;
		    		MyBackingBean.setDiskName(disk, i);
		    		diskBuf.setLength(diskBuf.length() - indexStr.length());
		    		
		    		
		    		// Without vMedia, the InfoServer service name, loader location and version are
		    		// mandatory for each MP.
		    		if (vMedia == false) {
		    			//InfoServer fields
				    	serviceNameBuf.append(indexStr);
				    	String serviceName = request.getParameter(serviceNameBuf.toString());
				 	    if (serviceName == null)
				 		    return false;
				 	    MyBackingBean.setInfoserverServiceName(serviceName, i);
				 	    serviceNameBuf.setLength(serviceNameBuf.length() - indexStr.length());
				 	    
				    	loaderLocationBuf.append(indexStr);
				    	String loaderDir = request.getParameter(loaderLocationBuf.toString());
				 	    if (loaderDir == null)
				 		    return false;
				 	    MyBackingBean.setInfoserverLoaderLocation(loaderDir, i);
				 	    loaderLocationBuf.setLength(loaderLocationBuf.length() - indexStr.length());
				 	   
				 	    vmsVersionBuf.append(indexStr);
				 	    String vmsVersion = request.getParameter(vmsVersionBuf.toString());
				 	    if (vmsVersion == null)
				 		    return false;
				 	    MyBackingBean.setVmsVersion(vmsVersion, i);
				 	    vmsVersionBuf.setLength(vmsVersionBuf.length() - indexStr.length());

			 	    	
		    		}
				 	    // Checked whether or not vMedia is used. An install (operation
				 	    // INSTALL_OPENVMS) also requires the volume label, SCS node name and
				 	    // system password, while any other operation skips them.
				 	    if (isInstall) {
					    	volNameBuf.append(indexStr);
					    	String volName = request.getParameter(volNameBuf.toString());
					 	    if (volName == null)
					 		    return false;
					 	    MyBackingBean.setVolumeLabel(volName,i);	    		
					    	volNameBuf.setLength(volNameBuf.length() - indexStr.length());
					    	
					 	    scsNodeNameBuf.append(indexStr);
					    	String scsnode = request.getParameter(scsNodeNameBuf.toString());
					 	    if (scsnode == null)
					 		    return false;
					 	    MyBackingBean.setSCSName(scsnode, i);
					    	scsNodeNameBuf.setLength(scsNodeNameBuf.length() - indexStr.length());
					    	
					 	    sysPwdBuf.append(indexStr);
					    	String sysPwd = request.getParameter(sysPwdBuf.toString());
					 	    if (sysPwd == null)
					 		    return false;
					 	    MyBackingBean.setSystemPassword(sysPwd, i);
					    	sysPwdBuf.setLength(sysPwdBuf.length() - indexStr.length());

				    	
		    		}
		    	}
            }
	    	else 
		    	if (callerJSPTitle.equals("OpenVMSLicenseLogin") || 
		    		callerJSPTitle.equals("OpenVMSTcpipLoginConfig")) {			


		        	// The license and TCP/IP pages share the MP and console login fields. The
		        	// TCP/IP prefixes below stay null unless the caller is
		        	// OpenVMSTcpipLoginConfig, and the loop uses them only under that same title
		        	// check.
		        	StringBuffer unameBuf = new StringBuffer("unameMPLogin_");
		        	StringBuffer pwordBuf = new StringBuffer("pwordMPLogin_");
		        	StringBuffer unameConsoleBuf = new StringBuffer("unameConsoleLogin_");
		        	StringBuffer pwordConsoleBuf = new StringBuffer("pwordConsoleLogin_");
		        	
		        	
		        	//parameters for configuring TCPIP.
		        	StringBuffer hostnameBuf = null;
		        	StringBuffer ipBuf = null;
		        	StringBuffer domainBuf = null;
		        	StringBuffer gatewayBuf = null;
		        	StringBuffer subnetBuf = null;
		        	StringBuffer broadcastBuf = null;
		        	StringBuffer ns1Buf = null;
		        	StringBuffer ns2Buf = null;
		        	StringBuffer ns3Buf = null;
		        	StringBuffer ns4Buf = null;
		        	StringBuffer interfaceBuf = null;
		        	StringBuffer snmpContactBuf = null;
		        	StringBuffer snmpLocationBuf = null;
		        	
		        	
		        	if (callerJSPTitle.equals("OpenVMSTcpipLoginConfig")) {
			        	hostnameBuf = new StringBuffer("hostname_");
	 	        		ipBuf = new StringBuffer("ip_");
	 	        		domainBuf = new StringBuffer("domain_");
	 	        		gatewayBuf = new StringBuffer("gateway_");
	 	        		subnetBuf = new StringBuffer("subnet_");
	 	        		broadcastBuf = new StringBuffer("broadcast_");
	 	        		ns1Buf = new StringBuffer("ns1_");
	 		        	ns2Buf = new StringBuffer("ns2_");
	 		        	ns3Buf = new StringBuffer("ns3_");
	 		        	ns4Buf = new StringBuffer("ns4_");
	 		        	interfaceBuf = new StringBuffer("interface_");
	 		        	snmpContactBuf = new StringBuffer("snmpContact_");
	 		        	snmpLocationBuf = new StringBuffer("snmpLocation_");

		        	}

			    	int myMPCount = MyBackingBean.getMPCount();
			    	for (int i = 0; i < myMPCount; i ++) {
			    		String indexStr = Integer.toString(i);
			    		
			    		unameBuf.append(indexStr);
			    		String uname = request.getParameter(unameBuf.toString());
			    		if (uname == null)
			    			return false;
			    		MyBackingBean.setMPUser(uname, i);
			    		unameBuf.setLength(unameBuf.length() - indexStr.length());
			    		
			    		pwordBuf.append(indexStr);
			    		String pword = request.getParameter(pwordBuf.toString());
			    		if (pword == null)
			    			return false;
			    		MyBackingBean.setMPPass(pword, i);
			    		pwordBuf.setLength(pwordBuf.length() - indexStr.length());

			    		
			    		unameConsoleBuf.append(indexStr);
			    		String unameConsole = request.getParameter(unameConsoleBuf.toString());
			    		if (unameConsole == null)
			    			return false;
			    		MyBackingBean.setUnameConsole(unameConsole, i);
			    		unameConsoleBuf.setLength(unameConsoleBuf.length() - indexStr.length());
			    		
			    		pwordConsoleBuf.append(indexStr);
			    		String pwordConsole = request.getParameter(pwordConsoleBuf.toString());
			    		if (pwordConsole == null)
			    			return false;
			    		MyBackingBean.setPwordConsole(pwordConsole, i);
			    		pwordConsoleBuf.setLength(pwordConsoleBuf.length() - indexStr.length());
			    		
			    		//the address settings are only read when bit 0 of the
			    		//TCPIP services flag of this MP is clear.
			    		if (callerJSPTitle.equals("OpenVMSTcpipLoginConfig")) {
			    			//host name
				    		hostnameBuf.append(indexStr);
				    		String hostname = request.getParameter(hostnameBuf.toString());	    			
				    		if (hostname == null)
				    			return false;
				    		MyBackingBean.setTcpipHostname(hostname, i);
				    		hostnameBuf.setLength(hostnameBuf.length() - indexStr.length());
				    		
				    		interfaceBuf.append(indexStr);
				    		String intrface = request.getParameter(interfaceBuf.toString());
				    		if (intrface == null)
				    			return false;
				    		MyBackingBean.setTcpipInterface(intrface, i);
				    		interfaceBuf.setLength(interfaceBuf.length() - indexStr.length());
				    		
				    		//optional field				    		
				    		snmpContactBuf.append(indexStr);
				    		String contactName = request.getParameter(snmpContactBuf.toString());	    					    		
				    		// A missing SNMP contact or location leaves any value the bean already
				    		// holds for this index untouched, instead of failing the request.
				    		if (contactName != null)
				    			MyBackingBean.setSNMPContactName(contactName, i);
				    		snmpContactBuf.setLength(snmpContactBuf.length() - indexStr.length());
				    		
				    		
				    		snmpLocationBuf.append(indexStr);
				    		String locationName = request.getParameter(snmpLocationBuf.toString());	    					    		
				    		if (locationName != null)
				    			MyBackingBean.setSNMPSystemLocation(locationName, i);
				    		snmpLocationBuf.setLength(snmpLocationBuf.length() - indexStr.length());					
				    		
				    		
				    		
				    		// For example, a flag of 3 has bit 0 set, so the IP, domain, gateway,
				    		// subnet, broadcast and four name server fields are skipped; a flag of
				    		// 2 requires all of them.
				    		if ( (1 & MyBackingBean.getOpenVMSTcpipServicesFlag(i)) == 0x0) {
					    		ipBuf.append(indexStr);
					    		String ip = request.getParameter(ipBuf.toString());
					    		if (ip == null)
					    			return false;
					    		MyBackingBean.setClientIP(ip, i);
					    		ipBuf.setLength(ipBuf.length() - indexStr.length());
					    		
					    		
					    		domainBuf.append(indexStr);
					    		String domain = request.getParameter(domainBuf.toString());
					    		if (domain == null)
					    			return false;
					    		MyBackingBean.setTcpipDomain(domain, i);
					    		domainBuf.setLength(domainBuf.length() - indexStr.length());
					    		
					    		
					    		gatewayBuf.append(indexStr);
					    		String gateway = request.getParameter(gatewayBuf.toString());
					    		if (gateway == null)
					    			return false;
					    		MyBackingBean.setGatewayIP(gateway, i);
					    		gatewayBuf.setLength(gatewayBuf.length() - indexStr.length());
					    		
					    		
					    		subnetBuf.append(indexStr);
					    		String subnet = request.getParameter(subnetBuf.toString());
					    		if (subnet == null)
					    			return false;
					    		MyBackingBean.setSubnetMask(subnet, i);
					    		subnetBuf.setLength(subnetBuf.length() - indexStr.length());
					    		
					    		broadcastBuf.append(indexStr);
					    		String broadcast = request.getParameter(broadcastBuf.toString());
					    		if (broadcast == null)
					    			return false;
					    		MyBackingBean.setTcpipBroadcast(broadcast, i);
					    		broadcastBuf.setLength(broadcastBuf.length() - indexStr.length());
					    					    		
					    		ns1Buf.append(indexStr);
					    		String ns1 = request.getParameter(ns1Buf.toString());
					    		if (ns1 == null)
					    			return false;
					    		MyBackingBean.setNameserver1(ns1, i);
					    		ns1Buf.setLength(ns1Buf.length() - indexStr.length());
					    		
					    		
					    		ns2Buf.append(indexStr);
					    		String ns2 = request.getParameter(ns2Buf.toString());
					    		if (ns2 == null)
					    			return false;
					    		MyBackingBean.setNameserver2(ns2, i);
					    		ns2Buf.setLength(ns2Buf.length() - indexStr.length());
					    		
					    		
					    		ns3Buf.append(indexStr);
					    		String ns3 = request.getParameter(ns3Buf.toString());
					    		if (ns3 == null)
					    			return false;
					    		MyBackingBean.setNameserver3(ns3, i);
					    		ns3Buf.setLength(ns3Buf.length() - indexStr.length());
					    		
					    		
					    		ns4Buf.append(indexStr);
					    		String ns4 = request.getParameter(ns4Buf.toString());
					    		if (ns4 == null)
					    			return false;
					    		MyBackingBean.setNameserver4(ns4, i);
					    		ns4Buf.setLength(ns4Buf.length() - indexStr.length());
					    		
				    		}
				    		
				    			
			    		}
			    		
			    		

			    	}
		    	}
		    	else
		    		return false;		    	
	    }
	    
		// Reached only after every required value was stored, so getNextPageTitle sees the new
		// caller. An early false return keeps the previous page title, but any fields written
		// before the failure stay in the bean.
		MyBackingBean.setCurrentPage(callerJSPTitle);
		return true;
	
	}

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public PageHandlerServlet( ) {
		super( );

	}   	
	
	/**
	 * The doGet method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET and POST go through the same handling, so the form's method makes no difference.
		handlePage(request, response);
	}

	/**
	 * The doPost method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to post.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		handlePage(request, response);
	}	
	
	/**
	 * Assumes existence of the backing bean.  Returns the 
	 * next jsp page depending on the current page stored in the
	 * backing bean.
	 * @return title of jsp page that client will advance to 
	 * according to pageNavTable, or null if there is none.
	 */
	private String getNextPageTitle() {
		// Returns the target of the first row that matches the current page. A title with no row,
		// such as any progress page, gives null, and handlePage then sends no redirect.
		String nextPage = null;
		String curPage = MyBackingBean.getCurrentPage();
		for (int i = 0; i < pageNavTable.length; i++) {
			if (curPage.equals(pageNavTable[i][0])) {
				nextPage = pageNavTable[i][1];
				return nextPage;
			}
		}

		return nextPage; //null
	}
	
	
	protected void handlePage (HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		
		// The writer is taken up front so the redirect error path can use it. When the store fails
		// or there is no next page, the response ends with an empty HTML body.
		response.setContentType("text/html");
		PrintWriter out = response.getWriter( );	  
		
		String nextJSPPage;
		// The lock on the servlet instance covers both storing and the next-page lookup, because
		// both go through the shared MyBackingBean field. The redirect then runs outside the lock,
		// using the local title.
		synchronized (this) {
			if (this.storeDataInProvisioningBean(request) == false)
				return;

			nextJSPPage = getNextPageTitle();
		}
		if (nextJSPPage == null)
			return; 
		
		StringBuffer nextPage = new StringBuffer( );
		// Builds a relative path; for example, a next title of LicenseInstallProgress gives
		// jsp/LicenseInstallProgress.jsp, which the container resolves against the current request
		// URL.
		nextPage.append("jsp/");
		nextPage.append(nextJSPPage);
		nextPage.append(".jsp");
		
    	// encodeRedirectURL adds the session ID when the container uses URL rewriting, so the next
    	// page still reaches the same session and bean when cookies are off.
    	String urlWithSessionID = response.encodeRedirectURL (nextPage.toString());
    	try {
    		// If sendRedirect throws, for example because the response was already committed, a
    		// message naming the target page is written to the body instead.
    		response.sendRedirect (urlWithSessionID);
    	}
    	catch (Exception ex) {
    		out.println("<p>Error redirecting to " + nextPage + "</p>");
    		
    	}
	}
}
