/*
 * Shows the ten frame image paths in a pull-to-refresh list through LazyAdapterOffline. Pulling to
 * refresh does not reload anything: the listener calls ende, which returns RESULT_OK with an empty
 * intent and closes the activity. GetDataTask sleeps one second on a background thread and then
 * marks the list's refresh complete. online is a static flag that isOnline reads and that all
 * instances share.
 */
package de.Selnonia.PullToRefresh;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import de.Selnonia.Note.R;

import java.util.Arrays;
import java.util.LinkedList;

public class PullToRefreshActivity extends ListActivity {

	private String[] mImages = { "frames/rahmen01.png",
			"frames/rahmen02.png", "frames/rahmen03.png",
			"frames/rahmen04.png", "frames/rahmen05.png",
			"frames/rahmen06.png", "frames/rahmen07.png",
			"frames/rahmen08.png", "frames/rahmen09.png",
			"frames/rahmen10.png" };
	private LinkedList<String> mListItems;
	
	LazyAdapterOffline adapter;
	ImageLoaderOffline imageLoader;
	String[] bilder;
	public static boolean online = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must supply a PullToRefreshListView as the list, because getListView is cast
		// to that type below.
		setContentView(R.layout.pull_to_refresh);
		imageLoader=new ImageLoaderOffline();
		((PullToRefreshListView) getListView())
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						ende();
					}
				});
		mListItems = new LinkedList<String>();
		mListItems.addAll(Arrays.asList(mImages));
		
		adapter = new LazyAdapterOffline(this, mImages);
		setListAdapter(adapter);
		
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... Params) {
			try {
				// An interrupted sleep is ignored, so the task still returns the same paths and
				// finishes the refresh.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return mImages;
		}

		@Override
		protected void onPostExecute(String[] result) {
			((PullToRefreshListView) getListView()).onRefreshComplete();

			super.onPostExecute(result);
		}
	}
	
	public static boolean isOnline() {
		return online;
	}

	public void ende() {
		Intent intent = new Intent();
		setResult(RESULT_OK,intent);
		finish();
	}
}
