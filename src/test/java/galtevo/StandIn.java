package galtevo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Test helper: runs the MP stand-in of stubs/ for one blade, as the README starts it. */
class StandIn implements AutoCloseable {
	private final Process process;

	/** Starts the stand-in on address:23 with the settings given as name=value. */
	StandIn(String address, String... settings) throws Exception {
		new File("/opt/hpwebadmin/logs/OpenVMS").mkdirs();
		List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java",
				"stubs/MPStandIn.java", "address=" + address));
		cmd.addAll(List.of(settings));
		process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Blocks until the child prints its first line. A child that exits first gives null, and
		// the constructor throws.
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		if (line == null || !line.startsWith("MP stand-in listening"))
			throw new IllegalStateException("stand-in did not start: " + line);
	}

	public void close() {
		// Ends the child process, and with it its listener on port 23 of this address.
		process.destroy();
	}
}
