package de.Selnonia.SundB;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class HashUtil
{
    private static char[] hexDigits = "0123456789abcdef".toCharArray();

    /**
     * Calculates the MD5 hash. 
     *
     * @param is the input stream of bytes which to hash.
     *
     * @return the hash in hex as a string, or an empty string on failure.
     */
    public static String md5(InputStream is) throws IOException
    {
    	String md5 = "";
	  try{
        byte bytes[] = new byte[4096];
        MessageDigest md = MessageDigest.getInstance("MD5");

        int read;
        while ((read = is.read(bytes)) != -1)
        {
            md.update(bytes, 0, read);
        }

        byte[] messageDigest = md.digest();
        StringBuilder sb = new StringBuilder(32);
        for (byte b : messageDigest)
        {
            sb.append(hexDigits[(b >> 4) & 0x0f]);
            sb.append(hexDigits[b & 0x0f]);
        }
        md5 = sb.toString();
	  }catch(Exception e){
			e.printStackTrace();
	  } return md5;          
    }
}
