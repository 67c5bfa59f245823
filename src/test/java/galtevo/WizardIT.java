package galtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class WizardIT {

	@Test
	public void startPageLeadsToEachTasksFirstPage() throws Exception {
		Browser b = new Browser();
		assertTrue(b.start("MyStartInstall", "blade1", "127.0.0.1").endsWith("/jsp/OpenVMSInstallUpgrade.jsp"));
		assertTrue(b.start("MyStartInstallLicense", "blade1", "127.0.0.1").endsWith("/jsp/OpenVMSLicenseLogin.jsp"));
		assertTrue(b.start("MyStartConfigureTcpip", "blade1", "127.0.0.1").endsWith("/jsp/OpenVMSTcpipLoginConfig.jsp"));
		// no user name: the entry branch finds no MxUser and sends the browser nowhere
		assertEquals("", b.follow(b.post("/jsp/MyStart.jsp", "task", "MyStartInstall", "MPName0", "blade1", "MPIP0", "127.0.0.1")));
	}

	@Test
	public void installOptionsAreOfferedCheckedAndPosted() throws Exception {
		Browser b = new Browser();
		b.start("MyStartInstall", "blade1", "127.0.0.1");
		b.get("/jsp/OpenVMSInstallUpgrade.jsp");
		String options = b.text("/OpenVMSUIHelper", "ReqType", "InstallUpgradeOptions");
		assertTrue(options, options.startsWith("{\"Operation\": \"INSTALL_OPENVMS\",\"isVMedia\": \"false\",\"Timeout\": \"10\","));
		assertTrue(options, options.contains("\"MP\": [{\"Name\": \"blade1\"}]"));

		String[] tz = { "ReqType", "tzLoadVerifyIP", "cbBits0", "0", "SIP0", "127.0.0.1", "GIP0", "10.1.1.1", "MASK0",
				"255.255.255.0", "CIP0", "10.1.1.2", "DECNET0", "", "SCSSYSTEMID0", "1025", "tzVMS0", "9,1", "tdf0", "-5:00" };
		assertEquals("{\"Status\": \"true\"}", b.text("/OpenVMSUIHelper", tz));
		tz[5] = "no-such-host.invalid";
		assertEquals("{\"Status\": \"false\",\"errMsg\": \"UI Servlet Error: Cannot resolve hostname SIPno-such-host.invalid\"}",
				b.text("/OpenVMSUIHelper", tz));

		String[] form = { "mpLogin_0", "Admin", "mpPwdId_0", "admin", "timeout_0", "10", "serviceNameId_0", "I64084",
				"loaderLocationId_0", "[SYS0.SYSCOMMON.SYS$LDR]", "vmsVersionId_0", "V8.4", "volumeLabel_0", "I64SYS",
				"scsNodeName_0", "BLADE1", "syspwdName_0", "secret", "dskName_0", "DKA100" };
		// the disk is the last field: without it the page goes nowhere
		assertEquals("", Browser.location(b.post("/PageHandlerServlet", java.util.Arrays.copyOf(form, form.length - 2))));
		assertTrue(Browser.location(b.post("/PageHandlerServlet", form)).endsWith("/jsp/OpenVMSInstallUpgradeProgress.jsp"));
	}

	@Test
	public void pakProceduresAreCheckedWholeOrInPieces() throws Exception {
		Browser b = new Browser();
		b.start("MyStartInstallLicense", "blade1", "127.0.0.1", "blade2", "127.0.0.2");
		b.get("/jsp/OpenVMSLicenseLogin.jsp");
		String pak = "$ LICENSE REGISTER UCX -\r\n/ISSUER=HP -\r\n/AUTHORIZATION=X-1 -\r\n/PRODUCER=HP -\r\n/UNITS=0 -\r\n/CHECKSUM=2-ABCD\r\n";
		assertEquals("{\"Status\": \"OK\"}", b.text("/OpenVMSUIHelper", "ReqType", "ValidatePAKCommand", "PAKIndex", "0",
				"PAKCommand", pak, "PAKCommandEnd", "true"));
		// the last blade's procedure in two pieces: the first is only acknowledged
		String[] piece = { "ReqType", "ValidatePAKCommand", "PAKIndex", "1", "PAKCommand", pak.substring(0, 38), "PAKCommandEnd", "false" };
		assertEquals("{\"Status\": \"OK\"}", b.text("/OpenVMSUIHelper", piece));
		piece[5] = pak.substring(38);
		piece[7] = "true";
		assertEquals("{\"Status\": \"true\"}", b.text("/OpenVMSUIHelper", piece));

		String bad = b.text("/OpenVMSUIHelper", "ReqType", "ValidatePAKCommand", "PAKIndex", "0", "PAKCommand",
				"$ DELETE *.*;*\r\n", "PAKCommandEnd", "true");
		assertEquals("{\"Status\": \"false\",\"errMsg\": \"\\u0027$ DELETE *.*;*\\u0027 does not seem to be a valid line in PAK "
				+ "command procedure in blade1 titlepane !!!\"}", bad);
		// a qualifier line of one character is refused, not a server error
		bad = b.text("/OpenVMSUIHelper", "ReqType", "ValidatePAKCommand", "PAKIndex", "0", "PAKCommand",
				"$ LICENSE REGISTER UCX -\r\n-\r\n", "PAKCommandEnd", "true");
		assertTrue(bad, bad.startsWith("{\"Status\": \"false\",\"errMsg\": \"\\u0027-\\u0027 does not seem"));
	}

	@Test
	public void sessionsAskingAtOnceEachGetTheirOwn() throws Exception {
		Browser alpha = new Browser(), beta = new Browser();
		alpha.start("MyStartInstallLicense", "alpha", "127.0.0.1");
		beta.start("MyStartInstallLicense", "beta", "127.0.0.1");
		// only alpha has a task: no MP answers on 127.0.0.1, so it ends failed at once
		alpha.startTasks("InstallLicense", "LIPB", 1);
		AtomicInteger wrong = new AtomicInteger();
		Thread other = new Thread(() -> ask(beta, "beta", wrong));
		other.start();
		ask(alpha, "alpha", wrong);
		other.join();
		assertEquals(0, wrong.get());
	}

	/** Asks 500 times for the session's page data and its task's status; counts the other session's answers. */
	static void ask(Browser b, String blade, AtomicInteger wrong) {
		try {
			for (int i = 0; i < 500; i++) {
				if (!b.text("/OpenVMSUIHelper", "ReqType", "License").contains("\"Name\": \"" + blade + "\""))
					wrong.incrementAndGet();
				String status = b.text("/OpenVMSTaskServlet", "Operation", "Status", "JobType", "InstallLicense", "ReqId", "LIPB0");
				if (status.contains("LIPB0") != blade.equals("alpha"))
					wrong.incrementAndGet();
			}
		} catch (Exception e) {
			wrong.incrementAndGet();
		}
	}

	@Test
	public void tcpipServicesDecideFieldsAndActivation() throws Exception {
		Browser b = new Browser();
		b.start("MyStartConfigureTcpip", "blade1", "127.0.0.1", "blade2", "127.0.0.2");
		b.get("/jsp/OpenVMSTcpipLoginConfig.jsp");
		assertEquals("{\"Status\": \"false\",\"errMsg\": \"UI Servlet Error: Cannot process TcpipService0\"}",
				b.text("/OpenVMSUIHelper", "ReqType", "SetupTcpipServices", "TCPIPService0", "x", "TCPIPService1", "0"));
		// blade1 takes its address from DHCP, blade2 has no services
		assertEquals("{\"Status\": \"true\"}",
				b.text("/OpenVMSUIHelper", "ReqType", "SetupTcpipServices", "TCPIPService0", "1", "TCPIPService1", "0"));
		assertEquals("{\"Operation\": \"\",\"MP\": [{\"Name\": \"blade1\"}],\"MPCount\": \"1\",\"ProvisioningVersion\": \"Provisioning 4.1\"}",
				b.text("/OpenVMSUIHelper", "ReqType", "TcpipActivation"));

		String[] form = { "unameMPLogin_0", "Admin", "pwordMPLogin_0", "admin", "unameConsoleLogin_0", "system",
				"pwordConsoleLogin_0", "system", "hostname_0", "blade1", "interface_0", "WE0",
				"unameMPLogin_1", "Admin", "pwordMPLogin_1", "admin", "unameConsoleLogin_1", "system",
				"pwordConsoleLogin_1", "system", "hostname_1", "blade2", "interface_1", "WE0", "domain_1", "example.com",
				"gateway_1", "10.1.1.1", "subnet_1", "255.255.255.0", "broadcast_1", "10.1.1.255", "ns1_1", "10.1.1.3",
				"ns2_1", "", "ns3_1", "", "ns4_1", "", "ip_1", "10.1.1.2" };
		// blade1 needs no address, blade2 does: without its address the page goes nowhere
		assertEquals("", Browser.location(b.post("/PageHandlerServlet", java.util.Arrays.copyOf(form, form.length - 2))));
		assertTrue(Browser.location(b.post("/PageHandlerServlet", form)).endsWith("/jsp/TcpipActivationProgress.jsp"));
	}
}
