/*
 * Tests of picture import from Facebook and Instagram into a Bild request, with StubServer serving
 * the accounts and photos from its data folder. Each chosen photo travels back as a chain of
 * activity results, from the list to Hackbook or Instagram and from there to Bild. Bild then
 * finishes with RESULT_OK after writing the photo to Selnonia.ImageFile, which downloaded compares
 * with the server's file. Lists are filled in the background, so the helpers wait for adapters and
 * visible views.
 */
package de.Selnonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import de.Selnonia.Facebook.Hackbook;
import de.Selnonia.Note.R;
import stub.StubServer;

public class SocialTest extends AppTest {

	@After
	public void dataBack() {
		// Restores the data folder that instagramWithoutPhotosSaysSo replaces.
		StubServer.data = new File("stubs/data");
	}

	static Hackbook facebook(Selnonia hub) throws Exception {
		// Choice 3 in Bild selects Facebook and records "ID_FACEBOOK" in Selnonia.Was.
		Bild bild = BildTest.bild(hub, 3);
		assertEquals("ID_FACEBOOK", Selnonia.Was);
		Hackbook fb = next(bild);
		// FB_lay becomes visible once the login has finished.
		waitFor(() -> fb.findViewById(R.id.FB_lay).getVisibility() == View.VISIBLE);
		return fb;
	}

	static ListView list(Activity a) throws Exception {
		// Waits until the list exists and has an adapter, since its rows arrive after a server
		// request.
		waitFor(() -> a.findViewById(R.id.list) != null && ((ListView) a.findViewById(R.id.list)).getAdapter() != null);
		return (ListView) a.findViewById(R.id.list);
	}

	static void yes() {
		// Confirms the latest dialog with its button1.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
	}

	static void downloaded(Bild bild, String file) throws Exception {
		waitFor(bild::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(bild).getResultCode());
		// The saved image must equal the server's file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/" + file).toPath()), Files.readAllBytes(Selnonia.ImageFile.toPath()));
	}

	@Test
	public void facebookPhotoFromAnAlbum() throws Exception {
		Selnonia hub = startApp();
		Bild bild = BildTest.bild(hub, 3);
		Hackbook fb = next(bild);
		waitFor(() -> fb.findViewById(R.id.FB_lay).getVisibility() == View.VISIBLE);
		fb.findViewById(R.id.FB_Bilder).performClick();
		Activity bilder = next(fb);
		Activity alben = next(bilder);
		ListView albums = list(alben);
		// There are two albums, and the second one is empty.
		assertEquals(2, albums.getAdapter().getCount());
		albums.performItemClick(null, 1, 1);
		giveResult(bilder, alben);
		// An empty album shows bildimportleer_dialog, and its button1 opens the album list again.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.myDialogText) != null);
		assertEquals(bilder.getString(R.string.bildimportleer_dialog),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.myDialogText)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		alben = next(bilder);
		list(alben).performItemClick(null, 0, 0);
		giveResult(bilder, alben);
		ListView photos = list(bilder);
		// The first album has two photos, and each row shows the photo's size in pixels.
		assertEquals(2, photos.getAdapter().getCount());
		TextView size = (TextView) photos.getAdapter().getView(1, null, photos).findViewById(R.id.textView1);
		assertTrue(size.getText().toString().contains("400 px  x  300 px"));
		photos.performItemClick(null, 1, 1);
		yes();
		// The choice goes back from bilder to Hackbook and from Hackbook to Bild.
		giveResult(fb, bilder);
		giveResult(bild, fb);
		downloaded(bild, "facebook/album1/strand.png");
	}

	@Test
	public void likesAndProfileUpload() throws Exception {
		Selnonia hub = startApp();
		// With an image already in Selnonia.ImageFile, Hackbook uploads it to the profile after
		// login without any click.
		Files.copy(new File("stubs/data/facebook/album1/berg.png").toPath(), Selnonia.ImageFile.toPath());
		StubServer.uploads.clear();
		Hackbook fb = facebook(hub);
		waitFor(() -> shadowOf(fb).peekNextStartedActivityForResult() != null);
		Activity upload = next(fb);
		waitFor(upload::isFinishing);
		// The upload's response names the account, and the server received its locale, its user id
		// and an image of more than 100 bytes.
		assertEquals("Bild von Erika Muster gespeichert", shadowOf(upload).getResultIntent().getStringExtra("response"));
		assertEquals("erika@mail.example", StubServer.uploads.get(0).get("locale"));
		assertEquals("100001", StubServer.uploads.get(0).get("userid"));
		assertTrue(((byte[]) StubServer.uploads.get(0).get("image")).length > 100);

		// The like button starts an activity whose toast contains "Postkartenfreunde".
		fb.findViewById(R.id.FB_like).performClick();
		launch(shadowOf(fb).getNextStartedActivity());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Postkartenfreunde"));
	}

	static de.Selnonia.Instagram.Instagram instagram(Selnonia hub, Bild bild) throws Exception {
		de.Selnonia.Instagram.Instagram ig = next(bild);
		WebView page = (WebView) ig.findViewById(R.id.Zahlseite);
		// The next URL is taken from the loaded page through AccountTest.location; Instagram's
		// client must claim that URL itself by returning true, and then show FB_lay.
		String next = AccountTest.location(shadowOf(page).getLastLoadedUrl());
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next));
		assertEquals(View.VISIBLE, ig.findViewById(R.id.FB_lay).getVisibility());
		return ig;
	}

	@Test
	public void instagramOwnAndPopularPhotos() throws Exception {
		Selnonia hub = startApp();
		Bild bild = BildTest.bild(hub, 4);
		de.Selnonia.Instagram.Instagram ig = instagram(hub, bild);
		// FB_Bilder opens the account's own photos; Btn_mehr, used further down, opens the popular
		// ones.
		ig.findViewById(R.id.FB_Bilder).performClick();
		Activity own = next(ig);
		list(own).performItemClick(null, 0, 0);
		yes();
		giveResult(ig, own);
		giveResult(bild, ig);
		downloaded(bild, "instagram/eigene/katze.png");

		// A new Bild request is needed because the first one has finished.
		bild = BildTest.bild(hub, 4);
		ig = instagram(hub, bild);
		ig.findViewById(R.id.Btn_mehr).performClick();
		Activity popular = next(ig);
		assertEquals(2, list(popular).getAdapter().getCount());
		list(popular).performItemClick(null, 1, 1);
		yes();
		giveResult(ig, popular);
		giveResult(bild, ig);
		downloaded(bild, "instagram/beliebt/sonne.png");
	}

	@Test
	public void instagramWithoutPhotosSaysSo() throws Exception {
		// An empty data folder gives an account with no photos, which shows bildimportleer_dialog.
		StubServer.data = Files.createTempDirectory("leer").toFile();
		Selnonia hub = startApp();
		de.Selnonia.Instagram.Instagram ig = instagram(hub, BildTest.bild(hub, 4));
		ig.findViewById(R.id.FB_Bilder).performClick();
		next(ig);
		assertEquals(hub.getString(R.string.bildimportleer_dialog),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.myDialogText)).getText().toString());
	}

	@Test
	public void facebookLostConnectionIsTold() throws Exception {
		Selnonia hub = startApp();
		Files.copy(new File("stubs/data/facebook/album1/berg.png").toPath(), Selnonia.ImageFile.toPath());
		Hackbook fb = facebook(hub);
		waitFor(() -> shadowOf(fb).peekNextStartedActivityForResult() != null);
		// The upload intent is taken before the server stops, so the login has already worked and
		// only the upload fails, ending with RESULT_CANCELED.
		android.content.Intent upload = shadowOf(fb).getNextStartedActivityForResult().intent;
		StubServer.stop();
		Activity up = launch(upload);
		waitFor(up::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(up).getResultCode());

		fb.findViewById(R.id.FB_Bilder).performClick();
		Activity bilder = next(fb);
		org.robolectric.shadows.ShadowActivity.IntentForResult albums = shadowOf(bilder).getNextStartedActivityForResult();
		// Resetting before each step makes the wait see only the toast that this step shows.
		ShadowToast.reset();
		launch(albums.intent);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Exception"));
		ShadowToast.reset();
		// Feeding an album id straight in makes the photo request fail too, again with a toast
		// containing "Exception".
		shadowOf(bilder).receiveResult(albums.intent, Activity.RESULT_OK, new android.content.Intent().putExtra("AlbumID", "album1"));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Exception"));
	}
}
