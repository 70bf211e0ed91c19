/*
 * Copies one file over another, logging any failure with the caller's tag instead of throwing.
 */
package de.Selnonia.Util;

import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFiles {

	/** Overwrites dst with src; a failure is logged under the tag. */
	public static void copy(File src, File dst, String tag) {
		try {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);
			Utils.CopyStream(in, out);
			in.close();
			out.close();
		} catch (Throwable t) {
			// Every failure ends here, a missing source included, so callers learn of it only from
			// the log.
			Textfile.logText(t.toString() + "--> " + tag);
		}
	}
}
