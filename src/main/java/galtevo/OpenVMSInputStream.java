package galtevo;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Telnet input from the MP: returns the data bytes and takes the telnet commands out of the
 * stream. Option offers are answered on the connection's output stream: ECHO and
 * SUPPRESS-GO-AHEAD are accepted, other offers refused, and what the server asks this side to
 * do is refused.
 */
class OpenVMSInputStream extends FilterInputStream {
	private static final int IAC = 255;
	private static final int DONT = 254;
	private static final int DO = 253;
	private static final int WONT = 252;
	private static final int WILL = 251;
	private static final int SB = 250;
	private static final int SE = 240;
	private static final int ECHO = 1;
	private static final int SGA = 3;

	private OutputStream out;

	public OpenVMSInputStream(InputStream in, OutputStream out) {
		super(in);
		this.out = out;
	}

	/**
	 * Returns the next data byte, or -1 at end of stream. Every telnet command before that byte is
	 * consumed, and a WILL or DO is answered on out first.
	 */
	public int read() throws IOException {
		int b;
		while ((b = in.read()) == IAC) {
			int cmd = in.read();
			if (cmd == IAC || cmd == -1)
				return cmd;	// IAC IAC is a data byte 255
			if (cmd == WILL || cmd == DO) {
				int opt = in.read();
				if (opt == -1)
					return -1;
				boolean accept = (cmd == WILL && (opt == ECHO || opt == SGA));
				// WILL ECHO and WILL SGA get DO, any other WILL gets DONT, and any DO gets WONT.
				// For example IAC DO 31 is answered IAC WONT 31.
				byte[] reply = { (byte) IAC, (byte) (cmd == WILL ? (accept ? DO : DONT) : WONT), (byte) opt };
				out.write(reply);
				out.flush();
			} else if (cmd == WONT || cmd == DONT) {
				if (in.read() == -1)
					return -1;
			} else if (cmd == SB) {
				// skip the sub-negotiation up to IAC SE
				int prev = 0;
				// An IAC IAC inside the sub-negotiation resets prev, so the second 255 cannot pair
				// with a following 240 and end it early.
				while ((b = in.read()) != -1 && !(prev == IAC && b == SE))
					prev = (prev == IAC && b == IAC) ? 0 : b;
				if (b == -1)
					return -1;
			}
		}
		return b;
	}
}
