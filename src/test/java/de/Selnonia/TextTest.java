/*
 * Robolectric tests walk the greeting-text screen from the hub's menu: typing and the character
 * counter, the signature question that the OK button raises, text templates chosen through two
 * nested activities, and the signature drawing screen with undo, brushes, colour, saving and
 * loading an earlier picture. The static helpers build on each other: text() opens the screen,
 * type() and fertig() fill and confirm it, and signing() goes on to the drawing activity, which
 * the tests launch from its recorded intent. Results are read back from static fields of Selnonia
 * such as grusstext, textformat and signaturbildpfad.
 */
package de.Selnonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import de.Selnonia.Note.R;
import de.Selnonia.Zeichnen.Surface;
import de.Selnonia.Zeichnen.SurfaceZeichnen;

public class TextTest extends AppTest {

	/**
	 * Opens the text screen through the hub's menu entry; every test starts here, and
	 * signatureIsDrawnAndSaved calls it a second time on the same hub.
	 */
	static Text text(Selnonia hub) throws Exception {
		menu(hub, R.string.gtext);
		return next(hub);
	}

	/**
	 * Appends one character per call rather than the whole string, so a listener on the field sees
	 * one edit per character, as with typing; the counter checked in the tests follows these
	 * edits.
	 */
	static void type(Text text, String s) {
		EditText edit = (EditText) text.findViewById(R.id.Grussedit1);
		for (char c : s.toCharArray()) {
			edit.append("" + c);
		}
	}

	/**
	 * Returns the alert dialog Robolectric saw last, so it fits only where OK asks in an
	 * AlertDialog; with an empty field OK opens a plain Dialog, which is why
	 * emptyGreetingAsksFirst reads ShadowDialog instead.
	 */
	static AlertDialog fertig(Text text) {
		text.findViewById(R.id.ibtn_ok).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * idle(0) comes after the click so that work the click leaves behind has had its turn before
	 * the caller checks results.
	 */
	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle(0);
	}

	/**
	 * Sends a horizontal line at height y as three touch events 10 ms apart: down at x1, a move at
	 * the midpoint and up at x2. For example, stroke(surface, 10, 20, 100) sends (10,20), (55,20)
	 * and (100,20).
	 */
	static void stroke(android.view.View surface, float x1, float y, float x2) {
		long t = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y, 0));
	}

	/**
	 * Counts the pixels of row y that are not fully transparent. After a line from x 10 to 100 the
	 * count is near 90, and the test asks only for more than 50.
	 */
	static int inked(Bitmap b, int y) {
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			if (Color.alpha(b.getPixel(x, y)) != 0) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void greetingWithoutSignature() throws Exception {
		Text text = text(startApp());
		type(text, "Hallo");
		// The counter shows the characters still free: 450 minus the 5 of Hallo gives 445.
		assertEquals("445", ((TextView) text.findViewById(R.id.counter)).getText().toString());
		AlertDialog ask = fertig(text);
		assertEquals(text.getString(R.string.dialog_unterschrift), shadowOf(ask).getMessage().toString());
		// Declining the signature with the negative button still ends the screen with RESULT_OK
		// and the plain text format.
		click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
		assertEquals("Hallo", Selnonia.grusstext);
		assertEquals("text", Selnonia.textformat);
	}

	@Test
	public void emptyGreetingAsksFirst() throws Exception {
		Text text = text(startApp());
		text.findViewById(R.id.ibtn_ok).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(text.getString(R.string.text_vergessen),
				((TextView) ask.findViewById(R.id.myDialogText)).getText().toString());
		// button3 keeps the screen open, while button1 on the next try closes it with a single
		// space as the greeting.
		ask.findViewById(R.id.button3).performClick();
		assertFalse(text.isFinishing());
		text.findViewById(R.id.ibtn_ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertTrue(text.isFinishing());
		assertEquals(" ", Selnonia.grusstext);
	}

	/** Takes the text at that position of the template category at that position into the text screen. */
	static void template(Text text, int category, int position) throws Exception {
		text.findViewById(R.id.btn_txtvorlagen).performClick();
		IntentForResult vorlageRequest = shadowOf(text).getNextStartedActivityForResult();
		TextVorlage vorlage = launch(vorlageRequest.intent);
		// TextVorlage starts the category chooser as soon as it is launched, so that request can
		// be read right after the launch; both screens are started by hand from the recorded
		// requests.
		IntentForResult katRequest = shadowOf(vorlage).getNextStartedActivityForResult();
		TextVorlageKategorie kat = launch(katRequest.intent);
		BildTest.pick(kat, category);
		// The category result has to reach vorlage before the pick on the next line, because the
		// texts listed there belong to that category.
		giveResult(vorlage, katRequest, kat);
		BildTest.pick(vorlage, position);
		giveResult(text, vorlageRequest, vorlage);
	}

	@Test
	public void templateTextLandsInTheField() throws Exception {
		Text text = text(startApp());
		template(text, 0, 1);
		// This is category 0, position 1 of the stub server's templates. Its 55 characters leave a
		// counter of 450 - 55 = 395.
		String expected = "Herzlichen Glückwunsch und ein tolles neues Lebensjahr!";
		assertEquals(expected, ((EditText) text.findViewById(R.id.Grussedit1)).getText().toString());
		assertEquals("" + (450 - expected.length()), ((TextView) text.findViewById(R.id.counter)).getText().toString());
	}

	static SurfaceZeichnen signing(Selnonia hub, Text text) throws Exception {
		type(text, "Gruß");
		click(fertig(text), DialogInterface.BUTTON_POSITIVE);
		// peek leaves the request recorded, so signatureIsDrawnAndSaved can still take it with
		// getNextStartedActivityForResult when it hands the result back.
		IntentForResult draw = shadowOf(text).peekNextStartedActivityForResult();
		assertEquals(Selnonia.textcolor, draw.intent.getStringExtra("textcolor"));
		return launch(draw.intent);
	}

	@Test
	public void signatureIsDrawnAndSaved() throws Exception {
		Selnonia hub = startApp();
		Text text = text(hub);
		SurfaceZeichnen sign = signing(hub, text);
		Surface surface = (Surface) sign.findViewById(R.id.surface);
		// The bitmap is fetched once, and the checks after undo and after later strokes read this
		// same object. They hold only while the surface keeps drawing into it.
		Bitmap b = surface.getBitmap();
		stroke(surface, 10, 20, 100);
		assertTrue(inked(b, 20) > 50);
		// Undo takes back the whole stroke, leaving no inked pixel on the row.
		sign.findViewById(R.id.ZeichnenUndo).performClick();
		assertEquals(0, inked(b, 20));

		// Brush 0, a wider line and the colour picked at (0, 150) give a red stroke. Brush 2 then
		// erases from x 60 to 100, as the transparent pixel at x 80 shows.
		sign.findViewById(R.id.ZeichnenBrush).performClick();
		ListView brushes = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		brushes.performItemClick(null, 0, 0);
		sign.findViewById(R.id.Strichplus).performClick();
		sign.findViewById(R.id.ZeichnenColor).performClick();
		FrontTest.pickColour(0, 150);
		stroke(surface, 10, 20, 100);
		assertEquals(Color.RED, b.getPixel(50, 20));
		sign.findViewById(R.id.ZeichnenBrush).performClick();
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 2, 2);
		stroke(surface, 60, 20, 100);
		assertEquals(0, Color.alpha(b.getPixel(80, 20)));
		// OK saves the picture under a name that carries Selnonia.datum. In the PNG, the unerased
		// part of the stroke stays red at x 30, and the untouched pixel at (50, 60) stays
		// transparent.
		sign.findViewById(R.id.ZeichnenOk).performClick();

		File saved = new File(SurfaceZeichnen.getPfad());
		assertTrue(saved.getName().equals("Signatur_" + Selnonia.datum + ".png"));
		Bitmap png = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(Color.RED, png.getPixel(30, 20));
		assertEquals(0, Color.alpha(png.getPixel(50, 60)));
		// The request peeked in signing() is taken here, and its result puts the saved path into
		// Selnonia.signaturbildpfad.
		giveResult(text, shadowOf(text).getNextStartedActivityForResult(), sign);
		assertEquals(saved.getPath(), Selnonia.signaturbildpfad);
		assertEquals("Gruß", Selnonia.grusstext);

		// In a second round on the same hub, removing the signature answers with an empty path
		// rather than none.
		sign = signing(hub, text(hub));
		sign.findViewById(R.id.SigEntfernen).performClick();
		assertEquals("", shadowOf(sign).getResultIntent().getStringExtra("signaturbildpfad"));
	}

	@Test
	public void earlierSignatureLoadsFromTheStrip() throws Exception {
		MediaHost.install();
		// This writes a 40 by 10 blue PNG into the temp folder and registers it with MediaHost, so
		// the drawing screen's load strip can list it.
		File old = new File(File.createTempFile("sig", ".png").getParentFile(), "Signatur_alt.png");
		Bitmap red = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.BLUE);
		red.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(old));
		MediaHost.add(old);
		Selnonia hub = startApp();
		SurfaceZeichnen sign = signing(hub, text(hub));
		sign.findViewById(R.id.loadBtn).performClick();
		Gallery strip = (Gallery) sign.findViewById(R.id.gallery1);
		// The strip fills in the background, so the test waits for its single entry before
		// choosing it.
		waitFor(() -> strip.getAdapter().getCount() == 1);
		sign.onItemClick(strip, null, 0, 0);
		Surface surface = (Surface) sign.findViewById(R.id.surface);
		assertEquals(Color.BLUE, surface.getBitmap().getPixel(5, 5));
	}

	static ListView list(Activity a) throws Exception {
		ListView l = (ListView) a.findViewById(R.id.list);
		// The lists get their adapter only once loading ends, so callers wait here before counting
		// items.
		waitFor(() -> l.getAdapter() != null);
		return l;
	}

	@Test
	public void categoryNameTravelsEncodedAndALostServerLeavesEmptyLists() throws Exception {
		Text text = text(startApp());
		template(text, 1, 0);
		assertEquals("Gute Besserung und bald wieder auf den Beinen!", ((EditText) text.findViewById(R.id.Grussedit1)).getText().toString());

		// From here the stub server is down: the category list opens empty, and a category given
		// by hand still yields an empty text list.
		stub.StubServer.stop();
		text.findViewById(R.id.btn_txtvorlagen).performClick();
		TextVorlage vorlage = launch(shadowOf(text).getNextStartedActivityForResult().intent);
		IntentForResult katRequest = shadowOf(vorlage).getNextStartedActivityForResult();
		assertEquals(0, list(launch(katRequest.intent)).getAdapter().getCount());
		shadowOf(vorlage).receiveResult(katRequest.intent, Activity.RESULT_OK, new android.content.Intent().putExtra("kategorie", "Urlaub"));
		assertEquals(0, list(vorlage).getAdapter().getCount());
	}
}
