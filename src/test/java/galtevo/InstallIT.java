/*
 * Runs the OpenVMS install/upgrade job end to end, each test against two StandIn blades: one that
 * completes and one that fails early. The first test installs through an InfoServer service onto
 * an empty disk; the second upgrades through vMedia a disk holding an older OpenVMS. Each test
 * sends the boot options to tzLoadVerifyIP, posts the per-blade fields to PageHandlerServlet,
 * starts tasks IPPB0 and IPPB1 and polls the failing blade first, then waits for the other.
 */
package galtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The install/upgrade job against MP stand-ins, as the pages call it. */
public class InstallIT {

	/** The install/upgrade page's fields of blade i. */
	static String[] blade(int i, String disk, String service) {
		// The full field set an InfoServer install posts for blade i; only the disk and the
		// service name vary between blades.
		return new String[] { "mpLogin_" + i, "Admin", "mpPwdId_" + i, "admin", "timeout_" + i, "5", "dskName_" + i, disk,
				"serviceNameId_" + i, service, "loaderLocationId_" + i, "[SYS0.SYSCOMMON.SYS$LDR]", "vmsVersionId_" + i, "V8.4",
				"volumeLabel_" + i, "I64SYS", "scsNodeName_" + i, "BLADE", "syspwdName_" + i, "secret123" };
	}

	/** tzLoadVerifyIP's fields of blade i: boot options and a static client address. */
	static String[] options(int i) {
		// The boot options of blade i for tzLoadVerifyIP, with a static client address; both
		// blades get the same values.
		return new String[] { "cbBits" + i, "2", "SIP" + i, "127.0.0.1", "GIP" + i, "10.1.1.1", "MASK" + i, "255.255.255.0",
				"CIP" + i, "10.1.1.2", "DECNET" + i, "", "SCSSYSTEMID" + i, "1025", "tzVMS" + i, "3,1", "tdf" + i, "-5:00" };
	}

	@Test
	public void infoServerInstallOfAnEmptyDisk() throws Exception {
		// pause=5 puts 5 s between the ten percent steps, so a full install takes about 50 s;
		// disks=DKA100 gives the first blade a single disk with no label and no OpenVMS.
		try (StandIn empty = new StandIn("127.0.0.10", "disks=DKA100", "pause=5"); StandIn unknown = new StandIn("127.0.0.11", "pause=5")) {
			Browser b = new Browser();
			b.start("MyStartInstall", "empty", "127.0.0.10", "unknown", "127.0.0.11");
			b.get("/jsp/OpenVMSInstallUpgrade.jsp");
			assertEquals("{\"Status\": \"true\"}",
					b.text("/OpenVMSUIHelper", Browser.concat(new String[] { "ReqType", "tzLoadVerifyIP" }, options(0), options(1))));
			// Blade 1 asks for NOSUCH, which is not among its InfoServer services, so its task
			// fails.
			String to = Browser.location(b.post("/PageHandlerServlet", Browser.concat(blade(0, "DKA100", "I64084"), blade(1, "DKA100", "NOSUCH"))));
			assertTrue(to.endsWith("/jsp/OpenVMSInstallUpgradeProgress.jsp"));
			b.startTasks("OpenVMSInstallUpgrade", "IPPB", 2);
			// The failing task is polled first, while IPPB0 is still installing.
			String r = b.poll("OpenVMSInstallUpgrade", "IPPB1");
			assertTrue(r, r.endsWith("\"Text\": \" ( Failed: Info service not found....)\"}"));
			r = b.poll("OpenVMSInstallUpgrade", "IPPB0");
			assertTrue(r, r.endsWith("\"Status\": \"1\",\"Operation\": \"INSTALL_OPENVMS\",\"Percent\": \"100\",\"Text\": \" ( Complete...)\"}"));
		}
	}

	@Test
	public void vMediaUpgradeOfAnOlderVersion() throws Exception {
		// V8.3-1H1 sorts before the kit version V8.4, so the blade offers an upgrade; the noDisk
		// blade keeps the default disks DKA0 and DKA100.
		try (StandIn older = new StandIn("127.0.0.12", "dvd=yes", "disks=DKA0:I64SYS:V8.3-1H1", "pause=5");
				StandIn noDisk = new StandIn("127.0.0.13", "dvd=yes")) {
			Browser b = new Browser();
			b.start("MyStartUpgradevMedia", "older", "127.0.0.12", "noDisk", "127.0.0.13");
			b.get("/jsp/OpenVMSInstallUpgrade.jsp");
			// A vMedia job sends only the boot option bits of each blade.
			assertEquals("{\"Status\": \"true\"}", b.text("/OpenVMSUIHelper", "ReqType", "tzLoadVerifyIP", "cbBits0", "2", "cbBits1", "2"));
			// vMedia needs only the MP login, timeout and disk; DKA300 does not exist on blade 1.
			String[] form = { "mpLogin_0", "Admin", "mpPwdId_0", "admin", "timeout_0", "5", "dskName_0", "DKA0",
					"mpLogin_1", "Admin", "mpPwdId_1", "admin", "timeout_1", "5", "dskName_1", "DKA300" };
			assertTrue(Browser.location(b.post("/PageHandlerServlet", form)).endsWith("/jsp/OpenVMSInstallUpgradeProgress.jsp"));
			b.startTasks("OpenVMSInstallUpgrade", "IPPB", 2);
			String r = b.poll("OpenVMSInstallUpgrade", "IPPB1");
			assertTrue(r, r.endsWith("\"Text\": \" ( Failed: DKA300- No such device available....)\"}"));
			r = b.poll("OpenVMSInstallUpgrade", "IPPB0");
			assertTrue(r, r.endsWith("\"Status\": \"1\",\"Operation\": \"UPGRADE_OPENVMS\",\"Percent\": \"100\",\"Text\": \" ( Complete...)\"}"));
		}
	}
}
