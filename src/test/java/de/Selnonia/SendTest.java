/*
 * Tests of the order flow from the cart to payment against StubServer. Cards are saved through
 * CartTest, and the cart is sent with a Wi-Fi connection faked. Senden's result intent carries the
 * "fehler" flag and the "authcode" under which the server records the order. Each result is handed
 * back to the hub by giveResult, so the hub starts the next step: Bezahlen with its payment
 * WebView, then Fertig, then the cart cleanup. browse plays the WebView's part by fetching the
 * loaded page and reporting any redirect.
 */
package de.Selnonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import de.Selnonia.Note.R;
import de.Selnonia.SundB.Bezahlen;
import de.Selnonia.SundB.Senden;
import de.Selnonia.Warenkorb.Warenkorb;
import stub.StubServer;

public class SendTest extends AppTest {

	/**
	 * This runs after each test, so a test that stops the server leaves it running again for the
	 * next one.
	 */
	@After
	public void serverUp() throws Exception {
		StubServer.start();
	}

	/** Saves a typed and a handwritten card and sends the cart on 3 Jun 2027; returns Senden when it is done. */
	static Senden send(Selnonia hub) throws Exception {
		// The first card is typed, and its address fields are what the upload check reads back as
		// card 0.
		CartTest.saveCard(hub, "20261201_100000", "Jürgen Weiß", false, Color.RED);
		// The name of this address image carries the second card's timestamp, and its three bytes
		// come back as that card's "adressbild".
		File adresse = new File(Environment.getExternalStorageDirectory(), "Selnonia/Files/Adresse/Adresse20261201_110000.png");
		adresse.getParentFile().mkdirs();
		Files.write(adresse.toPath(), new byte[] { 7, 7, 7 });
		Warenkorb cart = CartTest.saveCard(hub, "20261201_110000", "", false, Color.BLUE, "bild");
		// Sets the delivery day, which the server's "termin" field must show as day 3.
		CartTest.termin(cart, java.util.Calendar.JUNE, 3);
		return send(hub, cart);
	}

	/** Sends the cart over Wi-Fi; returns Senden when it is done. */
	static Senden send(Selnonia hub, Warenkorb cart) throws Exception {
		android.provider.Settings.System.putString(hub.getContentResolver(), android.provider.Settings.System.ANDROID_ID, "0123abcd");
		ConnectivityManager cm = (ConnectivityManager) hub.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sending runs with a connected Wi-Fi network active, which Connection.ConnectionStatus
		// reports as "wlan".
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The send button finishes the cart with a result; delivering that result makes the hub
		// start Senden, which next launches.
		cart.findViewById(R.id.Senden).performClick();
		giveResult(hub, cart);
		Senden senden = next(hub);
		// Senden finishes once the upload has ended, whether it worked or not.
		waitFor(senden::isFinishing);
		return senden;
	}

	static Bezahlen pay(Selnonia hub) throws Exception {
		Senden senden = send(hub);
		giveResult(hub, senden);
		return next(hub);
	}

	static WebView page(Bezahlen b) {
		return (WebView) b.findViewById(R.id.Zahlseite);
	}

	/** The WebView's part: loads the page and follows where it leads. */
	static void browse(Bezahlen b) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page(b)).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so that the Location header can be read.
		c.setInstanceFollowRedirects(false);
		String next = c.getHeaderField("Location");
		// Reading the body completes the request on the server before the redirect is reported.
		c.getInputStream().readAllBytes();
		if (next != null) {
			// Reporting the redirect through onPageStarted lets Bezahlen's WebViewClient react as
			// if the page had navigated there.
			shadowOf(page(b)).getWebViewClient().onPageStarted(page(b), next, null);
		}
	}

	@Test
	public void cartIsUploadedAndThePaymentPageLoads() throws Exception {
		Selnonia hub = startApp();
		Senden senden = send(hub);
		// "FALSE" in "fehler" means the upload worked.
		assertEquals("FALSE", shadowOf(senden).getResultIntent().getStringExtra("fehler"));
		String authcode = shadowOf(senden).getResultIntent().getStringExtra("authcode");
		StubServer.Order order = StubServer.orders.get(authcode);
		assertEquals("android", order.fields.get("device"));
		assertEquals(3, CartTest.day(order.fields.get("termin")).get(java.util.Calendar.DAY_OF_MONTH));
		// Both cards arrive, in the order they were saved.
		assertEquals(2, order.cards.size());
		assertEquals("Jürgen Weiß", order.cards.get(0).get("name"));
		assertEquals("Hauptstraße 100000", order.cards.get(0).get("strasse"));
		assertEquals("12345 Köln", order.cards.get(0).get("stadt"));
		assertEquals("Österreich", order.cards.get(0).get("land"));
		assertEquals("Gruß an Jürgen Weiß", order.cards.get(0).get("grusstext"));
		assertArrayEquals(new byte[] { 7, 7, 7 }, (byte[]) order.cards.get(1).get("adressbild"));
		// The second card's image is the saved front image file, byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
				"Selnonia/Bilder/Vorderseite20261201_110000.png").toPath()), (byte[]) order.cards.get(1).get("image"));

		giveResult(hub, senden);
		// The intent is only peeked, so it stays queued; it carries the same authcode and an empty
		// user.
		Intent pay = shadowOf(hub).peekNextStartedActivityForResult().intent;
		assertEquals(authcode, pay.getStringExtra("authcode"));
		assertEquals("", pay.getStringExtra("user"));
		Bezahlen b = launch(pay);
		assertTrue(shadowOf(page(b)).getLastLoadedUrl().endsWith("payment.php?authcode=" + authcode));
	}

	@Test
	public void unpaidOrderEndsByBack() throws Exception {
		Bezahlen b = pay(startApp());
		// Without markPaid the redirect does not finish Bezahlen; only back and then confirming
		// with button1 end it, with aktion "ende", and the order stays unpaid.
		browse(b);
		assertFalse(b.isFinishing());
		b.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertEquals("ende", shadowOf(b).getResultIntent().getStringExtra("aktion"));
		assertFalse(StubServer.orders.get(b.getIntent().getStringExtra("authcode")).paid);
	}

	@Test
	public void paidOrderThanksAndNotifies() throws Exception {
		Selnonia hub = startApp();
		Bezahlen b = pay(hub);
		// Marking the order paid before browsing makes the redirect end Bezahlen with aktion "ok".
		StubServer.markPaid(b.getIntent().getStringExtra("authcode"));
		browse(b);
		assertEquals("ok", shadowOf(b).getResultIntent().getStringExtra("aktion"));
		giveResult(hub, b);
		Fertig fertig = next(hub);
		assertTrue(((TextView) fertig.findViewById(R.id.textView1)).getText().toString().startsWith("Vielen Dank"));
		fertig.findViewById(R.id.EndeOk).performClick();
		giveResult(hub, fertig);
		// After Fertig's result the hub starts one more activity, and once that has run the cart
		// is empty.
		launch(shadowOf(hub).getNextStartedActivity());
		menu(hub, R.string.bez_warenkorb);
		assertEquals(0, CartTest.list(next(hub)).getExpandableListAdapter().getGroupCount());
		// A fresh one-card order with no day set sends an empty "termin".
		Senden again = send(hub, CartTest.saveCard(hub, "20261202_100000", "Anna", false, Color.RED));
		StubServer.Order order = StubServer.orders.get(shadowOf(again).getResultIntent().getStringExtra("authcode"));
		assertEquals(1, order.cards.size());
		assertEquals("", order.fields.get("termin"));
		NotificationManager nm = (NotificationManager) hub.getSystemService(Context.NOTIFICATION_SERVICE);
		// The paid order leaves exactly one notification.
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// Opening a hub with the notification's saved intent shows noti_text and starts an
		// activity with aktion "clear", which removes the notification once launched.
		Selnonia opened = Robolectric.buildActivity(Selnonia.class, tap).setup().get();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(hub.getString(R.string.noti_text), shadowOf(shown).getMessage().toString());
		Intent clear = shadowOf(opened).getNextStartedActivity();
		assertEquals("clear", clear.getStringExtra("aktion"));
		launch(clear);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void serverDownShowsSendFail() throws Exception {
		Selnonia hub = startApp();
		// With the server stopped, Senden ends with "fehler" set to "TRUE", and the hub shows
		// send_fail_dialog.
		StubServer.stop();
		Senden senden = send(hub);
		assertEquals("TRUE", shadowOf(senden).getResultIntent().getStringExtra("fehler"));
		giveResult(hub, senden);
		assertEquals(hub.getString(R.string.send_fail_dialog),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
