package de.Selnonia.Facebook;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.util.HashMap;
import java.util.Map;

/**
 * The Facebook session and request runner the screens share; Hackbook sets them.
 */
public class Utility {

	public static Facebook mFacebook;
	public static AsyncFacebookRunner mAsyncRunner;
	public static Map<String, String> currentPermissions = new HashMap<String, String>();
}
