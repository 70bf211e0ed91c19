/*
 * Robolectric tests of the hub activity Selnonia and of what it starts. Setting up the hub starts
 * the Start splash for a result. On a first start the splash seeds the settings row and the Spen
 * model list, then shows a welcome screen after a delay. Later starts only show the splash, which
 * then finishes by itself. The other tests open sidebar entries and drive the Info dialogs, the
 * Support mail and the card-format choice.
 */
package de.Selnonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import de.Selnonia.Note.R;
import de.Selnonia.Settings.DBHelperSettings;
import de.Selnonia.Settings.Settings;

public class HubTest extends AppTest {

	/**
	 * Counts the rows with _id 0 in the settings table; both start tests expect 1, so a repeated
	 * start must not add another row.
	 */
	int settingsRows(Activity a) {
		SQLiteDatabase db = new DBHelperSettings(a).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM " + Settings.tableNameSettings + " WHERE _id=0", null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void firstStartSeedsTablesAndWelcomesThenShowsMenu() throws Exception {
		Selnonia hub = Robolectric.buildActivity(Selnonia.class).setup().get();
		// Setting up the hub alone starts Start for a result, with no menu action needed.
		ShadowActivity.IntentForResult splash = shadowOf(hub).getNextStartedActivityForResult();
		assertEquals(Start.class.getName(), splash.intent.getComponent().getClassName());
		Start start = launch(splash.intent);
		// A first start stores exactly SamsungCheck.MODELS, in the same order.
		assertEquals(Arrays.asList(SamsungCheck.MODELS), SamsungCheck.Spenlist(start));
		// 3100 ms passes the splash delay, which the later-start test places between 1000 and 3100
		// ms.
		idle(3100);
		TextView welcome = (TextView) start.findViewById(R.id.wel_txt);
		assertTrue(welcome.getText().toString().startsWith("Willkommen"));
		assertEquals(1, settingsRows(start));
		assertTrue(Settings.checkSettings(start, "Data1"));
		// The welcome button finishes Start with RESULT_OK.
		start.findViewById(R.id.wel_bt).performClick();
		assertTrue(start.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());

		// Each row is a myMenu whose title must match the R.array.menu entry at the same index,
		// and there must be no extra rows.
		ListView list = (ListView) hub.findViewById(R.id.sidebar_list);
		String[] entries = hub.getResources().getStringArray(R.array.menu);
		assertEquals(entries.length, list.getAdapter().getCount());
		for (int i = 0; i < entries.length; i++) {
			assertEquals(entries[i], ((myMenu) list.getAdapter().getItem(i)).title);
		}
	}

	@Test
	public void laterStartOnlyShowsTheSplash() throws Exception {
		// startApp has already completed one start, so this hub finds an existing settings row.
		startApp();
		Selnonia hub = Robolectric.buildActivity(Selnonia.class).setup().get();
		Start start = launch(shadowOf(hub).getNextStartedActivityForResult().intent);
		// The splash is still open at 1000 ms and has finished by 3100 ms, and the welcome view
		// never appears.
		idle(1000);
		assertFalse(start.isFinishing());
		idle(2100);
		assertTrue(start.isFinishing());
		assertNull(start.findViewById(R.id.wel_txt));
		assertEquals(1, settingsRows(start));
		assertEquals(SamsungCheck.MODELS.length, SamsungCheck.Spenlist(start).size());
	}

	@Test
	public void infoShowsAboutWithVersionAndAgb() throws Exception {
		Selnonia hub = startApp();
		Info info = launch(menu(hub, R.string.info));
		Dialog about = ShadowDialog.getLatestDialog();
		TextView title = (TextView) about.findViewById(R.id.myDialogTitle);
		// The about title is the info_uber text followed by " ...(v.1.0)".
		assertEquals(hub.getString(R.string.info_uber) + " ...(v.1.0)", title.getText().toString());
		// button1 leads from the about dialog to the AGB dialog and from there back again; button3
		// closes Info with RESULT_OK.
		about.findViewById(R.id.button1).performClick();
		Dialog agb = ShadowDialog.getLatestDialog();
		assertEquals(hub.getString(R.string.info_agb),
				((TextView) agb.findViewById(R.id.myDialogTitle)).getText().toString());
		agb.findViewById(R.id.button1).performClick();
		Dialog back = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) back.findViewById(R.id.myDialogTitle)).getText().toString()
				.startsWith(hub.getString(R.string.info_uber)));
		back.findViewById(R.id.button3).performClick();
		assertTrue(info.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
	}

	@Test
	public void supportMailsDeviceDataAndTheLog() throws Exception {
		Selnonia hub = startApp();
		Intent support = menu(hub, R.string.Support);
		// The menu intent passes Selnonia.MEMORY on, and the mail text reports it in megabytes.
		assertEquals(Selnonia.MEMORY, support.getStringExtra("MEMORY"));
		Activity a = launch(support);
		// The ACTION_SEND intent sits inside the started chooser as its EXTRA_INTENT.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { hub.getString(R.string.mailadresse) },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("APP-RAM: " + Selnonia.MEMORY + "MB"));
		assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));

		new FileWriter(new File(Selnonia.logpath)).append("log").close();
		a = launch(support);
		mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("file://" + Selnonia.logpath, mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}

	@Test
	public void cardFormatIsKeptAndNeedsAChoice() throws Exception {
		Selnonia hub = startApp();
		menu(hub, R.string.pk_format);
		// Auswahl's result is handed back by hand with receiveResult; with checkBox2 chosen, the
		// hub then stores "JK" in Selnonia.WHAT.
		ShadowActivity.IntentForResult req = shadowOf(hub).getNextStartedActivityForResult();
		Auswahl auswahl = launch(req.intent);
		((CheckBox) auswahl.findViewById(R.id.checkBox2)).setChecked(true);
		auswahl.findViewById(R.id.button1).performClick();
		shadowOf(hub).receiveResult(req.intent, shadowOf(auswahl).getResultCode(), shadowOf(auswahl).getResultIntent());
		assertEquals("JK", Selnonia.WHAT);

		menu(hub, R.string.pk_format);
		auswahl = launch(shadowOf(hub).getNextStartedActivityForResult().intent);
		CheckBox jk = (CheckBox) auswahl.findViewById(R.id.checkBox2);
		assertTrue(jk.isChecked());
		jk.setChecked(false);
		((Button) auswahl.findViewById(R.id.button1)).performClick();
		// With nothing checked, confirming only shows this custom toast, and Auswahl stays open.
		assertEquals("Ey Alter, nix ausgewählt",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.myToastText)).getText().toString());
		assertFalse(auswahl.isFinishing());
	}

	@Test
	public void welcomeTappedTwiceEndsTheSplash() throws Exception {
		Selnonia hub = Robolectric.buildActivity(Selnonia.class).setup().get();
		Start start = launch(shadowOf(hub).getNextStartedActivityForResult().intent);
		idle(3100);
		// A second tap on an already finishing Start must not fail.
		start.findViewById(R.id.wel_bt).performClick();
		start.findViewById(R.id.wel_bt).performClick();
		assertTrue(start.isFinishing());
	}
}
