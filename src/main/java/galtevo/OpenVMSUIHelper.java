/*
 * Answers requests from a multi-page provisioning UI with small hand-built JSON strings, reading
 * and writing a backing bean kept in the HTTP session. doGet and doPost both hand off to
 * processRequest, which fetches the bean, chooses a handler by substring match on the ReqType
 * parameter and prints the string that handler returns. Per-target data sits in the bean at
 * indexes 0 to getMPCount()-1, and request parameters carry that index as a name suffix, such as
 * cbBits0 or SIP1. PAK text arrives in chunks that are appended to a per-index buffer; only the
 * chunk marked as last triggers validation, which also stores the buffer and clears it. Only error
 * messages are passed through jsonEscape.
 */
package galtevo;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The bean reference is an instance field that each processRequest call overwrites, so the handler
 * methods read it directly instead of receiving it as an argument.
 */
public class OpenVMSUIHelper extends HttpServlet implements Servlet {
	
	static final long serialVersionUID = 1L;
	private final int LANBOOT_USE_DHCP = 0x01;		/* cbBits flag: client address comes from DHCP */
	private final int DEBUG_REQUEST_PARAMETERS = 0;
	/**
	 * Assigned at the start of every processRequest. Every handler and verifyPAK dereference it
	 * without a null check, so they depend on processRequest having set it; verifyIP is the only
	 * method that checks it.
	 */
	private OpenVMSProvisioningBean MyBackingBean = null;
	
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		// GET and POST are handled identically.
		processRequest(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		processRequest(request, response);
	}
	
	/* MyBackingBean is shared by all requests, so each request holds the servlet's lock */
	protected synchronized void processRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		/* Get the backing bean first */
		
		HttpSession hs = request.getSession();
		// getSession() creates a session when none exists, so a new session always yields null
		// here; the request then ends with no body and no content type set.
		MyBackingBean = (OpenVMSProvisioningBean) hs.getAttribute("com.hp.GalteVo.OpenVMSBackingBean");
		/* backing bean might not be ready yet, write nothing */
		if (MyBackingBean == null) {
			return;
		}
			
		response.setContentType("text/html;charset=UTF-8");
		// The content type, including the UTF-8 charset, must be set before getWriter for the
		// charset to apply to the writer.
		PrintWriter out = response.getWriter();
		
		/* Verify request type and collect request parameters accordingly */
		
		String reqType = request.getParameter("ReqType");
		// Stays null when ReqType matches no branch or the PAK index is rejected; print then
		// writes the text "null".
		String jsonout = null; 
		
		// indexOf means ReqType only has to contain a key, and the first matching branch wins. For
		// example, a value containing both "License" and "tzLoadVerifyIP" is handled as a common
		// response.
		if (reqType.indexOf("InstallUpgradeOptions") != -1 || reqType.indexOf("License") != -1 || reqType.indexOf("TcpipLoginConfig") != -1) {
			/* 
			 * This is a request from the "Install/Upgrade", License or
			 * TCP/IP Network Services pages.
			 * No loader location or service name for License and TCP/IP Network Services
			 */
			jsonout = CommonJSONResponse();
		}
		else if (reqType.indexOf("tzLoadVerifyIP") != -1) {
			/* A request from "Timezone, Load and Verify Options" */
			jsonout = tzLoadVerifyIPJSONResponse(request);
		}
		else if (reqType.indexOf("OpenVMSInstallProgress") !=-1) {
			/* Install progress request */
			jsonout = OpenVMSInstallProgressJSONResponse();
		}
		else if (reqType.indexOf("ValidatePAKCommand") != -1) {
			String pakSubCommand = request.getParameter("PAKCommand");
			String pakCommandEnd = request.getParameter("PAKCommandEnd");
			String PAKIndex = request.getParameter("PAKIndex");
			// -1 serves as the "no usable index" marker. parseInt throws NumberFormatException on
			// a missing (null) or non-numeric PAKIndex, which leaves -1, and the range check below
			// then skips the whole branch.
			int myIndex = -1;
			
			try {
				myIndex = Integer.parseInt(PAKIndex);
			}
			catch (NumberFormatException nfe) {}
			
			if (myIndex != -1 && myIndex < MyBackingBean.getMPCount()) {
				/* Get a set of temp string from PAKSubCommand, check for new line then
				 * append to PAK buffer of appropriate index
				 */
				StringTokenizer st = new StringTokenizer(pakSubCommand, "\r\n");
				
				while (st.hasMoreElements()) {
					String tempLine = (String) st.nextElement();
					MyBackingBean.fillPakBuf(tempLine, myIndex);
				}
							
				// Only the exact string "true" ends the upload. Any other value, such as "false",
				// gets the plain acknowledgement, and the buffer keeps growing across requests.
				if (pakCommandEnd.equals("true")) {
					jsonout = ValidatePAKJSONResponse(myIndex);
				}
				else
					jsonout = AcknowledgePAKJSONResponse();
			}
		}
		else if (reqType.indexOf("SetupTcpipServices") != -1) {
			jsonout = SetupTcpipServicesJSONResponse(request);
		}
		else if (reqType.indexOf("TcpipActivation") !=-1) {
			jsonout = TcpipActivationJSONResponse();
		}
		out.print(jsonout);
		out.close();
	}
	
	/**
	 * Returns the fixed text {"Status": "OK"} and reads no state.
	 */
	public String AcknowledgePAKJSONResponse() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("{\"Status\": ");
		sb.append("\"");
		sb.append("OK");
		sb.append("\"}");
		
		return sb.toString();
	}
	
	private String jsonEscape(String str) {
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '"')
				sb.append("\\\"");
			else if (c == '\\')
				sb.append("\\\\");
			else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\'' || c == '\u2028' || c == '\u2029')
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		
		return sb.toString();
	}
	
	/**
	 * Splits a continuation line on '/', and every piece must begin, ignoring case, with one of
	 * fourteen two-letter prefixes. For example, "/ISSUER=X/AUTH=Y" gives the pieces "ISSUER=X"
	 * and "AUTH=Y" (IS, AU), so the line passes. A line with no pieces, such as "" or "//",
	 * returns true.
	 */
	private boolean verifyLicenseQualifier(String qualLine) {
		StringTokenizer st = new StringTokenizer(qualLine, "/");
		
		while (st.hasMoreTokens()) {
			String licenseQualifier = (String) st.nextElement();
			/* a piece shorter than two letters names no qualifier */
			if (licenseQualifier.length() < 2)
				return false;
			// Only the first two characters are compared, so "ISX" counts the same as "ISSUER".
			// Text before the first slash is also a piece: two leading spaces give "  ", which
			// matches no prefix.
			String qualSubStr = licenseQualifier.substring(0,2).toUpperCase();
			
			if (qualSubStr.equals("IS") || qualSubStr.equals("AC") || qualSubStr.equals("AU") || qualSubStr.equals("AV") ||
					qualSubStr.equals("DA") || qualSubStr.equals("HA") || qualSubStr.equals("RE") || qualSubStr.equals("TO") ||
					qualSubStr.equals("VE") || qualSubStr.equals("PR") || qualSubStr.equals("UN") || qualSubStr.equals("CH") ||
					qualSubStr.equals("OP") || qualSubStr.equals("TE")) {
				continue;
			}
			else {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Removes all whitespace, including any inside the string, not only at the ends: " license
	 * register" becomes "licenseregister".
	 */
	private String myTrimString(String strToTrim) {
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(strToTrim);
		
		while (st.hasMoreElements())
			sb.append((String)st.nextElement());
			
		return sb.toString();
	}
	
	/**
	 * Checks each non-empty line of the buffered text and stops at the first bad one. It returns
	 * "OK", or the offending line quoted, followed by the target's name. Whether or not the text
	 * is valid, it stores the buffer as that index's PAK command and clears it, so the next upload
	 * starts empty.
	 */
	private String verifyPAK(String PAK, int myIndex) {
		StringBuffer mySb = new StringBuffer();
		StringTokenizer paragraph = new StringTokenizer(PAK, "\r\n");
		boolean PAKCommandValid = true;
		
		while (paragraph.hasMoreTokens()) {
			String line = (String) paragraph.nextElement();
			
			if (line != null) {
				// "$ SET NOON" squeezes to "SETNOON", which matches setnoon. "$ LICENSE REGISTER X
				// -" starts with license and passes. "$ SHOW" squeezes to "SHOW", under 7
				// characters, and fails. "$ ! note" squeezes to "!note" and is skipped as a
				// comment.
				if (line.startsWith("$")) {
					String trimmedStr = myTrimString(line.substring(1));
					if (!trimmedStr.startsWith("!")) {
						/* Now verify either license or setnoon there can be more than one spaces in between $ and commands */
						if (trimmedStr.length() >= 7) {
							if (!trimmedStr.equalsIgnoreCase("setnoon")) {
								if (!trimmedStr.substring(0,7).equalsIgnoreCase("license")) {
									PAKCommandValid = false;
									mySb.append("'" + line +"'");
									mySb.append(" does not seem to be a valid line in PAK command procedure ");
								}
							}
						}
						else {
							/* Must be an invalid command */
							PAKCommandValid = false;
							mySb.append("'" + line +"'");
							mySb.append(" does not seem to be a valid line in PAK command procedure ");
						}
					}
				}
				else {
					// Reassigned on each line, which only works because the loop breaks as soon as
					// a line fails.
					PAKCommandValid = verifyLicenseQualifier(line);
					if (!PAKCommandValid) {
						mySb.append("'" + line +"'");
						mySb.append(" does not seem to be a valid line in PAK command procedure ");
					}
				}
			}
			
			if (!PAKCommandValid)
				break;
		} /* while (paragraph.hasMoreTokens()) */
		
		if (PAKCommandValid) {
			mySb.append("OK");
		}
		else {
			// Follows the error text already collected, so the result can never equal "OK" on
			// failure.
			mySb.append("in " + MyBackingBean.getMPName(myIndex) +" titlepane !!!");
		}
		
		// Must read the buffer before clearing it.
		MyBackingBean.setPakCommand(MyBackingBean.getPakBuf(myIndex).toString(), myIndex);
		MyBackingBean.clearPakBuf(myIndex);
		
		return mySb.toString();
	}
	
	/**
	 * Maps the verifyPAK result to a Status of "false" with an errMsg, "true" when the last index
	 * passes, or "OK" when any earlier index passes. With 3 targets, a valid index 2 gives "true"
	 * and a valid index 0 gives "OK".
	 */
	public String ValidatePAKJSONResponse(int myIndex) {
		String PAK = MyBackingBean.getPakBuf(myIndex).toString();
		String statusStr = verifyPAK(PAK, myIndex);	/* This validates all lines of strings one by one */
		String myStatus = "";
		
		/* If this operation is not OK, display error message and stop */
		if (!statusStr.equals("OK"))
			myStatus = "false";
		/* if this operation is OK and the last index of multiple titlepane then set done flag to true */ 
		else if (statusStr.equals("OK") && myIndex == MyBackingBean.getMPCount() - 1) {
			myStatus ="true";
		}
		else
			myStatus ="OK";
		
		StringBuffer sb = new StringBuffer();
		
		/* Format a json response stream */
		
		sb.append("{\"Status\": ");
		sb.append("\"");
		sb.append(myStatus);
		if (!myStatus.equals("false"))
			sb.append("\"}");
		else{
			sb.append("\",");
			sb.append("\"errMsg\": ");
			sb.append("\"");
			sb.append(jsonEscape(statusStr));
			sb.append("\"}");
		}
		
		return sb.toString();
	}
	
	/**
	 * Builds the shared page response. Numbers and booleans are written as quoted strings, e.g.
	 * "MPCount": "2", "isVMedia": "true".
	 */
	public String CommonJSONResponse() {
		int myTimeOut = 0;

		try {
			// A non-numeric timeout leaves 0. Virtual media doubles the value, so "300" becomes
			// 600.
			myTimeOut = Integer.parseInt(MyBackingBean.getOperationTimeout(0));
		} 
		catch (NumberFormatException nfe) {}
		
		myTimeOut *= (MyBackingBean.isVMediaOperation()?2:1);
		
		// Reads getMPTask, a separate getter from the getOpenVMSOperation value sent as
		// "Operation".
		boolean isLicOrTcpip = (MyBackingBean.getMPTask().equals("INSTALL_LICENSE") || MyBackingBean.getMPTask().equals("CONFIGURE_TCPIP")); 
		
		StringBuffer sb = new StringBuffer();
		int myCount = MyBackingBean.getMPCount();
		
		/* Format a json response stream */
		sb.append("{\"Operation\": ");
		sb.append("\"");
		sb.append(MyBackingBean.getOpenVMSOperation());
		sb.append("\",");
		sb.append("\"isVMedia\": \"");
		sb.append(MyBackingBean.isVMediaOperation());
		sb.append("\",");
		sb.append("\"Timeout\": \"");
		sb.append(myTimeOut);
		sb.append("\",");
		
		// Loader location and service name are sent only when the operation uses neither virtual
		// media nor a license or TCP/IP task.
		if (!MyBackingBean.isVMediaOperation() && !isLicOrTcpip) {
			sb.append("\"LoaderLocation\": \"");
			sb.append(MyBackingBean.getInfoserverLoaderLocation(0));
			sb.append("\",");
			sb.append("\"ServiceName\": \"");
			sb.append(MyBackingBean.getInfoserverServiceName(0));
			sb.append("\",");
		}
		
		sb.append("\"MPCount\": \"");
		sb.append(myCount);
		sb.append("\",");
		sb.append("\"MPUser\": \"");
		sb.append(MyBackingBean.getMPUser(0));
		sb.append("\",");
		
		/* Send OpenVMS console user if this is a license or TCP/IP service operation */
		if (isLicOrTcpip) {
			sb.append("\"OpenVMSUser\": \"");
			sb.append(MyBackingBean.getUnameConsole(0));
			sb.append("\",");
		}
		
		sb.append("\"MP\": [");
		
		// A comma goes before every entry except the first, so there is no trailing comma; a count
		// of 0 gives "MP": [].
		for (int i=0; i<myCount; i++) {
			if (i > 0)
				sb.append(",{");
			else
				sb.append("{");
			
			sb.append("\"Name\": \"");
			sb.append(MyBackingBean.getMPName(i));
			sb.append("\"");
			sb.append("}");
		}
			
		sb.append("],");
		sb.append("\"ProvisioningVersion\": \"");
		sb.append(MyBackingBean.getOpenVMSProvisioningVersion());
		sb.append("\"}");
		/* End of common response */
		
		return sb.toString();
	}
	
/**
 * Carries only the operation, target count, target names and version, with no timeout, user or
 * loader fields.
 */
public String OpenVMSInstallProgressJSONResponse() {
		
		StringBuffer sb = new StringBuffer();
		int myCount = MyBackingBean.getMPCount();
		
		/* Format a json response stream */
		sb.append("{\"Operation\": ");
		sb.append("\"");
		sb.append(MyBackingBean.getOpenVMSOperation());
		sb.append("\",");
		sb.append("\"MPCount\": \"");
		sb.append(myCount);
		sb.append("\",");
		sb.append("\"MP\": [");
		
		boolean firstEntry = true;
		
		for (int i=0; i<myCount; i++) {
			/* Determine first element */
			if (firstEntry)	sb.append("{");
			else	sb.append(",{");
			
			sb.append("\"Name\": \"");
			sb.append(MyBackingBean.getMPName(i));
			sb.append("\"");
			sb.append("}");
			
			/* We are done with first entry */
			firstEntry = false;
		}
			
		sb.append("],");
		sb.append("\"ProvisioningVersion\": \"");
		sb.append(MyBackingBean.getOpenVMSProvisioningVersion());
		sb.append("\"}");
		/* End of OpenVMSInstallProgress response */
		
		return sb.toString();
	}
	
	/**
	 * An empty string is accepted without any lookup and stores no host name. getByName parses an
	 * address literal or resolves a name. getHostName then tries a reverse lookup and, if that
	 * fails, returns the address text itself. The result is stored as index i's server name.
	 */
	public boolean verifyIP(String ip, int i) {
		
		if (ip.equals("")) return true;
		
		String hostName;
		
		try {
			InetAddress inetAddress = InetAddress.getByName(ip);
			hostName = inetAddress.getHostName();
		} catch (UnknownHostException ex) {
			return false;
		}
		
		if (hostName.equals("")) return false;
		
		if (MyBackingBean != null) 
			MyBackingBean.setInfoServerName(hostName, i);
		
		return true;
	}
	
	/**
	 * Stores the TCPIPService<i> integer as each target's services flag. It stops at the first
	 * missing or non-numeric value, and flags already stored for earlier indexes are kept.
	 */
	public String SetupTcpipServicesJSONResponse(HttpServletRequest request) {
		int myCount = MyBackingBean.getMPCount();
		StringBuffer statusStr = new StringBuffer();
		boolean status = true;
		StringBuffer sb = new StringBuffer();
		
		for (int i=0; i<myCount; i++) {
			String cbBitStr = request.getParameter("TCPIPService"+i);
			if (cbBitStr == null) {
				statusStr.append("UI Servlet Error: Cannot process request param: TcpipServiceBits" + i);
				status = false;
				break;
			}
			
			int cbBitInt = 0;
			try {
				cbBitInt = Integer.parseInt(cbBitStr);
			}
			catch (NumberFormatException nfe) {
				statusStr.append("UI Servlet Error: Cannot process TcpipService" + i);
				status = false;
				break;
			}
			
			MyBackingBean.setOpenVMSTcpipServicesFlag(cbBitInt, i);
		}
		
		/* Format a json response stream */
		sb.append("{\"Status\": ");
		sb.append("\"");
		sb.append(status);

		if (status) {
			sb.append("\"}");
		}
		else{
			sb.append("\",");
			sb.append("\"errMsg\": ");
			sb.append("\"");
			sb.append(jsonEscape(statusStr.toString()));
			sb.append("\"}");
		}
		return sb.toString();
	}
	
	/**
	 * Lists only targets whose services flag is non-zero, and MPCount is that filtered count,
	 * written after the array. Flags [5, 0, 1] give two entries and "MPCount": "2".
	 */
	public String TcpipActivationJSONResponse() {
		int myCount = MyBackingBean.getMPCount();
		StringBuffer sb = new StringBuffer();
		int myActualMPCount = 0;
		
		/* Format a json response stream */
		sb.append("{\"Operation\": ");
		sb.append("\"");
		sb.append(MyBackingBean.getOpenVMSOperation());
		sb.append("\",");
		
		sb.append("\"MP\": [");
		boolean firstEntry = true;
		
		for (int i=0; i<myCount; i++) {
			if (MyBackingBean.getOpenVMSTcpipServicesFlag(i) != 0) {
				myActualMPCount++;
				if (firstEntry)	sb.append("{");
				else	sb.append(",{");
			
				sb.append("\"Name\": \"");
				sb.append(MyBackingBean.getMPName(i));
				sb.append("\"");
				sb.append("}");
			
				/* We are done with first entry */
				firstEntry = false;
			}
		}
			
		sb.append("],");
		sb.append("\"MPCount\": \"");
		sb.append(myActualMPCount);
		sb.append("\",");
		sb.append("\"ProvisioningVersion\": \"");
		sb.append(MyBackingBean.getOpenVMSProvisioningVersion());
		sb.append("\"}");
		/* End of TcpipActivation response */
		
		return sb.toString();
	}
		
	/**
	 * Walks the targets in index order and stores each value into the bean as soon as it is read.
	 * The first missing or bad parameter stops the walk, so values stored for earlier indexes
	 * remain.
	 */
	public String tzLoadVerifyIPJSONResponse(HttpServletRequest request) {
		int myCount = MyBackingBean.getMPCount();
		StringBuffer statusStr = new StringBuffer();
		boolean status = true;
		StringBuffer sb = new StringBuffer();
		String paramValue = null;
		
		for (int i=0; i<myCount; i++) {
			String cbBitStr = request.getParameter("cbBits" + i);
			if (cbBitStr == null) {
				statusStr.append("UI Servlet Error: Cannot process request param: cbBits" + i);
				status = false;
				break;
			}
			
			int cbBitInt = 0;
			
			try {
				cbBitInt = Integer.parseInt(cbBitStr);
			}
			catch (NumberFormatException nfe) {
				statusStr.append("UI Servlet Error: Cannot process cbBitStr" + i);
				status = false;
				break;
			}
			
			MyBackingBean.setOpenVMSInstallUpgradeFlag(cbBitInt, i);
			
			// Virtual-media operations need no server or addressing parameters.
			if (!MyBackingBean.isVMediaOperation()) {
				paramValue = request.getParameter("SIP" + i);
				if (paramValue == null) {
					statusStr.append("UI Servlet Error: Cannot process request param: SIP" + i);
					status = false;
					break;
				}
				
				if (!verifyIP(paramValue, i)) {
					statusStr.append("UI Servlet Error: Cannot resolve hostname SIP" + paramValue);
					status = false;
					break;
				}
				
				MyBackingBean.setInfoserverIP(paramValue, i);
				
				/* Static addressing needs gateway, mask and client IP */
				if ( (cbBitInt & LANBOOT_USE_DHCP) == 0x00) {
					paramValue = request.getParameter("GIP" + i);
					if (paramValue == null) {
						statusStr.append("UI Servlet Error: Cannot process request param: GIP" + i);
						status = false;
						break;
					}
					
					MyBackingBean.setGatewayIP(paramValue, i);
					
					paramValue = request.getParameter("MASK" + i);
					if (paramValue == null) {
						statusStr.append("UI Servlet Error: Cannot process request param: MASK" + i);
						status = false;
						break;
					}
				
					MyBackingBean.setSubnetMask(paramValue, i);
					
					paramValue = request.getParameter("CIP" + i);
					if (paramValue == null) {
						statusStr.append("UI Servlet Error: Cannot process request param: CIP" + i);
						status = false;
						break;
					}
				
					MyBackingBean.setClientIP(paramValue, i);
				}
			}
			
			// These four parameters are required only when the operation string equals
			// "INSTALL_OPENVMS".
			if (MyBackingBean.getOpenVMSOperation().equals("INSTALL_OPENVMS")) {
				paramValue = request.getParameter("DECNET" + i);
				if (paramValue == null) {
					statusStr.append("UI Servlet Error: Cannot process request param: DECNET" + i);
					status = false;
					break;
				}
				
				MyBackingBean.setDecnetAddr(paramValue, i);
				
				paramValue = request.getParameter("SCSSYSTEMID" + i);
				if (paramValue == null) {
					statusStr.append("UI Servlet Error: Cannot process request param: SCSSYSTEMID" + i);
					status = false;
					break;
				}
				
				MyBackingBean.setSCSSystemId(paramValue, i);
				
				paramValue = request.getParameter("tzVMS" + i);
				if (paramValue == null) {
					statusStr.append("UI Servlet Error: Cannot process request param: tzVMS" + i);
					status = false;
					break;
				}
				
				MyBackingBean.setTimezone(paramValue, i);
				
				paramValue = request.getParameter("tdf" + i);
				if (paramValue == null) {
					statusStr.append("UI Servlet Error: Cannot process request param: tdf" + i);
					status = false;
					break;
				}
				
				MyBackingBean.setTDF(paramValue, i);
			}
		}
		
		/* Format a json response stream */
		sb.append("{\"Status\": ");
		sb.append("\"");
		sb.append(status);

		if (status) {
			sb.append("\"}");
		}
		else{
			sb.append("\",");
			sb.append("\"errMsg\": ");
			sb.append("\"");
			sb.append(jsonEscape(statusStr.toString()));
			sb.append("\"}");
		}
		return sb.toString();
	}
}
