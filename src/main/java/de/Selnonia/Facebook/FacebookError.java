package de.Selnonia.Facebook;

/**
 * An error reply of the Facebook Graph API.
 */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
