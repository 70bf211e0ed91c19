/*
 * Tests of the card's back side. The hub's address form and back-side menu entry are driven as a
 * user would; the automatic back, RuckseiteBild_auto, renders the picture and saves it to
 * Selnonia.BackFile, and the saved bitmap is then measured. lines finds the text rows in the
 * address half, and count samples how many pixels of a column range match a colour test, so layout
 * and colour are judged without comparing exact images.
 */
package de.Selnonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.Selnonia.Note.R;

public class BackTest extends AppTest {

	/**
	 * fields must hold seven values in the order of ids; format is the item's index in the format
	 * chooser.
	 */
	static void address(Selnonia hub, int format, String... fields) {
		menu(hub, R.string.gadresse);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(format);
		Dialog form = ShadowDialog.getLatestDialog();
		int[] ids = { R.id.Name, R.id.Zusatz, R.id.Strasse, R.id.Plz, R.id.Stadt, R.id.Land, R.id.Ac };
		for (int i = 0; i < ids.length; i++) {
			((EditText) form.findViewById(ids[i])).setText(fields[i]);
		}
		form.findViewById(R.id.AdresseOk).performClick();
	}

	/** Runs the hub's back-side entry through the automatic back; returns the interactive one. */
	static RuckseiteBild back(Selnonia hub) throws Exception {
		menu(hub, R.string.Back_bearbeiten);
		// The hub starts the automatic back first and starts the interactive RuckseiteBild only
		// after the automatic back's result reaches it.
		IntentForResult request = shadowOf(hub).getNextStartedActivityForResult();
		RuckseiteBild_auto auto = launch(request.intent);
		waitFor(auto::isFinishing);
		giveResult(hub, request, auto);
		return next(hub);
	}

	static Bitmap saved() {
		return BitmapFactory.decodeFile(Selnonia.BackFile.getPath());
	}

	static boolean dark(int c) {
		// A pixel is ink when its channels sum below 300: mid grey (128 each, 384) is light, while
		// pure red (255) counts as dark.
		return Color.red(c) + Color.green(c) + Color.blue(c) < 300;
	}

	/** Top row, inked width and bottom row of each text line in the address half of the card. */
	static List<int[]> lines(Bitmap b) {
		// Each band holds its top row, its widest inked span and its last inked row.
		List<int[]> bands = new ArrayList<>();
		int[] band = null;
		for (int y = 0; y < b.getHeight(); y++) {
			int first = -1, last = -1;
			// Only pixels from 10 right of the middle are scanned, the half where the address
			// goes.
			for (int x = b.getWidth() / 2 + 10; x < b.getWidth(); x++) {
				if (dark(b.getPixel(x, y))) {
					first = first < 0 ? x : first;
					last = x;
				}
			}
			if (first >= 0 && band == null) {
				band = new int[] { y, 0, y };
				bands.add(band);
			}
			// A band closes at an empty row only when that row lies more than 12 below the band's
			// top. Gaps inside a line don't split it: with a top at 100, an empty row at 108 keeps
			// the band open, while one at 113 closes it.
			if (first < 0 && band != null && y - band[0] > 12) {
				band = null;
			}
			if (band != null && first >= 0) {
				band[1] = Math.max(band[1], last - first);
				band[2] = y;
			}
		}
		return bands;
	}

	@Test
	public void keyboardAddressInEachFormat() throws Exception {
		Selnonia hub = startApp();
		String[] fields = { "Jonas Petersen", "Apartment 4B", "Deichweg 17", "25980", "Westerland", "Deutschland", "SH" };
		List<List<int[]>> renders = new ArrayList<>();
		for (int format = 0; format < 4; format++) {
			address(hub, format, fields);
			assertEquals(Arrays.asList(fields), Arrays.asList(Selnonia.name, Selnonia.zusatz, Selnonia.strasse,
					Selnonia.plz, Selnonia.stadt, Selnonia.land, Selnonia.ac));
			// The chooser's index picks the stored format name.
			assertEquals(new String[] { "Standard", "Zusatz", "Us", "Sonder" }[format], Selnonia.adressformat);
			back(hub);
			Bitmap b = saved();
			List<int[]> r = lines(b);
			renders.add(r);
			// the last line stands wholly on the card, and nothing wraps below the city line
			assertTrue(r.get(r.size() - 1)[2] < b.getHeight() - 1);
			// The tops of the last two lines are exactly 50 rows apart.
			assertEquals(50, r.get(r.size() - 1)[0] - r.get(r.size() - 2)[0]);
		}
		// The standard format renders four lines and each other format five; the extra line of
		// Zusatz also moves the first line up.
		assertEquals(4, renders.get(0).size());
		assertEquals(5, renders.get(1).size());
		assertEquals(5, renders.get(2).size());
		assertEquals(5, renders.get(3).size());
		assertTrue(renders.get(1).get(0)[0] < renders.get(0).get(0)[0]);
		// the US line holds city, state and zip; the other countries' line the city alone
		assertTrue(renders.get(2).get(3)[1] > renders.get(3).get(3)[1] + 40);
	}

	static File signature() throws Exception {
		// A solid red 200x60 PNG serves as the signature, so its pixels can be found on the back
		// by colour.
		File sig = File.createTempFile("Signatur_", ".png");
		Bitmap red = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		red.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(sig));
		return sig;
	}

	static int count(Bitmap b, int x0, int x1, java.util.function.IntPredicate p) {
		int n = 0;
		// Every second row and column is sampled, a quarter of the pixels, so a count is about a
		// quarter of the matching area.
		for (int y = 0; y < b.getHeight(); y += 2) {
			for (int x = x0; x < x1; x += 2) {
				n += p.test(b.getPixel(x, y)) ? 1 : 0;
			}
		}
		return n;
	}

	static boolean red(int c) {
		return Color.red(c) > 180 && Color.green(c) < 90 && Color.blue(c) < 90;
	}

	@Test
	public void automaticBackRendersTextAddressAndSignature() throws Exception {
		Selnonia hub = startApp();
		address(hub, 0, "Erika Muster", "", "Weg 1", "12345", "Berlin", "Germany", "");
		Selnonia.grusstext = "Viele Grüße vom Meer und bis bald";
		Selnonia.signaturbildpfad = signature().getPath();
		back(hub);
		assertEquals(new File(Selnonia.CachePath, Selnonia.id_back), Selnonia.BackFile);
		Bitmap b = saved();
		assertEquals(1200, b.getWidth());
		// Greeting and signature both land in the left half: dark pixels for the text, red ones
		// for the signature.
		assertTrue(count(b, 0, 600, BackTest::dark) > 50);
		assertTrue(count(b, 0, 600, BackTest::red) > 100);
	}

	@Test
	public void interactiveBackChangesAlignmentFontAndColour() throws Exception {
		Selnonia hub = startApp();
		address(hub, 0, "Erika Muster", "", "Weg 1", "12345", "Berlin", "Germany", "");
		Selnonia.grusstext = "Hallo";
		RuckseiteBild rb = back(hub);
		Bitmap left = saved();
		rb.findViewById(R.id.button_open).performClick();
		rb.findViewById(R.id.TextCenter).performClick();
		rb.findViewById(R.id.Font).performClick();
		ListView fonts = (ListView) rb.findViewById(R.id.list);
		// The font list has ten rows, each set in its own typeface.
		assertEquals(10, fonts.getAdapter().getCount());
		for (int i = 0; i < 10; i++) {
			TextView row = (TextView) fonts.getAdapter().getView(i, null, fonts).findViewById(R.id.Text015);
			assertNotEquals(Typeface.DEFAULT, row.getTypeface());
			assertNotNull(row.getTypeface());
		}
		// Row 7 is the font that ends up stored as "pacifico".
		fonts.performItemClick(null, 7, 7);
		rb.findViewById(R.id.TextCenter).performClick();
		rb.findViewById(R.id.Color).performClick();
		FrontTest.pickColour(0, 150);
		rb.findViewById(R.id.Fertig).performClick();
		waitFor(rb::isFinishing);
		giveResult(hub, rb);
		assertEquals("pacifico", Selnonia.fonttype);
		assertEquals("center", Selnonia.format);
		assertEquals("#ff0000", Selnonia.textcolor);
		Bitmap center = saved();
		// The first render has no red in the left half, while after the colour change the text
		// there shows red.
		assertEquals(0, count(left, 0, 600, BackTest::red));
		assertTrue(count(center, 0, 600, BackTest::red) > 20);
	}

	@Test
	public void handwrittenGreetingAndAddressDrawTheirPictures() throws Exception {
		Selnonia hub = startApp();
		File thumbs = new File(Environment.getExternalStorageDirectory(), "Selnonia/Files/Thumb");
		thumbs.mkdirs();
		Bitmap blue = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		// The handwritten pictures are read from the Thumb folder, under names built from
		// Selnonia.datum.
		blue.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(new File(thumbs, "AdThumb" + Selnonia.datum + ".jpg")));
		Bitmap green = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		green.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(new File(thumbs, "TxtThumb" + Selnonia.datum + ".jpg")));
		// "bild" makes both address and greeting come from those pictures: blue in the right half,
		// green in the left.
		Selnonia.adressformat = "bild";
		Selnonia.textformat = "bild";
		back(hub);
		Bitmap b = saved();
		assertTrue(count(b, 600, 1200, c -> Color.blue(c) > 180 && Color.red(c) < 80) > 1000);
		assertTrue(count(b, 0, 600, c -> Color.green(c) > 180 && Color.red(c) < 80) > 1000);
	}

	@Test
	public void backThatCannotBeWrittenEndsWithoutResult() throws Exception {
		Selnonia hub = startApp();
		address(hub, 0, "Erika Muster", "", "Weg 1", "12345", "Berlin", "Germany", "");
		RuckseiteBild rb = back(hub);
		// a folder stands where the back picture is written, so writing it fails
		File file = new File(Selnonia.CachePath, Selnonia.id_back);
		file.delete();
		file.mkdir();
		rb.findViewById(R.id.Fertig).performClick();
		waitFor(rb::isFinishing);
		// When the picture can't be written, the interactive back ends with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(rb).getResultCode());
		menu(hub, R.string.Back_bearbeiten);
		RuckseiteBild_auto auto = launch(shadowOf(hub).getNextStartedActivityForResult().intent);
		waitFor(auto::isFinishing);
		// The automatic back hits the same folder, ends canceled as well and shows the sorry
		// toast.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(auto).getResultCode());
		assertEquals(hub.getString(R.string.sorry), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// Removing the folder leaves the cache path free again.
		file.delete();
	}
}
