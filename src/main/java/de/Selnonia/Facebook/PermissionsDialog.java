/*
 * Shows the keys of Utility.currentPermissions, one per line, as a plain text dialog. An empty map
 * gives an empty text, and the order follows the HashMap's iteration.
 */
package de.Selnonia.Facebook;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Lists the permissions the user has granted the app.
 */
public class PermissionsDialog extends Dialog {

	public PermissionsDialog(Activity activity) {
		super(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView list = new TextView(getContext());
		StringBuilder sb = new StringBuilder();
		for (String permission : Utility.currentPermissions.keySet()) {
			sb.append(permission).append('\n');
		}
		list.setText(sb.toString());
		setContentView(list);
	}
}
