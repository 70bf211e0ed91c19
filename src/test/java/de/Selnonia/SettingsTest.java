/*
 * Tests of the Settings screen and the connection check. The two option checkboxes are stored as
 * Data1 and Data2 and read back through Settings.checkSettings. The sync button replaces the
 * stored Spen model list with the server's spenliste.txt, and the test button reports whether that
 * list has rows. Connection.ConnectionStatus is checked for each network state and for the mobile
 * option.
 */
package de.Selnonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import de.Selnonia.ConCheck.Connection;
import de.Selnonia.Note.R;
import de.Selnonia.Settings.Settings;
import stub.StubServer;

public class SettingsTest extends AppTest {

	@After
	public void restoreServer() throws Exception {
		StubServer.data = new File("stubs/data");
		StubServer.start();
	}

	/**
	 * Returns the text of the latest custom toast, read from its myToastText view.
	 */
	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.myToastText)).getText().toString();
	}

	@Test
	public void optionsAreSavedAndRead() throws Exception {
		Selnonia hub = startApp();
		Settings settings = launch(menu(hub, R.string.einstellungen));
		// Both options start switched on, so one click on each turns it off and SetOk stores that.
		settings.findViewById(R.id.checkBox1).performClick();
		settings.findViewById(R.id.checkBox2).performClick();
		settings.findViewById(R.id.SetOk).performClick();
		assertTrue(settings.isFinishing());
		assertFalse(Settings.checkSettings(hub, "Data1"));
		assertFalse(Settings.checkSettings(hub, "Data2"));

		settings = launch(menu(hub, R.string.einstellungen));
		// A switched-off option shows ein_dekt in red (#CC0000) on its status label.
		for (int id : new int[] { R.id.set_txt_status, R.id.set_txt_status2 }) {
			TextView status = (TextView) settings.findViewById(id);
			assertEquals(hub.getString(R.string.ein_dekt), status.getText().toString());
			assertEquals(Color.parseColor("#CC0000"), status.getCurrentTextColor());
		}
		assertFalse(((CheckBox) settings.findViewById(R.id.checkBox1)).isChecked());
		settings.findViewById(R.id.checkBox1).performClick();
		settings.findViewById(R.id.checkBox2).performClick();
		settings.findViewById(R.id.SetOk).performClick();
		assertTrue(Settings.checkSettings(hub, "Data1"));
		assertTrue(Settings.checkSettings(hub, "Data2"));
	}

	@Test
	public void syncReplacesTheDeviceListFromTheServer() throws Exception {
		File data = Files.createTempDirectory("stubdata").toFile();
		// The server's list file holds two model names, one per line.
		Files.write(new File(data, "spenliste.txt").toPath(), "XY-1\nXY-2\n".getBytes());
		StubServer.data = data;
		Selnonia hub = startApp();
		Settings settings = launch(menu(hub, R.string.einstellungen));
		settings.findViewById(R.id.spensyncbtn).performClick();
		// The sync runs in the background, so the test waits for its toast.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(hub.getString(R.string.spengeraet), toast());
		// The stored list is replaced, not extended: only the two server names remain, in file
		// order, and the seeded models are gone.
		assertEquals(Arrays.asList("XY-1", "XY-2"), SamsungCheck.Spenlist(hub));
	}

	@Test
	public void syncWithServerDownShowsTheErrorAndGoesOn() throws Exception {
		StubServer.stop();
		Selnonia hub = startApp();
		Settings settings = launch(menu(hub, R.string.einstellungen));
		settings.findViewById(R.id.spensyncbtn).performClick();
		// A failed sync shows the sorry toast and leaves Settings open.
		waitFor(() -> ShadowToast.showedCustomToast(hub.getString(R.string.sorry), R.id.myToastText));
		assertFalse(settings.isFinishing());
	}

	@Test
	public void testListSaysOkOnlyWithModels() throws Exception {
		Selnonia hub = startApp();
		Settings settings = launch(menu(hub, R.string.einstellungen));
		settings.findViewById(R.id.spensyncbtn2).performClick();
		// The test button says "OK" while the model table has rows, and sorry once the table is
		// emptied.
		assertEquals("OK", toast());
		hub.openOrCreateDatabase(Settings.DBName, 0, null).execSQL("DELETE FROM " + Settings.tableNameSettingsSpen);
		settings.findViewById(R.id.spensyncbtn2).performClick();
		assertEquals(hub.getString(R.string.sorry), toast());
	}

	@Test
	public void connectionNamesTheNetwork() throws Exception {
		Selnonia hub = startApp();
		ConnectivityManager cm = (ConnectivityManager) hub.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// No active network gives "null", and Wi-Fi gives "wlan".
		assertEquals("null", Connection.ConnectionStatus(hub));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("wlan", Connection.ConnectionStatus(hub));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// Mobile data gives "kein3g" while Data1 is on, as it is after start; switching checkBox1
		// off makes the same network give "mobil".
		assertEquals("kein3g", Connection.ConnectionStatus(hub));
		Settings settings = launch(menu(hub, R.string.einstellungen));
		settings.findViewById(R.id.checkBox1).performClick();
		settings.findViewById(R.id.SetOk).performClick();
		assertEquals("mobil", Connection.ConnectionStatus(hub));
		Context noManager = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Object getSystemService(String name) {
				return null;
			}
		};
		// A context that returns no ConnectivityManager gives "conmanisnull".
		assertEquals("conmanisnull", Connection.ConnectionStatus(noManager));
	}
}
