/*
 * Drives an OpenVMS provisioning session over a telnet connection to an MP. It logs in, then works
 * through the MP menus, the EFI shell or the DCL console by matching text in the screen output and
 * typing the answer each prompt needs, until the task ends. A caller builds an instance with one
 * of the three constructors and then calls PerformMPTask with a task name. That call starts run()
 * on a second thread and itself reads the socket byte by byte into a shared buffer. The worker
 * waits until the buffer stops changing, hands it to the handler chosen by taskMP, logs it and
 * clears it. Handlers keep their progress in the mpFlags and mpStrings arrays, record failures in
 * the error-reason string and finish by setting FORCE_EXIT, after which PerformMPTask waits for
 * the worker, closes the log and returns the status.
 */
package galtevo;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements Runnable so that PerformMPTask can run this same instance as its worker thread. All
 * state lives in instance fields shared by the reader thread and the worker; only some accessors
 * are synchronized.
 */
class OpenVMSMPClient implements Runnable, Serializable {
	private static final boolean DEBUG_MARKER_COUNTER = false;
	private static final boolean DEBUG_OUTPUTSTREAM = false;
	private static final boolean DEBUG_THREAD = false;
	private static final boolean DEBUG_MPCONSOLE_OUTPUT = false;

	private static final long serialVersionUID = -2459375595044436969L;

	/**
	 * The sysrev parse accepts an EFI FW major number at or above this value. The major number is
	 * the text before the first dot of a version token.
	 */
	private static final int SUPPORTED_EFIFW_VERSION = 5;

	/**
	 * CreateDBProfile compares the target version string with this value using
	 * compareToIgnoreCase, so the test goes character by character, not by number.
	 */
	private static final String MIN_OPENVMS_VERSION_WITH_INFOSERVER_MEMORYDISK_BOOT = "V8.4";

	/**
	 * MediaBoot stops retrying once lanboot_attempt_cnt reaches this value. The first lanboot also
	 * counts, so at most five lanboot commands go out.
	 */
	private static final int MAX_LANBOOT_ATTEMPT = 5;
	/**
	 * Caps both the service-name answers in MountDisk and the console nudges in TryVMSConsole.
	 */
	private static final int MAX_ATTEMPT = 8;
	/**
	 * The two shorter constructors use this as the inactivity limit in milliseconds. run() ends
	 * the task with System Not Responding when no byte arrives for longer than that.
	 */
	private static final int DEFAULT_TIMEOUT = 600000; // 10 minutes

	/**
	 * When PerformMPTask succeeds, any myOperation value below this gets a final
	 * updateProgress(AT_TASK_END).
	 */
	private static final int INSTALL_UPGRADE_OPERATION = 4;
	/**
	 * setMPOperationType switches on VMEDIA_OPERATION for either of these two values, so MediaBoot
	 * boots from virtual media instead of over the LAN.
	 */
	private static final int VMEDIA_INSTALL = 2;
	private static final int VMEDIA_UPGRADE = 3;

	/**
	 * These are the markers passed to updateProgress and looked up in myCtr. The first three also
	 * serve as VMSClientState values: AT_MPLOGIN before login, AT_MEDIABOOT once credentials were
	 * sent, and AT_MOUNTDISK once CO was sent to enter the console.
	 */
	private static final int AT_MPLOGIN = 0;
	private static final int AT_MEDIABOOT = 1;
	private static final int AT_MOUNTDISK = 2;
	private static final int AT_VALIDATEKIT = 3;
	private static final int AT_PERCENT_0 = 4;
	private static final int AT_PERCENT_10 = 5;
	private static final int AT_PERCENT_20 = 6;
	private static final int AT_PERCENT_30 = 7;
	private static final int AT_PERCENT_40 = 8;
	private static final int AT_PERCENT_50 = 9;
	private static final int AT_PERCENT_60 = 10;
	private static final int AT_PERCENT_70 = 11;
	private static final int AT_PERCENT_80 = 12;
	private static final int AT_PERCENT_90 = 13;
	private static final int AT_PERCENT_100 = 14;
	private static final int AT_TASK_END = 15;

	/**
	 * Bits of InstallUpgradeFlag, read by the install handlers and by CreateDBProfile. For
	 * example, a flag of 0x000C sets both disk-structure bits, which selects INITIALIZE, ODS-5 and
	 * hard links. Either of those bits alone gives INITIALIZE with ODS-2.
	 */
	private static final int LANBOOT_USE_DHCP = 0x0001;
	private static final int CREATE_VALIDATE_BOOT_OPTIONS = 0x0002;
	private static final int BIT3_DISK_STRUCTURE = 0x0004;
	private static final int BIT4_DISK_STRUCTURE = 0x0008;
	private static final int DECNET_IV = 0x0010;
	private static final int DECNET_V = 0x0020;
	private static final int INSTALL_MOTIF = 0x0040;
	private static final int INSTALL_TCPIP = 0x0080;
	private static final int INSTALL_WBEM = 0x0100;
	private static final int DST_IN_EFFECT = 0x0200;

	/**
	 * Fixed texts typed at the MP menus, the MP command mode, the EFI shell and DCL. The short
	 * ones select MP menu entries.
	 */
	private static final String PowerOnSystemSTR = "pc -on -nc";
	private static final String LogoutSTR = "X";
	private static final String ConsoleLogSTR = "CL";
	private static final String ConsoleSTR = "CO";
	private static final String CommandModeSTR = "CM";
	private static final String ShellSTR = "s";
	private static final String ConsoleClearSTR = "C";
	private static final String EmptySTR = "";
	private static final String sysrevSTR = "sysrev";
	private static final String resetSTR = "rs -nc";
	private static final String ySTR = "Y";
	private static final String yesSTR = "Yes";
	private static final String noSTR = "No";
	private static final String OneSTR = "1";
	private static final String TwoSTR = "2";
	private static final String ThreeSTR = "3";
	private static final String FiveSTR = "5";
	private static final String EightSTR = "8";
	private static final String NineSTR = "9";
	private static final String MountDiskSTR = "mount/ov=(id,shad) ";
	private static final String InitDiskSTR = "init ";
	private static final String VMSLogoutSTR = "Logout";
	private static final String EFIMapSTR = "map -Fs";
	private static final String VMSInitializeSTR = "Initialize";
	private static final String VMSPreserveSTR = "Preserve";
	private static final String VMSFlagsSTR = "0,0";
	private static final String BootOrderShowSTR = "bcfg boot dump";
	/**
	 * Name of the DCL procedure that the license and interface tasks write with create and run
	 * with @. DeleteCmdFile removes it afterwards, together with every other Provisioning*.com
	 * file.
	 */
	private static final String ProvisioningCmdFile = "Provisioning_Cmd.com"; 
	private static final String ExecuteCmdFile = "@"+ ProvisioningCmdFile; 
	private static final String DeleteCmdFile = "delete Provisioning*.com;*";
	/**
	 * Sent after Ctrl-Y in TryVMSConsole so that the console produces new output.
	 */
	private static final String DummyCmd = "exit 0";
	private static final String TcpipCheckLicense = "tcpip check license";
	private static final String TcpipShowSymbol = "show symbol tcpip*";
	/**
	 * Names of the DCL procedures that MPConfigureTcpip writes. The bootstrap and configuration
	 * scripts call one another by these names, so the names inside the script texts must match
	 * these constants.
	 */
	private static final String ConfigTcpipCmdFile = "Provisioning$tcpip_config.com";
	private static final String ExecuteConfigTcpipDHCP = "@"+ ConfigTcpipCmdFile;
	private static final String ExecuteConfigTcpipStatic = ExecuteConfigTcpipDHCP + " static";
	private static final String UndoTcpipConfigCmdFile = "Provisioning$undo_tcpip_config.com";
	private static final String SetupTcpipEnvCmdFile = "Provisioning$setup_tcpip_env.com";
	private static final String BuildDevListCmdFile = "Provisioning$build_dev_list.com";
	private static final String BootstrapTcpipDHCPCmdFile = "Provisioning$bootstrap_tcpip_dhcp.com";
	private static final String BootstrapTcpipStaticCmdFile = "Provisioning$bootstrap_tcpip_static.com";
	/**
	 * Second map command, sent together with EFIMapSTR, so that both forms of device listing reach
	 * the buffer that vMediaBoot parses.
	 */
	private static final String EFIMapSTR_KAUAI = "map -t cd fs*";

	/**
	 * Task numbers double as positions in MPtaskList. PerformMPTask turns a task name into taskMP
	 * with indexOf, and InteractWithMP switches on that number.
	 */
	private static final int MP_LOGIN_VALIDATE = 0;
	private static final int MP_INITIALIZE = 1;
	private static final int MP_INSTALL_UPGRADE_OPENVMS = 2;
	private static final int MP_INSTALL_LICENSE = 3;
	private static final int MP_GET_INTERFACE = 4;
	private static final int MP_CONFIGURE_TCPIP = 5;

	private static final int MP_BEGIN = MP_LOGIN_VALIDATE;
	
	private static final int STATE_MP = 1;
	private static final int STATE_CO = 2;

	// pass in values for following strings
	private static final int Index_ip_MP = 0; 
	/**
	 * Indices 0 to 22 follow the order of the array given to the install/upgrade constructor,
	 * which copies that array into mpStrings element by element. The two shorter constructors set
	 * only the indices they need. Positions with no named index here are copied but never read.
	 */
	private static final int Index_uname_MP = 1; 
	private static final int Index_pword_MP = 2;
	private static final int Index_loaderLoc = 4;
	private static final int Index_serviceName = 5;
	private static final int Index_sip = 6;
	private static final int Index_gip = 7;
	private static final int Index_mask = 8;
	private static final int Index_cip = 9;
	private static final int Index_diskName = 10;
	private static final int Index_volName = 11;
	private static final int Index_scsName = 12;
	private static final int Index_scsSysId = 13;
	private static final int Index_sysPwd = 14;
	private static final int Index_timezone = 15;
	private static final int Index_tdf = 16;
	private static final int Index_BootPServer = 19;
	private static final int Index_decnetAddr = 20;
	private static final int Index_VMSVersion = 21;
	/**
	 * Holds the DCL procedure text that the license and interface tasks write into
	 * Provisioning_Cmd.com.
	 */
	private static final int Index_VMSCommand = 22;

	// strings used frequently/re-used by threads use indices below
	private static final int Index_vMediaBootCmd = 23;
	/**
	 * Empty means no error. Every failure path writes a message here, and ResetAllFlags turns a
	 * non-empty value into STATUS_MP false, which is what PerformMPTask returns.
	 */
	private static final int Index_errReason = 24;
	/**
	 * Holds the hex boot entry number found by PrepareBootUpdate. It is empty or 1 when no move is
	 * needed.
	 */
	private static final int Index_addedBootEntryLocation = 25;		
	/**
	 * Screen text gathered since the last handled pass. The reader thread appends to it and the
	 * worker reads and clears it, always through TouchClientBuffer.
	 */
	private static final int Index_clientBuffer = 26;
	/**
	 * Snapshot that PerformWork takes on the previous comparison pass. A match with the current
	 * buffer means the output has stopped changing.
	 */
	private static final int Index_previousBuffer = 27;
	private static final int Index_LogFileName = 28;
	private static final int Index_osName = 29;
	/**
	 * Starts empty, receives the MP address with its dots removed and then an underscore plus the
	 * date, and becomes the base name of the log file.
	 */
	private static final int Index_MPIPwoDOTS = 30;
	private static final int Index_unameOpenVMSConsole = 31;
	private static final int Index_LANDevices = 32; // could be accessed by multiple threads
	/**
	 * Colon-separated menu numbers of the chosen client and server services, followed by a comma
	 * and their count, as built by prepareTcpipServices.
	 */
	private static final int Index_TcpipClientServices = 33;
	private static final int Index_TcpipServerServices = 34;
	private static final int Index_TcpipOptionalServices = 35;
	private static final int Index_TcpipInterface = 36;
	/**
	 * Filled with the address parsed from the ifconfig output, in the form ( address ), and
	 * returned by GetTcpipAddress.
	 */
	private static final int Index_TcpipAddress = 37;
	private static final int Index_TcpipSNMPContact = 38;
	private static final int Index_TcpipSNMPSysLocation = 39;
	private static final int Index_TcpipDomain = 40;

	/**
	 * One slot per Index_ constant, 0 to 40. Every slot starts as an empty string, so the +=
	 * appends in the constructors and in prepareTcpipServices build from nothing. A new index
	 * needs another entry here.
	 */
	private String[] mpStrings =  {
			"", "", "", "", "", 
			"", "", "", "", "", 
			"", "", "", "", "", 
			"", "", "", "", "", 
			"", "", "", "", "",
			"", "", "", "", "",
			"", "", "", "", "",
			"", "", "", "", "",
			"", } ;
	
	// bit positions of the TCP/IP services in the services flag
	private static final int DHCP_CLIENT = 0;
	/**
	 * The client and server constants of the same protocol share one bit. For example, setting bit
	 * 1 puts 02 in the client list and 05 in the server list.
	 */
	private static final int FTP_CLIENT = 1;
	private static final int FTP_SERVER = 1;
	private static final int NFS_CLIENT = 2;
	private static final int NFS_SERVER = 2;
	private static final int REXEC_RSH_CLIENT = 3;
	private static final int RLOGIN_CLIENT = 4;
	private static final int RLOGIN_SERVER = 4;
	private static final int SMTP_CLIENT = 5;
	private static final int SSH_CLIENT = 6;
	private static final int SSH_SERVER = 6;
	private static final int TELNET_CLIENT = 7;
	private static final int TELNET_SERVER = 7;
	private static final int TELNETSYM_CLIENT = 8;
	private static final int BIND_SERVER = 9;
	private static final int BOOTP_SERVER = 10;
	private static final int FINGER_SERVER = 11;
	private static final int IMAP_SERVER = 12;
	private static final int LBROKER_SERVER = 13;
	private static final int LPR_LPD_SERVER = 14;
	private static final int METRIC_SERVER = 15;
	private static final int LOCKD_SERVER = 16;
	private static final int NTP_SERVER = 17;
	private static final int PC_NFS_SERVER = 18;
	private static final int POP_SERVER = 19;
	private static final int PORTMAPPER_SERVER = 20;
	private static final int RMT_SERVER = 21;
	private static final int XDM_SERVER = 22;
	private static final int TFTP_SERVER = 23;
	private static final int SNMP_SERVER = 24;

	// array of flags used in work methods
	private static final int SYSTEM_POWERED_ON = 0;
	/**
	 * Indices into mpFlags. Most are one-shot markers of steps already done, which steer the
	 * if/else chains of the handlers. Others, such as STATUS_MP, TASK_COMPLETE and FORCE_EXIT,
	 * carry the outcome and end the loops.
	 */
	private static final int RESET_COMPLETE = 1;
	private static final int CONSOLE_CLEARED = 2;
	private static final int MEDIA_BOOT_COMPLETE = 3;
	private static final int MOUNT_DISK_COMPLETE = 4;
	private static final int VMEDIA_OPERATION = 5;
	private static final int LANBOOT_STARTED = 6;
	private static final int VMEDIABOOT_STARTED = 7;
	private static final int OPERATION_CANCELLED = 8;
	private static final int OPERATION_FAILED = 9;
	private static final int OPERATION_PAUSED = 10;
	private static final int STATUS_MP = 11;
	private static final int RESET_ISSUED = 12;
	private static final int DBPROFILE_COMPLETE = 13;
	private static final int TASK_COMPLETE = 14;
	private static final int CONSOLE_READY = 15;
	private static final int UNKNOWNHOSTEXCEPTION = 16;
	private static final int FORCE_EXIT = 17;
	private static final int SUB_TIMEZONE = 18;
	private static final int VMS_INSTALL_BEGIN = 19;
	private static final int DEV_MAP_STARTED = 20;
	private static final int BOOTLISTPARSE_COMPLETE = 21;
	private static final int BCFGBOOTDUMP = 22;
	private static final int BCFGBOOTDUMP2 = 23;
	private static final int SYSREV_ISSUED = 24;
	private static final int SYSREVPARSE_COMPLETE = 25;
	private static final int EFIFWCHECK_COMPLETE = 26;
	private static final int LICENSECHECK_COMPLETE = 27;
	private static final int WORKER_THREAD_DONE = 28;
	private static final int OPERATION_INTERRUPTED = 29;
	private static final int LOGFILE_IS_OPEN = 30;
	/**
	 * Flips on every PerformWork pass, so the buffer is compared only on every other pass.
	 */
	private static final int TICK = 31;
	private static final int DECNETPLUS = 32;
	private static final int UPDATEBOOTORDER_DONE = 33;
	private static final int PORTIONDONE_100 = 34;
	private static final int BOOTENTRYPARSE_COMPLETE = 35;
	private static final int TIMEOUT = 36;
	private static final int MOUNT_DISK_ISSUED = 37;
	private static final int GET_INTERFACE_DONE = 38;
	private static final int SCREEN_CLEARED = 39;
	private static final int TCPIP_CHECK_LICENSE = 40;
	private static final int TCPIP_PARSE_LICENSE = 41;
	private static final int TCPIP_CONFIG_DONE = 42;
	private static final int TCPCONF_RESULT_PARSE = 43;
	private static final int KAUAI_OVMS_LOGIN = 44;

	/**
	 * Exactly 45 entries, for indices 0 to 44. The constructors clear them all again and then set
	 * STATUS_MP, which stays true until a failure clears it.
	 */
	private boolean[] mpFlags =  {
			false, false, false, false, false,
			false, false, false, false, false,
			false, false, false, false, false,
			false, false, false, false, false,
			false, false, false, false, false,
			false, false, false, false, false,
			false, false, false, false, false,
			false, false, false, false, false,
			false, false, false, false, false, }; 

	/**
	 * Last value returned by sIn.read() in PerformMPTask; it is -1 once the stream ends.
	 */
	private int byteRead;
	/**
	 * Bit set built from LANBOOT_USE_DHCP and the other bit constants. Only the install/upgrade
	 * constructor receives it.
	 */
	private int InstallUpgradeFlag;
	/**
	 * Service bits passed to the TCP/IP constructor, at the positions DHCP_CLIENT through
	 * SNMP_SERVER.
	 */
	private int TcpipServicesFlag;
	/**
	 * Coarse position of the session: whether login was tried and whether the console was entered;
	 * see the AT_ markers.
	 */
	private int VMSClientState;
	/**
	 * Attempt counters checked against MAX_LANBOOT_ATTEMPT and MAX_ATTEMPT. ResetAllFlags clears
	 * lanboot_attempt_cnt and enter_servicename_attempt_cnt, but not console_attempt_cnt.
	 */
	private int lanboot_attempt_cnt;
	private int console_attempt_cnt;
	private int enter_servicename_attempt_cnt;
	/**
	 * Index of the running task in MPtaskList. It is -1 when the name passed to PerformMPTask was
	 * not registered.
	 */
	private int taskMP;
	/**
	 * Whole percent shown to callers. PerformWork only ever raises it.
	 */
	private int percentage;
	/**
	 * Blank lines already sent at the Shell> prompt. TryMPConsole marks the console ready after
	 * three of them.
	 */
	private int shellPrepareCnt;
	/**
	 * Major numbers parsed from the EFI FW and System FW lines of sysrev; 0 when not found.
	 */
	private int EFIver;
	private int EFIver_Kauai;
	/**
	 * Operation type set by setMPOperationType. It is the first key into myCtr and is compared
	 * with INSTALL_UPGRADE_OPERATION.
	 */
	private int myOperation;
	/**
	 * setService raises these counts while prepareTcpipServices builds each list; each count is
	 * then appended after a comma.
	 */
	private int clientServicesCount;
	private int serverServicesCount;

	/**
	 * Allowed silence between received bytes, in milliseconds.
	 */
	private long INACTIVITY_MAX_TIMEOUT;

	/**
	 * Time in milliseconds of the last received byte or of the task start, set through
	 * isTimeout(true).
	 */
	private long inactivityTime;

	/**
	 * percentFloat is the running progress. Each pass raises it by incrementFactor until it
	 * reaches percentFloatMax. updateProgress reloads all three values from myCtr.
	 */
	private double percentFloat;
	private double incrementFactor;
	private double percentFloatMax;

	/**
	 * Task names stored at the positions given by the MP_ constants. The three constructors
	 * register different numbers of names.
	 */
	private Vector<String> MPtaskList;

	/**
	 * Every constructor opens the log in append mode. run() or PerformMPTask closes it, whichever
	 * gets there first, and LOGFILE_IS_OPEN records whether it is still open.
	 */
	private FileOutputStream logFile;
	/**
	 * sIn1 and sOut1 are the raw socket streams. sIn and sOut wrap them and carry all traffic.
	 */
	private Socket s;
	private InputStream sIn1;
	private OutputStream sOut1;
	private OpenVMSInputStream sIn;
	private OpenVMSOutputStream sOut;

	/**
	 * Supplies the per-marker progress values that updateProgress reads.
	 */
	private InstallUpgradeCounter myCtr;
	
	/**
	 * DCL procedure texts built by the TCP/IP constructor and written to the OpenVMS side by
	 * MPConfigureTcpip.
	 */
	private StringBuffer setupTcpipEnvironment;
	private StringBuffer undoTcpipConfig;
	private StringBuffer configTcpip;
	private StringBuffer buildDevList;
	private StringBuffer bootstrapTcpipDhcp;
	private StringBuffer bootstrapTcpipStatic;


	/**
	 * Handler for CONFIGURE_TCPIP, called on each settled screen. Until the console is ready,
	 * PerformWork routes screens to TryVMSConsole instead. After that, the first pass writes the
	 * five procedures and starts the configuration, and later passes answer its prompts. Once the
	 * script's completion logical appears, the handler runs ifconfig and reads the interface
	 * address from the next screen. Every later branch requires TCPIP_CONFIG_DONE, so prompts are
	 * answered only after the script has started.
	 */
	private void MPConfigureTcpip() {
		// The MP refused another telnet session. Setting the error reason and calling
		// ResetAllFlags ends the task with STATUS_MP false.
		if (CheckString("Sorry, the maximum number of active telnet sessions has been reached")) {
		    mpStrings[Index_errReason] = "Cannot connect To MP.";
		    mpFlags[TASK_COMPLETE] = true;
		    ResetAllFlags();
		} else if (CheckString("MP login") && VMSClientState == AT_MPLOGIN) {
		    TryMPLogin();
		} else if (CheckString("MP login") && VMSClientState == AT_MEDIABOOT) {
		    // An MP login prompt after credentials were sent means the credentials were rejected.
		    mpStrings[Index_errReason] = "Invalid MP username/password";
		    mpFlags[TASK_COMPLETE] = true;
		    ResetAllFlags();

		    // close socket connection if open
		    closeConnection();
		} else if (CheckString("MP MAIN MENU:") && !mpFlags[TASK_COMPLETE]) {
		    // At the MP main menu before the task is done, TryVMSConsole enters the console and
		    // logs into OpenVMS.
		    TryVMSConsole();
		} else if (CheckString("MP MAIN MENU:") && mpFlags[TASK_COMPLETE]) {
		    MPLogOut();
		} else if (!mpFlags[TCPIP_CONFIG_DONE]) {
		    // With echo off, the typed procedure text is not echoed back into the screen buffer.
		    // Each create reads lines until the Ctrl-Z that SendEOF sends, and each write line
		    // leaves a step marker in the output.
		    SendStream("set terminal/noecho");
		    SendStream("create " + ConfigTcpipCmdFile);
		    SendStream(configTcpip.toString());
		    SendEOF();
		    SendStream("write sys$output \"Task 1/6 complete!\"");
		    
		    SendStream("create " + UndoTcpipConfigCmdFile);
		    SendStream(undoTcpipConfig.toString());
		    SendEOF();
		    SendStream("write sys$output \"Task 2/6 complete!\"");
		    
		    SendStream("create " + SetupTcpipEnvCmdFile);
		    SendStream(setupTcpipEnvironment.toString());
		    SendEOF();
		    SendStream("write sys$output \"Task 3/6 complete!\"");
		    
		    SendStream("create " + BuildDevListCmdFile);
		    SendStream(buildDevList.toString());
		    SendEOF();
		    SendStream("write sys$output \"Task 4/6 complete!\"");
		    
		    // The DHCP_CLIENT bit picks the bootstrap script, matching the choice made in the
		    // constructor, and also the run parameter. DCL upcases the unquoted static parameter,
		    // which the configuration script compares with STATIC; without it the script takes its
		    // DHCP branch.
		    if (((1 << DHCP_CLIENT) & this.TcpipServicesFlag) != 0) {
		    	SendStream("create " + BootstrapTcpipDHCPCmdFile);
			    SendStream(bootstrapTcpipDhcp.toString());
			    SendEOF();
			    SendStream("write sys$output \"Task 5/6 complete!\"");
		    	SendStream("set terminal/echo");		    
			    SendStream(ExecuteConfigTcpipDHCP);	    	
		    } else {
		    	SendStream("create " + BootstrapTcpipStaticCmdFile);
			    SendStream(bootstrapTcpipStatic.toString());
			    SendEOF();
			    SendStream("write sys$output \"Task 5/6 complete!\"");
		    	SendStream("set terminal/echo");		    
			    SendStream(ExecuteConfigTcpipStatic);	    	
		    }

			// Set after the whole batch has been sent in one pass; later passes only answer
			// prompts.
			mpFlags[TCPIP_CONFIG_DONE] = true;
		} else if (mpFlags[TCPIP_CONFIG_DONE] && (CheckString("Approximately how many NFS Clients will be served") ||
														  CheckString("Create a new default server host key?") ||
														  CheckString("Do you want to enter new SNMP configuration values") ||
														  CheckString("Do you want to allow clients modify (SET) access") ||
														  CheckString("Do you want to provide the public community?") ||
														  CheckString("Do you want to provide additional community name"))) {
			// These configuration questions are answered with an empty line, which takes their
			// defaults.
			SendStream(EmptySTR);
		} else if (mpFlags[TCPIP_CONFIG_DONE] && CheckString("Do you want to enable authentication traps")) {
			SendStream(ySTR);
		} else if (mpFlags[TCPIP_CONFIG_DONE] && CheckString("Enter Internet domain:")) {
			// Values typed at prompts go through singleLine, so an embedded line break cannot turn
			// into a second answer.
			SendStream(singleLine(mpStrings[Index_TcpipDomain]));
		} else if (mpFlags[TCPIP_CONFIG_DONE] && CheckString("Enter contact for the system")) {
			SendStream(singleLine(mpStrings[Index_TcpipSNMPContact]));
		} else if (mpFlags[TCPIP_CONFIG_DONE] && CheckString("Enter the location of the system")) {
			SendStream(singleLine(mpStrings[Index_TcpipSNMPSysLocation]));
		} else if (mpFlags[TCPIP_CONFIG_DONE] && CheckString("Type C to continue with XDM configuration, or E to exit")) {
			SendStream("E");
		} else if (mpFlags[TCPIP_CONFIG_DONE] && CheckString("%TCPIP-S-STARTDONE, TCP/IP Services startup completed at")) {
			// After startup completes, the screen is paged to the null device and the process
			// logical defined at the end of Provisioning$tcpip_config is shown. That logical is
			// defined on both the licensed and the no-license path, so it only shows that the
			// script finished.
			SendStream("type/page nl:");
			SendStream("sh log provisioning$tcpip_config");
		} else if (mpFlags[TCPIP_CONFIG_DONE] && 
				!mpFlags[TCPCONF_RESULT_PARSE] && 
				CheckString("\"PROVISIONING$TCPIP_CONFIG\" = \"1\" (LNM$PROCESS_TABLE")) {
			// The interface is queried again, and TCPCONF_RESULT_PARSE sends the next settled
			// screen to the parsing branch below.
			SendStream("tcpip ifconfig " + dclQuote(mpStrings[Index_TcpipInterface]));
			mpFlags[TCPCONF_RESULT_PARSE] = true;
		} else if (mpFlags[TCPIP_CONFIG_DONE] && mpFlags[TCPCONF_RESULT_PARSE] && !mpFlags[TASK_COMPLETE]) {
			// All four words must appear for the output to count as a configured interface. The
			// address is the text from just after "inet " to the space before netmask, so a line
			// inet X netmask Y gives ( X ).
			if (CheckString("flags=") && CheckString("inet") && CheckString("netmask") && CheckString("broadcast")) {
				StringTokenizer paragraph = new StringTokenizer(TouchClientBuffer(false, EmptySTR), "\r\n");
				boolean parseComplete = false;
				while (paragraph.hasMoreTokens() && !parseComplete) {
				    String line = (String) paragraph.nextElement();
				    if (line.indexOf("inet") != -1) {
				    	int beginIndex = line.indexOf("inet") + 5;
				    	int endIndex = line.indexOf("netmask") - 1 ;
				        mpStrings[Index_TcpipAddress] = "( " + line.substring(beginIndex, endIndex) + " )";
				        parseComplete = true;
				    }
				}
			} else {
				// Only the error reason is set here. STATUS_MP becomes false later, when MPLogOut
				// runs ResetAllFlags.
				mpStrings[Index_errReason] = "   " + "TCP/IP config failed";
			}
			// Cleanup runs in this order: drop the logical, delete every Provisioning*.com file,
			// log out of OpenVMS. The settled screens that follow then lead through PreviousMenu
			// and MPLogOut.
			SendStream("deass provisioning$tcpip_config");
			SendStream(DeleteCmdFile);
			SendStream(VMSLogoutSTR);
			mpFlags[TASK_COMPLETE] = true;
		} else if (mpFlags[TASK_COMPLETE]) {
		    PreviousMenu();
		}
    }
	
	public String GetTcpipAddress() {
		return mpStrings[Index_TcpipAddress];
	}

	// Keeps a value on one line so that it stays a single console input
	private static String singleLine(String value) {
		// String.valueOf turns a null value into the text null instead of throwing.
		return String.valueOf(value).replace("\r", "").replace("\n", "");
	}

	// Escapes a value for use inside a DCL quoted string
	private static String dclEscape(String value) {
		// DCL writes a quote inside a quoted string as two quotes, so a"b becomes a""b.
		return singleLine(value).replace("\"", "\"\"");
	}

	// Renders a value as a DCL quoted string
	private static String dclQuote(String value) {
		// Example: a"b is rendered as "a""b".
		return "\"" + dclEscape(value) + "\"";
	}
	
	// serviceType 0 counts a client service, any other value a server service
	private String setService(String retStr, int serviceType) {
		// Returns retStr unchanged, so the call can sit inside the ternaries of
		// prepareTcpipServices while still counting the entry.
		if (serviceType == 0) {
			clientServicesCount++;
		} else {
			serverServicesCount++;			
		}
		return retStr;
	}
	
	private void prepareTcpipServices(int service) {
		// Worked example: service bits 0, 7 and 9 give the client list 01:08,2 and the server list
		// 01:20,2, because bit 7 is both TELNET_CLIENT and TELNET_SERVER. The counters restart
		// here, but the two strings are appended to, so each list grows from its initial empty
		// value.
		clientServicesCount = 0;
		serverServicesCount = 0;
		
		// The first client entry needs no separator; every later entry adds a colon only if
		// something came before it.
		mpStrings[Index_TcpipClientServices] += (((1 << DHCP_CLIENT) & service) != 0 ? setService("01", 0) : EmptySTR);
		mpStrings[Index_TcpipClientServices] += (((1 << FTP_CLIENT) & service) != 0 ? mpStrings[Index_TcpipClientServices].equals(EmptySTR) ? setService("02", 0) : setService(":02", 0) : EmptySTR);
		mpStrings[Index_TcpipClientServices] += (((1 << NFS_CLIENT) & service) != 0 ? mpStrings[Index_TcpipClientServices].equals(EmptySTR) ? setService("03", 0) : setService(":03", 0) : EmptySTR);
		mpStrings[Index_TcpipClientServices] += (((1 << REXEC_RSH_CLIENT) & service) != 0 ? mpStrings[Index_TcpipClientServices].equals(EmptySTR) ? setService("04", 0) : setService(":04", 0) : EmptySTR);
		mpStrings[Index_TcpipClientServices] += (((1 << RLOGIN_CLIENT) & service) != 0 ? mpStrings[Index_TcpipClientServices].equals(EmptySTR) ? setService("05", 0) : setService(":05", 0) : EmptySTR);
		mpStrings[Index_TcpipClientServices] += (((1 << SMTP_CLIENT) & service) != 0 ? mpStrings[Index_TcpipClientServices].equals(EmptySTR) ? setService("06", 0) : setService(":06", 0) : EmptySTR);
		mpStrings[Index_TcpipClientServices] += (((1 << SSH_CLIENT) & service) != 0 ? mpStrings[Index_TcpipClientServices].equals(EmptySTR) ? setService("07", 0) : setService(":07", 0) : EmptySTR);
		mpStrings[Index_TcpipClientServices] += (((1 << TELNET_CLIENT) & service) != 0 ? mpStrings[Index_TcpipClientServices].equals(EmptySTR) ? setService("08", 0) : setService(":08", 0) : EmptySTR);
		mpStrings[Index_TcpipClientServices] += (((1 << TELNETSYM_CLIENT) & service) != 0 ? mpStrings[Index_TcpipClientServices].equals(EmptySTR) ? setService("09", 0) : setService(":09", 0) : EmptySTR);
		// With no client bits set, the list is just ,0.
		mpStrings[Index_TcpipClientServices] += "," + clientServicesCount;
		
		// Server numbers follow menu order, not bit order: FTP_SERVER (bit 1) gets 05, while
		// BOOTP_SERVER (bit 10) gets 02.
		mpStrings[Index_TcpipServerServices] += (((1 << BIND_SERVER) & service) != 0 ? setService("01", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += (((1 << BOOTP_SERVER) & service) != 0 ? mpStrings[Index_TcpipServerServices].equals(EmptySTR) ? setService("02", 1) : setService(":02", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += (((1 << FINGER_SERVER) & service) != 0 ? mpStrings[Index_TcpipServerServices].equals(EmptySTR) ? setService("04", 1) : setService(":04", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += (((1 << FTP_SERVER) & service) != 0 ? mpStrings[Index_TcpipServerServices].equals(EmptySTR) ? setService("05", 1) : setService(":05", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += (((1 << IMAP_SERVER) & service) != 0 ? mpStrings[Index_TcpipServerServices].equals(EmptySTR) ? setService("06", 1) : setService(":06", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += (((1 << LBROKER_SERVER) & service) != 0 ? mpStrings[Index_TcpipServerServices].equals(EmptySTR) ? setService("07", 1) : setService(":07", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += (((1 << LPR_LPD_SERVER) & service) != 0 ? mpStrings[Index_TcpipServerServices].equals(EmptySTR) ? setService("08", 1) : setService(":08", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += (((1 << METRIC_SERVER) & service) != 0 ? mpStrings[Index_TcpipServerServices].equals(EmptySTR) ? setService("09", 1) : setService(":09", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += (((1 << NFS_SERVER) & service) != 0 ? mpStrings[Index_TcpipServerServices].equals(EmptySTR) ? setService("10", 1) : setService(":10", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += (((1 << LOCKD_SERVER) & service) != 0 ? mpStrings[Index_TcpipServerServices].equals(EmptySTR) ? setService("11", 1) : setService(":11", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += (((1 << NTP_SERVER) & service) != 0 ? mpStrings[Index_TcpipServerServices].equals(EmptySTR) ? setService("12", 1) : setService(":12", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += (((1 << PC_NFS_SERVER) & service) != 0 ? mpStrings[Index_TcpipServerServices].equals(EmptySTR) ? setService("13", 1) : setService(":13", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += (((1 << POP_SERVER) & service) != 0 ? mpStrings[Index_TcpipServerServices].equals(EmptySTR) ? setService("14", 1) : setService(":14", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += (((1 << PORTMAPPER_SERVER) & service) != 0 ? mpStrings[Index_TcpipServerServices].equals(EmptySTR) ? setService("15", 1) : setService(":15", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += (((1 << RLOGIN_SERVER) & service) != 0 ? mpStrings[Index_TcpipServerServices].equals(EmptySTR) ? setService("16", 1) : setService(":16", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += (((1 << RMT_SERVER) & service) != 0 ? mpStrings[Index_TcpipServerServices].equals(EmptySTR) ? setService("17", 1) : setService(":17", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += (((1 << SNMP_SERVER) & service) != 0 ? mpStrings[Index_TcpipServerServices].equals(EmptySTR) ? setService("18", 1) : setService(":18", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += (((1 << SSH_SERVER) & service) != 0 ? mpStrings[Index_TcpipServerServices].equals(EmptySTR) ? setService("19", 1) : setService(":19", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += (((1 << TELNET_SERVER) & service) != 0 ? mpStrings[Index_TcpipServerServices].equals(EmptySTR) ? setService("20", 1) : setService(":20", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += (((1 << TFTP_SERVER) & service) != 0 ? mpStrings[Index_TcpipServerServices].equals(EmptySTR) ? setService("21", 1) : setService(":21", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += (((1 << XDM_SERVER) & service) != 0 ? mpStrings[Index_TcpipServerServices].equals(EmptySTR) ? setService("22", 1) : setService(":22", 1) : EmptySTR);
		mpStrings[Index_TcpipServerServices] += "," + serverServicesCount;
	}
	
	/**
	 * Builds the DHCP bootstrap procedure. It undoes the earlier configuration, rebuilds the
	 * environment and the device list, and enables the chosen services through tcpip$config using
	 * the menu strings. It optionally writes the host name file and then starts TCP/IP. If
	 * searching the ifconfig output for inet does not return the status the script tests for, it
	 * releases the lease and restarts TCP/IP once.
	 */
	private void prepareTcpipDhcpCommand(String hostname, String tcpip_interface, int services) {
		prepareTcpipServices(services);
						
		this.bootstrapTcpipDhcp = new StringBuffer();
		
		bootstrapTcpipDhcp.append("$ define/system/exec/nolog TCPIP$COMMON_SUPRESS 1\r\n");
		bootstrapTcpipDhcp.append("$ @Provisioning$undo_tcpip_config dhcp\r\n");
		bootstrapTcpipDhcp.append("$ @Provisioning$setup_tcpip_env\r\n");
		bootstrapTcpipDhcp.append("$ tcpip create config\r\n");
		bootstrapTcpipDhcp.append("$ @Provisioning$build_dev_list\r\n");
		bootstrapTcpipDhcp.append("$ tcpip set conf inter " + dclQuote(tcpip_interface) + " /dhcp /primary\r\n");
		// The menu strings are inserted without escaping; they hold only digits, colons and
		// commas.
		bootstrapTcpipDhcp.append("$ client_menu = \"" + mpStrings[Index_TcpipClientServices] + "\"\r\n");
		bootstrapTcpipDhcp.append("$ server_menu = \"" + mpStrings[Index_TcpipServerServices] + "\"\r\n");
		bootstrapTcpipDhcp.append("$ optional_menu = \"\"\r\n");
		bootstrapTcpipDhcp.append("$ @sys$manager:tcpip$config list enable \"\" \"''client_menu'\" \"''server_menu'\" \"''optional_menu'\"\r\n");
		// A null host name skips writing the host name file; the static path has no such check.
		if (hostname != null) {
			bootstrapTcpipDhcp.append("$ hostname = \""+ dclEscape(hostname) + "\"\r\n");
			// sys$output is pointed at the file so that write stores the host name symbol there,
			// and it is deassigned right after.
			bootstrapTcpipDhcp.append("$ temp = \"sys$sysdevice:[tcpip$dhcp]hostname." + dclEscape(tcpip_interface) + "\"\r\n");
			bootstrapTcpipDhcp.append("$ define sys$output 'temp'\r\n");
			bootstrapTcpipDhcp.append("$ write sys$output hostname\r\n");
			bootstrapTcpipDhcp.append("$ deass sys$output\r\n");
		}
		bootstrapTcpipDhcp.append("$ @sys$startup:tcpip$startup\r\n");
		bootstrapTcpipDhcp.append("$ pipe tcpip ifconfig " + dclQuote(tcpip_interface) + "  | sea sys$pipe: inet\r\n");
		// The search status is compared with this quoted literal. When they differ, the lease is
		// released and TCP/IP is restarted once.
		bootstrapTcpipDhcp.append("$ if $status .nes. \"%X10000001\"\r\n");
		bootstrapTcpipDhcp.append("$ then\r\n");
		bootstrapTcpipDhcp.append("$       write sys$output \"release dhcp... and try tcpip$startup again...\"\r\n");
		bootstrapTcpipDhcp.append("$       dhcpconf " + dclQuote(tcpip_interface) + "  release\r\n");
		bootstrapTcpipDhcp.append("$       @sys$startup:tcpip$shutdown\r\n");
		bootstrapTcpipDhcp.append("$       @sys$startup:tcpip$startup\r\n");
		bootstrapTcpipDhcp.append("$ endif\r\n");
		bootstrapTcpipDhcp.append("$ tcpip ifconfig " + dclQuote(tcpip_interface) + "\r\n");
		bootstrapTcpipDhcp.append("$ exit" + "\r\n");
	}
	
	/**
	 * Builds the static bootstrap procedure. It clears the old configuration, recreates the TCP/IP
	 * databases, and sets the host, domain, name servers, interface, default route and services.
	 * It then starts TCP/IP, with one restart if ifconfig shows no inet line. Every string
	 * argument except hostname must be non-null, and ns1 to ns4 may be empty.
	 */
	private void prepareTcpipStaticCommand(String hostname, String ip, String domain, String ns1, String ns2, String ns3, String ns4, String netmask, String broadcast, String gateway, String tcpip_interface, int services) {
		prepareTcpipServices(services);
		
		this.bootstrapTcpipStatic = new StringBuffer();
		
		bootstrapTcpipStatic.append("$ @Provisioning$undo_tcpip_config\r\n");
		bootstrapTcpipStatic.append("$ @Provisioning$setup_tcpip_env\r\n");
		bootstrapTcpipStatic.append("$ tcpip create config\r\n");
		bootstrapTcpipStatic.append("$ tcpip create host\r\n");
		bootstrapTcpipStatic.append("$ tcpip create service\r\n");
		bootstrapTcpipStatic.append("$ tcpip create network\r\n");
		bootstrapTcpipStatic.append("$ tcpip create route\r\n");
		bootstrapTcpipStatic.append("$ tcpip create proxy\r\n");
		bootstrapTcpipStatic.append("$ @Provisioning$build_dev_list\r\n");
		bootstrapTcpipStatic.append("$ tcpip set host \"" + dclEscape(hostname) + "." + dclEscape(domain) + "\" /addr=\"" + dclEscape(ip) + "\"\r\n");
		bootstrapTcpipStatic.append("$ tcpip set config comm/local=\"" + dclEscape(hostname) + "." + dclEscape(domain) + "\"\r\n");
		bootstrapTcpipStatic.append("$ tcpip set config comm/domain=\"" + dclEscape(domain) + "\"\r\n");
		
		// Empty name servers are skipped, so ns1 A, ns2 empty and ns3 B give the list "A","B".
		Vector<String> nsVec = new Vector<String>();
		if (!ns1.equals(EmptySTR)) nsVec.add(ns1);
		if (!ns2.equals(EmptySTR)) nsVec.add(ns2);
		if (!ns3.equals(EmptySTR)) nsVec.add(ns3);
		if (!ns4.equals(EmptySTR)) nsVec.add(ns4);
		
		StringBuffer nsList = new StringBuffer();
		for (int i = 0; i < nsVec.size(); i++) {
			if (i == 0) {
				nsList.append("\"" + dclEscape(nsVec.elementAt(i)) + "\"");				
			} else {
				nsList.append(",\"" + dclEscape(nsVec.elementAt(i)) + "\"");			
			}
		}
		
		// With every name server empty, the server list is ().
		bootstrapTcpipStatic.append("$ tcpip set conf name/domain=\"" + dclEscape(domain) + "\" /server=(" + nsList.toString() + ")" + "\r\n");
		bootstrapTcpipStatic.append("$ tcpip set conf inter " + dclQuote(tcpip_interface) + " /host=\"" + dclEscape(hostname) + "." + dclEscape(domain) + "\"/net=" + dclQuote(netmask) + " /broa=" + dclQuote(broadcast) + "\r\n");
		bootstrapTcpipStatic.append("$ tcpip set route/default/permanent/gateway=" + dclQuote(gateway) + "\r\n");
		bootstrapTcpipStatic.append("$ client_menu = \"" + mpStrings[Index_TcpipClientServices] + "\"\r\n");
		bootstrapTcpipStatic.append("$ server_menu = \"" + mpStrings[Index_TcpipServerServices] + "\"\r\n");
		bootstrapTcpipStatic.append("$ optional_menu = \"\"\r\n");
		bootstrapTcpipStatic.append("$ @sys$manager:tcpip$config list enable \"\" \"''client_menu'\" \"''server_menu'\" \"''optional_menu'\"\r\n");
		bootstrapTcpipStatic.append("$ @sys$startup:tcpip$startup\r\n");
		bootstrapTcpipStatic.append("$ pipe tcpip ifconfig " + dclQuote(tcpip_interface) + "  | sea sys$pipe: inet\r\n");
		bootstrapTcpipStatic.append("$ if $status .nes. \"%X10000001\"\r\n");
		bootstrapTcpipStatic.append("$ then\r\n");
		bootstrapTcpipStatic.append("$       write sys$output \"restart tcpip...\"\r\n");
		bootstrapTcpipStatic.append("$       @sys$startup:tcpip$shutdown\r\n");
		bootstrapTcpipStatic.append("$       @sys$startup:tcpip$startup\r\n");
		bootstrapTcpipStatic.append("$ endif\r\n");
		bootstrapTcpipStatic.append("$ tcpip ifconfig " + dclQuote(tcpip_interface) + "\r\n");
		bootstrapTcpipStatic.append("$ exit" + "\r\n");
	}
	
	/**
	 * Builds the four procedures shared by both modes. setupTcpipEnvironment deletes the global
	 * TCPIP$ symbols and defines the TCP/IP database logicals. undoTcpipConfig shuts TCP/IP down
	 * and removes those files, logicals and symbols. configTcpip checks the license and calls one
	 * bootstrap. buildDevList defines missing controllers and collects the existing LAN interface
	 * names. This method reads TcpipServicesFlag, so the constructor must set that field first.
	 */
	private void prepareTcpipCommonCommands() {
		this.setupTcpipEnvironment = new StringBuffer();
		setupTcpipEnvironment.append("$ temp = \"sys$scratch:tcpip$symbols_temp.lis\"\r\n");
		setupTcpipEnvironment.append("$ define/user sys$output nl:\r\n");
		setupTcpipEnvironment.append("$ define/user sys$error nl:\r\n");
		// The global symbols are listed into a scratch file, and each name, taken as the text
		// before =, is deleted one by one.
		setupTcpipEnvironment.append("$ pipe show symbol/global tcpip$* > 'temp'\r\n");
		setupTcpipEnvironment.append("$ if .not. $status\r\n");
		setupTcpipEnvironment.append("$ then\r\n");
		setupTcpipEnvironment.append("$   write sys$output \"No global TCPIP$* symbols.\"\r\n");
		setupTcpipEnvironment.append("$   goto done\r\n");
		setupTcpipEnvironment.append("$ endif\r\n");
		setupTcpipEnvironment.append("$ open/read/err=openerr fd 'temp'\r\n");
		setupTcpipEnvironment.append("$ next_symbol:\r\n");
		setupTcpipEnvironment.append("$   read/end=done/err=readerr fd line\r\n");
		setupTcpipEnvironment.append("$   symbol = f$element(0, \"=\", f$edit(line, \"trim,collapse\"))\r\n");
		setupTcpipEnvironment.append("$   write sys$output \"Deleting...\"\r\n");
		setupTcpipEnvironment.append("$   write sys$output line\r\n");
		setupTcpipEnvironment.append("$   delete/symbol/global 'symbol'\r\n");
		setupTcpipEnvironment.append("$   goto next_symbol\r\n");
		setupTcpipEnvironment.append("$ openerr:\r\n");
		setupTcpipEnvironment.append("$   write sys$output \"Failed to open ''temp'\"\r\n");
		setupTcpipEnvironment.append("$   goto done\r\n");
		setupTcpipEnvironment.append("$ readerr:\r\n");
		setupTcpipEnvironment.append("$   write sys$output \"Could not read from ''temp'\"\r\n");
		setupTcpipEnvironment.append("$   goto done\r\n");
		setupTcpipEnvironment.append("$ done:\r\n");
		setupTcpipEnvironment.append("$   if f$trnlnm(\"fd\") .nes. \"\" then close fd\r\n");
		setupTcpipEnvironment.append("$   if temp .nes. \"\"\r\n");
		setupTcpipEnvironment.append("$   then\r\n");
		setupTcpipEnvironment.append("$       if f$search(temp) .nes. \"\" then delete 'temp;*\r\n");
		setupTcpipEnvironment.append("$   endif\r\n");
		setupTcpipEnvironment.append("$ define = \"\"\r\n");
		setupTcpipEnvironment.append("$ write  = \"\"\r\n");
		setupTcpipEnvironment.append("$ temp = \"\"\r\n");
		setupTcpipEnvironment.append("$ delete = \"delete/log\"\r\n");
		setupTcpipEnvironment.append("$ config_dir = \"SYS$COMMON:[SYSEXE]\"\r\n");
		// Each TCP/IP database logical points into config_dir. undoTcpipConfig later translates
		// the same names to find and delete the files.
		setupTcpipEnvironment.append("$ define/sys/exec tcpip$configuration 'config_dir'tcpip$configuration.dat\r\n");
		setupTcpipEnvironment.append("$ define/sys/exec tcpip$network       'config_dir'tcpip$network.dat\r\n");
		setupTcpipEnvironment.append("$ define/sys/exec tcpip$route         'config_dir'tcpip$route.dat\r\n");
		setupTcpipEnvironment.append("$ define/sys/exec tcpip$host          'config_dir'tcpip$host.dat\r\n");
		setupTcpipEnvironment.append("$ define/sys/exec tcpip$proxy         'config_dir'tcpip$proxy.dat\r\n");
		setupTcpipEnvironment.append("$ define/sys/exec tcpip$service       'config_dir'tcpip$service.dat\r\n");
		// The queue-manager start-up lines are added only when the LPR/LPD server bit or the SMTP
		// client bit is set.
		if ((((1 << LPR_LPD_SERVER) & TcpipServicesFlag) != 0) ||
				(((1 << SMTP_CLIENT) & TcpipServicesFlag) != 0)) {
			setupTcpipEnvironment.append("$! COMMANDS TO START QUEUE MANAGER IF NOT ALREADY STARTED\r\n");
			setupTcpipEnvironment.append("$ set noon\r\n");
			setupTcpipEnvironment.append("$ show queue /manager\r\n");
			setupTcpipEnvironment.append("$ if $status\r\n");
			setupTcpipEnvironment.append("$ then\r\n");
			setupTcpipEnvironment.append("$ \tstart/queue/manager\r\n");
			setupTcpipEnvironment.append("$ \texit\r\n");
			setupTcpipEnvironment.append("$ else\r\n");
			setupTcpipEnvironment.append("$ \twrite sys$output $STATUS\r\n");
			setupTcpipEnvironment.append("$ \tstart/queue/manager/new\r\n");
			setupTcpipEnvironment.append("$ endif\r\n");
		}
		setupTcpipEnvironment.append("$ exit\r\n");

		this.undoTcpipConfig = new StringBuffer();
		undoTcpipConfig.append("$ @sys$startup:tcpip$shutdown \"quite\"\r\n");
		undoTcpipConfig.append("$ define/process sys$output nl:\r\n");
		undoTcpipConfig.append("$ define/process sys$error nl:\r\n");
		// With p1 set to DHCP, the DHCP directory is emptied except for the dhcptags file. The
		// DHCP bootstrap passes dhcp; the static bootstrap passes nothing.
		undoTcpipConfig.append("$ if  f$edit(p1,\"trim,upcase\") .eqs. \"DHCP\"\r\n");
		undoTcpipConfig.append("$ then\r\n");
		undoTcpipConfig.append("$   delete sys$sysdevice:[tcpip$dhcp]*.*;*/exclude=dhcptags.\r\n");
		undoTcpipConfig.append("$ endif\r\n");
		// clean_tcpip looks up each logical in the system table, deletes the file it names and
		// deassigns it.
		undoTcpipConfig.append("$ call clean_tcpip \"tcpip$configuration\"\r\n");
		undoTcpipConfig.append("$ call clean_tcpip \"tcpip$network\"\r\n");
		undoTcpipConfig.append("$ call clean_tcpip \"tcpip$route\"\r\n");
		undoTcpipConfig.append("$ call clean_tcpip \"tcpip$host\"\r\n");
		undoTcpipConfig.append("$ call clean_tcpip \"tcpip$proxy\"\r\n");
		undoTcpipConfig.append("$ call clean_tcpip \"tcpip$service\"\r\n");
		undoTcpipConfig.append("$ temp = \"sys$scratch:tcpip$symbols_temp.lis\"\r\n");
		undoTcpipConfig.append("$ pipe show symbol/global tcpip$* > 'temp'\r\n");
		undoTcpipConfig.append("$ if .not. $status then goto done\r\n");
		undoTcpipConfig.append("$ open/read/err=done fd 'temp'\r\n");
		undoTcpipConfig.append("$ next_symbol:\r\n");
		undoTcpipConfig.append("$   read/end=done/err=done fd line\r\n");
		undoTcpipConfig.append("$   symbol = f$element(0, \"=\", f$edit(line, \"trim,collapse\"))\r\n");
		undoTcpipConfig.append("$   write sys$output \"Deleting...\"\r\n");
		undoTcpipConfig.append("$   write sys$output line\r\n");
		undoTcpipConfig.append("$   delete/symbol/global 'symbol'\r\n");
		undoTcpipConfig.append("$   goto next_symbol\r\n");
		undoTcpipConfig.append("$ done:\r\n");
		undoTcpipConfig.append("$   if f$trnlnm(\"fd\") .nes. \"\" then close fd\r\n");
		undoTcpipConfig.append("$   if temp .nes. \"\"\r\n");
		undoTcpipConfig.append("$   then\r\n");
		undoTcpipConfig.append("$       if f$search(temp) .nes. \"\" then delete 'temp;*\r\n");
		undoTcpipConfig.append("$   endif\r\n");
		undoTcpipConfig.append("$ clean_tcpip: subroutine\r\n");
		undoTcpipConfig.append("$ myFile = f$trnlnm(\"''P1'\",\"lnm$system\")\r\n");
		undoTcpipConfig.append("$ if myFile .nes. \"\"\r\n");
		undoTcpipConfig.append("$ then\r\n");
		undoTcpipConfig.append("$     if f$search(myFile) .nes. \"\" then delete 'myFile';*\r\n");
		undoTcpipConfig.append("$     deass/sys/exec 'P1'\r\n");
		undoTcpipConfig.append("$ endif\r\n");
		undoTcpipConfig.append("$ endsubroutine\r\n");

		this.configTcpip = new StringBuffer();
		// The configuration script tests the license symbols set by tcpip check license. In both
		// outcomes it reaches end and defines provisioning$tcpip_config, the logical that
		// MPConfigureTcpip waits for.
		configTcpip.append("$ tcpip check license\r\n");
		configTcpip.append("$ if .NOT. TCPIP$LICENSE_RUN .OR. .NOT. TCPIP$LICENSE_APP then goto no_license\r\n");
		configTcpip.append("$ if P1 .eqs. \"STATIC\"\r\n");
		configTcpip.append("$ then\r\n");
		configTcpip.append("$   @Provisioning$bootstrap_tcpip_static\r\n");
		configTcpip.append("$ else\r\n");
		configTcpip.append("$   @Provisioning$bootstrap_tcpip_dhcp\r\n");
		configTcpip.append("$ endif\r\n");
		configTcpip.append("$ goto end\r\n");
		configTcpip.append("$ no_license:\r\n");
		configTcpip.append("$ write sys$output \"TCP/IP License Not Installed...\"\r\n");
		configTcpip.append("$ end:\r\n");
		configTcpip.append("$ define/process provisioning$tcpip_config 1\r\n");
		configTcpip.append("$ exit\r\n");
		
		this.buildDevList = new StringBuffer();
		// First generates the controllers, then walks the device tables and publishes the
		// interfaces found as the global symbol INTERFACE_LIST.
		buildDevList.append("$ call create_controllers\r\n");				
		buildDevList.append("$ gosub build_dev_list\r\n");
		buildDevList.append("$ INTERFACE_LIST:== 'FS_DEV_LIST'\r\n");	
		buildDevList.append("$ exit\r\n");
		buildDevList.append("$ BUILD_DEV_LIST:\r\n");
		// Each table entry pairs an OpenVMS device prefix with a TCP/IP name, such as EW:WE. When
		// device EWA0: exists, the loop records interface WE0: the TCP/IP name plus the controller
		// letter's position minus one. MPGetInterface builds names of the same form from LAN
		// device names.
		buildDevList.append("$ TCPIP$EDEV = \"''TCPIP$CONT_ETHERNET'\"\r\n");
		buildDevList.append("$ IF TCPIP$EDEV .EQS. \"\" THEN -\r\n");
		buildDevList.append("TCPIP$EDEV  = \"0 XE:DE XQ:QE ES:SE ET:NE EX:XE EF:FE EZ:ZE EC:CE\" + -\r\n");
		buildDevList.append("ER:RE EW:WE EB:BE EI:IE LL:LE EG:GE VL:VE\r\n");
		buildDevList.append("$ TCPIP$ECON  = \"0 A B C D E F G H I J K L M N O P Q R S T U V W X Y Z\"\r\n");
		buildDevList.append("$ TCPIP$ETXT  = \"Ethernet\"\r\n");
		buildDevList.append("$ TCPIP$EDATA = \"TCPIP$EDEV TCPIP$ECON TCPIP$ETXT\"\r\n");
		buildDevList.append("$ TCPIP$FDEV = \"''TCPIP$CONT_FDDI'\"\r\n");
		buildDevList.append("$ IF TCPIP$FDEV .EQS. \"\" THEN -\r\n");
		buildDevList.append("TCPIP$FDEV  = \"0 FC:CF FX:FF FA:AF FW:WF FR:RF FQ:QF CL:IF EL:LF\"\r\n");
		buildDevList.append("$ TCPIP$FCON  = \"0 A B C D E F G H I J K L M N O P Q R S T U V W X Y Z\"\r\n");
		buildDevList.append("$ TCPIP$FTXT  = \"FDDI\"\r\n");
		buildDevList.append("$ TCPIP$FDATA = \"TCPIP$FDEV TCPIP$FCON TCPIP$FTXT\"\r\n");
		buildDevList.append("$ TCPIP$TDEV = \"''TCPIP$CONT_TOKEN_RING'\"\r\n");
		buildDevList.append("$ IF TCPIP$TDEV .EQS. \"\" THEN -\r\n");
		buildDevList.append(" TCPIP$TDEV  = \"0 IC:CT IR:RT\"\r\n");
		buildDevList.append("$ TCPIP$TCON  = \"0 A B C D\"\r\n");
		buildDevList.append("$ TCPIP$TTXT  = \"Token_Ring\"\r\n");
		buildDevList.append("$ TCPIP$TDATA = \"TCPIP$TDEV TCPIP$TCON TCPIP$TTXT\"\r\n");
		// Element 0 of every list is a placeholder 0, so the walks start at 1. Past the end,
		// F$ELEMENT returns the delimiter, a space, and that ends each loop.
		buildDevList.append("$ TCPIP$DATA_LIST   = \"0 TCPIP$EDATA TCPIP$FDATA TCPIP$TDATA\"\r\n");
		buildDevList.append("$ TCPIP$DATA_ELE    = 0\r\n");
		buildDevList.append("$ TCPIP$VALID_LIST  = \"0\"\r\n");
		buildDevList.append("$ TCPIP$VALID_ITEMS = 0\r\n");
		buildDevList.append("$ FS_DEV_LIST = \"\"\r\n");
		buildDevList.append("$ GET_DEVICE_DATA:\r\n");
		buildDevList.append("$ TCPIP$DATA_ELE = TCPIP$DATA_ELE + 1\r\n");
		buildDevList.append("$ TCPIP$DATA_ITM = F$ELEMENT (TCPIP$DATA_ELE, \" \", TCPIP$DATA_LIST)\r\n");
		buildDevList.append("$ IF TCPIP$DATA_ITM .EQS. \" \" THEN GOTO END_FIND_DEVICES\r\n");
		buildDevList.append("$ TCPIP$DEVICE_DATA  = 'TCPIP$DATA_ITM'\r\n");
		buildDevList.append("$ TCPIP$TEMP = F$ELEMENT(0,\" \",TCPIP$DEVICE_DATA)\r\n");
		buildDevList.append("$ TCPIP$DEVICE_LIST  = 'TCPIP$TEMP'\r\n");
		buildDevList.append("$ TCPIP$TEMP = F$ELEMENT(1,\" \",TCPIP$DEVICE_DATA)\r\n");
		buildDevList.append("$ TCPIP$CONTROL_LIST = 'TCPIP$TEMP'\r\n");
		buildDevList.append("$ TCPIP$TEMP = F$ELEMENT(2,\" \",TCPIP$DEVICE_DATA)\r\n");
		buildDevList.append("$ TCPIP$DEV_TXT  = 'TCPIP$TEMP'\r\n");
		buildDevList.append("$ TCPIP$DEVICE_ELE = 0\r\n");
		buildDevList.append("$ NEXT_DEVICE:\r\n");
		buildDevList.append("$ TCPIP$DEVICE_ELE = TCPIP$DEVICE_ELE + 1\r\n");
		buildDevList.append("$ TCPIP$DEVICE_ENTRY = F$ELEMENT (TCPIP$DEVICE_ELE,\" \",TCPIP$DEVICE_LIST)\r\n");
		buildDevList.append("$ IF TCPIP$DEVICE_ENTRY .EQS. \" \" THEN GOTO GET_DEVICE_DATA\r\n");
		buildDevList.append("$ TCPIP$DEVNAME = F$ELEMENT (0,\":\",TCPIP$DEVICE_ENTRY)\r\n");
		// Devices that do not exist are skipped before any of their controller letters are tried.
		buildDevList.append("$ IF .NOT. F$GETDVI (TCPIP$DEVNAME,\"EXISTS\") THEN GOTO NEXT_DEVICE\r\n");
		buildDevList.append("$ TCPIP$CONTROL_ELE = 0\r\n");
		buildDevList.append("$ NEXT_CONTROLLER:\r\n");
		buildDevList.append("$ TCPIP$CONTROL_ELE = TCPIP$CONTROL_ELE + 1\r\n");
		buildDevList.append("$ TCPIP$CONTROLLER = F$ELEMENT (TCPIP$CONTROL_ELE,\" \",TCPIP$CONTROL_LIST)\r\n");
		buildDevList.append("$ IF TCPIP$CONTROLLER .EQS. \" \" THEN GOTO NEXT_DEVICE\r\n");
		buildDevList.append("$ TCPIP$VMSDEV = TCPIP$DEVNAME + TCPIP$CONTROLLER + \"0:\"\r\n");
		buildDevList.append("$ IF .NOT. F$GETDVI (TCPIP$VMSDEV,\"EXISTS\") THEN GOTO NEXT_CONTROLLER\r\n");
		buildDevList.append("$ TCPIP$DEV = F$ELEMENT (1,\":\",TCPIP$DEVICE_ENTRY) + F$STRING (TCPIP$CONTROL_ELE - 1)\r\n");
		buildDevList.append("$ SET NOON\r\n");
		buildDevList.append("$ TCPIP$DEVC = 0\r\n");
		buildDevList.append("$ DEFINE/USER SYS$OUTPUT NL:\r\n");
		buildDevList.append("$ DEFINE/USER SYS$ERROR NL:\r\n");
		// A successful SHOW CONFIG INTERF marks the interface as already configured.
		buildDevList.append("$ TCPIP SHOW CONFIG INTERF 'TCPIP$DEV'\r\n");
		buildDevList.append("$ IF $STATUS THEN TCPIP$DEVC = 1\r\n");
		buildDevList.append("$ SET ON\r\n");
		buildDevList.append("$ CONFIG_TXT = \"''TCPIP$VMSDEV' (''TCPIP$DEV')\"\r\n");
		buildDevList.append("$ IF .NOT. TCPIP$DEVC THEN CONFIG_TXT = \"''CONFIG_TXT'  * Not Configured *\"\r\n");
		buildDevList.append("$ TCPIP$VALID_LIST  = TCPIP$VALID_LIST + \" ''TCPIP$VMSDEV'''TCPIP$DEV':''TCPIP$DEVC'\"\r\n");
		buildDevList.append("$ TCPIP$VALID_ITEMS = TCPIP$VALID_ITEMS + 1\r\n");
		buildDevList.append("$ FS_DEV_LIST = FS_DEV_LIST + \" ''TCPIP$DEV'\"\r\n");
		buildDevList.append("$ GOTO NEXT_CONTROLLER\r\n");
		buildDevList.append("$ END_FIND_DEVICES:\r\n");
		buildDevList.append("$ RETURN 1\r\n");
		// Defines the loopback and wireless communication entries if any controller symbol is
		// empty, then defines each known device prefix that the generated list lacks. F$LOCATE
		// returns the string length when a prefix is absent.
		buildDevList.append("$ CREATE_CONTROLLERS: subroutine\r\n");
		buildDevList.append("$ SET NOON\r\n");
		buildDevList.append("$ TCPIP GENERATE CONTROLLER\r\n");
		buildDevList.append("$ IF (\"''TCPIP$CONT_ETHERNET'\" .EQS. \"\") .OR. ( \"''TCPIP$CONT_FDDI'\" .EQS. \"\") .OR. -\r\n");
		buildDevList.append("( \"''TCPIP$CONT_TOKEN_RING'\" .EQS. \"\") .OR. ( \"''TCPIP$CONT_SERIAL'\" .EQS. \"\")\r\n");
		buildDevList.append("$ THEN\r\n");
		buildDevList.append("$       TCPIP DEFINE COMMUNICATION  LO /INTER=L /TYPE=LOCAL -\r\n");
		buildDevList.append("/DESCRIPTION=\"Loopback Port\"\r\n");
		buildDevList.append("$       TCPIP DEFINE COMMUNICATION  WI /INTER=W /TYPE=WIRE -\r\n");
		buildDevList.append("/DESCRIPTION=\"RoamAbout (wireless) Adapter\"\r\n");
		buildDevList.append("$       TCPIP GENERATE CONTROLLER\r\n");
		buildDevList.append("$ ENDIF\r\n");
		buildDevList.append("$ STRING_LENGTH = F$LENGTH(\"''TCPIP$CONT_ETHERNET'\")\r\n");
		buildDevList.append("$ IF F$LOCATE(\"EC:\",\"''TCPIP$CONT_ETHERNET'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  EC /INTER=C /TYPE=(ETHER,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"TurboChannel Ethernet Adapter\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"XE:\",\"''TCPIP$CONT_ETHERNET'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  XE /INTER=D /TYPE=(ETHER,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"DELUA/DENUA-class Ethernet Adapter\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"EF:\",\"''TCPIP$CONT_ETHERNET'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  EF /INTER=F /TYPE=(ETHER,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"KFE52 Ethernet Adapter\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"LL:\",\"''TCPIP$CONT_ETHERNET'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  LL /INTER=L /TYPE=(ETHER,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"LAN Failover Device\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"ET:\",\"''TCPIP$CONT_ETHERNET'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  ET /INTER=N /TYPE=(ETHER,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"DEBNA-Class Ethernet Adapter\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"XQ:\",\"''TCPIP$CONT_ETHERNET'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  XQ /INTER=Q /TYPE=(ETHER,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"DELQA/DEQNA-Class Ethernet Adapter\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"ER:\",\"''TCPIP$CONT_ETHERNET'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  ER /INTER=R /TYPE=(ETHER,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"EISA bus Ethernet Adapter\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"ES:\",\"''TCPIP$CONT_ETHERNET'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  ES /INTER=S /TYPE=(ETHER,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"DESVA-Class Ethernet Adapter\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"EX:\",\"''TCPIP$CONT_ETHERNET'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  EX /INTER=X /TYPE=(ETHER,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"DEMNA-Class Ethernet Adapter\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"EZ:\",\"''TCPIP$CONT_ETHERNET'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  EZ /INTER=Z /TYPE=(ETHER,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"Second Generation Ethernet Chip (SGEC)\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"EW:\",\"''TCPIP$CONT_ETHERNET'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  EW /INTER=W /TYPE=(ETHER,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"PCI bus Ethernet Adapter\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"EO:\",\"''TCPIP$CONT_ETHERNET'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  EO /INTER=O /TYPE=(ETHER,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"3Com Etherlink III Adapter\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"EB:\",\"''TCPIP$CONT_ETHERNET'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  EB /INTER=B /TYPE=(ETHER,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"Shared Memory LAN\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"EI:\",\"''TCPIP$CONT_ETHERNET'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  EI /INTER=I /TYPE=(ETHER,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"Fast Ethernet - I82558\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"EG:\",\"''TCPIP$CONT_ETHERNET'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  EG /INTER=G /TYPE=(ETHER,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"LAN over Fibre Channel\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"VL:\",\"''TCPIP$CONT_ETHERNET'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  VL /INTER=V /TYPE=(ETHER,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"Virtual LAN\"\r\n");
		buildDevList.append("$ STRING_LENGTH = F$LENGTH(\"''TCPIP$CONT_FDDI'\")\r\n");
		buildDevList.append("$ IF F$LOCATE(\"FW:\",\"''TCPIP$CONT_FDDI'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  FW /INTER=W /TYPE=(FDDI,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"DEFPA PCI bus FDDI Adapter\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"FA:\",\"''TCPIP$CONT_FDDI'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  FA /INTER=A /TYPE=(FDDI,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"FA-Class (FutureBus) FDDI Adapter\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"FC:\",\"''TCPIP$CONT_FDDI'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  FC /INTER=C /TYPE=(FDDI,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"DEFZA TurboChannel FDDI Adapter\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"FX:\",\"''TCPIP$CONT_FDDI'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  FX /INTER=F /TYPE=(FDDI,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"DEMFA-Class FDDI Adapter\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"FR:\",\"''TCPIP$CONT_FDDI'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  FR /INTER=R /TYPE=(FDDI,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"EISA bus FDDI Adapter\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"FQ:\",\"''TCPIP$CONT_FDDI'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  FQ /INTER=Q /TYPE=(FDDI,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"DEFQA QBUS FDDI Interface\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"CL:\",\"''TCPIP$CONT_FDDI'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION CL /INTER=I /TYPE=(FDDI) -\r\n");
		buildDevList.append("/DESCRIPTION=\"ATM Classical IP\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"EL:\",\"''TCPIP$CONT_FDDI'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION EL /INTER=L /TYPE=(FDDI) -\r\n");
		buildDevList.append("/DESCRIPTION=\"ATM Emulated LAN\"\r\n");
		buildDevList.append("$ STRING_LENGTH = F$LENGTH(\"''TCPIP$CONT_TOKEN_RING'\")\r\n");
		buildDevList.append("$ IF F$LOCATE(\"IC:\",\"''TCPIP$CONT_TOKEN_RING'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  IC /INTER=C /TYPE=(TOKEN,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"DETRA Token Ring Adapter\"\r\n");
		buildDevList.append("$ IF F$LOCATE(\"IR:\",\"''TCPIP$CONT_TOKEN_RING'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  IR /INTER=R /TYPE=(TOKEN,CLUST) -\r\n");
		buildDevList.append("/DESCRIPTION=\"DW300 Token Ring Adapter\"\r\n");
		buildDevList.append("$ STRING_LENGTH = F$LENGTH(\"''TCPIP$CONT_SERIAL'\")\r\n");
		buildDevList.append("$ IF F$LOCATE(\"SL:\",\"''TCPIP$CONT_SERIAL'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION  SL /INTER=S /TYPE=(SERIAL) -\r\n");
		buildDevList.append("/DESCRIPTION=\"SLIP/CSLIP Serial Line Interface\"\r\n");
		buildDevList.append("$ STRING_LENGTH = F$LENGTH(\"''TCPIP$CONT_PPP'\")\r\n");
		buildDevList.append("$ IF F$LOCATE(\"PP:\",\"''TCPIP$CONT_PPP'\") .EQ. STRING_LENGTH THEN -\r\n");
		buildDevList.append("TCPIP DEFINE COMMUNICATION PP /INTER=P /TYPE=(PPP) -\r\n");
		buildDevList.append("/DESCRIPTION=\"Point to Point Protocol Serial Line Interface\"\r\n");
		buildDevList.append("$ TCPIP GENERATE CONTROLLER\r\n");
		buildDevList.append("$ SET ON\r\n");
		buildDevList.append("$ exit 1\r\n");
		buildDevList.append("$ endsubroutine\r\n");
	}

	/**
	 * installUpgradeParams is copied by position into mpStrings, so it must follow the Index_
	 * order and hold at most 41 entries. installUpgradeFlag carries the option bits and timeOutVal
	 * the inactivity limit in milliseconds. A failed socket or log file is not thrown; it is
	 * recorded in FORCE_EXIT and in the flags that OpenVMSMPClientInitOK reads. Only four task
	 * names are registered.
	 */
	public OpenVMSMPClient(String[] installUpgradeParams, int installUpgradeFlag, long timeOutVal) {
		// Constructor for Install/Upgrade OpenVMS
		inactivityTime = 0L;
		byteRead = 0;
		VMSClientState = AT_MPLOGIN;
		EFIver = 0;
		EFIver_Kauai =0;
		shellPrepareCnt = 0;
		lanboot_attempt_cnt = 0;
		enter_servicename_attempt_cnt = 0;
		percentFloat= 0.0;
		percentFloatMax= 0.0;
		incrementFactor = 0.0;
		taskMP = MP_BEGIN;

		// Clearing every flag and then setting STATUS_MP gives the starting state that the
		// handlers expect.
		for (int i=0; i< mpFlags.length; i++) {
			mpFlags[i] = false;	
		}
		mpFlags[STATUS_MP] = true;
	
		// More than 41 entries would overrun mpStrings.
		for (int i=0; i<installUpgradeParams.length; i++) {
			mpStrings[i] = installUpgradeParams[i];
		}
		InstallUpgradeFlag = installUpgradeFlag;
		INACTIVITY_MAX_TIMEOUT = timeOutVal;

		MPtaskList =  new Vector<String>() ;
		myCtr = new InstallUpgradeCounter();

		// A connection failure sets FORCE_EXIT and UNKNOWNHOSTEXCEPTION, so OpenVMSMPClientInitOK
		// reports false and the read loop in PerformMPTask does not run.
		try {
			s = new Socket(mpStrings[Index_ip_MP], 23); // port 23 for telnet
			sOut1 = s.getOutputStream();
			sIn1 = s.getInputStream();
			sIn = new OpenVMSInputStream(sIn1, sOut1);
			sOut = new OpenVMSOutputStream(sOut1);
		} catch (Exception e) {
			mpStrings[Index_errReason] = "Cannot establish connection with MP.";	
			mpFlags[FORCE_EXIT] = true;
			mpFlags[UNKNOWNHOSTEXCEPTION] = true;
		}

		mpStrings[Index_osName] = System.getProperty("os.name");
		// The log base name is the MP address with its dots removed, then an underscore and the US
		// medium-format date with its spaces and commas removed.
		StringTokenizer st = new StringTokenizer(mpStrings[Index_ip_MP], ".");
		while (st.hasMoreElements()) {
			mpStrings[Index_MPIPwoDOTS] += st.nextElement();
		}

		String rawDate = DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale("en", "US")).format(new Date());
		String fmtDate = "";
		StringTokenizer st2 = new StringTokenizer(rawDate, "\r \n , ");
		while (st2.hasMoreTokens()) {
			fmtDate += st2.nextElement();
		}

		mpStrings[Index_MPIPwoDOTS] += "_" + fmtDate;

		// On Windows the log goes under logs\OpenVMS in the working directory, and the two other
		// recognized systems use one fixed absolute directory. On any other OS the name keeps its
		// earlier value, and opening the file below can then fail.
		if (mpStrings[Index_osName].indexOf("Windows") != -1) {
			mpStrings[Index_LogFileName] = System.getProperty("user.dir");
			mpStrings[Index_LogFileName] += "\\logs\\OpenVMS\\" + mpStrings[Index_MPIPwoDOTS] + ".log";
		} else if (mpStrings[Index_osName].indexOf("Linux") != -1) {
			mpStrings[Index_LogFileName] = "/opt/hpwebadmin/logs/OpenVMS/" + mpStrings[Index_MPIPwoDOTS] + ".log";
		} else if (mpStrings[Index_osName].indexOf("HP-UX") != -1) {
			mpStrings[Index_LogFileName] = "/opt/hpwebadmin/logs/OpenVMS/" + mpStrings[Index_MPIPwoDOTS] + ".log";
		}

		try {
			logFile = new FileOutputStream(mpStrings[Index_LogFileName], true); // true = append mode
			mpFlags[LOGFILE_IS_OPEN] = true;
		}
		catch (FileNotFoundException e) {
			// Without a log file the task cannot run: STATUS_MP is false and FORCE_EXIT is set.
			mpStrings[Index_errReason] = "Failed to create Logfile.";	
			mpFlags[FORCE_EXIT] = true;
			mpFlags[STATUS_MP] = false;
		}

		// The positions must equal the MP_ constants, because Vector.add(index, ...) inserts at
		// that index and PerformMPTask looks names up with indexOf.
		MPtaskList.add(MP_LOGIN_VALIDATE, "LOGIN_VALIDATE");
		MPtaskList.add(MP_INITIALIZE, "MP_INITIALIZE");
		MPtaskList.add(MP_INSTALL_UPGRADE_OPENVMS, "INSTALL_UPGRADE_OPENVMS");
		MPtaskList.add(MP_INSTALL_LICENSE, "INSTALL_LICENSE");
	}

	/**
	 * Stores the MP and OpenVMS credentials and the DCL command text, and uses the default
	 * timeout. It appends whatTask to the log file name, so each task gets its own file. It
	 * registers five task names, including GET_INTERFACE. Unlike the install/upgrade constructor,
	 * it leaves the error reason empty when the socket fails.
	 */
	public OpenVMSMPClient(String ip_MP,
			String username,
			String password,
			String unameConsole,
			String pwordConsole,
			String OpenVMSCommand,
			String whatTask) {
		// Constructor for Install/Upgrade License or Console Command

		inactivityTime = 0L;
		byteRead = 0;
		VMSClientState = AT_MPLOGIN;
		EFIver= 0;
		EFIver_Kauai = 0;
		shellPrepareCnt = 0;
		lanboot_attempt_cnt = 0;
		enter_servicename_attempt_cnt = 0;
		percentFloat= 0.0;
		percentFloatMax= 0.0;
		incrementFactor = 0.0;
		console_attempt_cnt = 0;
	
		for (int i=0; i< mpFlags.length; i++) {
			mpFlags[i] = false;	
		} 
		mpFlags[STATUS_MP] = true;

		INACTIVITY_MAX_TIMEOUT = DEFAULT_TIMEOUT;
	
		mpStrings[Index_ip_MP] = ip_MP;
		mpStrings[Index_uname_MP] = username;
		mpStrings[Index_pword_MP] = password;
		mpStrings[Index_unameOpenVMSConsole] = unameConsole;
		// The OpenVMS password goes into the Index_sysPwd slot, the same slot the install path
		// uses for the SYSTEM password.
		mpStrings[Index_sysPwd] = pwordConsole;
		mpStrings[Index_VMSCommand] = OpenVMSCommand;

		MPtaskList =  new Vector<String>() ;
		myCtr = new InstallUpgradeCounter();

		try {
			s = new Socket(mpStrings[Index_ip_MP], 23); // port 23 for telnet
			sOut1 = s.getOutputStream();
			sIn1 = s.getInputStream();
			sIn = new OpenVMSInputStream(sIn1, sOut1);
			sOut = new OpenVMSOutputStream(sOut1);
		} catch (Exception e) {
			mpFlags[FORCE_EXIT] = true;
			mpFlags[UNKNOWNHOSTEXCEPTION] = true;
		}

		taskMP = MP_BEGIN;

		mpStrings[Index_osName] = System.getProperty("os.name");
		StringTokenizer st = new StringTokenizer(mpStrings[Index_ip_MP], ".");
		while (st.hasMoreElements()) {
			mpStrings[Index_MPIPwoDOTS] += st.nextElement();
		}

		String rawDate = DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale("en", "US")).format(new Date());
		String fmtDate = "";
		StringTokenizer st2 = new StringTokenizer(rawDate, "\r \n , ");
		while (st2.hasMoreTokens()) {
			fmtDate += st2.nextElement();
		}

		mpStrings[Index_MPIPwoDOTS] += "_" + fmtDate;

		if (mpStrings[Index_osName].indexOf("Windows") != -1) {
			mpStrings[Index_LogFileName] = System.getProperty("user.dir");
			mpStrings[Index_LogFileName] += "\\logs\\OpenVMS\\" + mpStrings[Index_MPIPwoDOTS] + "_" + whatTask + ".log";
		} else if (mpStrings[Index_osName].indexOf("Linux") != -1) {
			mpStrings[Index_LogFileName] = "/opt/hpwebadmin/logs/OpenVMS/" + mpStrings[Index_MPIPwoDOTS] + "_" + whatTask + ".log";
		} else if (mpStrings[Index_osName].indexOf("HP-UX") != -1) {
			mpStrings[Index_LogFileName] = "/opt/hpwebadmin/logs/OpenVMS/" + mpStrings[Index_MPIPwoDOTS] + "_" + whatTask + ".log";
		}

		try {
			logFile = new FileOutputStream(mpStrings[Index_LogFileName], true); // true = append mode
			mpFlags[LOGFILE_IS_OPEN] = true;
		}
		catch (FileNotFoundException e) {
			mpStrings[Index_errReason] = "Failed to create Logfile.";	
			mpFlags[FORCE_EXIT] = true;
			mpFlags[STATUS_MP] = false;
		}

		MPtaskList.add(MP_LOGIN_VALIDATE, "LOGIN_VALIDATE");
		MPtaskList.add(MP_INITIALIZE, "MP_INITIALIZE");
		MPtaskList.add(MP_INSTALL_UPGRADE_OPENVMS, "INSTALL_UPGRADE_OPENVMS");
		MPtaskList.add(MP_INSTALL_LICENSE, "INSTALL_LICENSE");
		MPtaskList.add(MP_GET_INTERFACE, "GET_INTERFACE");
	}
	
	/**
	 * Stores the credentials, interface, SNMP and domain values and registers all six task names.
	 * It builds every DCL procedure text up front, choosing the DHCP or static bootstrap by the
	 * DHCP_CLIENT bit. The static-only arguments are read only when that bit is clear.
	 */
	public OpenVMSMPClient(String ip_MP,
			String username,
			String password,
			String unameConsole,
			String pwordConsole,
			String hostname,
			String host_ip, 
			String domain, 
			String gateway, 
			String subnet, 
			String broadcast, 
			String ns1, 
			String ns2, 
			String ns3, 
			String ns4, 
			String tcpip_interface, 
			int tcpipServicesFlag,
			String snmpContact, 
			String snmpLocation) {
		// Constructor for TCP/IP configuration

		String whatTask = "ConfigTcpip";

		inactivityTime = 0L;
		byteRead = 0;
		VMSClientState = AT_MPLOGIN;
		EFIver= 0;
		EFIver_Kauai = 0;
		shellPrepareCnt = 0;
		lanboot_attempt_cnt = 0;
		enter_servicename_attempt_cnt = 0;
		percentFloat= 0.0;
		percentFloatMax= 0.0;
		incrementFactor = 0.0;
		console_attempt_cnt = 0;
	
		for (int i=0; i< mpFlags.length; i++) {
			mpFlags[i] = false;	
		} 
		mpFlags[STATUS_MP] = true;

		INACTIVITY_MAX_TIMEOUT = DEFAULT_TIMEOUT;
	
		mpStrings[Index_ip_MP] = ip_MP;
		mpStrings[Index_uname_MP] = username;
		mpStrings[Index_pword_MP] = password;
		mpStrings[Index_unameOpenVMSConsole] = unameConsole;
		mpStrings[Index_sysPwd] = pwordConsole;
		
		mpStrings[Index_TcpipInterface] = tcpip_interface;
		mpStrings[Index_TcpipSNMPContact] = snmpContact;
		mpStrings[Index_TcpipSNMPSysLocation] = snmpLocation;
		mpStrings[Index_TcpipDomain] = domain;
		
		TcpipServicesFlag = tcpipServicesFlag;

		MPtaskList =  new Vector<String>() ;
		myCtr = new InstallUpgradeCounter();

		try {
			s = new Socket(mpStrings[Index_ip_MP], 23); // port 23 for telnet
			sOut1 = s.getOutputStream();
			sIn1 = s.getInputStream();
			sIn = new OpenVMSInputStream(sIn1, sOut1);
			sOut = new OpenVMSOutputStream(sOut1);
		} catch (Exception e) {
			mpFlags[FORCE_EXIT] = true;
			mpFlags[UNKNOWNHOSTEXCEPTION] = true;
		}

		taskMP = MP_BEGIN;

		mpStrings[Index_osName] = System.getProperty("os.name");
		StringTokenizer st = new StringTokenizer(mpStrings[Index_ip_MP], ".");
		while (st.hasMoreElements()) {
			mpStrings[Index_MPIPwoDOTS] += st.nextElement();
		}

		String rawDate = DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale("en", "US")).format(new Date());
		String fmtDate = "";
		StringTokenizer st2 = new StringTokenizer(rawDate, "\r \n , ");
		while (st2.hasMoreTokens()) {
			fmtDate += st2.nextElement();
		}

		mpStrings[Index_MPIPwoDOTS] += "_" + fmtDate;

		if (mpStrings[Index_osName].indexOf("Windows") != -1) {
			mpStrings[Index_LogFileName] = System.getProperty("user.dir");
			mpStrings[Index_LogFileName] += "\\logs\\OpenVMS\\" + mpStrings[Index_MPIPwoDOTS] + "_" + whatTask + ".log";
		} else if (mpStrings[Index_osName].indexOf("Linux") != -1) {
			mpStrings[Index_LogFileName] = "/opt/hpwebadmin/logs/OpenVMS/" + mpStrings[Index_MPIPwoDOTS] + "_" + whatTask + ".log";
		} else if (mpStrings[Index_osName].indexOf("HP-UX") != -1) {
			mpStrings[Index_LogFileName] = "/opt/hpwebadmin/logs/OpenVMS/" + mpStrings[Index_MPIPwoDOTS] + "_" + whatTask + ".log";
		}

		try {
			logFile = new FileOutputStream(mpStrings[Index_LogFileName], true); // true = append mode
			mpFlags[LOGFILE_IS_OPEN] = true;
		}
		catch (FileNotFoundException e) {
			mpStrings[Index_errReason] = "Failed to create Logfile.";	
			mpFlags[FORCE_EXIT] = true;
			mpFlags[STATUS_MP] = false;
		}

		MPtaskList.add(MP_LOGIN_VALIDATE, "LOGIN_VALIDATE");
		MPtaskList.add(MP_INITIALIZE, "MP_INITIALIZE");
		MPtaskList.add(MP_INSTALL_UPGRADE_OPENVMS, "INSTALL_UPGRADE_OPENVMS");
		MPtaskList.add(MP_INSTALL_LICENSE, "INSTALL_LICENSE");
		MPtaskList.add(MP_GET_INTERFACE, "GET_INTERFACE");
		MPtaskList.add(MP_CONFIGURE_TCPIP, "CONFIGURE_TCPIP");
		
		prepareTcpipCommonCommands();
		// hostname reaches the DHCP builder unchecked and may be null there; the static builder
		// needs all of its strings non-null.
		if (((1 << DHCP_CLIENT) & tcpipServicesFlag) != 0) {
			prepareTcpipDhcpCommand(hostname,
					tcpip_interface,					
					tcpipServicesFlag);
		} else {
			prepareTcpipStaticCommand(hostname,
					host_ip,
					domain,
					ns1,
					ns2,
					ns3,
					ns4,
					subnet,
					broadcast,
					gateway,
					tcpip_interface,					
					tcpipServicesFlag);
		}
	}

	/**
	 * Closes the socket once and ignores an IOException on close. It uses s directly, so the
	 * socket must have been created.
	 */
	private void closeConnection() {
		if (!s.isClosed())
			try {
				s.close();
			} catch (IOException e) {
			}
	}

	/**
	 * Reloads percentFloat, incrementFactor and percentFloatMax from myCtr only when the marker's
	 * maximum differs from the current one or none is set yet. That way, repeated markers sharing
	 * a maximum do not pull the running value back.
	 */
	private synchronized void updateProgress(int marker) {
		double curMax = myCtr.getMax(myOperation, marker);
		if (curMax != percentFloatMax || percentFloatMax == 0.0) {
		    percentFloat = myCtr.getCurrent(myOperation, marker);
		    incrementFactor = myCtr.getIF(myOperation, marker);
		    percentFloatMax = myCtr.getMax(myOperation, marker);
		}
	}

	/**
	 * True only when STATUS_MP is still set and the socket was created without an exception.
	 */
	public boolean OpenVMSMPClientInitOK() {
		if (mpFlags[STATUS_MP] && !mpFlags[UNKNOWNHOSTEXCEPTION])
			return true;
		else
			return false;
	}

	/**
	 * Sends the text without a line end, for texts that must go out without Enter, such as C, Y
	 * and s. Socket errors clear STATUS_MP and set a reason instead of throwing.
	 */
	private void SendStreamWOCRLF(String command) {
		LogRequestText(command);

		try {
			sOut.write(command.getBytes());
			sOut.flush();
		} catch (IOException e) {
			mpFlags[STATUS_MP] = false;
			mpStrings[Index_errReason] = "Socket Error sStreamWOCR";
		}
	}

	/**
	 * Logs the line first, then writes it with CR LF. A write failure is recorded in STATUS_MP and
	 * the error reason.
	 */
	private void SendStream(String command) {
		String line = command + "\r\n";

		LogRequestText(line);

		try {
			sOut.write(line.getBytes());
			sOut.flush();
		} catch (IOException e) {
			mpFlags[STATUS_MP] = false;
			mpStrings[Index_errReason] = "Socket Error sStream1cmd";
		}
	}

	// Sends a line like SendStream but keeps its content out of the log file
	private void SendSecretStream(String secret) {
		LogRequestText("********");

		try {
			sOut.write((secret + "\r\n").getBytes());
			sOut.flush();
		} catch (IOException e) {
			mpFlags[STATUS_MP] = false;
			mpStrings[Index_errReason] = "Socket Error sStream1cmd";
		}
	}

	/**
	 * Writes two lines in one flush without logging either. TryMPLogin and TryVMSConsole send
	 * username and password through it, so neither reaches the log file.
	 */
	private void SendStream(String command1, String command2) {
		try {
			sOut.write((command1 + "\r\n").getBytes());
			sOut.write((command2 + "\r\n").getBytes());
			sOut.flush();
		} catch (IOException e) {
			mpFlags[STATUS_MP] = false;
			mpStrings[Index_errReason] = "Socket Error sStream2cmd";
		}
	}

	/**
	 * Used to leave the console or a command mode. The handlers expect the MP MAIN MENU text to
	 * appear on a later screen.
	 */
	private void PreviousMenu() {
		byte[] previous_menu = new byte[1];  // Ctrl B
		previous_menu[0] = 0x02;  // Ctrl B

		try {
			sOut.write(previous_menu);
			sOut.flush();
		} catch (IOException e) {
			mpFlags[STATUS_MP] = false;		
			mpStrings[Index_errReason] = "Socket Error pMenu";
		}
	}

	/**
	 * Answers the press-F1 prompts in TryMPConsole.
	 */
	private void SendF1() {
		byte[] send_stream = new byte[3];  // ESC ESC 1
		send_stream[0] = 0x1b; 
		send_stream[1] = 0x1b; 
		send_stream[2] = 0x31; 

		try {
			sOut.write(send_stream);
			sOut.flush();
		} catch (IOException e) {
			mpFlags[STATUS_MP] = false;
			mpStrings[Index_errReason] = "Socket Error sendF1";
		}
	}

	private void SendESC() {
		byte[] send_stream = new byte[1];  
		send_stream[0] = 0x1b; 

		try {
			sOut.write(send_stream);
			sOut.flush();
		} catch (IOException e) {
			mpFlags[STATUS_MP] = false;
			mpStrings[Index_errReason] = "Socket Error sendESC";
		}
	}

	private void SendSpace() {
		byte[] send_stream = new byte[1];  // Space
		send_stream[0] = 0x20; 

		try {
			sOut.write(send_stream);
			sOut.flush();
		} catch (IOException e) {
			mpFlags[STATUS_MP] = false;
			mpStrings[Index_errReason] = "Socket Error sendSpace";
		}
	}

	/**
	 * Ctrl-Y interrupts the current DCL command or procedure; TryVMSConsole and
	 * MPCheckTcpipLicense use it.
	 */
	private void SendCtrlY() {
		byte[] send_stream = new byte[1];  
		send_stream[0] = 0x19; 

		try {
			sOut.write(send_stream);
			sOut.flush();
		} catch (IOException e) {
			mpFlags[STATUS_MP] = false;
			mpStrings[Index_errReason] = "Socket Error sendCtrlY";
		}
	}

	/**
	 * Same byte as SendEOF. TryVMSConsole sends it at a Username prompt, before Ctrl-Y.
	 */
	private void SendCtrlZ() {
		byte[] send_stream = new byte[1];  
		send_stream[0] = 0x1a; 

		try {
			sOut.write(send_stream);
			sOut.flush();
		} catch (IOException e) {
			mpFlags[STATUS_MP] = false;
			mpStrings[Index_errReason] = "Socket Error sendCtrlZ";
		}
	}

	/**
	 * Ends the input of a DCL create command, which closes the file being typed.
	 */
	private void SendEOF() {
		byte[] send_stream = new byte[1];  
		send_stream[0] = 0x1a; // EOF: Ctrl Z   

		try {
			sOut.write(send_stream);
			sOut.flush();
		} catch (IOException e) {
			mpFlags[STATUS_MP] = false;
			mpStrings[Index_errReason] = "Socket Error sendEOF";
		}
	}

	/**
	 * Sent when the console reports that it is read only.
	 */
	private void SendCtrlECF() {
		byte[] send_stream = new byte[3];  // Ctrl E : C : F
		send_stream[0] = 0x05; 
		send_stream[1] = 0x63; 
		send_stream[2] = 0x66; 

		try {
			sOut.write(send_stream);
			sOut.flush();
		} catch (IOException e) {
			mpFlags[STATUS_MP] = false;
			mpStrings[Index_errReason] = "Socket Error bmpUsr";
		}
	}

	public void setvMediaOperation(boolean flag) {
		mpFlags[VMEDIA_OPERATION] = flag;
	}

	/**
	 * Operation types 2 and 3 also switch on virtual-media boot; any other value only sets
	 * myOperation.
	 */
	public void setMPOperationType( int i) {
	    if (i == VMEDIA_INSTALL || i == VMEDIA_UPGRADE) 
		setvMediaOperation(true);
	    this.myOperation = i;
	}
	
	/**
	 * Synchronized so that the reader thread, the worker and ResetAllFlags agree on FORCE_EXIT.
	 * With set false it only reads the flag.
	 */
	private synchronized boolean TouchForceExit(boolean set) {
	    if (set) mpFlags[FORCE_EXIT] = true;
	    return mpFlags[FORCE_EXIT];
	}

	/**
	 * Ends the current session. It sets FORCE_EXIT, clears every flag except FORCE_EXIT,
	 * STATUS_MP, TASK_COMPLETE and LOGFILE_IS_OPEN, and recomputes STATUS_MP from the error
	 * reason. A recorded message therefore makes the task fail even if no handler cleared
	 * STATUS_MP. Counters and taskMP return to their start values.
	 */
	private void ResetAllFlags() {
	    TouchForceExit(true);
	    for (int i=0; i < mpFlags.length; i++) {
		if (i != FORCE_EXIT && i != STATUS_MP && i != TASK_COMPLETE && i != LOGFILE_IS_OPEN) {
		    mpFlags[i] = false;
		}
	    } 
	    mpFlags[STATUS_MP] = mpStrings[Index_errReason].equals(EmptySTR);

	    VMSClientState = AT_MPLOGIN;
	    inactivityTime = 0L;
	    shellPrepareCnt = 0;
	    byteRead = 0;
	    lanboot_attempt_cnt = 0;
	    enter_servicename_attempt_cnt = 0;
	    taskMP =  MP_BEGIN;
	}

	/**
	 * Sending both lines at once answers the login and password prompts. AT_MEDIABOOT then records
	 * that credentials went out, so the next MP login prompt is read as a rejection.
	 */
	private void TryMPLogin() {
	    SendStream(mpStrings[Index_uname_MP], mpStrings[Index_pword_MP]);
	    VMSClientState = AT_MEDIABOOT;
	}

	private void MPLogOut() {
	    SendStream(LogoutSTR);
	    ResetAllFlags();
	}

	/**
	 * Searches the whole unhandled buffer, so a text seen anywhere on the settled screen matches,
	 * including echoed input.
	 */
	private boolean CheckString(String state_string) {
	    return TouchClientBuffer(false, EmptySTR).indexOf(state_string) != -1;
	}

	private void TryConsoleLog() {
	    SendStream(ConsoleLogSTR);
	}

	/**
	 * Steps from the MP menu into the system console and on to a ready EFI shell. The first call
	 * sends CO and sets AT_MOUNTDISK, after which PerformWork calls this method on every pass
	 * without waiting for the screen to settle. Later calls react to each boot screen with the key
	 * it asks for.
	 */
	private void TryMPConsole() {
	    if (VMSClientState != AT_MOUNTDISK) {
		SendStream(ConsoleSTR);
		VMSClientState = AT_MOUNTDISK;
	    } else if (CheckString("[Read only - use Ctrl-Ecf for console write access.]" ) ) {
		SendCtrlECF();
		SendStreamWOCRLF(ShellSTR);
	    } else if (CheckString("Shell>")) {
		// Three blank lines are sent at Shell> first. The fourth Shell> screen sets CONSOLE_READY,
		// which returns PerformWork to settled-screen handling.
		if (shellPrepareCnt < 3) {
		    SendStream(EmptySTR);
		    shellPrepareCnt++;
		} else {
		    mpFlags[CONSOLE_READY] = true;
		    SendStream(EmptySTR);
		}
	    } else if (CheckString("Boot Menu") || CheckString("EFI Boot Manager") || CheckString("Boot entry selection will boot in") || CheckString("EFI Shell [Built-in]")) {
		SendStreamWOCRLF(ShellSTR);
	    } else if (CheckString("The primary console can be changed") || CheckString("Launch UEFI Shell") || CheckString("User input can now be provided")) {
		SendStreamWOCRLF(ShellSTR);
	    } else if (CheckString("Press [Space] to continue...")) {
		SendSpace();
	    } else if (CheckString("Press <ESC> to skip configuration and continue")) {
		SendESC();
	    } else if (CheckString("RESUME = \"F1\" OR \"F2\" KEY") || CheckString("Press \"F1\" to continue...") || CheckString("Press F1 to continue...")) {
		SendF1();
	    } else if (CheckString("Exit status code:")) {
		SendStream(EmptySTR);
	    } 
	}

	/**
	 * Console path for the DCL tasks: enters the console, logs into OpenVMS, then nudges the
	 * console until a ready marker appears. EFI shell or boot-manager screens mean OpenVMS is not
	 * running and end the task. After MAX_ATTEMPT nudges without a marker, the task ends the same
	 * way.
	 */
	private void TryVMSConsole() {
	    if (VMSClientState != AT_MOUNTDISK) {
		    SendStream(ConsoleSTR);
		    VMSClientState = AT_MOUNTDISK;
		} else if (CheckString("MP MAIN MENU:")) {
		    TouchForceExit(true);
		    MPLogOut();
		} else if (CheckString("[Read only - use Ctrl-Ecf for console write access.]" ) ) {
		    SendCtrlECF();
		} else if (CheckString("[bumped user -  Admin]")) {
		    SendStream(EmptySTR);
		} else if (CheckString("- - - Live Console - - -")) {
		    SendStream(EmptySTR);
		} else if (CheckString(" Welcome to HP OpenVMS" ) && CheckString("Username:")) {
		    SendStream(mpStrings[Index_unameOpenVMSConsole], mpStrings[Index_sysPwd]);
		} else if (CheckString(" Welcome to HP OpenVMS" )) {
		    mpFlags[KAUAI_OVMS_LOGIN] = true;
		} else if (CheckString("Username:") && mpFlags[KAUAI_OVMS_LOGIN]) {
		    SendStream(mpStrings[Index_unameOpenVMSConsole], mpStrings[Index_sysPwd]);
		    mpFlags[KAUAI_OVMS_LOGIN] = false;
		} else if (CheckString("User authorization failure")) {
		    mpStrings[Index_errReason] = "Invalid OpenVMS username/password.";
		    mpFlags[STATUS_MP] = false;
		    mpFlags[TASK_COMPLETE] = true;
		    PreviousMenu();
		} else if (CheckString("New password:")) {
		    mpStrings[Index_errReason] = "OpenVMS pword has expired.";
		    mpFlags[STATUS_MP] = false;
		    mpFlags[TASK_COMPLETE] = true;
		    PreviousMenu();
		} else if (CheckString("Shell>")) {
		    mpStrings[Index_errReason] = "OpenVMS is not running.";
		    mpFlags[TASK_COMPLETE] = true;
		    mpFlags[STATUS_MP] = false;
		    PreviousMenu();
		} else if (CheckString("Mount verification in progress") || CheckString("Boot Menu") || CheckString("EFI Boot Manager") || CheckString("Boot entry selection will boot in") || CheckString("EFI Shell [Built-in]")) {
		    mpStrings[Index_errReason] = "OpenVMS is not running.";
		    mpFlags[TASK_COMPLETE] = true;
		    mpFlags[STATUS_MP] = false;
		    PreviousMenu();
		} else if (CheckString("Message number 00000000")) {
		    mpFlags[CONSOLE_READY] = true;
		    SendStream(EmptySTR);
		} else if (console_attempt_cnt < MAX_ATTEMPT && CheckString("Username:")) {
		    SendCtrlZ();
		    SendCtrlY();
		    console_attempt_cnt++;
		} else if (console_attempt_cnt < MAX_ATTEMPT) {
		    SendCtrlY();
		    SendStream(DummyCmd);
		    console_attempt_cnt++;
		} else {
		    mpStrings[Index_errReason] = "OpenVMS is not running.";
		    mpFlags[STATUS_MP] = false;
		    mpFlags[TASK_COMPLETE] = true;
		    PreviousMenu();
		}
	}

	/**
	 * LOGIN_VALIDATE handler. Reaching the MP main menu proves the credentials, so the task is
	 * marked complete and the session is closed.
	 */
	private void MPLoginCheck() {
	    // Log into MP if login required.
	    if (CheckString("Sorry, the maximum number of active telnet sessions has been reached")) {
		// This path does not set TASK_COMPLETE, so the error reason alone makes the result false.
		mpStrings[Index_errReason] = "Cannot connect To MP.";
		ResetAllFlags();
	    } else if (CheckString("MP login") && VMSClientState == AT_MPLOGIN) {
		TryMPLogin();
	    } else if (CheckString("MP login") && VMSClientState == AT_MEDIABOOT) {
		mpStrings[Index_errReason] = "Invalid MP username/password";
		ResetAllFlags();

		// close socket connection if open
		closeConnection();
	    } else if (CheckString("MP MAIN MENU:")) {
		mpFlags[TASK_COMPLETE] = true;
		MPLogOut();
	    }
	}

	/**
	 * Runs in MP command mode, one settled screen per step: first sysrev, then power on, then
	 * reset. On the prompt after the reset, it leaves the mode and sets RESET_COMPLETE.
	 */
	private void TryMPReset() {
	    //  If at main menu, goto CM
	    if (CheckString("MP MAIN MENU:")) {
		SendStream(CommandModeSTR);
	    } else if ((CheckString("MP:CM") || CheckString("CM:hpiLO")) && !mpFlags[RESET_ISSUED]) {
		if (!mpFlags[SYSREV_ISSUED]) {
		    SendStream(sysrevSTR);
		    mpFlags[SYSREV_ISSUED] = true;
		} else if (mpFlags[SYSREV_ISSUED] && !mpFlags[SYSREVPARSE_COMPLETE]) {
		    String line;
		    String key;
		    String EFIFWversion;
		    String sysrev = TouchClientBuffer(false, EmptySTR);
		    // sysrev output is read line by line. The major number is the part of the first dotted
		    // token before the dot; for example, a token 3.10 gives 3, which is below
		    // SUPPORTED_EFIFW_VERSION.
		    StringTokenizer paragraph = new StringTokenizer(sysrev, "\n"); // return #
		    while (paragraph.hasMoreTokens() && !mpFlags[SYSREVPARSE_COMPLETE]) {
			line = (String) paragraph.nextElement();
			if (line.indexOf("EFI FW") != -1) {
			    StringTokenizer st = new StringTokenizer(line);
			    while (st.hasMoreElements() && !mpFlags[SYSREVPARSE_COMPLETE]) {
				key = (String)st.nextElement();
				if (key.indexOf(".") != -1) {
				    EFIFWversion = key.substring(0, key.indexOf("."));
				    try {
					// A token that is not a number leaves EFIver unchanged.
					EFIver = Integer.parseInt(EFIFWversion);
				    } catch (NumberFormatException nfe) {
				    }
				    if (EFIver >= SUPPORTED_EFIFW_VERSION) {
					mpFlags[EFIFWCHECK_COMPLETE] = true;
					mpFlags[SYSREVPARSE_COMPLETE] = true;
				    }
				}
			    }
			}
			// A System FW line is parsed the same way into EFIver_Kauai, which is accepted at 1 or
			// more.
			if (line.indexOf("System FW") != -1) {
			    StringTokenizer st = new StringTokenizer(line);
			    while (st.hasMoreElements() && !mpFlags[SYSREVPARSE_COMPLETE]) {
				key = (String)st.nextElement();
				if (key.indexOf(".") != -1) {
				    EFIFWversion = key.substring(0, key.indexOf("."));
				    try {
					EFIver_Kauai = Integer.parseInt(EFIFWversion);
				    } catch (NumberFormatException nfe) {
				    }
				    if (EFIver_Kauai >= 1) {
					mpFlags[EFIFWCHECK_COMPLETE] = true;
					mpFlags[SYSREVPARSE_COMPLETE] = true;
				    }
				}
			    }
			}
		    }
		    if ((EFIver < SUPPORTED_EFIFW_VERSION) && (EFIver != 0) || (EFIver_Kauai < 1)) {
			mpStrings[Index_errReason] = "Unsupported Hardware.";
			mpFlags[CONSOLE_CLEARED] = true;
			mpFlags[TASK_COMPLETE] = true;
			mpFlags[RESET_COMPLETE] = true;
			PreviousMenu();
		    }
		}
		// FORCE EFIFWCHECK_COMPLETE
		mpFlags[EFIFWCHECK_COMPLETE] = true;
		mpFlags[SYSREVPARSE_COMPLETE] = true;
		if (mpFlags[EFIFWCHECK_COMPLETE]) {
		    // Power-on goes out on the first pass that reaches this point, and reset on the next.
		    // RESET_ISSUED then routes the next command-mode prompt to the exit branch below.
		    if (!mpFlags[SYSTEM_POWERED_ON]) {
			SendStream(PowerOnSystemSTR);
			mpFlags[SYSTEM_POWERED_ON] = true;
		    } else {
			SendStream(resetSTR);
			mpFlags[RESET_ISSUED] = true;
		    }
		}
	    } else if ((CheckString("MP:CM") || CheckString("CM:hpiLO")) && mpFlags[RESET_ISSUED]) {
		PreviousMenu();
		mpFlags[RESET_COMPLETE] = true;
	    }
	}

	/**
	 * MP_INITIALIZE handler. It goes through the same login, reset, console-log clear and console
	 * steps as the install path, then stores a dbprofile at the ready Shell> prompt and leaves.
	 */
	private void MPInitialize() {
	    if (CheckString("Sorry, the maximum number of active telnet sessions has been reached")) {
		mpStrings[Index_errReason] = "Cannot connect To MP.";
		ResetAllFlags();
	    } else if (CheckString("MP login") && VMSClientState == AT_MPLOGIN) {
		TryMPLogin();
	    } else if (CheckString("MP login") && VMSClientState == AT_MEDIABOOT) {
		mpStrings[Index_errReason] = "Invalid MP username/password";
		ResetAllFlags();

		// close socket connection if open
		closeConnection();
	    } else if (!mpFlags[RESET_COMPLETE]) {
		TryMPReset();
	    } else if (CheckString("The Console Log is empty.") && !mpFlags[CONSOLE_CLEARED]) {
		// for an empty console log, no need to send CTRL_C or C
		mpFlags[CONSOLE_CLEARED] = true;
		TryMPConsole();
	    } else if (CheckString("MP MAIN MENU:") && !mpFlags[CONSOLE_CLEARED]) {
		// From the main menu, CL opens the console log. At its prompt, C asks to clear it, and the
		// confirmation is answered Y.
		TryConsoleLog();
	    } else if ((CheckString("MP:CL") || CheckString("CL:hpiLO")) && !mpFlags[CONSOLE_CLEARED]) {
		SendStreamWOCRLF(ConsoleClearSTR);
		mpFlags[CONSOLE_CLEARED] = true; 
	    } else if (CheckString("Are you sure you want to clear the console log?")) {
		SendStreamWOCRLF(ySTR);
	    } else if ((CheckString("MP MAIN MENU:") && mpFlags[CONSOLE_CLEARED] && !mpFlags[TASK_COMPLETE]) || VMSClientState == AT_MOUNTDISK && !mpFlags[CONSOLE_READY]) {
		TryMPConsole();
	    } else if (CheckString("Shell>") && mpFlags[CONSOLE_READY] && !mpFlags[DBPROFILE_COMPLETE]) {
		CreateDBProfile();
	    } else if (CheckString("Shell>") && mpFlags[DBPROFILE_COMPLETE]) {
		// the profile is stored: back to the MP menu to log out
		mpFlags[TASK_COMPLETE] = true;
		PreviousMenu();
	    } else if (CheckString("MP MAIN MENU:") && mpFlags[CONSOLE_CLEARED] && mpFlags[TASK_COMPLETE]) {
		MPLogOut();
	    }
	}
	
	/**
	 * INSTALL_LICENSE handler. After the console login, it writes the caller's DCL text to
	 * Provisioning_Cmd.com and runs it, then reads the result from the %LICENSE messages on the
	 * next settled screen.
	 */
	private void MPInstallLicense() {
	    if (CheckString("Sorry, the maximum number of active telnet sessions has been reached")) {
		mpStrings[Index_errReason] = "Cannot connect To MP.";
		mpFlags[TASK_COMPLETE] = true;
		ResetAllFlags();
	    } else if (CheckString("MP login") && VMSClientState == AT_MPLOGIN) {
		TryMPLogin();
	    } else if (CheckString("MP login") && VMSClientState == AT_MEDIABOOT) {
		mpStrings[Index_errReason] = "Invalid MP username/password";
		mpFlags[TASK_COMPLETE] = true;
		ResetAllFlags();

		// close socket connection if open
		closeConnection();
	    } else if (CheckString("MP MAIN MENU:") && !mpFlags[TASK_COMPLETE]) {
		TryVMSConsole();
	    } else if (CheckString("MP MAIN MENU:") && mpFlags[TASK_COMPLETE]) {
		MPLogOut();
	    } else if (!mpFlags[LICENSECHECK_COMPLETE]) {
	    	// create takes the text up to Ctrl-Z; the procedure is then run with @ in the same
	    	// pass.
	    	SendStream("create " + ProvisioningCmdFile);
	    	SendStream(mpStrings[Index_VMSCommand]);
	    	SendEOF();
		
		SendStream(ExecuteCmdFile);
		mpFlags[LICENSECHECK_COMPLETE] = true;
	    } else if (mpFlags[LICENSECHECK_COMPLETE] && !mpFlags[TASK_COMPLETE]) {
		String myBuff = TouchClientBuffer(false, EmptySTR);
			
		// The error text is the part after the first comma and space of a %LICENSE-F or -RMS-E-
		// line; for example, %LICENSE-F-X, text gives text. Other %LICENSE lines leave the reason
		// empty, which counts as success.
		if (CheckString("%LICENSE-")) {
			StringTokenizer paragraph = new StringTokenizer(myBuff, "\r\n"); 
			String line;
			boolean isResponseParsed = false;
			while (paragraph.hasMoreTokens() && !isResponseParsed) {
				line = (String) paragraph.nextElement();
				if (line.indexOf("%LICENSE-F") != -1) {
					mpStrings[Index_errReason] = line.substring(line.indexOf(",") + 2);
					isResponseParsed = true;
				} else if (line.indexOf("-RMS-E-") != -1) {
					mpStrings[Index_errReason] = line.substring(line.indexOf(",") + 2);
					isResponseParsed = true;
				} else if (line.indexOf("%DCL-W-IVVERB") != -1) {
					mpStrings[Index_errReason] = "Unrecognized DCL command verb in license command procedure.";
					isResponseParsed = true;
				} 
			}
		} else {
			// Without any %LICENSE message, the command text is treated as invalid.
			mpStrings[Index_errReason] = "Invalid PAK License Command Procedure.";
		}
		
		SendStream(DeleteCmdFile);
		mpFlags[TASK_COMPLETE] = true;
	    	SendStream(VMSLogoutSTR);
	    } else if (mpFlags[TASK_COMPLETE]) {
		PreviousMenu();
	    }
	}
	
	/**
	 * First phase of GET_INTERFACE. It logs into OpenVMS, runs tcpip check license, lists the
	 * TCPIP symbols, and fails the task if any of the four license symbols shows "0". On success
	 * it sends Ctrl-Y and sets TCPIP_PARSE_LICENSE, after which InteractWithMP calls
	 * MPGetInterface instead.
	 */
	private void MPCheckTcpipLicense() {
	    if (CheckString("Sorry, the maximum number of active telnet sessions has been reached")) {
		mpStrings[Index_errReason] = "Cannot connect To MP.";
		mpFlags[TASK_COMPLETE] = true;
		ResetAllFlags();
	    } else if (CheckString("MP login") && VMSClientState == AT_MPLOGIN) {
		TryMPLogin();
	    } else if (CheckString("MP login") && VMSClientState == AT_MEDIABOOT) {
		mpStrings[Index_errReason] = "Invalid MP username/password";
		mpFlags[TASK_COMPLETE] = true;
		ResetAllFlags();

		// close socket connection if open
		closeConnection();
	    } else if (CheckString("MP MAIN MENU:") && !mpFlags[TASK_COMPLETE]) {
		TryVMSConsole();
	    } else if (CheckString("MP MAIN MENU:") && mpFlags[TASK_COMPLETE]) {
		MPLogOut();
	    } else if (!mpFlags[TCPIP_CHECK_LICENSE]) {
		SendStream(TcpipCheckLicense);
		SendStream(TcpipShowSymbol);
		mpFlags[TCPIP_CHECK_LICENSE] = true;
	    } else if (!mpFlags[TCPIP_PARSE_LICENSE]) {
			String TcpipSymbolList = TouchClientBuffer(false, EmptySTR);
									
			StringTokenizer st = new StringTokenizer(TcpipSymbolList, "\r\n");
			while (st.hasMoreTokens() && !mpFlags[TASK_COMPLETE]) {
				String line = (String) st.nextElement();
				if (   (line.indexOf("TCPIP$LICENSE_APP") != -1 || 
						line.indexOf("TCPIP$LICENSE_NFS") != -1 ||
						line.indexOf("TCPIP$LICENSE_RUN") != -1 ||
						line.indexOf("TCPIP$LICENSE_TCPIP") != -1) &&						
						line.indexOf("\"0\"") != -1) {
					mpStrings[Index_errReason] = "Tcpip License Not Found.";
					
					mpFlags[TASK_COMPLETE] = true;
					SendStream(VMSLogoutSTR);
					PreviousMenu();
				}
			}
			if (!mpFlags[TASK_COMPLETE]) SendCtrlY();
			mpFlags[TCPIP_PARSE_LICENSE] = true;
	    }
	}
	
	/**
	 * Second phase of GET_INTERFACE, entered with the console already logged in. It writes the
	 * caller's DCL text to Provisioning_Cmd.com and pages the screen, runs the procedure on the
	 * next pass, then parses the LAN Devices line.
	 */
	private void MPGetInterface() {
			if (CheckString("MP MAIN MENU:") && mpFlags[TASK_COMPLETE]) {
			MPLogOut();
	    } else if (!mpFlags[GET_INTERFACE_DONE] && !mpFlags[SCREEN_CLEARED]) {
			SendStream("set terminal/noecho");
			SendStream("create " + ProvisioningCmdFile);
			SendStream(mpStrings[Index_VMSCommand]);			
			SendEOF();
			SendStream("set terminal/echo");
			SendStream("type/page nl:");
			mpFlags[SCREEN_CLEARED] = true;
	    } else if (!mpFlags[GET_INTERFACE_DONE] && mpFlags[SCREEN_CLEARED]) {
			SendStream(ExecuteCmdFile);
			mpFlags[GET_INTERFACE_DONE] = true;
		} else if (mpFlags[GET_INTERFACE_DONE] && !mpFlags[TASK_COMPLETE]) {
			StringBuffer LanDev = new StringBuffer();
			String LANDeviceList = TouchClientBuffer(false, EmptySTR);
									
			StringTokenizer paragraph = new StringTokenizer(LANDeviceList, "\r\n");
			while (paragraph.hasMoreTokens() && !mpFlags[TASK_COMPLETE]) {
				String line = (String) paragraph.nextElement();
				// Lines containing a $ are skipped, so echoed DCL text is not taken for the
				// result.
				if ((line.indexOf("LAN Devices: NONE") != -1) && (line.indexOf("$") == -1)) {
					mpStrings[Index_errReason] = "Error: No Interfaces Found.";					
					mpFlags[TASK_COMPLETE] = true;					
				} else if ((line.indexOf("LAN Devices:") != -1) && (line.indexOf("$") == -1)) {
					// Each device name is rearranged into an interface name: second letter, first
					// letter, then the unit letter's position in the alphabet. A line ending in ":
					// EIA,EWB" gives IE0,WE1. Every device name must be at least three characters
					// long.
					String myUnitList = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
					String trimmedLAN = line.substring(line.indexOf(":") + 2);
					
					StringTokenizer st = new StringTokenizer(trimmedLAN, ",\r\n");
					while (st.hasMoreTokens()) {
						String myDev = (String) st.nextElement();
						
						if (!LanDev.toString().equals(EmptySTR)) LanDev.append(",");
						
						String convertedDev = myDev.substring(1,2) + 
											  myDev.substring(0,1) + 
											  (myUnitList.indexOf(myDev.substring(2,3)));
						LanDev.append(convertedDev);
					}
					mpStrings[Index_LANDevices] = LanDev.toString();
				}
			}
			SendStream(DeleteCmdFile);
			mpFlags[TASK_COMPLETE] = true;
			SendStream(VMSLogoutSTR);
	    } else if (mpFlags[TASK_COMPLETE]) {
			PreviousMenu();
	    }
	}
	
	/**
	 * Dispatches a settled screen to the handler of the current task. An unknown taskMP, such as
	 * the -1 from an unregistered name, fails the task.
	 */
	private void InteractWithMP() {
		switch (taskMP) {
		case MP_LOGIN_VALIDATE:
			MPLoginCheck();
			break;
		case MP_INITIALIZE:
			MPInitialize();
			break;
		case MP_INSTALL_UPGRADE_OPENVMS:
			MPInstallUpgradeOpenVMS();
			break;
		case MP_INSTALL_LICENSE:
			MPInstallLicense();
			break;
		case MP_GET_INTERFACE:
			if (!mpFlags[TCPIP_PARSE_LICENSE])
				MPCheckTcpipLicense();
			else
				MPGetInterface();
			break;
		case MP_CONFIGURE_TCPIP:
			MPConfigureTcpip();
			break;
		default:
			mpFlags[STATUS_MP] = false;
			break;
		}
	}
	
	/**
	 * The only access path to the shared screen buffer, synchronized because the reader thread
	 * appends while the worker reads and clears. reset empties the buffer; otherwise a non-empty
	 * substr is appended. The current text is returned in either case.
	 */
	private synchronized String TouchClientBuffer(boolean reset, String substr) {
		if (reset) 
			mpStrings[Index_clientBuffer] = EmptySTR;
		else if (!substr.equals(EmptySTR)) 
			mpStrings[Index_clientBuffer] += substr;
			
		return mpStrings[Index_clientBuffer];
	}

	/**
	 * With update true, records now as the last activity. Otherwise it reports whether more than
	 * INACTIVITY_MAX_TIMEOUT milliseconds have passed since then.
	 */
	private synchronized boolean isTimeout(boolean update) {
	    boolean status = false;
	    long curr = new Date().getTime();
	    if (update) {
		inactivityTime = curr;
	    } else {
		status = ((curr - inactivityTime) > INACTIVITY_MAX_TIMEOUT);
	    }

	    return status;
	}

	/**
	 * One worker pass of about one second. During console entry, every pass goes to the console
	 * handler. Otherwise a screen is handled only when the buffer is non-empty and unchanged since
	 * the comparison two passes earlier, so partial output is not acted on. Example: the buffer
	 * holds abc on a comparison pass and the next pass skips; if it still holds abc on the third
	 * pass, the handler runs and the buffer is cleared.
	 */
	private void PerformWork() {
	    try {
		String myBuff = TouchClientBuffer(false, EmptySTR);
		if (!mpFlags[CONSOLE_READY] && (VMSClientState == AT_MOUNTDISK)) {
		    // The three DCL tasks log into OpenVMS through TryVMSConsole; the other tasks reach
		    // the EFI shell through TryMPConsole.
		    if (taskMP == MP_INSTALL_LICENSE || taskMP == MP_GET_INTERFACE || taskMP == MP_CONFIGURE_TCPIP) {	
	    		TryVMSConsole();		
	    	    } else {
	    		TryMPConsole();	
	    	    }
		    // The screen is logged after the handler has run, so in the log the lines sent in
		    // reply come before the screen that caused them.
		    if (!LogResponseText(myBuff)) {
			mpStrings[Index_errReason] = "Log file I/O failed.";
			mpFlags[STATUS_MP] = false;
			TouchForceExit(true);
		    }
		    // reset buffer and previousBuffer for future comparisons
		    myBuff = TouchClientBuffer(true, EmptySTR);
		    mpStrings[Index_previousBuffer] = EmptySTR;
		} else {
		    if (!mpFlags[TICK]) {
			if (mpStrings[Index_previousBuffer].equals(myBuff) && !myBuff.equals(EmptySTR)) {
			    InteractWithMP();
			    if (!LogResponseText(myBuff)) {
				mpStrings[Index_errReason] = "Log file I/O failed.";
				mpFlags[STATUS_MP] = false;
				TouchForceExit(true);
			    }
			    // reset buffer and previousBuffer for future comparisons
			    myBuff = TouchClientBuffer(true, EmptySTR);
			    mpStrings[Index_previousBuffer] = EmptySTR;
			} else {
			    mpStrings[Index_previousBuffer] = myBuff;
			}
		    }
		    mpFlags[TICK] = !mpFlags[TICK];
		}
		Thread.sleep(1000);  // pending for previousStr availability
	    } catch (InterruptedException e) {
		mpStrings[Index_errReason] = "Operation interrupted.";
		mpFlags[STATUS_MP] = false;
		TouchForceExit(true);
	    }

	    // Progress creeps forward by incrementFactor each pass, up to percentFloatMax. For
	    // example, INSTALL_LICENSE adds 2.5 per pass and reaches 100 after 40 passes.
	    percentFloat += (percentFloat < percentFloatMax) ? incrementFactor : 0.0;
	    if (getPercentage() < (int)percentFloat) setPercentage((int)percentFloat);    
	}

	/**
	 * Worker thread body started by PerformMPTask. It repeats PerformWork until FORCE_EXIT, and
	 * handles cancel and inactivity timeout by steering back to the MP menu. It then closes the
	 * log and sets WORKER_THREAD_DONE, which PerformMPTask waits for.
	 */
	public void run() {
	    // increase progress while working
	    if (taskMP == MP_INSTALL_LICENSE || taskMP == MP_GET_INTERFACE || taskMP == MP_CONFIGURE_TCPIP) {
		percentFloat += (percentFloat < percentFloatMax) ? incrementFactor : 0.0;
	    }
	    try {
		while (!TouchForceExit(false)) {
		    // TIMEOUT latches: once true, it stays true for the rest of the session.
		    if (!mpFlags[TIMEOUT]) mpFlags[TIMEOUT] = isTimeout(false);
		    // On cancel or timeout, each pass tries to return to the MP menu and log out. The loop
		    // ends when MPLogOut sets FORCE_EXIT, or when PerformMPTask sets it while waiting.
		    if (isCancelled() || mpFlags[TIMEOUT]) {
			mpFlags[TASK_COMPLETE] = true;
			if (mpFlags[TIMEOUT]) mpStrings[Index_errReason] = "System Not Responding.";
			// check location and send appropriate logout command
			if (CheckString("MP MAIN MENU:")) MPLogOut();
			else if (CheckString("^B")) SendStream(EmptySTR);
			else PreviousMenu();

			Thread.sleep(1000);
		    } else {  
			PerformWork();
		    }
		}
	    } catch (Exception e) { 
		// Any exception from a handler ends the worker here as Operation interrupted; a timezone
		// value without a comma is one example.
		mpStrings[Index_errReason] = "Operation interrupted.";
		mpFlags[STATUS_MP] = false;
		TouchForceExit(true);
	    }

	    if (mpFlags[LOGFILE_IS_OPEN]) {
		// A failure reason is written to the log before the log is closed.
		if (!mpFlags[STATUS_MP]) {
		    LogText("Error: " + mpStrings[Index_errReason]);
		}
		try {
		    logFile.flush();
		    logFile.close();
		    mpFlags[LOGFILE_IS_OPEN] = false;
		} catch (Exception e) {
		    mpStrings[Index_errReason] = "Log file I/O failed.";
		    mpFlags[STATUS_MP] = false;
		}
	    }

	    // Set last, so PerformMPTask goes on only once the worker is finished with the log file.
	    mpFlags[WORKER_THREAD_DONE] = true;
	}

	/**
	 * Request lines start with @@@@@<, screens with @@@@@> and notes with @@@@@@, each followed by
	 * the date. Empty text and a closed log are skipped and count as success.
	 */
	private boolean LogRequestText(String str) {
	    if (mpFlags[LOGFILE_IS_OPEN] && !str.equals(EmptySTR)) {
		try {
		    String logStr = "@@@@@<   ";
		    logStr += new Date().toString();
		    logStr += "  " + str;
		    logFile.write(logStr.getBytes());
		    logFile.write("\r\n".getBytes());
		    logFile.flush();
		} catch (Exception e) {
		    return false;
		}
	    }
	    return true;
	}

	private boolean LogResponseText(String str) {
	    if (mpFlags[LOGFILE_IS_OPEN] && !str.equals(EmptySTR)) {
		try {
		    String logStr = "@@@@@>   ";
		    logStr += new Date().toString();
		    logStr += "  " + str;
		    logFile.write(logStr.getBytes());
		    logFile.write("\r\n".getBytes());
		    logFile.flush();
		} catch (Exception e) {
		    return false;
		}
	    }
	    return true;
	}

	/**
	 * Returns false only when writing to the open log fails.
	 */
	private boolean LogText(String str) {
	    if (mpFlags[LOGFILE_IS_OPEN] && !str.equals(EmptySTR)) {
		try {
		    String logStr = "@@@@@@   ";
		    logStr += new Date().toString();
		    logStr += "  " + str;
		    logFile.write(logStr.getBytes());
		    logFile.write("\r\n".getBytes());
		    logFile.flush();
		} catch (Exception e) {
		    return false;
		}
	    }
	    return true;
	}

	/**
	 * Runs one named task to the end and returns whether it succeeded. It starts the activity
	 * timer, maps the name to taskMP, and sets fixed progress rates for the three DCL tasks. It
	 * then starts the worker thread and reads the socket on the calling thread until the stream
	 * ends or fails. Afterwards it forces the worker to stop, waits for it, closes the socket and
	 * the log, and reports STATUS_MP.
	 */
	public boolean PerformMPTask(String task) {
	    String tmpStr;

	    // starting point for activity timer
	    isTimeout(true);

	    // If even the first log line cannot be written, the task is not started and the log is
	    // closed.
	    if (!LogText("###################    " + task + " InstallUpgradeFlag = " + this.InstallUpgradeFlag)) {
		mpStrings[Index_errReason] = "Log file I/O failed.";
		setFailed(!mpFlags[STATUS_MP]);
		if (mpFlags[LOGFILE_IS_OPEN]) {
		    try {
			logFile.flush();
			logFile.close();
			mpFlags[LOGFILE_IS_OPEN] = false;
		    } catch (Exception e) {
		    }
		}
		return mpFlags[STATUS_MP];
	    }

	    taskMP = MPtaskList.indexOf(task);

	    // Rates per pass of about one second: 2.5 up to 100 for the license task, 0.55 up to 99
	    // for TCP/IP configuration (about 180 passes), and 1.0 up to 99 for the interface task.
	    if (taskMP == MP_INSTALL_LICENSE || taskMP == MP_GET_INTERFACE || taskMP == MP_CONFIGURE_TCPIP) {
		if (taskMP == MP_INSTALL_LICENSE) {
		    incrementFactor = 2.5;
		    percentFloatMax = 100;
		} else if (taskMP == MP_CONFIGURE_TCPIP) {
		    incrementFactor = 0.55;
		    percentFloatMax = 99;
		} else {
		    incrementFactor = 1.0;
		    percentFloatMax = 99;	
		}
	    }


	    Thread t = new Thread(this); 
	    t.start();

	    while (!TouchForceExit(false)) {
		try {
		    // Bytes of 0x80 and above are dropped, and every byte read counts as activity for the
		    // timeout.
		    while ((byteRead = sIn.read()) != -1) {
			tmpStr = "";
			if (byteRead < 0x80) tmpStr += (char)byteRead;
			TouchClientBuffer(false, tmpStr);

			// update activity timer
			isTimeout(true);
		    } 
		} catch (IOException e) {
		    if (mpFlags[STATUS_MP]) {
			mpStrings[Index_errReason] = "Network Interrupt Occured.";
			mpFlags[STATUS_MP] = false;
			mpFlags[OPERATION_INTERRUPTED] = true;
		    }
		} catch (NullPointerException e) {
		    if (mpFlags[STATUS_MP]) {
			mpStrings[Index_errReason] = "Network Interrupt Occured.";
			mpFlags[STATUS_MP] = false;
			mpFlags[OPERATION_INTERRUPTED] = true;
		    }
		}

		try {
		    // FORCE_EXIT is set every five seconds until the worker reports done, so a worker
		    // still in its loop stops.
		    while (!mpFlags[WORKER_THREAD_DONE]) {
			Thread.sleep(5000); // give the thread time to quit
			TouchForceExit(true);
		    }
		} catch (Exception e) {
		    System.out.println("sleep exception" + e);
		}

		// The socket is still open here whether the peer closed it or read() failed. That counts
		// as a network failure unless a handler had already marked the task complete.
		if (!s.isClosed()) {
		    // TASK_COMPLETE, set by a handler, means the end of the connection was expected;
		    // otherwise it counts as a network failure.
		    if (!mpFlags[TASK_COMPLETE]) {
			mpStrings[Index_errReason] = "Network Interrupt Occured.";
			mpFlags[STATUS_MP] = false;	
		    }
		    closeConnection();
		}

		TouchForceExit(true);    
	    }

	    // isFailed then reports the inverse of the final status.
	    setFailed(!mpFlags[STATUS_MP]);

	    if (mpFlags[LOGFILE_IS_OPEN]) {
		try {
		    logFile.flush();
		    logFile.close();
		    mpFlags[LOGFILE_IS_OPEN] = false;
		} catch (Exception e) {
		    mpStrings[Index_errReason] = "Log file I/O failed.";
		    mpFlags[STATUS_MP] = false;
		}
	    }

	    // render progress upon successfully complete operation
	    if (mpFlags[STATUS_MP] && myOperation < INSTALL_UPGRADE_OPERATION) { 
		updateProgress(AT_TASK_END);
	    }

	    return mpFlags[STATUS_MP];
	}

	public synchronized int getPercentage() {
	    return percentage;
	}

	public synchronized void setPercentage(int percentage) {
	    this.percentage = percentage;
	}

	public synchronized boolean isFailed() {
	    return mpFlags[OPERATION_FAILED];
	}

	public synchronized void setFailed(boolean failed) {
	    mpFlags[OPERATION_FAILED] = failed;
	}

	public synchronized void setPaused(boolean paused) {
	    mpFlags[OPERATION_PAUSED] = paused;
	}

	public synchronized boolean isPaused() {
	    return mpFlags[OPERATION_PAUSED];
	}

	public synchronized boolean isCancelled() {
	    return mpFlags[OPERATION_CANCELLED];
	}

	/**
	 * Cancelling also records a reason, so ResetAllFlags later turns the result into a failure.
	 */
	public synchronized void setCancelled(boolean cancelled) {
	    mpFlags[OPERATION_CANCELLED] = cancelled;
	    if (cancelled) {
	    	mpStrings[Index_errReason] = "Operation cancelled...";
	    } 
	}

	public synchronized boolean GetVMSMPClientStatus() {    
	    return mpFlags[STATUS_MP];	
	}

	public synchronized String GetFailureReason() {
	    return mpStrings[Index_errReason];
	}
	
	public synchronized String GetLanDevices() {
	    return mpStrings[Index_LANDevices];
	}	

	/**
	 * Answers the installer's prompts on each settled screen. Two separate chains run: the first
	 * handles the menu choice and disk questions, the second handles confirmations, system
	 * settings, options and progress, so one screen can get an answer from each. Failures set
	 * TASK_COMPLETE, RESET_COMPLETE and UPDATEBOOTORDER_DONE and clear VMS_INSTALL_BEGIN.
	 * MPInstallUpgradeOpenVMS then skips the later steps and reaches its logout branch.
	 */
	private void HandleInstallUpgradeOpenVMS() {
	    if (!mpFlags[VMS_INSTALL_BEGIN]) {
		 mpFlags[VMS_INSTALL_BEGIN] = true;
	    }
	    
	    // Choice 1 is sent until the 100% mark; after that, the same prompt gets 9 further down.
	    if (CheckString("Enter CHOICE or ? for help: (1/2/3/4/5/6/7/8/9/?)") && !mpFlags[PORTIONDONE_100]) {
		SendStream(OneSTR);
	    } else if (CheckString("Do you want to INITIALIZE or to PRESERVE?")) {
		// Either disk-structure bit selects INITIALIZE; with neither bit set, the disk is
		// preserved.
		if ((BIT3_DISK_STRUCTURE & this.InstallUpgradeFlag) != 0 ||
		    (BIT4_DISK_STRUCTURE & this.InstallUpgradeFlag) != 0) {
			SendStream(VMSInitializeSTR);
		} else {
			SendStream(VMSPreserveSTR);
		}
	    } else if (CheckString("Another disk with this label is already mounted")) {
		PreviousMenu();
		mpStrings[Index_errReason] = "Duplicate system disk volume label."; 
		mpFlags[TASK_COMPLETE] = true;
		mpFlags[RESET_COMPLETE] = true;
		mpFlags[VMS_INSTALL_BEGIN] = false;
		mpFlags[UPDATEBOOTORDER_DONE] = true;
	    } else if (CheckString("Enter device name for target disk:")) {
		SendStream(mpStrings[Index_diskName]);
	    } else if (CheckString("Enter volume label for target system disk:")) {
		SendStream(mpStrings[Index_volName]);
	    } else if (CheckString("Do you want to keep this label?")) {
		// With an empty time differential factor, the label is always kept. Otherwise it is kept
		// only if the screen shows the volume name in upper case.
		if (mpStrings[Index_tdf].equals(EmptySTR)) { 
			SendStream(yesSTR);		
		} else {
		    if (CheckString(mpStrings[Index_volName].toUpperCase())) {
		    	SendStream(yesSTR);
		    } else {
		    	SendStream(noSTR);
		    }
		}
	    } else if (CheckString("Do you want to initialize with ODS-2 or ODS-5?")) {
		// ODS-5 and hard links need both bits; a single bit gives ODS-2 and no hard links.
		if ((BIT3_DISK_STRUCTURE & this.InstallUpgradeFlag) != 0 &&
		    (BIT4_DISK_STRUCTURE & this.InstallUpgradeFlag) != 0) {
			SendStream(FiveSTR);
		} else {
			SendStream(TwoSTR);
		}
	    } else if (CheckString("Do you want to convert the target system disk to ODS-5")) {
			SendStream(noSTR);
	    } else if (CheckString("Do you want to enable hard links? (Yes/No/?)")) {
		if ((BIT3_DISK_STRUCTURE & this.InstallUpgradeFlag) != 0 &&
			(BIT4_DISK_STRUCTURE & this.InstallUpgradeFlag) != 0) {
				SendStream(yesSTR);
		} else {
				SendStream(noSTR);
		}
		    
	    }

	    if (CheckString("Is this OK?") || CheckString("Is this correct?") || CheckString("Do you want to continue?")) {
		SendStream(yesSTR);
	    } else if (CheckString("Do you want to create or validate boot options?")) {
		if ( (CREATE_VALIDATE_BOOT_OPTIONS &  this.InstallUpgradeFlag) != 0) {
		    SendStream(yesSTR);
		} else {
		    SendStream(noSTR);
		}
	    } else if (CheckString("OpenVMS I64 was NOT found") || CheckString("OpenVMS I64 was not found")) {
		PreviousMenu();
		mpStrings[Index_errReason] = "OpenVMS installation not found.";
		mpFlags[TASK_COMPLETE] = true;
		mpFlags[RESET_COMPLETE] = true;
		mpFlags[VMS_INSTALL_BEGIN] = false;
		mpFlags[UPDATEBOOTORDER_DONE] = true;
	    } else if (CheckString("OpenVMS operating system is already installed")) {
		PreviousMenu();
		mpStrings[Index_errReason] = "Nothing to upgrade.";
		mpFlags[TASK_COMPLETE] = true;
		mpFlags[RESET_COMPLETE] = true;
		mpFlags[VMS_INSTALL_BEGIN] = false;
		mpFlags[UPDATEBOOTORDER_DONE] = true;
	    } else if (CheckString("Mount verification in progress")) {
		PreviousMenu();
		mpStrings[Index_errReason] = "Mount verification in progress. Please start over.";
		mpFlags[TASK_COMPLETE] = true;
		mpFlags[RESET_COMPLETE] = true;
		mpFlags[VMS_INSTALL_BEGIN] = false;
		mpFlags[UPDATEBOOTORDER_DONE] = true;
	    } else if (CheckString("Installation has been aborted")) {
		PreviousMenu();
		mpStrings[Index_errReason] = "Disk was not dismounted properly.";
		mpFlags[TASK_COMPLETE] = true;
		mpFlags[RESET_COMPLETE] = true;
		mpFlags[VMS_INSTALL_BEGIN] = false;
		mpFlags[UPDATEBOOTORDER_DONE] = true;
	    } else if (CheckString("Enter the value for VMS_FLAGS") ) {
		SendStream(VMSFlagsSTR);
	    } else if (CheckString("Password for SYSTEM account:") ) {
		// SendSecretStream keeps the SYSTEM password out of the log.
		SendSecretStream(mpStrings[Index_sysPwd]);
	    } else if (CheckString("Re-enter SYSTEM password for verification:") ) {
		SendSecretStream(mpStrings[Index_sysPwd]);
	    } else if (CheckString("Will this system be a member of an OpenVMS Cluster?")) {
		// A non-empty time differential factor answers No to the cluster question; an empty one
		// answers Yes.
		if (! mpStrings[Index_tdf].equals(EmptySTR)) {
			SendStream(noSTR);
		} else {
			SendStream(yesSTR);
		}
	    } else if (CheckString("Will this system use IP for Cluster Communications")) {
		SendStream(noSTR);
	    } else if (CheckString("Enter SCSNODE:")) {
		SendStream(mpStrings[Index_scsName]);
	    } else if (CheckString("Do you plan to use DECnet?")) {
	        if ((DECNET_IV & this.InstallUpgradeFlag) != 0 ||
	        	(DECNET_V & this.InstallUpgradeFlag) != 0 ) {
			SendStream(yesSTR);
		} else {
			SendStream(noSTR);
		}
	    } else if (CheckString("Enter SCSSYSTEMID:") ) {
	    	SendStream(mpStrings[Index_scsSysId]);
	    } else if (CheckString("Enter DECnet") && CheckString("Address:") ) {
	    	SendStream(mpStrings[Index_decnetAddr]);
	    } else if (CheckString("desired time zone:") && !mpFlags[SUB_TIMEZONE]) {
		// Index_timezone holds comma-separated answers for successive time zone prompts. With
		// A,B,C, the first prompt gets A and the field becomes B,C. The second prompt gets B, and
		// since C has no comma, SUB_TIMEZONE is set. The third gets C, the text after the first
		// comma. A value without any comma throws here and ends the task.
		String tz = mpStrings[Index_timezone].substring(0, mpStrings[Index_timezone].indexOf(","));
		SendStream(tz);
		String myTz = mpStrings[Index_timezone].substring(mpStrings[Index_timezone].indexOf(",") + 1);
		if (myTz.indexOf(",") == -1) {
		    mpFlags[SUB_TIMEZONE] = true;
		} else {
		    mpStrings[Index_timezone] = myTz;
		}
	    } else if (CheckString("desired time zone:") && mpFlags[SUB_TIMEZONE]) {
		String tz = mpStrings[Index_timezone].substring(mpStrings[Index_timezone].indexOf(",") + 1);
		SendStream(tz);
	    } else if (CheckString("Is this time zone currently on daylight saving time?")) {
		if ((DST_IN_EFFECT & this.InstallUpgradeFlag) != 0) {
		    SendStream(yesSTR);
		} else {
		    SendStream(noSTR);
		}
	    } else if (CheckString("Enter the Time Differential Factor") ) {
	 		SendStream(mpStrings[Index_tdf]);
	    } else if (CheckString("Do you want to register any Product Authorization Keys?") ) {
	    	SendStream(noSTR);
	    } else if (CheckString("install DECwindows Motif")) {
		if ((INSTALL_MOTIF & this.InstallUpgradeFlag) != 0) {
			SendStream(yesSTR);
		} else {
			SendStream(noSTR);
		}
	    } else if (CheckString("install DECnet-Plus")) {
	    	// For DECnet-Plus, when a time differential factor is given, the DECNET_V bit decides.
	    	// Without one, the answer depends on whether the installer reported DECnet-Plus as
	    	// already installed.
	    	if (! mpStrings[Index_tdf].equals(EmptySTR)) {
			if ((DECNET_V & this.InstallUpgradeFlag) != 0) {
			    SendStream(yesSTR);
			} else {
			    SendStream(noSTR);
			}   	      
		} else { 
			if (mpFlags[DECNETPLUS]) {
				SendStream(yesSTR);
			} else {
				SendStream(noSTR);
			}
		}
	    } else if (CheckString("install DECnet Phase IV")) {
		if ((DECNET_IV & this.InstallUpgradeFlag) != 0) {
		    SendStream(yesSTR);
		} else {
		    SendStream(noSTR);
		}
	    } else if (CheckString("install HP TCP/IP Services")) {
		if ((INSTALL_TCPIP & this.InstallUpgradeFlag) != 0) {
		    SendStream(yesSTR);
		} else {
		    SendStream(noSTR);
		}
	    } else if (CheckString("install WBEM Services")) {
		if ((INSTALL_WBEM & this.InstallUpgradeFlag) != 0) {
		    SendStream(yesSTR);
		} else {
		    SendStream(noSTR);
		}
	    } else if (CheckString("Do you always want detailed descriptions?")) {
	        // This prompt's screen may also carry the text that sets DECNETPLUS, which the
	        // DECnet-Plus branch reads.
	        this.updateProgress(AT_VALIDATEKIT);
		if (CheckString("DECnet-Plus for OpenVMS I64 is installed on your system")) {
			mpFlags[DECNETPLUS] = true;			
		}			
		SendStream(noSTR);
	    } else if (CheckString("Do you want the defaults for all options?") && !CheckString("If you want to change your selections") && !CheckString("If you want to add or delete optional products")) {
			SendStream(yesSTR);
	    } else if (CheckString("Do you want to review the options?")) {
	    	SendStream(noSTR);
	    } else if (CheckString("Portion done: 0%")) {
		this.updateProgress(AT_PERCENT_0);
	    } else if (CheckString("...10%")) {
		this.updateProgress(AT_PERCENT_10);
	    } else if (CheckString("...20%")) {
		this.updateProgress(AT_PERCENT_20);
	    } else if (CheckString("...30%")) {
		this.updateProgress(AT_PERCENT_30);
	    } else if (CheckString("...40%")) {
		this.updateProgress(AT_PERCENT_40);
	    } else if (CheckString("...50%")) {
		this.updateProgress(AT_PERCENT_50);
	    } else if (CheckString("...60%")) {
		this.updateProgress(AT_PERCENT_60);
	    } else if (CheckString("...70%")) {
		this.updateProgress(AT_PERCENT_70);
	    } else if (CheckString("...80%")) {
		this.updateProgress(AT_PERCENT_80);
	    } else if (CheckString("...90%")) {
		this.updateProgress(AT_PERCENT_90);
	    } else if (CheckString("Portion done: 100%") || CheckString("...100%")) {
		this.updateProgress(AT_PERCENT_100);
		mpFlags[PORTIONDONE_100] = true;
		if (CheckString("Press Return to continue...")) {
		    PrepareBootUpdate();
		}
		SendStream(EmptySTR);
	    } else if ((CheckString("Press RETURN to continue:") || CheckString("Press Return to continue...")) && mpFlags[PORTIONDONE_100]) {
		if (CheckString("Press Return to continue...")) {  
		    PrepareBootUpdate();
		}
		SendStream(EmptySTR);
	    } else if ((CheckString("Press RETURN to continue:") || CheckString("Press Return to continue...")) && !mpFlags[PORTIONDONE_100]) {
		SendStream(EmptySTR);
	    } else if ((CheckString("Enter CHOICE or ? for help: (1/2/3/4/5/6/7/8/9/?)") && mpFlags[PORTIONDONE_100])) {
		SendStream(NineSTR);
	    } else if ((CheckString("****   Hit any key to cold reboot   ****") && mpFlags[PORTIONDONE_100])) {
			SendStream(EmptySTR);
		VMSClientState = AT_MOUNTDISK;
		mpFlags[CONSOLE_READY] = false;
		mpFlags[VMS_INSTALL_BEGIN] = false;
		shellPrepareCnt = 0;
	    }
	}

	/**
	 * Reads the number of the boot entry that the installer added from a line containing OpenVMS
	 * on, whose first word is the entry number in decimal. It stores the number in hex for bcfg,
	 * so 12 becomes c. If the screen says the boot option is called OpenVMS, the number is left
	 * empty and no move happens. A first word that is not a number is stored as 0.
	 */
	private void PrepareBootUpdate() {
		if (!CheckString("The Boot Option is called OpenVMS")) {
		String line;
		    String textBlock = TouchClientBuffer(false, EmptySTR);
		    StringTokenizer paragraph = new StringTokenizer(textBlock, "\n"); // return #
		    while (paragraph.hasMoreTokens() && !mpFlags[BOOTENTRYPARSE_COMPLETE]) {
				line = (String) paragraph.nextElement();
				if (line.indexOf("OpenVMS on") != -1) {
				    StringTokenizer st = new StringTokenizer(line);
				    mpStrings[Index_addedBootEntryLocation] = (String) st.nextElement();
					LogText("Current boot entry location ( in decimal digit ) is <" + 
								mpStrings[Index_addedBootEntryLocation] + ">");
					int index = 0;
					try {
						index = Integer.parseInt(mpStrings[Index_addedBootEntryLocation]);
					} catch (NumberFormatException e) {
					}
					mpStrings[Index_addedBootEntryLocation] = Integer.toHexString(index);				
				    mpFlags[BOOTENTRYPARSE_COMPLETE] = true;
				}
		    }
		} else {
			mpStrings[Index_addedBootEntryLocation] = EmptySTR;
		}
	}

	// Moves the added boot entry to the first position
	private void UpdateBootOrder() {
	    // Without the boot-option bit, the order is left alone and the task finishes at once.
	    if ((CREATE_VALIDATE_BOOT_OPTIONS &  this.InstallUpgradeFlag) != 0) {
		// Three settled Shell> screens follow: dump the boot list, move the entry to position 1
		// unless it is empty or already 1, then dump the list again.
		if (!mpFlags[BCFGBOOTDUMP]) {
		    SendStream(BootOrderShowSTR);
		    mpFlags[BCFGBOOTDUMP] = true;
		} else if (!mpFlags[BOOTLISTPARSE_COMPLETE]) {
		    if ((mpStrings[Index_addedBootEntryLocation].equals(EmptySTR)) || (mpStrings[Index_addedBootEntryLocation].equals(OneSTR))) {
			SendStream(EmptySTR);
		    } else {
			String bcfgCmd = "bcfg boot mv " + mpStrings[Index_addedBootEntryLocation] + " 1";
			LogText("Try: " + bcfgCmd);
			SendStream(bcfgCmd);
		    }
		    mpFlags[BOOTLISTPARSE_COMPLETE] = true;
		} else if (!mpFlags[BCFGBOOTDUMP2]) { 
		    SendStream(BootOrderShowSTR);
		    mpFlags[BCFGBOOTDUMP2] = true;
		} else {
		    // Clearing RESET_COMPLETE and RESET_ISSUED makes MPInstallUpgradeOpenVMS run the
		    // command-mode reset again before it logs out.
		    PreviousMenu();
		    mpFlags[UPDATEBOOTORDER_DONE] = true;
		    mpFlags[RESET_COMPLETE] = false;
		    mpFlags[RESET_ISSUED] = false;
		    mpFlags[TASK_COMPLETE] = true;
		}
	    } else {
		PreviousMenu();
		mpFlags[UPDATEBOOTORDER_DONE] = true;
		mpFlags[RESET_COMPLETE] = false;
		mpFlags[RESET_ISSUED] = false;
		mpFlags[TASK_COMPLETE] = true;
	    }
	}

	/**
	 * Handles the service menu and the DCL session that mounts the target disk. It answers
	 * function 3, option 2, the service name with up to MAX_ATTEMPT tries, and menu choice 8, then
	 * mounts at the $$$ prompt. A missing home block initializes the disk with the volume label
	 * and re-arms the mount, and MOUNTED ends with Logout.
	 */
	private void MountDisk() {
	    if (CheckString("Enter a function ID value:")) {
			SendStream(ThreeSTR);
	    } else if (CheckString("Enter an Option ID value:")) {
	    	SendStream(TwoSTR);
	    } else if (CheckString("Enter a Known Service Name:") && enter_servicename_attempt_cnt < MAX_ATTEMPT) {
		// Pauses one second before each service-name answer.
		try {
		    Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
			SendStream(mpStrings[Index_serviceName]);
		enter_servicename_attempt_cnt++;
	    } else if (CheckString("Enter a Known Service Name:") && enter_servicename_attempt_cnt >= MAX_ATTEMPT) {
		PreviousMenu();
		mpFlags[MOUNT_DISK_COMPLETE] = true;
		mpFlags[TASK_COMPLETE] = true;
		mpStrings[Index_errReason] = "Info service not found."; 
		mpFlags[STATUS_MP] = false;
	    } else if (CheckString("Exception Frame Display:")) {
		PreviousMenu();
		mpFlags[MOUNT_DISK_COMPLETE] = true;
		mpFlags[TASK_COMPLETE] = true;
		mpStrings[Index_errReason] = "Invalid Service.";
		mpFlags[STATUS_MP] = false;
	    } else if (CheckString("Enter CHOICE or ? for help: (1/2/3/4/5/6/7/8/9/?)")) {
			SendStream(EightSTR);
	    } else if (CheckString("$$$") && !mpFlags[MOUNT_DISK_ISSUED]) {
			SendStream(MountDiskSTR + mpStrings[Index_diskName]);
			mpFlags[MOUNT_DISK_ISSUED] = true;
	    } else if (CheckString("%MOUNT-F-NOSUCHDEV")) {
		PreviousMenu();
		mpFlags[MOUNT_DISK_COMPLETE] = true;
		mpFlags[TASK_COMPLETE] = true;
			mpStrings[Index_errReason] = mpStrings[Index_diskName] + "- No such device available.";
		mpFlags[STATUS_MP] = false;
	    } else if (CheckString("%MOUNT-F-NOHOMEBLK, Files-11 home block not found")) {
		SendStream(InitDiskSTR + mpStrings[Index_diskName] + " " + mpStrings[Index_volName]);
		mpFlags[MOUNT_DISK_ISSUED] = false;
	    } else if (CheckString("%MOUNT-I-MOUNTED")) {
		SendStream(VMSLogoutSTR);
		mpFlags[MOUNT_DISK_COMPLETE] = true;
	    }
	}

	// Locate and start Install/Upgrade OpenVMS
	private void vMediaBoot() {
	    // At the first Shell> prompt, both map commands are sent; the next Shell> screen holds
	    // their output and is searched.
	    if (!mpFlags[DEV_MAP_STARTED] && CheckString("Shell>")) {
		SendStream(EFIMapSTR);
		SendStream(EFIMapSTR_KAUAI);
		mpFlags[DEV_MAP_STARTED] = true;
	    } else if ((mpFlags[DEV_MAP_STARTED] && CheckString("Shell>"))) {
		// Lines naming a CD device together with fs are counted; from the second such line the
		// search stops and the task fails. Each token containing fs is split on the letters f and
		// s, and a remainder that parses as hex sets the boot command. For example, fs1 gives
		// fs1:\EFI\BOOT\BOOTIA64 -flags 0,0.
		boolean search_complete = false;
		int ISOcnt = 0;
		String line;
		String myToken;
		String cdDevId;

			String devList = TouchClientBuffer(false, EmptySTR);
		    	
		    	StringTokenizer st = new StringTokenizer(devList, "\n"); // return #
		    	while (st.hasMoreTokens() && !search_complete) {
						line = (String) st.nextElement();
						if ((line.indexOf("CDROM") != -1 || line.indexOf("CDRom") != -1) && line.indexOf("fs") != -1) { 
						ISOcnt++;
						if (ISOcnt > 1) {	    	
							search_complete = true;
						}
					    StringTokenizer st1 = new StringTokenizer(line);
					    while (st1.hasMoreElements() && !search_complete) {
					    	myToken = (String) st1.nextElement();			    	
					    	if (myToken.indexOf("fs") != -1) {
						    	StringTokenizer st2 = new StringTokenizer(myToken, "fs");
						    	while (st2.hasMoreElements() && !search_complete) {
								    	cdDevId = (String) st2.nextElement();
								    	try {
											Integer.parseInt(cdDevId, 16);
											mpStrings[Index_vMediaBootCmd] = "fs" + cdDevId + ":\\EFI\\BOOT\\BOOTIA64 -flags 0,0";  
						    	    	} catch (NumberFormatException nfe) {
											continue;
						    	    	}
								}
					    	    }
					    	}
					    }
					}
					if (ISOcnt > 1) {
						mpStrings[Index_errReason] = "Multiple ISO images found.";
						mpFlags[VMEDIABOOT_STARTED] = true;
						mpFlags[MEDIA_BOOT_COMPLETE] = true;
						mpFlags[MOUNT_DISK_COMPLETE] = true;
						mpFlags[TASK_COMPLETE] = true;
						PreviousMenu();
					} else if (mpStrings[Index_vMediaBootCmd].equals(EmptySTR)) {
						mpStrings[Index_errReason] = "vMedia NOT found.";
						mpFlags[VMEDIABOOT_STARTED] = true;
						mpFlags[MEDIA_BOOT_COMPLETE] = true;
						mpFlags[MOUNT_DISK_COMPLETE] = true;
						mpFlags[TASK_COMPLETE] = true;
							PreviousMenu();
					} else {
					    SendStream(mpStrings[Index_vMediaBootCmd]);
					    mpFlags[VMEDIABOOT_STARTED] = true;
						}

	    }
	}

	/**
	 * Builds the EFI dbprofile command for LAN boot from the BootP server, the server address and
	 * the loader location. It adds either -dhcp or the gateway, mask and client addresses,
	 * depending on LANBOOT_USE_DHCP. The loader options include the service name only when the
	 * target version string equals V8.4 or sorts after it, ignoring case.
	 */
	private void CreateDBProfile() {
	    String myProfileStr;
	    String vmsLoaderParameters;
	   
	    // Only V8.4 and above support Info Server Memory Disk boot
		if (MIN_OPENVMS_VERSION_WITH_INFOSERVER_MEMORYDISK_BOOT.compareToIgnoreCase(mpStrings[Index_VMSVersion]) <= 0) {
		    vmsLoaderParameters = " -od \"-fl 0,200400 -service " + mpStrings[Index_serviceName].toUpperCase() + "\"";
		} else {
		    vmsLoaderParameters = " -od \"-fl 0,0\"";
		}

		System.out.println("VMS Loader Parameters: " + vmsLoaderParameters);

		if ((LANBOOT_USE_DHCP &  this.InstallUpgradeFlag) != 0) {
			myProfileStr = "dbprofile -dn " + mpStrings[Index_BootPServer]
			           + " -sip " + mpStrings[Index_sip]
				           + " -dhcp"
				           + " -b " + mpStrings[Index_loaderLoc] + "VMS_LOADER.EFI" + vmsLoaderParameters;
		} else {
			myProfileStr = "dbprofile -dn " + mpStrings[Index_BootPServer]
						   + " -sip " + mpStrings[Index_sip]
			           + " -gip " + mpStrings[Index_gip]
			           + " -m " + mpStrings[Index_mask]
				           + " -cip " + mpStrings[Index_cip]
				           + " -b " + mpStrings[Index_loaderLoc] + "VMS_LOADER.EFI" + vmsLoaderParameters;
		}

	    SendStream(myProfileStr);
	    mpFlags[DBPROFILE_COMPLETE] = true;
	}

	/**
	 * Counts every lanboot sent, including the first.
	 */
	private synchronized void LanBoot() {
	    SendStream("lanboot -dn " + mpStrings[Index_BootPServer]);
	    mpFlags[LANBOOT_STARTED] = true;
	    lanboot_attempt_cnt++;
	}

	/**
	 * Boots the installer, either from virtual media through vMediaBoot or over the LAN with
	 * dbprofile and then lanboot. LAN boot retries on PXE or load errors until
	 * MAX_LANBOOT_ATTEMPT. Reaching the service menu or the install menu marks the boot complete
	 * and answers 3 or 8.
	 */
	private void MediaBoot() {
	    if (mpFlags[VMEDIA_OPERATION] && !mpFlags[VMEDIABOOT_STARTED]) {
	        vMediaBoot();	
	    } else if (!mpFlags[VMEDIA_OPERATION] && !mpFlags[LANBOOT_STARTED] && !mpFlags[DBPROFILE_COMPLETE]) {
		CreateDBProfile();
	    } else if (!mpFlags[VMEDIA_OPERATION] && !mpFlags[LANBOOT_STARTED] && mpFlags[DBPROFILE_COMPLETE]) {
		LanBoot();
	    } else if ( (CheckString("PXE-E") ||
			CheckString("Exit status code:") ||
			CheckString("Unable to load primary bootstrap image IPB.EXE")) && 
		lanboot_attempt_cnt < MAX_LANBOOT_ATTEMPT && !mpFlags[VMEDIA_OPERATION]) {
		LanBoot();
	    } else if ((CheckString("PXE-E") ||
		       CheckString("Exit status code:")) && !mpFlags[VMEDIA_OPERATION] && lanboot_attempt_cnt >= MAX_LANBOOT_ATTEMPT) {
		PreviousMenu();
		mpStrings[Index_errReason] = "Lanboot error.";
		mpFlags[CONSOLE_CLEARED] = true;
		mpFlags[TASK_COMPLETE] = true;
	    } else if (CheckString("Enter a function ID value:")) {
			mpFlags[MEDIA_BOOT_COMPLETE] = true;
			SendStream(ThreeSTR);
	    } else if (CheckString("Enter CHOICE or ? for help: (1/2/3/4/5/6/7/8/9/?)")) {
			mpFlags[MEDIA_BOOT_COMPLETE] = true;
			SendStream(EightSTR);
	    }
	}

	/**
	 * INSTALL_UPGRADE_OPENVMS handler. Branch order follows the task order: login, MP reset,
	 * console-log clear, console entry, media boot, disk mount, installer dialogue, boot order,
	 * logout. The first branch whose condition holds runs, and each step's flag turns its branch
	 * off. A handler ends the task early by setting the flags that make the chain fall through to
	 * the final logout.
	 */
	private void MPInstallUpgradeOpenVMS() {
	    // Log into MP if login required. Once login complete,
	    // console clear will follow.
	    if (CheckString("Sorry, the maximum number of active telnet sessions has been reached")) {
		mpStrings[Index_errReason] = "Cannot connect To MP.";
		mpFlags[TASK_COMPLETE] = true;
		ResetAllFlags();
	    } else if (CheckString("MP login") && VMSClientState == AT_MPLOGIN) {
		// A progress marker is posted at the start of each step.
		updateProgress(AT_MPLOGIN);
		TryMPLogin();
	    } else if (CheckString("MP login") && VMSClientState == AT_MEDIABOOT) {
		mpStrings[Index_errReason] = "Invalid MP username/password";
		mpFlags[TASK_COMPLETE] = true;
		ResetAllFlags();

		// close socket connection if open
		closeConnection();
	    } else if (!mpFlags[RESET_COMPLETE]) {
		TryMPReset();
	    } else if (CheckString("The Console Log is empty.") && !mpFlags[CONSOLE_CLEARED]) {
		// for an empty console log, no need to send CTRL_C or C
		mpFlags[CONSOLE_CLEARED] = true;
		TryMPConsole();
	    } else if (CheckString("MP MAIN MENU:") && !mpFlags[CONSOLE_CLEARED]) {
		TryConsoleLog();
	    } else if ((CheckString("MP:CL") || CheckString("CL:hpiLO")) && !mpFlags[CONSOLE_CLEARED]) {
		SendStreamWOCRLF(ConsoleClearSTR);
		mpFlags[CONSOLE_CLEARED] = true;
	    } else if (CheckString("Are you sure you want to clear the console log?")) {
		SendStreamWOCRLF(ySTR);
	    } else if ((CheckString("MP MAIN MENU:") && mpFlags[CONSOLE_CLEARED] && !mpFlags[TASK_COMPLETE]) || VMSClientState == AT_MOUNTDISK && !mpFlags[CONSOLE_READY]) {
		TryMPConsole();
	    } else if (CheckString("[Read only - use Ctrl-Ecf for console write access.]" ) ) {
		SendCtrlECF();
	    } else if (CheckString("bumped user" ) ) {
		/***
		     [bumped user -  Admin]
		     [rlogin in from port 1834583185]

		     Hit <Return> to continue...
		***/
		SendStream(EmptySTR);
	    } else if (mpFlags[CONSOLE_READY] && !mpFlags[MEDIA_BOOT_COMPLETE]) {
		updateProgress(AT_MEDIABOOT);
		MediaBoot();
	    } else if (mpFlags[MEDIA_BOOT_COMPLETE] && !mpFlags[MOUNT_DISK_COMPLETE]) {
		updateProgress(AT_MOUNTDISK);
		MountDisk();
	    } else if ((CheckString("Enter CHOICE or ? for help: (1/2/3/4/5/6/7/8/9/?)")) || 
		    mpFlags[VMS_INSTALL_BEGIN]) {
		// The install dialogue starts at the first CHOICE menu. Through VMS_INSTALL_BEGIN it then
		// receives every screen until a finishing branch clears that flag.
		HandleInstallUpgradeOpenVMS();
	    } else if (CheckString("Shell>") && !mpFlags[UPDATEBOOTORDER_DONE]) {
		// After the post-install reboot, the shell comes back with MEDIA_BOOT_COMPLETE and
		// MOUNT_DISK_COMPLETE still set, which leads here.
		UpdateBootOrder();
	    } else if (CheckString("MP MAIN MENU:") && mpFlags[RESET_COMPLETE] && mpFlags[TASK_COMPLETE]) {
		MPLogOut();
	    }
	}
}
