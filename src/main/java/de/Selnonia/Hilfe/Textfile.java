/*
 * Stamps the time into the static zeit with one shared SimpleDateFormat, creates the file if
 * missing, then opens it to append a line break and the entry; errors are only printed.
 */
package de.Selnonia.Hilfe;

import de.Selnonia.Selnonia;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends one timestamped line per call to the log file at Selnonia.logpath.
 */
public class Textfile 
{ 
	
	static String zeit = "";

	private static SimpleDateFormat LogStampFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss");

    public static void logText(String text)
    {
    	zeit = LogStampFormat.format(new Date());
    	
	    File logfile = new File(Selnonia.logpath);
	    if (logfile.exists() == false)
	    {
	    	try {
	    		logfile.createNewFile();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	   }

	    try {
	        BufferedWriter buf = new BufferedWriter(new FileWriter(logfile, true)); 

	        // The break precedes the text, so the first line of the file stays empty.
	        buf.newLine();
    		
        	buf.append(zeit + " (v." + Selnonia.clientApiVersion + ") : " + text);
            buf.close();
        } catch (IOException e) {
         e.printStackTrace();
        }
 
    }
}
