/*
 * Signs the user in to Facebook, and only after success reveals the FB_lay section and requests
 * the user's profile. The session and runner go into Utility's static fields for other screens. If
 * a file exists at Selnonia.ImageFilePath, the profile reply starts UploadtoServer with that path
 * and five profile fields. A photo picked in Bilder comes back through onActivityResult and
 * becomes this screen's own result.
 */
package de.Selnonia.Facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Note.R;
import de.Selnonia.Selnonia;

import org.json.JSONObject;

import java.io.File;

/**
 * Facebook picture source for Bild: signs in, then offers the user's photos (whose choice it
 * returns as "httpBildpath") and the likes check; after signing in it uploads the profile with
 * the current front picture.
 */
public class Hackbook extends Activity {

	static final String APP_ID = "selnonia";
	static final int BILDER = 1, UPLOAD = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_main);
		Utility.mFacebook = new Facebook(APP_ID);
		Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
		findViewById(R.id.FB_lay).setVisibility(View.GONE);
		findViewById(R.id.FB_Bilder).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Hackbook.this, Bilder.class), BILDER);
			}
		});
		findViewById(R.id.FB_like).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Hackbook.this, FBLikeCheck.class));
			}
		});
		// The three permissions are requested before the hidden section can be used; if sign-in
		// fails, the screen ends rather than staying open with nothing shown.
		Utility.mFacebook.authorize(this, new String[] { "user_photos", "user_likes", "email" },
				new Facebook.DialogListener() {
					public void onComplete(Bundle values) {
						findViewById(R.id.progressBar1).setVisibility(View.GONE);
						findViewById(R.id.FB_lay).setVisibility(View.VISIBLE);
						Utility.mAsyncRunner.request("me", new Bundle(), new ProfileListener());
					}

					public void onError(Exception e) {
						Textfile.logText(e.toString() + "--> Hackbook.authorize");
						setResult(RESULT_CANCELED);
						finish();
					}
				});
	}

	/** Hands the profile and the current front picture to UploadtoServer. */
	class ProfileListener extends BaseRequestListener {
		public void onComplete(String response, Object state) {
			try {
				JSONObject me = Util.parseJson(response);
				if (new File(Selnonia.ImageFilePath).isFile()) {
					Intent i = new Intent(Hackbook.this, UploadtoServer.class);
					i.putExtra("bildpfad", Selnonia.ImageFilePath);
					// optString yields an empty string for any field the reply lacks, so all five
					// extras are always set.
					for (String key : new String[] { "id", "name", "link", "gender", "email" }) {
						i.putExtra(key, me.optString(key));
					}
					startActivityForResult(i, UPLOAD);
				}
			} catch (Exception e) {
				onFacebookError(new FacebookError(e.toString()));
			}
		}

		public void onFacebookError(FacebookError error) {
			Textfile.logText(error.getMessage() + "--> Hackbook.me");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded for every request code, since the sign-in flow also reports back through this
		// method. Only BILDER results end the screen; an UPLOAD result does not.
		Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
		if (requestCode == BILDER) {
			setResult(resultCode, data);
			finish();
		}
	}
}
