/*
 * Uploads one picture and some profile fields to a server and hands the server's reply back to the
 * calling activity. onCreate reads the picture path and the fields from the intent extras and
 * starts the Freunde task. That task shows a horizontal progress dialog, sends a multipart POST in
 * the background, then closes the dialog and calls ende, which puts the reply into the result
 * intent and finishes. The activity and the task share the fields and response.
 */
package de.Selnonia.Facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import de.Selnonia.Note.R;
import de.Selnonia.SundB.Base64;
import de.Selnonia.SundB.CustomMultipartEntity;

import java.nio.charset.Charset;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadtoServer extends Activity {
	String response = "";
	Bitmap foto;
	String bildpfad = "";
	String bildpfadfacebook = "";
	String link = "";
	String gender = "";
	String email = "";
	String name = "";
	String userid = "";
	

	HashMap<String, String> map;

	private ProgressDialog dialog1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_main);
		Bundle extras = getIntent().getExtras();
		bildpfad = extras.getString("bildpfad");
		name = extras.getString("name");
		userid = extras.getString("id");
		link = extras.getString("link");
		gender = extras.getString("gender");
		email = extras.getString("email");
		

		new Freunde().execute();
	}

	public void ende() {
		Intent i = new Intent();
		i.putExtra("response", response);
		// a failed upload leaves response null and ends with RESULT_CANCELED
		this.setResult(response != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, i);
		super.finish();

	}

	/**
	 * The task's own result is unused: doInBackground always returns null. The reply travels
	 * through the outer response field, which is set to null when the request fails with an I/O or
	 * protocol error.
	 */
	private class Freunde extends AsyncTask<String, Integer, String> {
		public ProgressDialog pd;
		long totalSize;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(UploadtoServer.this);
			pd.setTitle(getResources().getString(R.string.Facebook_upload_title));
			pd.setMessage(getResources().getString(R.string.Facebook_upload_text));
			pd.setIndeterminate(false);
			pd.setMax(100);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.show();
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.setIcon(R.drawable.icon);
		}

		@Override
		protected String doInBackground(String... params) {

		
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://www.cards.example/designer/getimage.php?device=android");

			try {
				CustomMultipartEntity entity = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// totalSize is set once all parts are added, before the request is
								// sent, so it is known while bytes flow. For 5000 of 20000 bytes
								// this publishes 25, which fits the dialog's maximum of 100.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});
				
				// the picture is sent as a Base64 encoded PNG
				ByteArrayOutputStream bao1 = new ByteArrayOutputStream();
				// The file is decoded into a full bitmap, compressed as a PNG at quality 100, and
				// recycled right after encoding, which frees the bitmap before the request goes
				// out.
				foto = BitmapFactory.decodeFile(bildpfad);

				foto.compress(Bitmap.CompressFormat.PNG, 100, bao1);
				byte[] ba = bao1.toByteArray();
				String p1 = Base64.encodeBytes(ba);
				foto.recycle();
				foto=null;
				entity.addPart("image", new StringBody(p1, Charset.forName("UTF-8")));
				entity.addPart("userid", new StringBody(userid, Charset.forName("UTF-8")));
				entity.addPart("link", new StringBody(link, Charset.forName("UTF-8")));
				entity.addPart("gender", new StringBody(gender, Charset.forName("UTF-8")));
				entity.addPart("locale", new StringBody(email, Charset.forName("UTF-8")));
				entity.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
				totalSize = entity.getContentLength();

				httppost.setEntity(entity);

				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler returns the body as a string and throws for status codes of
				// 300 and above. That exception lands in the ClientProtocolException branch and
				// sets response to null.
				response = httpclient.execute(httppost, responseHandler);
			} catch (ClientProtocolException e) {
				response = null;
			} catch (IOException e) {
				response = null;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress((int) (progress[0]));
		}

		@Override
		protected void onPostExecute(String sResponses) {
			pd.dismiss();

			ende();
		}
	}

}
