/*
 * Holds the settings for provisioning up to eight blades, plus a few values that apply to the
 * whole session, such as the current page, the selected task and the user. Per-blade settings live
 * in parallel arrays that share one index, so the same index names the same blade in every array.
 * Each indexed accessor checks only the upper bound. Out-of-range reads return null, or 0 for the
 * flag arrays, and out-of-range writes are dropped. The constructor seeds default values and
 * builds, once, a fixed DCL procedure that lists active Ethernet LAN devices. Each blade also gets
 * a text buffer that collects CRLF-terminated lines until it is cleared.
 */
package galtevo;

import java.util.HashMap;

public class OpenVMSProvisioningBean {

	/**
	 * Capacity of every per-blade array. All index checks compare against it, so the literal
	 * eight-element initializers in the constructor must keep this same length.
	 */
	private final int MAX_BLADES = 8;
	/**
	 * Preset by the constructor and reported unchanged unless a caller replaces it through the
	 * setter.
	 */
	private String OpenVMSProvisioningVersion;
	private String CurrentPage;
	private String MxUser;
	private int MPCount;
	private int myBlurbIndex;

	// Which operation was selected; install/upgrade or tcpip services
	// Used in conjunction with the flag variables below.
	private String MPTask;
	private String OpenVMSOperation;

	// Two flags to determine where to go next. Important to realize that
	// a given OpenVMS installation can have both flags true.
	private int OpenVMSTcpipServicesFlag[];
	private int OpenVMSInstallUpgradeFlag[];

	/**
	 * Each array from here on holds one entry per blade slot. For example, index 2 selects
	 * MPName[2], MPIP[2] and DiskName[2] together as the settings of one blade.
	 */
	private String MPPass[];
	private String pwordConsole[];
	private String pakCommand[];
	private String MPName[];
	private String MPIP[];
	private String DiskName[];
	private String VolumeLabel[];
	private String SCSName[];
	private String DecnetAddr[];
	private String SCSSystemId[];
	private String SystemPassword[];
	private String Timezone[];
	private String TDF[];
	private String SNMPSystemLocation[];
	private String SNMPContactName[];

	private String TcpipHostname[];
	private String TcpipDomain[];
	private String TcpipBroadcast[];
	private String TcpipInterface[];
	private String Nameserver1[];
	private String Nameserver2[];
	private String Nameserver3[];
	private String Nameserver4[];
	private String GatewayIP[];
	private String SubnetMask[];
	private String ClientIP[];
	private String InfoserverIP[];
	private String InfoServerName[];
	private String InfoserverServiceName[];
	private String OperationTimeout[];
	private String InfoserverLoaderLocation[];
	private String MPUser[];
	private String VmsVersion[];
	/**
	 * One growing buffer per blade, filled line by line through fillPakBuf and emptied through
	 * clearPakBuf.
	 */
	private StringBuffer pakBuf[];
	/**
	 * Built only by the constructor through fillFindInterfaceCommand, which is private, so the
	 * procedure text never changes afterwards.
	 */
	private StringBuffer findInterfaceCmd;
	/**
	 * Created empty and never read or written by this class. Callers share entries through the
	 * instance that getTaskMap returns.
	 */
	private HashMap<String, Object> taskMap;

	private String unameConsole[];
	private boolean vMediaOperation;

	/**
	 * Starts false and changes only through setInitComplete; nothing in this class acts on its
	 * value.
	 */
	private boolean initComplete;

	public OpenVMSProvisioningBean() {

		vMediaOperation = false;
		initComplete = false;
		OpenVMSProvisioningVersion = "Provisioning 4.1";
		CurrentPage = "";
		MxUser = "";
		MPCount = 0;
		myBlurbIndex = 0;
		MPTask = "";
		OpenVMSOperation = "";

		// Java int arrays start at zero, so every blade begins with both flags cleared.
		OpenVMSTcpipServicesFlag = new int[MAX_BLADES];
		OpenVMSInstallUpgradeFlag = new int[MAX_BLADES];

		// Non-null defaults, so a getter never returns null for a valid slot that was never set.
		// Null comes back only for an index of 8 or more, or after a caller stores null.
		MPPass = new String[] { "", "", "", "", "", "", "", "" };
		pwordConsole = new String[] { "", "", "", "", "", "", "", "" };
		pakCommand = new String[] { "", "", "", "", "", "", "", "" };
		MPName = new String[] { "", "", "", "", "", "", "", "" };
		MPIP = new String[] { "", "", "", "", "", "", "", "" };
		DiskName = new String[] { "", "", "", "", "", "", "", "" };
		VolumeLabel = new String[] { "", "", "", "", "", "", "", "" };
		SCSName = new String[] { "", "", "", "", "", "", "", "" };
		DecnetAddr = new String[] { "", "", "", "", "", "", "", "" };
		SCSSystemId = new String[] { "", "", "", "", "", "", "", "" };
		SystemPassword = new String[] { "", "", "", "", "", "", "", "" };
		Timezone = new String[] { "", "", "", "", "", "", "", "" };
		TDF = new String[] { "", "", "", "", "", "", "", "" };
		SNMPSystemLocation = new String[] { "", "", "", "", "", "", "", "" };
		SNMPContactName = new String[] { "", "", "", "", "", "", "", "" };

		TcpipHostname = new String[] { "", "", "", "", "", "", "", "" };
		TcpipDomain = new String[] { "", "", "", "", "", "", "", "" };
		TcpipBroadcast = new String[] { "", "", "", "", "", "", "", "" };
		TcpipInterface = new String[] { "", "", "", "", "", "", "", "" };
		Nameserver1 = new String[] { "", "", "", "", "", "", "", "" };
		Nameserver2 = new String[] { "", "", "", "", "", "", "", "" };
		Nameserver3 = new String[] { "", "", "", "", "", "", "", "" };
		Nameserver4 = new String[] { "", "", "", "", "", "", "", "" };
		GatewayIP = new String[] { "", "", "", "", "", "", "", "" };
		SubnetMask = new String[] { "", "", "", "", "", "", "", "" };
		ClientIP = new String[] { "", "", "", "", "", "", "", "" };
		InfoserverIP = new String[] { "", "", "", "", "", "", "", "" };
		InfoServerName = new String[] { "", "", "", "", "", "", "", "" };
		InfoserverServiceName = new String[] { "", "", "", "", "", "", "", "" };

		// Defaults that stand until a setter replaces them. The timeout is kept as text, so any
		// parsing is left to the code that reads it.
		OperationTimeout = new String[] { "10", "10", "10", "10", "10", "10",
				"10", "10" };
		InfoserverLoaderLocation = new String[] { "TCPIP$TFTP_ROOT:[BLADE]",
				"TCPIP$TFTP_ROOT:[BLADE]", "TCPIP$TFTP_ROOT:[BLADE]",
				"TCPIP$TFTP_ROOT:[BLADE]", "TCPIP$TFTP_ROOT:[BLADE]",
				"TCPIP$TFTP_ROOT:[BLADE]", "TCPIP$TFTP_ROOT:[BLADE]",
				"TCPIP$TFTP_ROOT:[BLADE]" };

		// Initialize default values.
		MPUser = new String[] { "Admin", "Admin", "Admin", "Admin", "Admin",
				"Admin", "Admin", "Admin" };
		VmsVersion = new String[] { "", "", "", "", "", "", "", "" };
		taskMap = new HashMap<String, Object>();

		// The console login name starts the same for every blade, while the matching pwordConsole
		// entries stay empty until they are set.
		unameConsole = new String[] { "system", "system", "system", "system",
				"system", "system", "system", "system" };

		// The new array holds only nulls, so each slot needs its own buffer before fillPakBuf,
		// clearPakBuf or getPakBuf can use it.
		pakBuf = new StringBuffer[MAX_BLADES];
		for (int i = 0; i < MAX_BLADES; i++)
			pakBuf[i] = new StringBuffer();
		findInterfaceCmd = new StringBuffer();

		// Must run after findInterfaceCmd is created above, because the method appends to that
		// buffer.
		fillFindInterfaceCommand();
	}

	/**
	 * Only the upper bound is checked. Indexes 8 and above yield null, while a negative index
	 * reaches the array and throws ArrayIndexOutOfBoundsException. The other indexed getters
	 * follow the same rule.
	 */
	public String getPakCommand(int index) {
		if (index < MAX_BLADES)
			return pakCommand[index];
		else
			return null;
	}

	/**
	 * An index of 8 or more is ignored and the caller gets no signal. Every indexed setter in this
	 * class behaves this way.
	 */
	public void setPakCommand(String params, int index) {
		if (index < MAX_BLADES)
			pakCommand[index] = params;
	}

	/**
	 * Returns the buffer object itself, so appends or deletes made by the caller stay with that
	 * blade.
	 */
	public StringBuffer getPakBuf(int index) {
		if (index < MAX_BLADES)
			return pakBuf[index];
		else
			return null;
	}

	/**
	 * Appends the text and then CRLF. Calling it with "A" and then "B" leaves the buffer holding
	 * A, CRLF, B, CRLF.
	 */
	public void fillPakBuf(String Str, int index) {
		if (index < MAX_BLADES) {
			pakBuf[index].append(Str);
			pakBuf[index].append("\r\n");
		}
	}

	/**
	 * Empties the buffer in place, so a reference obtained earlier from getPakBuf also sees it
	 * empty.
	 */
	public void clearPakBuf(int index) {
		if (index < MAX_BLADES)
			pakBuf[index].delete(0, pakBuf[index].length());
	}

	public String getOpenVMSProvisioningVersion() {
		return OpenVMSProvisioningVersion;
	}

	public void setOpenVMSProvisioningVersion(
			String openVMSProvisioningVersion) {
		OpenVMSProvisioningVersion = openVMSProvisioningVersion;
	}

	public String getInfoserverIP(int index) {
		if (index < MAX_BLADES)
			return InfoserverIP[index];
		else
			return null;
	}

	public void setInfoserverIP(String infoserverIP, int index) {
		if (index < MAX_BLADES)
			InfoserverIP[index] = infoserverIP;
	}

	public String getGatewayIP(int index) {
		if (index < MAX_BLADES)
			return GatewayIP[index];
		else
			return null;
	}

	public void setGatewayIP(String gatewayIP, int index) {
		if (index < MAX_BLADES)
			GatewayIP[index] = gatewayIP;
	}

	public String getClientIP(int index) {
		if (index < MAX_BLADES)
			return ClientIP[index];
		else
			return null;
	}

	public void setClientIP(String clientIP, int index) {
		if (index < MAX_BLADES)
			ClientIP[index] = clientIP;
	}

	public String getInfoserverServiceName(int index) {
		if (index < MAX_BLADES)
			return InfoserverServiceName[index];
		else
			return null;
	}

	public void setInfoserverServiceName(String infoserverServiceName,
			int index) {
		if (index < MAX_BLADES)
			InfoserverServiceName[index] = infoserverServiceName;
	}

	public String getInfoserverLoaderLocation(int index) {
		if (index < MAX_BLADES)
			return InfoserverLoaderLocation[index];
		else
			return null;
	}

	public void setInfoserverLoaderLocation(String infoserverLoaderLocation,
			int index) {
		if (index < MAX_BLADES)
			InfoserverLoaderLocation[index] = infoserverLoaderLocation;
	}

	public String getVmsVersion(int index) {
		if (index < MAX_BLADES)
			return VmsVersion[index];
		else
			return null;
	}

	public void setVmsVersion(String vmsVersion, int index) {
		if (index < MAX_BLADES)
			VmsVersion[index] = vmsVersion;
	}

	public String getMPName(int index) {
		if (index < MAX_BLADES)
			return MPName[index];
		else
			return null;
	}

	public void setMPName(String name, int index) {
		if (index < MAX_BLADES)
			MPName[index] = name;
	}

	public String getMPIP(int index) {
		if (index < MAX_BLADES)
			return MPIP[index];
		else
			return null;
	}

	public void setMPIP(String mpip, int index) {
		if (index < MAX_BLADES)
			MPIP[index] = mpip;
	}

	public String getMPUser(int index) {
		if (index < MAX_BLADES)
			return MPUser[index];
		else
			return null;
	}

	public void setMPUser(String user, int index) {
		if (index < MAX_BLADES)
			MPUser[index] = user;
	}

	public String getMPPass(int index) {
		if (index < MAX_BLADES)
			return MPPass[index];
		else
			return null;
	}

	public void setMPPass(String pass, int index) {
		if (index < MAX_BLADES)
			MPPass[index] = pass;
	}

	public String getOpenVMSOperation() {
		return OpenVMSOperation;
	}

	public void setOpenVMSOperation(String openVMSOperation) {
		OpenVMSOperation = openVMSOperation;
	}

	public boolean isInitComplete() {
		return initComplete;
	}

	public void setInitComplete(boolean initComplete) {
		this.initComplete = initComplete;
	}

	public int getMPCount() {
		return MPCount;
	}

	/**
	 * Stored as given and not compared with MAX_BLADES. Callers that loop up to this count must
	 * keep it at eight or below to stay within range of the indexed accessors.
	 */
	public void setMPCount(int count) {
		MPCount = count;
	}

	public String getOperationTimeout(int index) {
		if (index < MAX_BLADES)
			return OperationTimeout[index];
		else
			return null;
	}

	public void setOperationTimeout(String operationTimeout, int index) {
		if (index < MAX_BLADES)
			OperationTimeout[index] = operationTimeout;
	}

	public String getSCSName(int index) {
		if (index < MAX_BLADES)
			return SCSName[index];
		else
			return null;
	}

	public void setSCSName(String scsName, int index) {
		if (index < MAX_BLADES)
			SCSName[index] = scsName;
	}

	public String getSCSSystemId(int index) {
		if (index < MAX_BLADES)
			return SCSSystemId[index];
		else
			return null;
	}

	public void setSCSSystemId(String scsSystemId, int index) {
		if (index < MAX_BLADES)
			SCSSystemId[index] = scsSystemId;
	}

	public String getDiskName(int index) {
		if (index < MAX_BLADES)
			return DiskName[index];
		else
			return null;
	}

	public void setDiskName(String diskName, int index) {
		if (index < MAX_BLADES)
			DiskName[index] = diskName;
	}

	public String getVolumeLabel(int index) {
		if (index < MAX_BLADES)
			return VolumeLabel[index];
		else
			return null;
	}

	public void setVolumeLabel(String volumeLabel, int index) {
		if (index < MAX_BLADES)
			VolumeLabel[index] = volumeLabel;
	}

	public String getSystemPassword(int index) {
		if (index < MAX_BLADES)
			return SystemPassword[index];
		else
			return null;
	}

	public void setSystemPassword(String systemPassword, int index) {
		if (index < MAX_BLADES)
			SystemPassword[index] = systemPassword;
	}

	public String getTimezone(int index) {
		if (index < MAX_BLADES)
			return Timezone[index];
		else
			return null;
	}

	public void setTimezone(String timezone, int index) {
		if (index < MAX_BLADES)
			Timezone[index] = timezone;
	}

	public String getTDF(int index) {
		if (index < MAX_BLADES)
			return TDF[index];
		else
			return null;
	}

	public void setTDF(String tdf, int index) {
		if (index < MAX_BLADES)
			TDF[index] = tdf;
	}

	public String getCurrentPage() {
		return CurrentPage;
	}

	public void setCurrentPage(String currentPage) {
		CurrentPage = currentPage;
	}

	/**
	 * Returns the map itself, so entries one holder of this bean puts in are visible to every
	 * other holder.
	 */
	public HashMap<String, Object> getTaskMap() {
		return taskMap;
	}

	public String getInfoServerName(int index) {
		if (index < MAX_BLADES)
			return InfoServerName[index];
		else
			return null;
	}

	/**
	 * Keeps only the part before the first dot. "alpha.beta.gamma" is stored as "alpha", and a
	 * name without a dot is stored unchanged.
	 */
	public void setInfoServerName(String infoServerName, int index) {
		if (index < MAX_BLADES) {
			InfoServerName[index] = infoServerName;
			// indexOf is called on the stored value, so the argument must be non-null.
			if (InfoServerName[index].indexOf(".") != -1) {
				InfoServerName[index] = InfoServerName[index].substring(0,
						InfoServerName[index].indexOf("."));
			}
		}
	}

	public boolean isVMediaOperation() {
		return vMediaOperation;
	}

	public void setVMediaOperation(boolean mediaOperation) {
		vMediaOperation = mediaOperation;
	}

	public int getMyBlurbIndex() {
		return myBlurbIndex;
	}

	public void setMyBlurbIndex(int myBlurbIndex) {
		this.myBlurbIndex = myBlurbIndex;
	}

	public String getUnameConsole(int index) {
		if (index < MAX_BLADES)
			return unameConsole[index];
		else
			return null;
	}

	public void setUnameConsole(String unameConsole, int index) {
		if (index < MAX_BLADES)
			this.unameConsole[index] = unameConsole;
	}

	public String getPwordConsole(int index) {
		if (index < MAX_BLADES)
			return pwordConsole[index];
		else
			return null;
	}

	public void setPwordConsole(String pwordConsole, int index) {
		if (index < MAX_BLADES)
			this.pwordConsole[index] = pwordConsole;
	}

	/**
	 * Returns 0 both for a flag that was never set and for an index of 8 or more.
	 * getOpenVMSTcpipServicesFlag does the same, so callers cannot tell these two cases apart.
	 */
	public int getOpenVMSInstallUpgradeFlag(int index) {
		if (index < MAX_BLADES)
			return OpenVMSInstallUpgradeFlag[index];
		else
			return 0;
	}

	public void setOpenVMSInstallUpgradeFlag(int openVMSInstallUpgradeFlag,
			int index) {
		if (index < MAX_BLADES)
			OpenVMSInstallUpgradeFlag[index] = openVMSInstallUpgradeFlag;
	}

	public String getMPTask() {
		return MPTask;
	}

	public void setMPTask(String task) {
		this.MPTask = task;
	}

	public String getSubnetMask(int index) {
		if (index < MAX_BLADES)
			return SubnetMask[index];
		else
			return null;
	}

	public void setSubnetMask(String subnetMask, int index) {
		if (index < MAX_BLADES)
			SubnetMask[index] = subnetMask;

	}

	public String getDecnetAddr(int index) {
		if (index < MAX_BLADES)
			return DecnetAddr[index];
		else
			return null;
	}

	public void setDecnetAddr(String decnetAddr, int index) {
		if (index < MAX_BLADES)
			DecnetAddr[index] = decnetAddr;
	}

	/*
	 * Builds a DCL procedure that lists the LAN devices of the system which
	 * are Ethernet and not down, writing them as a comma separated list after
	 * "LAN Devices: " (or "LAN Devices: NONE" if none are found).
	 */
	private void fillFindInterfaceCommand() {
		// The symbol starts as the bare prefix. Later comparisons against this exact prefix show
		// whether any device has been added yet.
		findInterfaceCmd.append("$ myDevList = \"LAN Devices: \"\r\n");
		findInterfaceCmd
				.append("$ temp = \"sys$scratch:provisioning_ethernet.lis\"\r\n");
		// Writes the LANCP configuration listing into the scratch file. If the command fails, the
		// status check below jumps straight to cleanup, and the output reports NONE.
		findInterfaceCmd
				.append("$ mcr lancp show configuration /output='temp'\r\n");
		findInterfaceCmd.append("$ if .not. $status then goto done\r\n");
		findInterfaceCmd.append("$!\r\n");
		// A failure to open the file also lands at done, with the same NONE result.
		findInterfaceCmd.append("$ open/read/err=done fd 'temp'\r\n");
		findInterfaceCmd.append("$ next_symbol:\r\n");
		findInterfaceCmd.append("$   read/end=done/err=done fd line\r\n");
		// F$LOCATE returns the string length when the text is absent, so this skips lines without
		// "Ethernet". The next test uses the same rule to skip lines that contain "Down".
		findInterfaceCmd
				.append("$   if f$locate(\"Ethernet\",line) .eq. f$length(line) then goto next_symbol\r\n");
		findInterfaceCmd
				.append("$   if f$locate(\"Down\",line) .ne. f$length(line) then goto next_symbol\r\n");
		// Strips leading blanks one character at a time, so the device name becomes the first
		// space-separated element of the line.
		findInterfaceCmd
				.append("$ remove_leading_spaces:\r\n");
		findInterfaceCmd
				.append("$   if f$extract(0,1,line) .eqs. \" \"\r\n");
		findInterfaceCmd
				.append("$   then\r\n");
		findInterfaceCmd
				.append("$     line = f$extract(1, f$length(line) - 1, line)\r\n");
		findInterfaceCmd
				.append("$     goto remove_leading_spaces\r\n");
		findInterfaceCmd
				.append("$   endif\r\n");
		// Takes the first word of the trimmed line as the device name.
		findInterfaceCmd.append("$   symbol = f$element(0, \" \", line)\r\n");
		// The first device is added without a comma and later ones after a comma. Devices A and B
		// give "LAN Devices: A,B".
		findInterfaceCmd
				.append("$   if myDevList .eqs. \"LAN Devices: \"\r\n");
		findInterfaceCmd.append("$   then\r\n");
		// The doubled apostrophes force symbol substitution inside the quoted string, so this
		// joins the current list and the device name.
		findInterfaceCmd
				.append("$     myDevList = \"''myDevList'''symbol'\"\r\n");
		findInterfaceCmd.append("$   else\r\n");
		findInterfaceCmd
				.append("$     myDevList = \"''myDevList',''symbol'\"\r\n");
		findInterfaceCmd.append("$   endif\r\n");
		findInterfaceCmd.append("$   goto next_symbol\r\n");
		findInterfaceCmd.append("$!\r\n");
		findInterfaceCmd.append("$ done:\r\n");
		// Closes the file only if the logical name fd exists, so reaching done before the open
		// does not fail on the close.
		findInterfaceCmd
				.append("$   if f$trnlnm(\"fd\") .nes. \"\" then close fd\r\n");
		findInterfaceCmd.append("$   if temp .nes. \"\"\r\n");
		findInterfaceCmd.append("$   then\r\n");
		// Deletes every version of the scratch file, and only if the file exists.
		findInterfaceCmd
				.append("$       if f$search(temp) .nes. \"\" then delete 'temp;*\r\n");
		findInterfaceCmd.append("$   endif\r\n");
		// An unchanged prefix means no line matched, so the output reads NONE instead of an empty
		// list.
		findInterfaceCmd
				.append("$ if myDevList .eqs. \"LAN Devices: \" then myDevList = \"LAN Devices: NONE\"\r\n");
		findInterfaceCmd.append("$ write sys$output myDevList\r\n");
		findInterfaceCmd.append("$ exit\r\n");
	}

	/**
	 * Each call returns a new String holding the same procedure, with every line ending in CRLF.
	 */
	public String getFindInterfaceCmd() {
		return findInterfaceCmd.toString();
	}

	public String getMxUser() {
		return MxUser;
	}

	public void setMxUser(String mxUser) {
		this.MxUser = mxUser;
	}

	public int getOpenVMSTcpipServicesFlag(int index) {
		if (index < MAX_BLADES)
			return OpenVMSTcpipServicesFlag[index];
		else
			return 0;
	}

	public void setOpenVMSTcpipServicesFlag(int openVMSTcpipServicesFlag,
			int index) {
		if (index < MAX_BLADES)
			OpenVMSTcpipServicesFlag[index] = openVMSTcpipServicesFlag;
	}

	public String getTcpipHostname(int index) {
		if (index < MAX_BLADES)
			return TcpipHostname[index];
		else
			return null;
	}

	public void setTcpipHostname(String tcpipHostname, int index) {
		if (index < MAX_BLADES)
			TcpipHostname[index] = tcpipHostname;
	}

	public String getTcpipDomain(int index) {
		if (index < MAX_BLADES)
			return TcpipDomain[index];
		else
			return null;
	}

	public void setTcpipDomain(String tcpipDomain, int index) {
		if (index < MAX_BLADES)
			TcpipDomain[index] = tcpipDomain;
	}

	public String getTcpipInterface(int index) {
		if (index < MAX_BLADES)
			return TcpipInterface[index];
		else
			return null;
	}

	public void setTcpipInterface(String tcpipInterface, int index) {
		if (index < MAX_BLADES)
			TcpipInterface[index] = tcpipInterface;
	}

	public String getNameserver1(int index) {
		if (index < MAX_BLADES)
			return Nameserver1[index];
		else
			return null;
	}

	public void setNameserver1(String nameserver1, int index) {
		if (index < MAX_BLADES)
			Nameserver1[index] = nameserver1;
	}

	public String getNameserver2(int index) {
		if (index < MAX_BLADES)
			return Nameserver2[index];
		else
			return null;
	}

	public void setNameserver2(String nameserver2, int index) {
		if (index < MAX_BLADES)
			Nameserver2[index] = nameserver2;
	}

	public String getNameserver3(int index) {
		if (index < MAX_BLADES)
			return Nameserver3[index];
		else
			return null;
	}

	public void setNameserver3(String nameserver3, int index) {
		if (index < MAX_BLADES)
			Nameserver3[index] = nameserver3;
	}

	public String getNameserver4(int index) {
		if (index < MAX_BLADES)
			return Nameserver4[index];
		else
			return null;
	}

	public void setNameserver4(String nameserver4, int index) {
		if (index < MAX_BLADES)
			Nameserver4[index] = nameserver4;
	}

	public String getTcpipBroadcast(int index) {
		if (index < MAX_BLADES)
			return TcpipBroadcast[index];
		else
			return null;
	}

	public void setTcpipBroadcast(String tcpipBroadcast, int index) {
		if (index < MAX_BLADES)
			TcpipBroadcast[index] = tcpipBroadcast;
	}

	public String getSNMPSystemLocation(int index) {
		if (index < MAX_BLADES)
			return SNMPSystemLocation[index];
		else
			return null;
	}

	/**
	 * Stored exactly as given. Unlike setInfoServerName, no trimming is applied, and neither the
	 * SNMP contact setter nor this one checks the value.
	 */
	public void setSNMPSystemLocation(String systemLocation, int index) {
		if (index < MAX_BLADES)
			this.SNMPSystemLocation[index] = systemLocation;
	}

	public String getSNMPContactName(int index) {
		if (index < MAX_BLADES)
			return SNMPContactName[index];
		else
			return null;
	}

	public void setSNMPContactName(String contactName, int index) {
		if (index < MAX_BLADES)
			this.SNMPContactName[index] = contactName;
	}
}
