/*
 * Content provider under the MediaStore authority that serves the static files list as image rows.
 * A file's list index is both its _id and the last segment of its URI. install empties the list
 * and registers the provider, add and call append files, and query and openFile find files by
 * index.
 */
package de.Selnonia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's media store for the tests: the files it was told of, as image rows (_id, DATA,
 * DISPLAY_NAME) under content://media/external/images/media/<n>.
 */
public class MediaHost extends ContentProvider {

	public static List<File> files = new ArrayList<>();

	public static void install() {
		files.clear();
		Robolectric.buildContentProvider(MediaHost.class).create(MediaStore.AUTHORITY);
	}

	public static Uri add(File file) {
		files.add(file);
		// After install, the first add gives .../media/0 and the second gives .../media/1.
		return Uri.parse("content://media/external/images/media/" + (files.size() - 1));
	}

	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
		return out;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME });
		for (int i = 0; i < files.size(); i++) {
			// A URI ending in "media" lists every file; one ending in "1" lists only the file at
			// index 1.
			if (!uri.getLastPathSegment().equals("media") && !uri.getLastPathSegment().equals("" + i)) {
				continue;
			}
			// A selection argument acts as a substring with its % signs removed, so "%Bilder%"
			// keeps only paths containing "Bilder".
			if (args != null && args.length > 0 && !files.get(i).getPath().contains(args[0].replace("%", ""))) {
				continue;
			}
			c.addRow(new Object[] { i, files.get(i).getPath(), files.get(i).getName() });
		}
		return c;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The last segment must be a numeric index; for "media", parseInt throws.
		return ParcelFileDescriptor.open(files.get(Integer.parseInt(uri.getLastPathSegment())),
				ParcelFileDescriptor.parseMode(mode));
	}

	public String getType(Uri uri) {
		return "image/png";
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
