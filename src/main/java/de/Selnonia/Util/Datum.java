package de.Selnonia.Util;

import de.Selnonia.Selnonia;

import java.text.SimpleDateFormat;

public class Datum {

	/**
	 * The stored time stamp (Selnonia.timeStampFormat) as "dd.MM.yyyy HH:mm:ss"; its last 9
	 * characters are the time. A value of another form comes back unchanged.
	 */
	public static String getDatum(String zeit) {
		try {
			return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(Selnonia.timeStampFormat.parse(zeit));
		} catch (Exception e) {
			return zeit;
		}
	}
}
