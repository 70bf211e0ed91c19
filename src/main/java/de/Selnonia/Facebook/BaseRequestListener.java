package de.Selnonia.Facebook;

import com.facebook.android.AsyncFacebookRunner;

import java.io.IOException;

/**
 * A Graph request's listener: a failed request reaches onFacebookError.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	public abstract void onFacebookError(FacebookError error);

	public void onIOException(IOException e, Object state) {
		onFacebookError(new FacebookError(e.toString()));
	}
}
