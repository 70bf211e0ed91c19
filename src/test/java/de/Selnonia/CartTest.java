/*
 * Robolectric tests of the cart (Warenkorb) and the archive (Archiv). Cards are built in
 * Selnonia's static fields and saved through the hub's save dialog and SaveDataArchiv, then
 * listed, loaded, deleted, scheduled and emptied through the expandable lists. Saving with archive
 * true also lists the card in the archive, as the group counts show. The helpers depend on shared
 * state: saveCard writes a one-colour front into ImageFile, and save hands SaveDataArchiv's result
 * to the hub before taking the cart it opens.
 */
package de.Selnonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Calendar;

import de.Selnonia.Archiv.Archiv;
import de.Selnonia.DB.DBHelperWarenkorb;
import de.Selnonia.DB.SaveDataArchiv;
import de.Selnonia.Hilfe.Support;
import de.Selnonia.Note.R;
import de.Selnonia.SundB.Senden;
import de.Selnonia.Warenkorb.Warenkorb;
import stub.StubServer;

public class CartTest extends AppTest {

	/** Makes a card with a front picture and saves it through the hub's cart entry. */
	static Warenkorb saveCard(Selnonia hub, String datum, String name, boolean archive, int colour) throws Exception {
		// Uses the "Standard" address format. Tests that need another format call the longer
		// overload.
		return saveCard(hub, datum, name, archive, colour, "Standard");
	}

	static Warenkorb saveCard(Selnonia hub, String datum, String name, boolean archive, int colour, String adressformat)
			throws Exception {
		// The fields are set only after neueKarte, so the values below override anything it
		// assigns.
		Selnonia.neueKarte();
		Selnonia.datum = datum;
		Selnonia.adressformat = adressformat;
		front(colour);
		Selnonia.name = name;
		// substring(9) keeps what follows the underscore in the date strings used here. For
		// example, "20261201_110000" gives "Hauptstraße 110000", which a cart test reads back.
		Selnonia.strasse = "Hauptstraße " + datum.substring(9);
		Selnonia.plz = "12345";
		Selnonia.stadt = "Köln";
		Selnonia.land = "Österreich";
		Selnonia.grusstext = "Gruß an " + name;
		return save(hub, archive);
	}

	/** Writes a front picture of one colour to the working card's picture file. */
	static void front(int colour) throws Exception {
		// The 400x240 picture is filled with a single colour. Later tests read pixel (5, 5) of a
		// loaded card's picture to tell cards apart by colour.
		Bitmap front = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
		front.eraseColor(colour);
		front.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(Selnonia.ImageFile));
	}

	/** Saves the working card through the hub's save entry; returns the cart it opens. */
	static Warenkorb save(Selnonia hub, boolean archive) throws Exception {
		menu(hub, R.string.gwarenkorb);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The hub asks whether to archive. The positive button saves to cart and archive, the
		// negative button to the cart only.
		ask.getButton(archive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		// idle(0) lets queued work run before the started activity is read from the shadow.
		idle(0);
		IntentForResult save = shadowOf(hub).getNextStartedActivityForResult();
		SaveDataArchiv sda = launch(save.intent);
		// SaveDataArchiv is launched from the recorded intent and its result given back to the
		// hub. Only then does the hub start the cart that next returns.
		giveResult(hub, save, sda);
		return next(hub);
	}

	/** Chooses that day of 2027 as the sending date in the cart's date slider. */
	static void termin(Warenkorb cart, int month, int day) {
		cart.findViewById(R.id.Termin).performClick();
		Dialog slider = ShadowDialog.getLatestDialog();
		// The DatePicker is the first child of the slider's main layout. The month is zero-based
		// like Calendar's constants, e.g. Calendar.MARCH with day 5.
		DatePicker picker = (DatePicker) ((android.view.ViewGroup) slider.findViewById(R.id.dateSliderMainLayout)).getChildAt(0);
		picker.updateDate(2027, month, day);
		slider.findViewById(R.id.dateSliderOkButton).performClick();
	}

	static Calendar day(Object termin) {
		Calendar day = Calendar.getInstance();
		// Versandtermin holds seconds as a String, and Calendar needs milliseconds. For example,
		// "1800000000" becomes 1800000000000 ms.
		day.setTimeInMillis(Long.parseLong((String) termin) * 1000);
		return day;
	}

	/** Leaves the cart by back and its end button. */
	static void leave(Selnonia hub, Warenkorb cart) {
		// Back asks for confirmation. yes accepts it, and the cart's result then goes to the hub.
		cart.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		yes();
		giveResult(hub, cart);
	}

	static ExpandableListView list(Activity a) {
		return (ExpandableListView) a.findViewById(R.id.ExpandableListView);
	}

	static String groupText(Activity a, int group, int id) {
		ExpandableListAdapter ad = list(a).getExpandableListAdapter();
		// A fresh group view is built from the adapter instead of reading an on-screen row, so
		// this works without laying out the list.
		return ((TextView) ad.getGroupView(group, false, null, list(a)).findViewById(id)).getText().toString();
	}

	static View child(Activity a, int group) {
		// Returns the first child view of a group. In these tests it carries the address, the
		// greeting text and the Laden and Loschen buttons.
		return list(a).getExpandableListAdapter().getChildView(group, 0, true, null, list(a));
	}

	static void yes() {
		// button1 of the latest dialog is the button these tests use to confirm.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
	}

	@Test
	public void savedCardsAreListedInCartAndArchive() throws Exception {
		Selnonia hub = startApp();
		saveCard(hub, "20261201_100000", "Anna", true, Color.RED);
		Warenkorb cart = saveCard(hub, "20261201_110000", "Ben", false, Color.BLUE);
		// Both cards are in the cart, and the archive holds only Anna's.
		assertEquals(2, list(cart).getExpandableListAdapter().getGroupCount());
		assertEquals("Anna", groupText(cart, 0, R.id.a_Name));
		View child = child(cart, 1);
		assertEquals("Hauptstraße 110000", ((TextView) child.findViewById(R.id.a_detail_Strasse)).getText().toString());
		assertEquals("Gruß an Ben", ((TextView) child.findViewById(R.id.a_detail_Text)).getText().toString());
		ImageView thumb = (ImageView) list(cart).getExpandableListAdapter().getGroupView(1, false, null, list(cart))
				.findViewById(R.id.a_Bild);
		assertNotNull(thumb.getDrawable());
		// Neue finishes the cart. Once the hub has its result, the working card is a new one: the
		// name is empty and the date is no longer Ben's.
		cart.findViewById(R.id.Neue).performClick();
		giveResult(hub, cart);
		assertEquals("", Selnonia.name);
		assertNotEquals("20261201_110000", Selnonia.datum);

		menu(hub, R.string.Archiv);
		Archiv archiv = launch(shadowOf(hub).getNextStartedActivity());
		assertEquals(1, list(archiv).getExpandableListAdapter().getGroupCount());
		assertEquals("Anna", groupText(archiv, 0, R.id.a_Name));
		// Only the first ten characters are compared, the day part built from "20261201_100000".
		// The text continues after that.
		assertEquals("01.12.2026", groupText(archiv, 0, R.id.a_Datum).substring(0, 10));
	}

	@Test
	public void cartLoadsDeletesSchedulesAndEmpties() throws Exception {
		Selnonia hub = startApp();
		saveCard(hub, "20261201_100000", "Anna", false, Color.RED);
		saveCard(hub, "20261201_110000", "Ben", false, Color.BLUE);
		Warenkorb cart = saveCard(hub, "20261201_120000", "Cleo", false, Color.GREEN);

		termin(cart, Calendar.MARCH, 5);
		Calendar day = day(Selnonia.Versandtermin);
		assertEquals(2027, day.get(Calendar.YEAR));
		assertEquals(5, day.get(Calendar.DAY_OF_MONTH));
		// The Termin button's label shows the chosen year.
		assertTrue(((Button) cart.findViewById(R.id.Termin)).getText().toString().contains("2027"));

		// This deletes Ben's row after confirmation. Anna and Cleo remain, with Cleo now at index
		// 1.
		child(cart, 1).findViewById(R.id.Loschen).performClick();
		yes();
		assertEquals(2, list(cart).getExpandableListAdapter().getGroupCount());
		assertEquals("Cleo", groupText(cart, 1, R.id.a_Name));

		// Loading Cleo finishes the cart with AKTION "BEARBEITEN". The working card then holds
		// Cleo's fields and her green picture.
		child(cart, 1).findViewById(R.id.Laden).performClick();
		waitFor(cart::isFinishing);
		assertEquals("BEARBEITEN", shadowOf(cart).getResultIntent().getStringExtra("AKTION"));
		assertEquals("Cleo", Selnonia.name);
		assertEquals("Gruß an Cleo", Selnonia.grusstext);
		assertEquals(Color.GREEN, android.graphics.BitmapFactory.decodeFile(Selnonia.ImageFile.getPath()).getPixel(5, 5));

		menu(hub, R.string.bez_warenkorb);
		IntentForResult open = shadowOf(hub).getNextStartedActivityForResult();
		cart = launch(open.intent);
		// Reopening shows a single card, so loading Cleo took her out of the cart.
		assertEquals(1, list(cart).getExpandableListAdapter().getGroupCount());
		ListView sidebar = (ListView) cart.findViewById(R.id.sidebar_list_wk);
		// Sidebar item 1 leads to Support once 600 ms have run. Item 0, once confirmed, finishes
		// the cart cancelled.
		sidebar.performItemClick(null, 1, 1);
		idle(600);
		assertEquals(Support.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
		sidebar.performItemClick(null, 0, 0);
		yes();
		assertTrue(cart.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cart).getResultCode());
	}

	@Test
	public void archiveLoadsDeletesAndShowsEmpty() throws Exception {
		Selnonia hub = startApp();
		saveCard(hub, "20261201_100000", "Anna", true, Color.RED);
		saveCard(hub, "20261201_110000", "Ben", true, Color.BLUE);
		menu(hub, R.string.Archiv);
		Archiv archiv = launch(shadowOf(hub).getNextStartedActivity());
		// neueKarte first, so the name and colour asserted next can only come from the loaded
		// archive row.
		Selnonia.neueKarte();
		child(archiv, 0).findViewById(R.id.Laden).performClick();
		waitFor(archiv::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(archiv).getResultCode());
		assertEquals("Anna", Selnonia.name);
		assertEquals(Color.RED, android.graphics.BitmapFactory.decodeFile(Selnonia.ImageFile.getPath()).getPixel(5, 5));

		// The archive still lists both cards, so loading from the archive keeps the row, unlike
		// the cart.
		archiv = launch(new Intent(hub, Archiv.class));
		assertEquals(2, list(archiv).getExpandableListAdapter().getGroupCount());
		child(archiv, 0).findViewById(R.id.Loschen).performClick();
		yes();
		assertEquals(1, list(archiv).getExpandableListAdapter().getGroupCount());
		assertEquals("Ben", groupText(archiv, 0, R.id.a_Name));
		// menubtn6 opens the sidebar. Its item 0, once confirmed, empties the archive, and a
		// reopened archive shows the R.string.leer text.
		archiv.findViewById(R.id.menubtn6).performClick();
		((ListView) archiv.findViewById(R.id.sidebar_list_archiv)).performItemClick(null, 0, 0);
		yes();
		archiv = launch(new Intent(hub, Archiv.class));
		assertEquals(hub.getString(R.string.leer), ((TextView) archiv.findViewById(R.id.Archivisleer)).getText().toString());
	}

	@Test
	public void cardWithoutNameLoadsAndDeletesItsOwnRow() throws Exception {
		Selnonia hub = startApp();
		saveCard(hub, "20261201_100000", "Anna", true, Color.RED);
		Warenkorb cart = saveCard(hub, "20261201_110000", "", true, Color.BLUE);
		child(cart, 0).findViewById(R.id.Loschen).performClick();
		// button3 backs out of deleting Anna, as the count after the next delete shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
		child(cart, 1).findViewById(R.id.Loschen).performClick();
		yes();
		assertEquals(1, list(cart).getExpandableListAdapter().getGroupCount());
		assertEquals("Anna", groupText(cart, 0, R.id.a_Name));

		menu(hub, R.string.Archiv);
		Archiv archiv = launch(shadowOf(hub).getNextStartedActivity());
		// The archive still holds the nameless card at index 1 after it was deleted from the cart.
		// Loading it yields an empty name and the blue picture.
		child(archiv, 1).findViewById(R.id.Laden).performClick();
		waitFor(archiv::isFinishing);
		assertEquals("", Selnonia.name);
		assertEquals(Color.BLUE, android.graphics.BitmapFactory.decodeFile(Selnonia.ImageFile.getPath()).getPixel(5, 5));
	}

	static String land(Activity a) {
		// Returns the country text from the detail row of the first card.
		return ((TextView) child(a, 0).findViewById(R.id.a_detail_Land)).getText().toString();
	}

	@Test
	public void cardWithoutCityOrWithSmallPictureIsListedAndCardWithoutPictureIsRefused() throws Exception {
		Selnonia hub = startApp();
		Selnonia.neueKarte();
		Selnonia.datum = "20261201_100000";
		Selnonia.adressformat = "Sonder";
		// a picture whose quarter is just the thumbnail's 75 px
		Bitmap.createBitmap(300, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(Selnonia.ImageFile));
		Selnonia.name = "Anna";
		Selnonia.land = "Island";
		// A card with no street, postcode or city is still listed with its country, in the cart
		// and in the archive.
		assertEquals("Island", land(save(hub, true)));
		menu(hub, R.string.Archiv);
		assertEquals("Island", land(launch(shadowOf(hub).getNextStartedActivity())));

		// With the picture file deleted, SaveDataArchiv finishes at once and shows the sorry toast
		// instead of saving.
		Selnonia.ImageFile.delete();
		menu(hub, R.string.gwarenkorb);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		SaveDataArchiv sda = launch(shadowOf(hub).getNextStartedActivityForResult().intent);
		assertTrue(sda.isFinishing());
		assertEquals(hub.getString(R.string.sorry), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dateIsDroppedWhenTheCartIsLeft() throws Exception {
		Selnonia hub = startApp();
		Warenkorb cart = saveCard(hub, "20261201_100000", "Anna", false, Color.RED);
		termin(cart, Calendar.JUNE, 3);
		leave(hub, cart);
		menu(hub, R.string.bez_warenkorb);
		cart = next(hub);
		// After leaving the cart the chosen date is gone: the button shows termin, three spaces
		// and termin_sofort.
		assertEquals(hub.getString(R.string.termin) + "   " + hub.getString(R.string.termin_sofort),
				((Button) cart.findViewById(R.id.Termin)).getText().toString());
		Senden senden = SendTest.send(hub, cart);
		// The order the stub server received under the send's authcode carries an empty termin
		// field.
		assertEquals("", StubServer.orders.get(shadowOf(senden).getResultIntent().getStringExtra("authcode")).fields.get("termin"));
	}

	@Test
	public void eachSavedCardKeepsItsOwnPictures() throws Exception {
		Selnonia hub = startApp();
		leave(hub, saveCard(hub, "20261201_100000", "Anna", false, Color.RED));
		// The same working file is overwritten in blue before the second save.
		front(Color.BLUE);
		save(hub, false);
		DBHelperWarenkorb db = new DBHelperWarenkorb(hub);
		// Rows are read in insertion order. Each row keeps its own picture path and Zeit, so
		// overwriting the working file did not change the first card's red picture.
		android.database.Cursor c = db.getReadableDatabase().rawQuery("SELECT Zeit, Bildpfad FROM Warenkorb ORDER BY _id", null);
		c.moveToFirst();
		String zeit = c.getString(0);
		assertEquals(Color.RED, BitmapFactory.decodeFile(c.getString(1)).getPixel(5, 5));
		c.moveToNext();
		assertNotEquals(zeit, c.getString(0));
		assertEquals(Color.BLUE, BitmapFactory.decodeFile(c.getString(1)).getPixel(5, 5));
		c.close();
		db.close();
	}
}
