package de.Selnonia;

import android.widget.ListView;

import org.junit.Test;

import de.Selnonia.Note.R;

/**
 * The README's start command: launches the app from its launcher with the stand-in server up
 * and prints the entries of the hub's menu.
 */
public class RunApp extends AppTest {

	@Test
	public void run() throws Exception {
		ListView list = (ListView) startApp().findViewById(R.id.sidebar_list);
		System.out.println("Menu:");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("  " + ((myMenu) list.getAdapter().getItem(i)).title);
		}
	}
}
