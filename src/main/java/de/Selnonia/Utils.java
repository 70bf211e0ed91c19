package de.Selnonia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/** Copies the whole stream; the streams stay open. */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		byte[] bytes = new byte[8192];
		int count;
		while ((count = is.read(bytes)) != -1) {
			os.write(bytes, 0, count);
		}
	}
}
