/*
 * Appends a timestamped line to hash.txt at the root of external storage and creates the file on
 * first use. Errors are printed and are not passed to the caller.
 */
package de.Selnonia.Facebook;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Textfile {

	private static SimpleDateFormat LogStampFormat = new SimpleDateFormat(
			"dd.MM.yyyy  HH:mm:ss");
	static String zeit= "";
	public static void logText(String text) {

		zeit = LogStampFormat.format(new Date());
		File logFile = new File(Environment.getExternalStorageDirectory(),
				"hash.txt");
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile,
					true));
			// The line break is written before each entry, so the file starts with an empty line
			// and the last entry has no trailing break.
			buf.newLine();
			buf.append(zeit + " (v.) : " + text);
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
