/*
 * Robolectric tests of the Bild picture step that the hub opens. Each test picks a source in the
 * hub's picture dialog (0 camera, 1 gallery, 2 templates, as the assertions show) and drives the
 * activities Bild starts, handing their results back with giveResult. Every path is checked
 * against the shared static fields Selnonia.ImageFile, ImageFilePath and Was. The static helpers
 * bild, pick and templates are also used by FrontTest.
 */
package de.Selnonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import de.Selnonia.Hilfe.SupportLog;
import de.Selnonia.Note.R;
import stub.StubServer;

public class BildTest extends AppTest {

	/**
	 * This runs after every test, so the test that stops the stub server still leaves it running
	 * for the tests that come after it.
	 */
	@After
	public void serverUp() throws Exception {
		StubServer.start();
	}

	/** Chooses the picture source in the hub's picture entry and launches Bild. */
	static Bild bild(Selnonia hub, int source) throws Exception {
		menu(hub, R.string.iimport);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// The clicked item index selects the source. In the tests below, 0 leads to an
		// IMAGE_CAPTURE request, 1 to ACTION_GET_CONTENT, and 2 to the template screen.
		shadowOf(choice).clickOnItem(source);
		return next(hub);
	}

	static void pick(Activity list, int position) throws Exception {
		// The list gets its adapter only after some delay, so the wait comes before the click.
		// Without it, getAdapter could still be null.
		waitFor(() -> ((ListView) list.findViewById(R.id.list)).getAdapter() != null);
		ListView l = (ListView) list.findViewById(R.id.list);
		// A null view is enough for performItemClick. The position doubles as the row id.
		l.performItemClick(null, position, position);
	}

	/** Picks the category at that position in the categories the template screen opened. */
	static Vorlage templates(Vorlage vorlage, int category) throws Exception {
		// Vorlage opens the category screen first. Vorlage lists templates only after the
		// category's pick is handed back to it.
		VorlageKategorie kat = next(vorlage);
		pick(kat, category);
		giveResult(vorlage, kat);
		return vorlage;
	}

	@Test
	public void templateIsDownloadedIntoTheWorkingFile() throws Exception {
		Selnonia hub = startApp();
		Bild bild = bild(hub, 2);
		assertEquals("ID_VORLAGE", Selnonia.Was);
		Vorlage vorlage = templates(next(bild), 1);
		waitFor(() -> ((ListView) vorlage.findViewById(R.id.list)).getAdapter() != null);
		ListView list = (ListView) vorlage.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		// Measuring and laying out the list at 480x800 makes it create row views. Without this,
		// getChildAt(0) has no row to return.
		list.measure(480, 800);
		list.layout(0, 0, 480, 800);
		ImageView thumb = (ImageView) list.getChildAt(0).findViewById(R.id.Bild);
		waitFor(() -> thumb.getDrawable() != null);
		assertEquals(300, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
		// Back from the template list starts the category screen again instead of leaving Vorlage,
		// as the peeked intent shows.
		vorlage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(VorlageKategorie.class.getName(),
				shadowOf(vorlage).peekNextStartedActivityForResult().intent.getComponent().getClassName());
		// The second pass goes to category 0 and picks its template at position 1. Handing that
		// result to Bild starts the download. Bild then finishes OK, and the working file holds
		// exactly the stub file's bytes.
		templates(vorlage, 0);
		pick(vorlage, 1);
		giveResult(bild, vorlage);
		waitFor(bild::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(bild).getResultCode());
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/vorlagen/Geburtstag/geburtstag02.png").toPath()),
				Files.readAllBytes(Selnonia.ImageFile.toPath()));
	}

	@Test
	public void cancelledCategoriesCancelBild() throws Exception {
		Bild bild = bild(startApp(), 2);
		Vorlage vorlage = next(bild);
		IntentForResult katRequest = shadowOf(vorlage).getNextStartedActivityForResult();
		// Cancelling the category screen that Vorlage opened makes Vorlage end too. Bild passes
		// this on as RESULT_CANCELED with the info extra "abbruch".
		shadowOf(vorlage).receiveResult(katRequest.intent, Activity.RESULT_CANCELED, null);
		giveResult(bild, vorlage);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(bild).getResultCode());
		assertEquals("abbruch", shadowOf(bild).getResultIntent().getStringExtra("info"));
	}

	@Test
	public void downloadWithServerDownOffersTheLog() throws Exception {
		Bild bild = bild(startApp(), 2);
		Vorlage vorlage = templates(next(bild), 0);
		pick(vorlage, 0);
		// The server is stopped only after the template list has loaded and a template is picked.
		// That way only the download fails, and Bild responds by opening SupportLog.
		StubServer.stop();
		giveResult(bild, vorlage);
		waitFor(bild::isFinishing);
		assertEquals(SupportLog.class.getName(), shadowOf(bild).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cameraWritesTheWorkingFile() throws Exception {
		MediaHost.install();
		Selnonia hub = startApp();
		Bild bild = bild(hub, 0);
		IntentForResult capture = shadowOf(bild).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
		Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output URI's last path segment is an index into MediaHost.files. It must map to the
		// working file so the camera writes straight into it.
		assertEquals(Selnonia.ImageFile, MediaHost.files.get(Integer.parseInt(out.getLastPathSegment())));
		// Writing three bytes through the resolver plays the camera's part. After RESULT_OK,
		// ImageFile is exactly those 3 bytes long.
		bild.getContentResolver().openOutputStream(out).write(new byte[] { 1, 2, 3 });
		shadowOf(bild).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
		assertEquals(Activity.RESULT_OK, shadowOf(bild).getResultCode());
		assertEquals(3, Selnonia.ImageFile.length());
	}

	@Test
	public void galleryAndSharedPicturesBecomeTheWorkingFile() throws Exception {
		MediaHost.install();
		File picture = File.createTempFile("foto", ".png");
		Uri uri = MediaHost.add(picture);

		Bild bild = bild(startApp(), 1);
		IntentForResult get = shadowOf(bild).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, get.intent.getAction());
		shadowOf(bild).receiveResult(get.intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(Activity.RESULT_OK, shadowOf(bild).getResultCode());
		// After a gallery pick, ImageFilePath is the picked file's own path.
		assertEquals(picture.getPath(), Selnonia.ImageFilePath);

		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri);
		// This builds a second hub from an ACTION_SEND share intent. That hub first starts a
		// splash Start activity, which is given 3100 ms of idle time before its result returns,
		// and then Was reads ID_CHOOSER.
		Selnonia hub = Robolectric.buildActivity(Selnonia.class, share).setup().get();
		IntentForResult splash = shadowOf(hub).getNextStartedActivityForResult();
		Start start = launch(splash.intent);
		idle(3100);
		giveResult(hub, splash, start);
		assertEquals("ID_CHOOSER", Selnonia.Was);
		// ImageFilePath is cleared so the final assertion proves the share path set ImageFile
		// again, rather than keeping the value left by the gallery pick.
		Selnonia.ImageFilePath = null;
		bild = next(hub);
		assertEquals(Activity.RESULT_OK, shadowOf(bild).getResultCode());
		assertEquals(picture, Selnonia.ImageFile);
	}

	@Test
	public void pictureThatCannotBeFetchedCancelsThePick() throws Exception {
		Bild bild = bild(startApp(), 1);
		String before = Selnonia.ImageFilePath;
		IntentForResult get = shadowOf(bild).getNextStartedActivityForResult();
		// A URI whose picture cannot be fetched makes Bild finish cancelled and leaves
		// ImageFilePath at its earlier value.
		shadowOf(bild).receiveResult(get.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("http://www.cards.example/vorlagen/fehlt.png")));
		waitFor(bild::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(bild).getResultCode());
		assertEquals(before, Selnonia.ImageFilePath);
	}
}
