/*
 * Runs the licence, LAN interface and TCP/IP jobs end to end. Each test starts one StandIn process
 * per blade on its own loopback address, submits the start page for those blades through Browser,
 * posts the login and job fields as the pages do, starts one task per blade through
 * OpenVMSTaskServlet and polls each task until it ends. A task's ReqId is a prefix plus the
 * blade's index, so task i belongs to the i-th blade given to start. The StandIn processes are
 * closed by try-with-resources even when an assertion fails.
 */
package galtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The licence, LAN interface and TCP/IP jobs against MP stand-ins, as the pages call them. */
public class ConsoleTasksIT {
	/**
	 * A whole LICENSE REGISTER procedure with a hyphen ending each continued line; one test drops
	 * its /CHECKSUM line to get a procedure that the blade refuses.
	 */
	static final String PAK = "$ LICENSE REGISTER UCX -\r\n/ISSUER=HP -\r\n/AUTHORIZATION=X-1 -\r\n/PRODUCER=HP -\r\n/UNITS=0 -\r\n/CHECKSUM=2-ABCD\r\n";

	/** The four login fields of blade i, as both login pages post them. */
	static String[] login(int i, String vmsPassword) {
		// MP user Admin/admin matches the StandIn defaults; the console password is checked
		// against the blade's vmsPassword setting, which defaults to system, so any other value
		// fails the console login.
		return new String[] { "unameMPLogin_" + i, "Admin", "pwordMPLogin_" + i, "admin", "unameConsoleLogin_" + i, "system",
				"pwordConsoleLogin_" + i, vmsPassword };
	}

	@Test
	public void licenceJobRegistersOrReportsWhy() throws Exception {
		// The addresses must match the MPIP values given to start, and each StandIn needs port 23
		// free on its own address.
		try (StandIn ok = new StandIn("127.0.0.2"); StandIn wrongPassword = new StandIn("127.0.0.3"); StandIn badPak = new StandIn("127.0.0.4")) {
			Browser b = new Browser();
			// Name and address pairs are numbered in order, so ok is blade 0, wrongPassword blade
			// 1 and badPak blade 2.
			b.start("MyStartInstallLicense", "ok", "127.0.0.2", "wrongPassword", "127.0.0.3", "badPak", "127.0.0.4");
			b.get("/jsp/OpenVMSLicenseLogin.jsp");
			// The third procedure loses its last qualifier line, so the blade reports /CHECKSUM as
			// missing.
			String[] paks = { PAK, PAK, PAK.replace(" -\r\n/CHECKSUM=2-ABCD", "") };
			for (int i = 0; i < 3; i++)
				b.text("/OpenVMSUIHelper", "ReqType", "ValidatePAKCommand", "PAKIndex", "" + i, "PAKCommand", paks[i], "PAKCommandEnd", "true");
			// Blade 1 gets the wrong console password; the other two log in as system.
			String to = Browser.location(b.post("/PageHandlerServlet", Browser.concat(login(0, "system"), login(1, "wrong"), login(2, "system"))));
			assertTrue(to.endsWith("/jsp/LicenseInstallProgress.jsp"));
			// Starts LIPB0 to LIPB2, one per blade in start order.
			b.startTasks("InstallLicense", "LIPB", 3);

			assertEquals("{\"ReqId\": \"LIPB0\",\"Status\": \"1\",\"Operation\": \"\",\"Percent\": \"100\",\"Text\": \" ( Complete...)\"}",
					b.poll("InstallLicense", "LIPB0"));
			String r = b.poll("InstallLicense", "LIPB1");
			assertTrue(r, r.contains("\"Text\": \" ( Failed: Invalid OpenVMS username/password....)\""));
			r = b.poll("InstallLicense", "LIPB2");
			assertTrue(r, r.contains("\"Text\": \" ( Failed: required qualifier /CHECKSUM missing for UCX...)\""));
		}
	}

	@Test
	public void cancelEndsARunningLicenceTask() throws Exception {
		try (StandIn blade = new StandIn("127.0.0.9")) {
			Browser b = new Browser();
			b.start("MyStartInstallLicense", "blade", "127.0.0.9");
			b.get("/jsp/OpenVMSLicenseLogin.jsp");
			b.text("/OpenVMSUIHelper", "ReqType", "ValidatePAKCommand", "PAKIndex", "0", "PAKCommand", PAK, "PAKCommandEnd", "true");
			b.post("/PageHandlerServlet", login(0, "system"));
			b.startTasks("InstallLicense", "LIPB", 1);
			// Gives the task time to get under way before the cancel request.
			Thread.sleep(4000);
			assertEquals("{\"Msg\": \"Operation Cancelled. You may close the browser.\"}",
					b.text("/OpenVMSTaskServlet", "Operation", "Cancel", "JobType", "LIP", "ReqId", "LIPB0"));
			// After the cancel, the status still reports the task, now with a failure text.
			String r = b.poll("InstallLicense", "LIPB0");
			assertTrue(r, r.contains("\"Text\": \" ( Failed: Operation cancelled......)\""));
		}
	}

	@Test
	public void interfacesNeedTheTcpipLicence() throws Exception {
		// paks=UCX gives the first blade a TCP/IP licence already; the second holds none, so its
		// interface query ends with the licence message.
		try (StandIn licensed = new StandIn("127.0.0.5", "paks=UCX"); StandIn unlicensed = new StandIn("127.0.0.6")) {
			Browser b = new Browser();
			b.start("MyStartConfigureTcpip", "licensed", "127.0.0.5", "unlicensed", "127.0.0.6");
			b.get("/jsp/OpenVMSTcpipLoginConfig.jsp");
			// The login fields go along with each start request, as extra name, value pairs.
			b.startTasks("GetInterface", "GIFP", 2, "unameMP", "Admin", "pwordMP", "admin", "unameSys", "system", "pwordSys", "system");
			String r = b.poll("GetInterface", "GIFP0");
			assertTrue(r, r.endsWith("\"Percent\": \"100\",\"Text\": [{\"Interface\": \"WE0\"},{\"Interface\": \"WE1\"}]}"));
			r = b.poll("GetInterface", "GIFP1");
			assertTrue(r, r.endsWith("\"Text\": \"Tcpip License Not Found....\"}"));
		}
	}

	@Test
	public void tcpipJobConfiguresStaticOrDhcpAddress() throws Exception {
		try (StandIn fixed = new StandIn("127.0.0.7", "paks=UCX"); StandIn dhcp = new StandIn("127.0.0.8", "paks=UCX")) {
			Browser b = new Browser();
			b.start("MyStartConfigureTcpip", "fixed", "127.0.0.7", "dhcp", "127.0.0.8");
			b.get("/jsp/OpenVMSTcpipLoginConfig.jsp");
			// fixed: FTP and SSH; dhcp: the DHCP client, NFS, XDM and SNMP
			int dhcpServices = 1 | 1 << 2 | 1 << 22 | 1 << 24;
			// Service sets go as decimal bit masks: 1<<1 | 1<<6 is 66 for blade 0, and
			// dhcpServices is 1 + 4 + 4194304 + 16777216 = 20971525 for blade 1, whose bit 0
			// selects the DHCP client, so blade 1 posts no address fields.
			b.text("/OpenVMSUIHelper", "ReqType", "SetupTcpipServices", "TCPIPService0", "" + (1 << 1 | 1 << 6), "TCPIPService1", "" + dhcpServices);
			// Blade 0 posts a full static address block; blade 1 posts only its hostname,
			// interface and the SNMP contact and location that its SNMP service asks for.
			String to = Browser.location(b.post("/PageHandlerServlet", Browser.concat(login(0, "system"), login(1, "system"),
					new String[] { "hostname_0", "fixed", "interface_0", "WE0", "ip_0", "10.1.1.2", "domain_0", "example.com", "gateway_0",
							"10.1.1.1", "subnet_0", "255.255.255.0", "broadcast_0", "10.1.1.255", "ns1_0", "10.1.1.3", "ns2_0", "",
							"ns3_0", "", "ns4_0", "", "hostname_1", "dhcp", "interface_1", "WE1", "snmpContact_1", "Ops",
							"snmpLocation_1", "Lab" })));
			assertTrue(to.endsWith("/jsp/TcpipActivationProgress.jsp"));
			b.startTasks("ActivateTcpip", "TAPB", 2);
			String r = b.poll("ActivateTcpip", "TAPB0");
			// The static blade ends showing the address it was given.
			assertTrue(r, r.endsWith("\"Percent\": \"100\",\"Text\": \"( 10.1.1.2 )\"}"));
			r = b.poll("ActivateTcpip", "TAPB1");
			assertTrue(r, r.endsWith("\"Percent\": \"100\",\"Text\": \"( 192.0.2.50 )\"}"));
		}
	}
}
