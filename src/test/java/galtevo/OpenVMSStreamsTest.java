package galtevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The telnet layer under the MP client: negotiation answers, filtered input, escaped output. */
public class OpenVMSStreamsTest {

	/**
	 * Takes ints so that values above 127, such as 255, can be written plainly; each one is cast
	 * to a byte.
	 */
	static byte[] bytes(int... b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++)
			r[i] = (byte) b[i];
		return r;
	}

	@Test
	public void inputAnswersOffersAndKeepsOnlyData() throws Exception {
		// WILL ECHO, WILL SGA, WILL TERMINAL-TYPE(24), DO NAWS(31), a sub-negotiation, DONT ECHO,
		// then 'A', IAC IAC and 'B'
		ByteArrayOutputStream replies = new ByteArrayOutputStream();
		// The sub-negotiation holds IAC IAC before IAC SE, so the escaped 255 must not end it
		// early.
		OpenVMSInputStream in = new OpenVMSInputStream(new ByteArrayInputStream(bytes(255, 251, 1, 255, 251, 3, 255, 251, 24,
				255, 253, 31, 255, 250, 24, 1, 255, 255, 255, 240, 255, 254, 1, 'A', 255, 255, 'B')), replies);
		assertEquals('A', in.read());
		assertEquals(255, in.read());
		assertEquals('B', in.read());
		assertEquals(-1, in.read());
		// DO ECHO, DO SGA, DONT TERMINAL-TYPE, WONT NAWS
		assertArrayEquals(bytes(255, 253, 1, 255, 253, 3, 255, 254, 24, 255, 252, 31), replies.toByteArray());
	}

	@Test
	public void outputDoublesTheByte255() throws Exception {
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		new OpenVMSOutputStream(sent).write(bytes('a', 255, 'b'));
		assertArrayEquals(bytes('a', 255, 255, 'b'), sent.toByteArray());
	}
}
