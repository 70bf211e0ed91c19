/*
 * Fetches the user's likes from the Graph API and shows the result as a toast. start() opens a
 * progress dialog and passes the "me/likes" request, with metadata and the name field, to
 * Utility.mAsyncRunner with a graphApiRequestListener. That listener closes the dialog, appends
 * the query to url, moves any "metadata" object into metadataObject and displays the remaining
 * JSON. UI work from callbacks is posted through mHandler, which start() creates, so start() must
 * run before any callback or toast.
 */
package de.Selnonia.Facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import de.Selnonia.Note.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a GET request for the user's likes to the Graph API and displays the
 * response.
 */
public class FBLikeCheck extends Activity {

	private static final String BASE_GRAPH_URL = "https://graph.facebook.com";

	private ProgressDialog dialog;

	private String rootString;
	private Handler mHandler;

	private Bundle params;
	JSONObject metadataObject;
	protected Cursor cursor = null;
	public String what = "urlaubsgruss";

	String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.start();
	}

	public void start() {
		mHandler = new Handler();
		params = new Bundle();
		// url is reset on each call, so a repeated start() does not stack paths onto an earlier
		// url.
		url = BASE_GRAPH_URL;

		this.rootString = "me/likes";

		if (!TextUtils.isEmpty(rootString)) {
			// The last two arguments make the dialog indeterminate and cancelable.
			dialog = ProgressDialog.show(FBLikeCheck.this, "",
					getString(R.string.please_wait), true, true);
			params.putString("metadata", "1");
			params.putString("fields", "name");

			Utility.mAsyncRunner.request(rootString, params,
					new graphApiRequestListener());

			url = url + "/" + rootString ;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Passes activity results on to the Facebook login flow.
		Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	public class permissionsRequestListener extends BaseRequestListener {
		@Override
		public void onComplete(final String response, final Object state) {
			dialog.dismiss();
			// The map is cleared first, so stale entries do not survive a failed parse.
			Utility.currentPermissions.clear();
			try {
				// Only the first element of "data" is read; each key is stored with its integer
				// value as a string, and the dialog opens even when parsing fails.
				JSONObject jsonObject = new JSONObject(response)
						.getJSONArray("data").getJSONObject(0);
				Iterator<?> it = jsonObject.keys();
				while (it.hasNext()) {
					String permission = (String) it.next();
					Utility.currentPermissions.put(permission,
							String.valueOf(jsonObject.getInt(permission)));
				}
			} catch (JSONException e) {
				makeToast("Permissions could not be fetched, none will be selected by default.");
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					new PermissionsDialog(FBLikeCheck.this).show();
				}
			});
		}

		@Override
		public void onFacebookError(FacebookError error) {
			dialog.dismiss();
			makeToast("Permissions could not be fetched, none will be selected by default.");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					new PermissionsDialog(FBLikeCheck.this).show();
				}
			});
		}
	}

	public void setText(final String txt) {
		mHandler.post(new Runnable() {
			public void run() {

				// JSON text can escape slashes as "\/", so they are turned back into "/" before
				// display.
				String convertedTxt = txt.replace("\\/", "/");

				makeToast(convertedTxt);
			}
		});
	}

	public class graphApiRequestListener extends BaseRequestListener {
		@Override
		public void onComplete(final String response, final Object state) {
			
			FBLikeCheck.this.dialog.dismiss();
			
			// This must run before params.clear() below, while params still holds "metadata" and
			// "fields".
			if(!FBLikeCheck.this.params.isEmpty()) {
				url = url+"?"+Util.encodeUrl(params);
			} 

			JSONObject json;
			FBLikeCheck.this.metadataObject = null;
			FBLikeCheck.this.params.clear();
			try {
				json = Util.parseJson(response);

				if (json.has("metadata")) {
					FBLikeCheck.this.metadataObject = json
							.getJSONObject("metadata");
					// The metadata is removed so the displayed text holds only the likes data.
					json.remove("metadata");
				} else {
					FBLikeCheck.this.metadataObject = null;
				}
				setText(json.toString(2));
			} catch (final JSONException e) {
				setText(e.getMessage());
				e.printStackTrace();
			} catch (FacebookError e) {
				setText(e.getMessage());
				e.printStackTrace();
			}

		}

		@Override
		public void onFacebookError(FacebookError error) {
			FBLikeCheck.this.dialog.dismiss();
			setText(error.getMessage());
			// On error, no query string is added to url.
			params.clear();
			FBLikeCheck.this.metadataObject = null;
		}
	}

	/**
	 * A response that is not a JSON object throws; a missing "data" array is only logged.
	 */
	public void getJsonData(String response) throws JSONException {

		JSONObject jObject;

		ArrayList<JSONObject> inhaltliste = new ArrayList<JSONObject>();

		jObject = new JSONObject(response);
		try {
			JSONArray inhalt = jObject.getJSONArray("data");

			for (int a = 0; a < inhalt.length(); a++) {
				inhaltliste.add(inhalt.getJSONObject(a));
			}

			
		} catch (JSONException e) {
			Log.e("log_tag", "Error parsing data " + e.toString());
		}
	}

	public void ende(String ende) {
		Intent i = new Intent();
		// setResult must come before finish() for the caller to receive the "AlbumID" extra.
		i.putExtra("AlbumID", ende);

		// Vorbereiten des Intens
		setResult(RESULT_OK, i);
		finish();

		// Beenden
		finish();

	}


	/**
	 * Display a toast with the given message.
	 * 
	 * @param msg
	 *            is the message used.
	 */
	private void makeToast(final String msg) {
		// Posting lets callbacks request toasts while the Toast itself is created on mHandler's
		// thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(FBLikeCheck.this, msg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

}
