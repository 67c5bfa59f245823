// MP stand-in: a plain stand-in for a blade's Management Processor (MP) and the blade behind it,
// a device this machine lacks. It is not an MP, EFI or OpenVMS: it answers, on ADDRESS:23, only
// what OpenVMSMPClient sends and matches (MP login and menus, the console with the EFI boot
// manager and shell, the InfoServer and DVD boot, the OpenVMS installer and a logged-in DCL
// session), with its own message texts. One process stands for one blade; its state (power,
// console, disks, licences, TCP/IP, files) lives in memory while it runs.
//
// Run: java stubs/MPStandIn.java [name=value ...]   (settings and defaults in DEFAULTS below)

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MPStandIn {
	static final String[] DEFAULTS = {
		"address", "127.0.0.1",			// the MP address to listen on, port 23
		"mpUser", "Admin", "mpPassword", "admin",
		"vmsUser", "SYSTEM", "vmsPassword", "system",	// console login of the installed system
		"lan", "EWA0,EWB0",				// LAN devices, or empty for none
		"disks", "DKA0:I64SYS:V8.4,DKA100",	// name[:label[:installed OpenVMS version]]
		"kit", "V8.4",					// the version the InfoServer service and DVD install
		"services", "I64084",				// InfoServer service names
		"dvd", "no",					// a DVD/ISO is attached (yes/no)
		"lease", "192.0.2.50/255.255.255.0/192.0.2.255",	// what DHCP gives: address/mask/broadcast
		"pause", "5",					// seconds between the installer's percent markers
		"countdown", "30",				// seconds before the boot manager boots the first option
		"paks", "",					// products the blade holds already, e.g. UCX
	};
	static final Map<String, String> set = new HashMap<String, String>();

	public static void main(String[] args) throws IOException {
		for (int i = 0; i < DEFAULTS.length; i += 2)
			set.put(DEFAULTS[i], DEFAULTS[i + 1]);
		for (String a : args)
			set.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
		Blade blade = new Blade();
		ServerSocket server = new ServerSocket(23, 50, InetAddress.getByName(set.get("address")));
		System.out.println("MP stand-in listening on " + set.get("address") + ":23");
		while (true) {
			Socket s = server.accept();
			new Thread(() -> new Session(s, blade).run()).start();
		}
	}

	static String now() {
		return new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SS", Locale.US).format(new Date()).toUpperCase();
	}

	static List<String> list(String s) {
		List<String> l = new ArrayList<String>();
		for (String e : s.split(","))
			if (!e.trim().equals(""))
				l.add(e.trim());
		return l;
	}

	/** One telnet connection to the MP: login, main menu, command menu, console log, console. */
	static class Session {
		static final String MAIN = "\r\n\r\n       MP stand-in of an Integrity blade\r\n\r\n                    MP MAIN MENU:\r\n\r\n"
				+ "         CO: Console\r\n         CL: Console Log\r\n         CM: Command Menu\r\n          X: Exit Connection\r\n\r\nMP> ";
		Socket s;
		OutputStream out;
		Blade blade;
		String state = "user", user = "";
		StringBuffer line = new StringBuffer();

		Session(Socket s, Blade blade) {
			this.s = s;
			this.blade = blade;
		}

		synchronized void send(String text) {
			try {
				out.write(text.getBytes("ISO-8859-1"));
				out.flush();
			} catch (IOException e) {
			}
		}

		void run() {
			try {
				out = s.getOutputStream();
				InputStream in = s.getInputStream();
				out.write(new byte[] { (byte) 255, (byte) 251, 1, (byte) 255, (byte) 251, 3 });	// IAC WILL ECHO, IAC WILL SGA
				send("\r\nMP login: ");
				int c;
				boolean idle = true;
				while ((c = in.read()) != -1) {
					// a device answers after a moment: the client clears its buffer right after it writes
					if (idle)
						Blade.sleep(500);
					if (c == 255) {	// telnet command: skip the client's replies
						int cmd = in.read();
						// A sub-negotiation is skipped up to the first byte 240, unlike the telnet
						// protocol, where only IAC SE ends it and a 240 sent as data does not.
						if (cmd == 250)
							while ((c = in.read()) != -1 && c != 240);
						else if (cmd >= 251 && cmd <= 254)
							in.read();
						if (cmd != 255)
							continue;
					}
					if (!key(c))
						break;
					idle = in.available() == 0;
				}
			} catch (IOException e) {
			}
			blade.detach(this);
			try {
				s.close();
			} catch (IOException e) {
			}
		}

		/** Takes one typed byte; false closes the connection. */
		boolean key(int c) {
			if (state.equals("console")) {
				if (c == 2) {	// Ctrl-B back to the main menu
					blade.detach(this);
					state = "main";
					send(MAIN);
				} else
					blade.key(c);
				return true;
			}
			if (c == 2 && !state.startsWith("user") && !state.equals("password")) {
				state = "main";
				send(MAIN);
			} else if (state.equals("cl")) {
				if (c == 'C' || c == 'c') {
					state = "clear";
					send("C\r\nAre you sure you want to clear the console log? (Y/[N]) ");
				}
			} else if (state.equals("clear")) {
				if (c == 'Y' || c == 'y')
					blade.log.setLength(0);
				state = "main";
				send((c == 'Y' || c == 'y' ? "Y\r\n\r\nConsole log cleared.\r\n" : "\r\n") + MAIN);
			} else if (c == '\r') {
				String l = line.toString().trim();
				line.setLength(0);
				return enter(l);
			} else if (c >= 32 && c < 127) {
				line.append((char) c);
				if (!state.equals("password"))
					send(String.valueOf((char) c));
			}
			return true;
		}

		boolean enter(String l) {
			if (state.equals("user")) {
				user = l;
				state = "password";
				send("\r\nMP password: ");
			} else if (state.equals("password")) {
				if (user.equals(set.get("mpUser")) && l.equals(set.get("mpPassword"))) {
					state = "main";
					send("\r\n" + MAIN);
				} else {
					state = "user";
					send("\r\nInvalid login.\r\n\r\nMP login: ");
				}
			} else if (state.equals("main")) {
				if (l.equalsIgnoreCase("X")) {
					send("\r\n\r\nExiting connection.\r\n");
					return false;
				} else if (l.equalsIgnoreCase("CO")) {
					state = "console";
					send("\r\n\r\n[Use Ctrl-B to return to MP main menu.]\r\n\r\n- - - - - - - - - - - - Live Console - - - - - - - - - - - -\r\n");
					blade.attach(this);
				} else if (l.equalsIgnoreCase("CM")) {
					state = "cm";
					send("\r\n\r\n                Enter HE to get a list of available commands\r\n\r\n"
							+ "                      (Use Ctrl-B to return to MP main menu.)\r\n\r\nMP:CM> ");
				} else if (l.equalsIgnoreCase("CL")) {
					if (blade.log.length() == 0)
						send("\r\n\r\nThe Console Log is empty.\r\n" + MAIN);
					else {
						state = "cl";
						String log = blade.log.toString();
						send("\r\n\r\n" + log.substring(Math.max(0, log.length() - 2000)) + "\r\n\r\nMP:CL (C to clear the log, Ctrl-B to quit)> ");
					}
				} else
					send("\r\nInvalid command\r\n\r\nMP> ");
			} else if (state.equals("cm")) {
				String reply;
				if (l.equalsIgnoreCase("sysrev"))
					reply = "\r\nSYSREV\r\n\r\n    Current firmware revisions\r\n\r\n    MP FW     : T.01.10\r\n    BMC FW    : 05.20\r\n"
							+ "    EFI FW    : 05.64\r\n    System FW : 04.11\r\n";
				else if (l.toLowerCase().startsWith("pc -on"))
					reply = "\r\nSystem is already powered on.\r\n";
				else if (l.toLowerCase().startsWith("rs")) {
					blade.reset();
					reply = "\r\nSystem is being reset.\r\n";
				} else
					reply = l.equals("") ? "" : "\r\nInvalid command\r\n";
				send(reply + "\r\nMP:CM> ");
			}
			return true;
		}
	}

	static class Disk {
		String name, label, version, password;

		Disk(String spec) {
			String[] p = spec.split(":");
			name = p[0].toUpperCase();
			label = p.length > 1 ? p[1] : null;
			version = p.length > 2 ? p[2] : null;
			password = set.get("vmsPassword");
		}
	}

	/** The blade: power, console, EFI, the installer and OpenVMS with its DCL session. */
	static class Blade {
		StringBuffer log = new StringBuffer();
		List<Session> attached = new ArrayList<Session>();	// every session in the console sees its output
		Map<String, Disk> disks = new LinkedHashMap<String, Disk>();
		List<String> bootOptions = new ArrayList<String>();
		Map<String, String> profiles = new HashMap<String, String>();
		List<String> licences = list(set.get("paks"));
		Map<String, List<String>> files = new HashMap<String, List<String>>();
		Map<String, String> symbols = new LinkedHashMap<String, String>();
		Map<String, String> tcpip = new HashMap<String, String>();	// interface -> address/mask/broadcast
		String logical = null;	// provisioning$tcpip_config
		// mode: bootmgr, shell, function, option, service, menu, dcl3, installer, busy, return, reboot, vms
		String mode, vms = "idle", step = "";
		Disk running, target;
		boolean echo = true, addBoot;
		int countdown;	// generation of the boot manager countdown
		String creating;
		List<String> createLines;
		List<String[]> questions = new ArrayList<String[]>();	// the TCP/IP configuration still to ask
		Map<String, String> answers = new HashMap<String, String>();
		StringBuffer line = new StringBuffer();

		Blade() {
			for (String d : list(set.get("disks"))) {
				Disk disk = new Disk(d);
				disks.put(disk.name, disk);
				if (disk.version != null)
					bootOptions.add("OpenVMS on " + disk.name);
			}
			bootOptions.add("EFI Shell [Built-in]");
			// powered on: the first boot option runs, idle at the console
			running = disks.get(bootOptions.get(0).replace("OpenVMS on ", ""));
			mode = running != null ? "vms" : "shell";
		}

		synchronized void out(String text) {
			log.append(text);
			if (log.length() > 20000)
				log.delete(0, log.length() - 20000);
			for (Session s : attached)
				s.send(text);
		}

		synchronized void attach(Session s) {
			attached.add(s);
		}

		synchronized void detach(Session s) {
			attached.remove(s);
		}

		/** Restarts into the EFI boot manager, which counts down to the first boot option. */
		synchronized void reset() {
			mode = "bootmgr";
			vms = "idle";
			echo = true;
			running = null;
			final int generation = ++countdown;
			StringBuffer sb = new StringBuffer("\r\n\r\nEFI Boot Manager ver 1.10 [14.62]\r\n\r\nPlease select a boot option\r\n\r\n");
			for (String o : bootOptions)
				sb.append("    " + o + "\r\n");
			out(sb.toString());
			new Thread(() -> {
				for (int n = Integer.parseInt(set.get("countdown")); n > 0; n--) {
					synchronized (this) {
						if (generation != countdown)
							return;
						out("\r\nBoot entry selection will boot in " + n + " seconds");
					}
					sleep(1000);
				}
				synchronized (this) {
					if (generation == countdown)
						boot(bootOptions.get(0));
				}
			}).start();
		}

		void boot(String option) {
			Disk d = option.startsWith("OpenVMS on ") ? disks.get(option.substring(11)) : null;
			if (d != null && d.version != null) {
				running = d;
				mode = "vms";
				vms = "idle";
				out("\r\n\r\n    HP OpenVMS Industry Standard 64 Operating System, Version " + d.version + "\r\n\r\n"
						+ "%STDRV-I-STARTUP, OpenVMS startup begun at " + now() + "\r\n"
						+ "%SET-I-INTSET, login interactive limit = 64, current interactive value = 0\r\n");
			} else {
				mode = "shell";
				out("\r\n\r\nShell> ");
			}
		}

		static void sleep(long ms) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
			}
		}

		boolean echoing() {
			return echo && !(mode.equals("vms") && vms.equals("password")) && !(mode.equals("installer") && step.startsWith("password"));
		}

		/** One byte typed at the console. */
		synchronized void key(int c) {
			if (c == '\n' || c == 0 || mode.equals("busy"))
				return;
			if (mode.equals("bootmgr")) {
				countdown++;
				if (c == 's' || c == 'S') {
					mode = "shell";
					out("\r\nShell> ");
				} else
					out("\r\nPlease select a boot option\r\n");
				return;
			}
			if (mode.equals("reboot")) {
				reset();
				return;
			}
			boolean vmsMode = mode.equals("vms");
			if (vmsMode && vms.equals("idle")) {
				if (c == '\r') {
					vms = "user";
					out("\r\n\r\n Welcome to HP OpenVMS Industry Standard 64 Operating System, Version " + running.version + "    \r\n\r\nUsername: ");
				}
				return;
			}
			if (vmsMode && (c == 0x19 || c == 0x1a)) {	// Ctrl-Y, Ctrl-Z
				line.setLength(0);
				if (!vms.equals("dcl")) {
					vms = "idle";
					out("\r\n");
				} else if (c == 0x1a && creating != null) {
					files.put(creating, createLines);
					creating = null;
					out(" *EXIT*\r\n$ ");
				} else {
					creating = null;
					questions.clear();
					out(c == 0x19 ? " *INTERRUPT*\r\n$ " : " *EXIT*\r\n$ ");
				}
				return;
			}
			if (c == '\r') {
				String l = line.toString();
				line.setLength(0);
				if (echoing())
					out("\r\n");
				enter(l);
			} else if ((c == 8 || c == 127) && line.length() > 0) {
				line.setLength(line.length() - 1);
				if (echoing())
					out("\b \b");
			} else if (c >= 32 && c < 127) {
				line.append((char) c);
				if (echoing())
					out(String.valueOf((char) c));
			}
		}

		void enter(String l) {
			String t = l.trim();
			if (mode.equals("shell"))
				shell(t);
			else if (mode.equals("function") || mode.equals("option") || mode.equals("service"))
				infoServer(t);
			else if (mode.equals("menu"))
				menu(t);
			else if (mode.equals("dcl3")) {
				String reply = dcl3(t);
				if (mode.equals("dcl3"))
					out(reply + "$$$ ");
			}
			else if (mode.equals("installer"))
				installer(t);
			else if (mode.equals("return"))
				showMenu();
			else if (vms.equals("user")) {
				if (t.equals(""))
					out("\r\nUsername: ");
				else {
					answers.put("user", t);
					vms = "password";
					out("Password: ");
				}
			} else if (vms.equals("password")) {
				if (answers.get("user").equalsIgnoreCase(set.get("vmsUser")) && t.equalsIgnoreCase(running.password)) {
					vms = "dcl";
					echo = true;
					out("\r\n\r\n    Last interactive login on " + now() + "\r\n\r\n$ ");
				} else {
					vms = "user";
					out("\r\nUser authorization failure\r\n\r\nUsername: ");
				}
			} else if (creating != null)
				createLines.add(l);
			else if (!questions.isEmpty())
				answer(t);
			else {
				String reply = dcl(t, null);
				out(reply + (vms.equals("dcl") && questions.isEmpty() && creating == null ? "$ " : ""));
			}
		}

		// ---- EFI shell and the boot from an InfoServer service or the DVD ----

		void shell(String t) {
			String[] w = t.split("\\s+");
			String cmd = w[0].toLowerCase(), reply = "";
			if (cmd.equals("dbprofile") && w.length > 2 && w[1].equals("-dn"))
				profiles.put(w[2].toLowerCase(), t);
			else if (cmd.equals("lanboot")) {
				String profile = w.length > 2 && w[1].equals("-dn") ? profiles.get(w[2].toLowerCase()) : null;
				if (profile == null)
					reply = "Exit status code: Not Found\r\n";
				else {
					out("\r\n    Client MAC Address: 00 17 A4 77 00 26\r\n    Loading.: " + w[2] + "\r\n\r\n");
					Matcher m = Pattern.compile("-service (\\S+?)\"").matcher(profile);
					if (m.find() && service(m.group(1)))
						startKit();
					else
						functionMenu();
					return;
				}
			} else if (cmd.equals("map")) {
				if (t.contains("-t"))
					reply = "map: Invalid flag - '-t'\r\n";
				else {
					reply = "Device mapping table\r\n";
					if (set.get("dvd").equals("yes"))
						reply += "  fs0   : Acpi(HWP0002,PNP0A03,400)/Pci(2|0)/Ata(Primary,Master)/CDROM(Entry0)\r\n";
					int i = 0;
					for (Disk d : disks.values())
						reply += "  blk" + i + "  : Acpi(HWP0002,PNP0A03,0)/Pci(1|0)/Scsi(Pun" + i++ + ",Lun0)  " + d.name + "\r\n";
				}
			} else if (cmd.startsWith("fs0:") && set.get("dvd").equals("yes")) {
				out("\r\n    Booting from the DVD\r\n\r\n");
				startKit();
				return;
			} else if (cmd.equals("bcfg") && t.contains("dump")) {
				reply = "The boot option list is:\r\n";
				for (int i = 0; i < bootOptions.size(); i++)
					reply += String.format("%02x. %s\r\n", i + 1, bootOptions.get(i));
			} else if (cmd.equals("bcfg") && w.length == 5 && w[2].equals("mv")) {
				int from = Integer.parseInt(w[3], 16) - 1, to = Integer.parseInt(w[4], 16) - 1;
				if (from < 0 || to < 0 || from >= bootOptions.size() || to >= bootOptions.size())
					reply = "bcfg: Invalid option number\r\n";
				else
					bootOptions.add(to, bootOptions.remove(from));
			} else if (!cmd.equals(""))
				reply = "'" + w[0] + "' is not a shell command\r\n";
			out(reply + "Shell> ");
		}

		boolean service(String name) {
			for (String s : list(set.get("services")))
				if (s.equalsIgnoreCase(name))
					return true;
			return false;
		}

		void functionMenu() {
			mode = "function";
			out("\r\n    1 - Display InfoServer Services\r\n    2 - Help\r\n    3 - Boot from an InfoServer Service\r\n\r\nEnter a function ID value: ");
		}

		void infoServer(String t) {
			if (mode.equals("function") && t.equals("3")) {
				mode = "option";
				out("\r\n    1 - Find services using a particular service name\r\n    2 - Enter a known service name\r\n\r\nEnter an Option ID value: ");
			} else if (mode.equals("function"))
				functionMenu();
			else if (mode.equals("option")) {
				mode = "service";
				out("\r\nEnter a Known Service Name: ");
			} else if (service(t)) {
				out("\r\n    Booting from service " + t.toUpperCase() + "\r\n\r\n");
				startKit();
			} else
				out("\r\n%INFOSERVER-E-NOSERVICE, service " + t + " not found\r\n\r\nEnter a Known Service Name: ");
		}

		// ---- the installation menu, its DCL and the installer ----

		void startKit() {
			out("    HP OpenVMS Industry Standard 64 Operating System, Version " + set.get("kit") + "\r\n\r\n");
			showMenu();
		}

		void showMenu() {
			mode = "menu";
			out("\r\n    You can install or upgrade the OpenVMS I64 operating system\r\n    or layered products from this distribution.\r\n\r\n"
					+ "    Please choose one of the following:\r\n\r\n        1)  Upgrade, install or reconfigure OpenVMS I64 Version " + set.get("kit")
					+ "\r\n        2)  Display layered products that this procedure can install\r\n        3)  Install or upgrade layered products"
					+ "\r\n        4)  Show installed products\r\n        5)  Reconfigure installed products\r\n        6)  Remove installed products"
					+ "\r\n        7)  Find, install or undo patches; show or delete recovery data\r\n        8)  Execute DCL commands and procedures"
					+ "\r\n        9)  Shut down this system\r\n\r\nEnter CHOICE or ? for help: (1/2/3/4/5/6/7/8/9/?) ");
		}

		void menu(String t) {
			if (t.equals("1")) {
				mode = "installer";
				ask("initialize");
			} else if (t.equals("8")) {
				mode = "dcl3";
				out("\r\n    Use the DCL commands to prepare the disks; Logout returns to the menu.\r\n\r\n$$$ ");
			} else if (t.equals("9")) {
				mode = "reboot";
				out("\r\n    Shutting down the system\r\n\r\n    SYSTEM SHUTDOWN COMPLETE\r\n\r\n****   Hit any key to cold reboot   ****\r\n");
			} else
				out("\r\nEnter CHOICE or ? for help: (1/2/3/4/5/6/7/8/9/?) ");
		}

		Disk disk(String name) {
			return disks.get(name.toUpperCase().replace(":", "").replace("_", ""));
		}

		String dcl3(String t) {
			String[] w = t.split("\\s+");
			String verb = w[0].toLowerCase();
			if (verb.equals(""))
				return "";
			if (verb.equals("logout")) {
				showMenu();
				return "";
			}
			if ((verb.startsWith("mount") || verb.equals("init")) && w.length < 2)
				return "%DCL-W-INSUFPRM, missing command parameters\r\n";
			Disk d = w.length > 1 ? disk(w[1]) : null;
			if (verb.startsWith("mount") || verb.equals("init")) {
				if (d == null)
					return "%" + (verb.equals("init") ? "INIT" : "MOUNT") + "-F-NOSUCHDEV, no such device available\r\n";
				if (verb.equals("init")) {
					d.label = w.length > 2 ? w[2].toUpperCase() : d.name;
					d.version = null;
					return "";
				}
				if (d.label == null)
					return "%MOUNT-F-NOHOMEBLK, Files-11 home block not found\r\n";
				return "%MOUNT-I-MOUNTED, " + d.label + " mounted on _" + d.name + ":\r\n";
			}
			return "%DCL-W-IVVERB, unrecognized command verb - check validity and spelling\r\n \\" + w[0].toUpperCase() + "\\\r\n";
		}

		static final Map<String, String> QUESTIONS = new HashMap<String, String>();
		static {
			String[] q = {
				"initialize", "\r\n    There are two choices for installation:\r\n    INITIALIZE removes all software and data from the target disk,\r\n"
						+ "    PRESERVE keeps them and installs or upgrades OpenVMS.\r\n\r\nDo you want to INITIALIZE or to PRESERVE? [PRESERVE] ",
				"disk", "\r\nEnter device name for target disk: (? for choices) ",
				"label", "\r\nEnter volume label for target system disk: [I64SYS] ",
				"ods", "\r\nDo you want to initialize with ODS-2 or ODS-5? (2/5/?) [5] ",
				"hardlinks", "\r\nDo you want to enable hard links? (Yes/No/?) [No] ",
				"cluster", "\r\nWill this system be a member of an OpenVMS Cluster? (Yes/No) ",
				"clusterip", "\r\nWill this system use IP for Cluster Communications (Yes/No) [No] ",
				"scsnode", "\r\nEnter SCSNODE: ",
				"decnet", "\r\nDo you plan to use DECnet? (Yes/No) [Yes] ",
				"decnetaddress", "\r\nEnter DECnet (Phase IV) Address: ",
				"scssystemid", "\r\nEnter SCSSYSTEMID: ",
				"password", "\r\nPassword for SYSTEM account: ",
				"password2", "\r\nRe-enter SYSTEM password for verification: ",
				"tz", "\r\n    1) Australia  2) Europe  3) US  ...\r\n\r\nSelect the number above that best represents the desired time zone: ",
				"tz2", "\r\n    1) Eastern  2) Central  3) Mountain  4) Pacific  ...\r\n\r\nSelect the number above that best represents the desired time zone: ",
				"dst", "\r\nIs this time zone currently on daylight saving time? (Yes/No): ",
				"tdf", "\r\nEnter the Time Differential Factor [-5:00]: ",
				"paks", "\r\nDo you want to register any Product Authorization Keys? (Yes/No) [Yes] ",
				"motif", "\r\nDo you want to install DECwindows Motif for OpenVMS I64 V1.7? (Yes/No) [Yes] ",
				"decnetplus", "\r\nDo you want to install DECnet-Plus for OpenVMS I64? (Yes/No) [Yes] ",
				"decnetiv", "\r\nDo you want to install DECnet Phase IV for OpenVMS I64? (Yes/No) [No] ",
				"tcpip", "\r\nDo you want to install HP TCP/IP Services for OpenVMS I64? (Yes/No) [Yes] ",
				"wbem", "\r\nDo you want to install WBEM Services for OpenVMS? (Yes/No) [Yes] ",
				"details", "\r\nDo you always want detailed descriptions? (Yes/No) [No] ",
				"defaults", "\r\nDo you want the defaults for all options? (Yes/No) [Yes] ",
				"review", "\r\nDo you want to review the options? (Yes/No) [No] ",
				"bootoptions", "\r\nDo you want to create or validate boot options? (Yes/No) [Yes] ",
			};
			for (int i = 0; i < q.length; i += 2)
				QUESTIONS.put(q[i], q[i + 1]);
		}

		void ask(String s) {
			step = s;
			String q = QUESTIONS.get(s);
			if (s.equals("keeplabel"))
				q = "\r\n    " + target.name + ": is labeled " + target.label + ".\r\n\r\nDo you want to keep this label? (Yes/No/?) [Yes] ";
			else if (s.equals("initok"))
				q = "\r\n    You have chosen to install OpenVMS I64 on a new disk.\r\n    The target system disk, " + target.name
						+ ":, will be initialized.\r\n    It will be labeled " + answers.get("label") + ".\r\n\r\nIs this OK? (Yes/No) ";
			else if (s.equals("tzok"))
				q = "\r\n    You selected time zone " + answers.get("tz") + " / " + answers.get("tz2") + ".\r\n\r\nIs this correct? (Yes/No) [Yes] ";
			else if (s.equals("upgrade"))
				q = "\r\n    The following product will be upgraded:\r\n        OpenVMS I64 " + target.version + " to " + set.get("kit")
						+ "\r\n\r\nDo you want to continue? (Yes/No) [Yes] ";
			out(q);
		}

		static final String[] COMMON_STEPS = { "motif", "decnetplus", "decnetiv", "tcpip", "wbem", "details", "defaults", "review", "bootoptions" };

		/** The step after s among the optional product questions, or null after the last. */
		static String after(String s) {
			for (int i = 0; i + 1 < COMMON_STEPS.length; i++)
				if (COMMON_STEPS[i].equals(s))
					return COMMON_STEPS[i + 1];
			return null;
		}

		void installer(String t) {
			boolean yes = t.toUpperCase().startsWith("Y"), no = t.toUpperCase().startsWith("N");
			answers.put(step, t);
			if (step.equals("initialize")) {
				answers.put("init", t.toUpperCase().startsWith("I") ? "yes" : "");
				ask("disk");
			} else if (step.equals("disk")) {
				target = disk(t);
				if (target == null)
					out("\r\n%INSTALL-E-NODEV, no such device " + t);
				ask(target == null ? "disk" : !answers.get("init").equals("") || target.label == null ? "label" : "keeplabel");
			} else if (step.equals("keeplabel")) {
				if (no)
					ask("label");
				else
					preserved();
			} else if (step.equals("label")) {
				answers.put("label", t.equals("") ? "I64SYS" : t.toUpperCase());
				if (answers.get("init").equals("")) {
					target.label = answers.get("label");
					preserved();
				} else
					ask("ods");
			} else if (step.equals("ods"))
				ask(t.equals("2") ? "initok" : "hardlinks");
			else if (step.equals("hardlinks"))
				ask("initok");
			else if (step.equals("initok")) {
				if (yes) {
					target.label = answers.get("label");
					target.version = null;
					ask("cluster");
				} else
					ask("initialize");
			} else if (step.equals("cluster"))
				ask(yes ? "clusterip" : "scsnode");
			else if (step.equals("clusterip"))
				ask("scsnode");
			else if (step.equals("scsnode"))
				ask(t.equals("") ? "scsnode" : "decnet");
			else if (step.equals("decnet"))
				ask(no ? "scssystemid" : "decnetaddress");
			else if (step.equals("decnetaddress") || step.equals("scssystemid"))
				ask("password");
			else if (step.equals("password")) {
				out("\r\n");
				ask("password2");
			} else if (step.equals("password2")) {
				out("\r\n");
				if (t.equals(answers.get("password")))
					ask("tz");
				else {
					out("\r\n    The passwords do not match.\r\n");
					ask("password");
				}
			} else if (step.equals("tz"))
				ask("tz2");
			else if (step.equals("tz2"))
				ask("tzok");
			else if (step.equals("tzok"))
				ask(no ? "tz" : "dst");
			else if (step.equals("upgrade")) {
				if (no)
					showMenu();
				else
					ask(COMMON_STEPS[0]);
			} else if (step.equals("dst"))
				ask("tdf");
			else if (step.equals("tdf"))
				ask("paks");
			else if (step.equals("paks"))
				ask(COMMON_STEPS[0]);
			else if (after(step) != null)
				ask(after(step));
			else if (step.equals("bootoptions")) {
				addBoot = !no;
				execute();
			}
		}

		/** PRESERVE: an empty volume is installed, an older OpenVMS upgraded. */
		void preserved() {
			if (target.version == null)
				ask("cluster");
			else if (target.version.compareToIgnoreCase(set.get("kit")) < 0)
				ask("upgrade");
			else {
				mode = "return";
				out("\r\n    OpenVMS operating system is already installed on " + target.name + ":.\r\n\r\nPress Return to continue...");
			}
		}

		/** The installation itself: percent markers a pause apart, then the new boot option. */
		void execute() {
			mode = "busy";
			final boolean upgrade = target.version != null;
			out("\r\n    Execution phase starting ...\r\n\r\n    Portion done: 0%");
			new Thread(() -> {
				for (int p = 10; p <= 100; p += 10) {
					sleep(Long.parseLong(set.get("pause")) * 1000);
					if (p < 100)
						out("...%d%%".formatted(p));
				}
				synchronized (this) {
					target.version = set.get("kit");
					if (!upgrade)
						target.password = answers.get("password");
					StringBuffer sb = new StringBuffer("...100%\r\n\r\n    The following product has been " + (upgrade ? "upgraded" : "installed")
							+ ":\r\n        HP I64VMS OPENVMS " + set.get("kit") + "\r\n");
					if (addBoot) {
						String option = "OpenVMS on " + target.name;
						if (!bootOptions.contains(option))
							bootOptions.add(option);
						sb.append("\r\n    Boot option for the system disk:\r\n     " + (bootOptions.indexOf(option) + 1) + "   " + option + ":\r\n");
					}
					mode = "return";
					out(sb + "\r\nPress Return to continue...");
				}
			}).start();
		}

		// ---- OpenVMS DCL ----

		/** Runs one DCL command; p1 is the procedure's parameter, or null at the prompt. */
		String dcl(String t, String p1) {
			String[] w = t.split("\\s+");
			String verb = w[0].toLowerCase(), lower = t.toLowerCase();
			if (verb.equals("") || verb.startsWith("!") || lower.equals("set noon") || lower.equals("set on"))
				return "";
			if (verb.equals("exit"))
				return w.length > 1 && w[1].equals("0") ? "%NONAME-W-NOMSG, Message number 00000000\r\n" : "";
			if (verb.equals("create") && w.length > 1) {
				creating = w[1].toLowerCase();
				createLines = new ArrayList<String>();
				return "";
			}
			if (verb.startsWith("@"))
				return procedure(verb.substring(1), w.length > 1 ? w[1] : "");
			if (verb.equals("delete") && w.length > 1) {
				String pattern = w[1].toLowerCase().replaceAll(";.*", "").replace(".", "\\.").replace("*", ".*").replace("%", ".");
				if (!files.keySet().removeIf(f -> f.matches(pattern)))
					return "%DELETE-W-SEARCHFAIL, error searching for " + w[1] + "\r\n-RMS-E-FNF, file not found\r\n";
				return "";
			}
			if (verb.equals("logout")) {
				vms = "idle";
				return "  " + set.get("vmsUser") + "       logged out at " + now() + "\r\n";
			}
			if (lower.startsWith("set terminal/noecho") || lower.startsWith("set terminal/echo")) {
				echo = lower.contains("/echo");
				return "";
			}
			if (lower.equals("type/page nl:"))
				return "\u001b[H\u001b[2J";
			if (lower.startsWith("write sys$output")) {
				String s = t.substring(16).trim();
				return (s.startsWith("\"") ? s.substring(1, s.length() - 1).replace("\"\"", "\"") : s) + "\r\n";
			}
			if (lower.equals("tcpip check license")) {
				String v = licences.contains("UCX") ? "\"1\"" : "\"0\"";
				for (String s : new String[] { "APP", "NFS", "RUN", "TCPIP" })
					symbols.put("TCPIP$LICENSE_" + s, v);
				return "";
			}
			if (lower.startsWith("show symbol tcpip")) {
				StringBuffer sb = new StringBuffer();
				for (Map.Entry<String, String> e : symbols.entrySet())
					sb.append("  " + e.getKey() + " == " + e.getValue() + "\r\n");
				return sb.length() > 0 ? sb.toString() : "%DCL-W-UNDSYM, undefined symbol - check validity and spelling\r\n";
			}
			if ((verb.equals("sh") || verb.equals("show")) && lower.endsWith("log provisioning$tcpip_config"))
				return logical != null ? "   \"PROVISIONING$TCPIP_CONFIG\" = \"" + logical + "\" (LNM$PROCESS_TABLE)\r\n"
						: "%SHOW-S-NOTRAN, no translation for logical name PROVISIONING$TCPIP_CONFIG\r\n";
			if (verb.startsWith("deas") && lower.endsWith("provisioning$tcpip_config")) {
				logical = null;
				return "";
			}
			if (lower.startsWith("tcpip ifconfig")) {
				String iface = w.length > 2 ? w[2].replace("\"", "").toUpperCase() : "";
				String[] a = tcpip.containsKey(iface) ? tcpip.get(iface).split("/") : null;
				return a == null ? "%TCPIP-E-NOSUCHINTF, interface " + iface + " is not configured\r\n"
						: iface + ": flags=c63<UP,BROADCAST,NOTRAILERS,RUNNING,MULTICAST,SIMPLEX>\r\n     *inet " + a[0] + " netmask " + a[1]
								+ " broadcast " + a[2] + " ipmtu 1500\r\n";
			}
			if (verb.equals("license"))
				return licence(t);
			return "%DCL-W-IVVERB, unrecognized command verb - check validity and spelling\r\n \\" + w[0].toUpperCase() + "\\\r\n";
		}

		/** LICENSE REGISTER product /qualifier=value..., and LICENSE LOAD product. */
		String licence(String t) {
			String[] parts = t.split("/");
			String[] w = parts[0].trim().split("\\s+");
			String product = w.length > 2 ? w[2].toUpperCase() : "";
			if (w.length < 3 || !"REGISTER".startsWith(w[1].toUpperCase()) && !"LOAD".startsWith(w[1].toUpperCase()))
				return "%LICENSE-F-BADPARAM, bad parameter value " + t + "\r\n";
			if ("LOAD".startsWith(w[1].toUpperCase()))
				return licences.contains(product) ? "%LICENSE-I-LOADED, " + product + " was successfully loaded\r\n"
						: "%LICENSE-F-NOTREG, product " + product + " is not registered\r\n";
			for (String required : new String[] { "ISSUER", "AUTHORIZATION", "PRODUCER", "UNITS", "CHECKSUM" }) {
				boolean found = false;
				for (int i = 1; i < parts.length; i++) {
					String q = parts[i].split("=")[0].trim().toUpperCase();
					found |= q.length() >= 2 && required.startsWith(q) && parts[i].contains("=");
				}
				if (!found)
					return "%LICENSE-F-NOQUAL, required qualifier /" + required + " missing for " + product + "\r\n";
			}
			if (licences.contains(product))
				return "%LICENSE-F-EXISTS, product " + product + " is already registered\r\n";
			licences.add(product);
			return "%LICENSE-I-RECORDED, " + product + " has been registered in the licence database\r\n";
		}

		/** @file: the LAN device list, the TCP/IP configuration, or the file's commands in turn. */
		String procedure(String name, String p1) {
			String key = name.toLowerCase().contains(".") ? name.toLowerCase() : name.toLowerCase() + ".com";
			List<String> lines = files.get(key);
			if (lines == null)
				return "%DCL-E-OPENIN, error opening SYS$SYSROOT:[SYSMGR]" + name.toUpperCase() + " as input\r\n-RMS-E-FNF, file not found\r\n";
			String text = String.join("\n", lines).toLowerCase();
			if (text.contains("lancp show configuration")) {
				String lan = String.join(",", list(set.get("lan")));
				return "LAN Devices: " + (lan.equals("") ? "NONE" : lan) + "\r\n";
			}
			if (text.contains("tcpip check license") && text.contains("bootstrap_tcpip"))
				return configureTcpip(p1.equalsIgnoreCase("static"));
			StringBuffer sb = new StringBuffer();
			String command = "";
			for (String l : lines) {
				String s = l.trim();
				command += command.equals("") ? (s.startsWith("$") ? s.substring(1).trim() : "") : " " + s;
				if (command.endsWith("-")) {	// continued on the next line
					command = command.substring(0, command.length() - 1).trim();
					continue;
				}
				sb.append(dcl(command, p1));
				command = "";
			}
			return sb.toString();
		}

		/** @Provisioning$tcpip_config: needs the licence, then asks the enabled services' questions. */
		String configureTcpip(boolean fixed) {
			if (!licences.contains("UCX")) {
				logical = "1";
				return "TCP/IP License Not Installed...\r\n";
			}
			List<String> b = files.get(fixed ? "provisioning$bootstrap_tcpip_static.com" : "provisioning$bootstrap_tcpip_dhcp.com");
			String text = b == null ? "" : String.join("\n", b);
			answers.put("interface", find(text, "set conf inter \"([^\"]*)\"").toUpperCase());
			answers.put("address", fixed ? find(text, "/addr=\"([^\"]*)\"") + "/" + find(text, "/net=\"([^\"]*)\"") + "/" + find(text, "/broa=\"([^\"]*)\"")
					: set.get("lease"));
			String servers = "," + find(text, "server_menu = \"([^\"]*)\"").replace(':', ',');
			questions.clear();
			if (servers.contains(",10,"))
				questions.add(new String[] { "nfs", "Approximately how many NFS Clients will be served [10]: " });
			if (servers.contains(",19,"))
				questions.add(new String[] { "ssh", "Create a new default server host key? [YES]: " });
			if (servers.contains(",18,")) {
				questions.add(new String[] { "snmp", "Do you want to enter new SNMP configuration values [YES]: " });
				questions.add(new String[] { "set", "Do you want to allow clients modify (SET) access [NO]: " });
				questions.add(new String[] { "public", "Do you want to provide the public community? [YES]: " });
				questions.add(new String[] { "community", "Do you want to provide additional community name [NO]: " });
				questions.add(new String[] { "traps", "Do you want to enable authentication traps [NO]: " });
				questions.add(new String[] { "contact", "Enter contact for the system: " });
				questions.add(new String[] { "location", "Enter the location of the system: " });
			}
			if (servers.contains(",22,"))
				questions.add(new String[] { "xdm", "Type C to continue with XDM configuration, or E to exit [E]: " });
			if (!fixed)
				questions.add(new String[] { "domain", "Enter Internet domain: " });
			questions.add(new String[] { "", "" });	// the end: start TCP/IP
			answers.put("question", questions.get(0)[0]);
			return questions.size() > 1 ? "\r\n" + questions.get(0)[1] : startTcpip();
		}

		static String find(String text, String regex) {
			Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
			return m.find() ? m.group(1) : "";
		}

		void answer(String t) {
			answers.put("tcpip-" + questions.remove(0)[0], t);
			if (questions.size() > 1)
				out("\r\n" + questions.get(0)[1]);
			else {
				questions.clear();
				out(startTcpip() + "$ ");
			}
		}

		String startTcpip() {
			questions.clear();
			tcpip.put(answers.get("interface"), answers.get("address"));
			logical = "1";
			return "\r\n%TCPIP-S-STARTDONE, TCP/IP Services startup completed at " + now() + "\r\n";
		}
	}
}
