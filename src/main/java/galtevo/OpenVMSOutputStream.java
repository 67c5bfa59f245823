package galtevo;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Telnet output to the MP: a data byte 255 (IAC) is sent twice. */
class OpenVMSOutputStream extends FilterOutputStream {

	public OpenVMSOutputStream(OutputStream out) {
		super(out);
	}

	/**
	 * Each 255 is written twice, in a single write to out: {'a', 255} goes out as {'a', 255, 255}.
	 */
	public void write(byte[] b) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (int i = 0; i < b.length; i++) {
			buf.write(b[i]);
			if ((b[i] & 0xff) == 255)
				buf.write(b[i]);
		}
		out.write(buf.toByteArray());
	}
}
