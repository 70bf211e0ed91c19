/*
 * Tests of the customer account screens, run under Robolectric against StubServer. Each test
 * starts the app and signs in through the hub's login dialog, then follows every screen the app
 * opens by taking the next started intent and launching it by hand. Results are handed back with
 * giveResult, since Robolectric doesn't deliver them on its own, and waitFor runs the main looper
 * until the background server calls are done. Server-side records are checked with
 * StubServer.konto, and lost connections are made with StubServer.stop and start.
 */
package de.Selnonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import de.Selnonia.Login.Kundenbereich;
import de.Selnonia.Login.KundenbereichV2;
import de.Selnonia.Login.Login;
import de.Selnonia.Login.Person;
import de.Selnonia.Login.RegistrierenV2;
import de.Selnonia.Login.TransBetrag;
import de.Selnonia.Login.TransBezahlen;
import de.Selnonia.Note.R;
import stub.StubServer;

public class AccountTest extends AppTest {

	/**
	 * A toast with the app's own view keeps its text in myToastText; a plain toast has no view, so
	 * its text is read from the shadow instead.
	 */
	static String toast() {
		android.view.View v = ShadowToast.getLatestToast().getView();
		return v != null ? ((TextView) v.findViewById(R.id.myToastText)).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Fills the login dialog and presses OK. */
	static void signIn(Login login, String email, String pass, boolean remember) {
		// The login screen shows its form as a dialog, so the latest dialog is the form just
		// opened.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editText1)).setText(email);
		((EditText) d.findViewById(R.id.editText2)).setText(pass);
		((CheckBox) d.findViewById(R.id.checkBox1)).setChecked(remember);
		d.findViewById(R.id.button1).performClick();
	}

	/** Signs in with the stand-in's account through the hub; returns the customer area. */
	static Kundenbereich area(Selnonia hub) throws Exception {
		// Signs in with the account whose data the other tests expect.
		return area(hub, "erika@mail.example", "geheim1");
	}

	/**
	 * The order matters: sign in, wait until the login screen finishes, give its result to the
	 * hub, and only then launch what the hub started in answer, which is the customer area.
	 */
	static Kundenbereich area(Selnonia hub, String email, String pass) throws Exception {
		menu(hub, R.string.Login);
		Login login = next(hub);
		signIn(login, email, pass, true);
		// Login finishes only after the server's answer arrives on a background thread, so there
		// is no result before this wait ends.
		waitFor(login::isFinishing);
		giveResult(hub, login);
		return launch(shadowOf(hub).getNextStartedActivity());
	}

	/** Opens the customer area's transactions list and waits until it has its rows. */
	static ListView transactions(Kundenbereich area) throws Exception {
		area.findViewById(R.id.KD_Transaktionen).performClick();
		ListView list = (ListView) next(area).findViewById(R.id.list);
		// The list gets its adapter only once the server's rows have arrived.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** Taps that link of the hub's login dialog; returns the web screen the hub opens for it. */
	static <T extends Activity> T link(Selnonia hub, int button) throws Exception {
		menu(hub, R.string.Login);
		Login login = next(hub);
		// The button id picks the link; the login screen's result, handed to the hub, makes the
		// hub start the web screen launched below.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		giveResult(hub, login);
		return launch(shadowOf(hub).getNextStartedActivity());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void signInRememberAndLogout() throws Exception {
		Selnonia hub = startApp();
		menu(hub, R.string.Login);
		Login login = next(hub);
		// An empty email is refused at once: the toast is checked with no wait.
		signIn(login, "", "x", false);
		assertEquals(hub.getString(R.string.emailvergessen), toast());
		signIn(login, "erika@mail.example", "falsch", true);
		// A wrong password needs the server's answer, hence the wait, and the login screen stays
		// open for another try.
		waitFor(() -> hub.getString(R.string.namefalsch).equals(toast()));
		assertFalse(login.isFinishing());
		signIn(login, "erika@mail.example", "geheim1", true);
		waitFor(login::isFinishing);
		assertTrue(toast().contains("Erika Muster"));
		// With remember on, the login keeps email, password and the name from the server, and
		// Selnonia.login returns all three in that order.
		assertArrayEquals(new String[] { "erika@mail.example", "geheim1", "Erika Muster" }, Selnonia.login(hub));
		giveResult(hub, login);
		assertEquals(Kundenbereich.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

		// Opening login again while signed in shows a dialog with the user's name; its button1
		// logs out, answers "logout" and empties all three stored values.
		menu(hub, R.string.Login);
		login = next(hub);
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.myDialogText).contains("Erika Muster"));
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertEquals("logout", shadowOf(login).getResultIntent().getStringExtra("info"));
		assertArrayEquals(new String[] { "", "", "" }, Selnonia.login(hub));
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void customerAreaShowsTheServersData() throws Exception {
		Kundenbereich area = area(startApp());
		// The expected strings are the account's server data as the area formats them, the balance
		// with a decimal comma.
		assertEquals("Erika Muster", text(area, R.id.Kdname));
		assertEquals("10001", text(area, R.id.Kdnr));
		assertEquals("01.12.2026", text(area, R.id.Letzter));
		assertEquals("5,00", text(area, R.id.Guthaben));
	}

	static Person person(Kundenbereich area) throws Exception {
		area.findViewById(R.id.KD_bearbeiten).performClick();
		Person p = next(area);
		// Person fills its fields from the server, so an empty street field means the data hasn't
		// arrived yet.
		waitFor(() -> text(p, R.id.KD_strasse).length() > 0);
		return p;
	}

	@Test
	public void myDataIsChangedOnTheServer() throws Exception {
		Kundenbereich area = area(startApp());
		Person p = person(area);
		((EditText) p.findViewById(R.id.KD_strasse)).setText("Große Mühlgasse 5");
		((EditText) p.findViewById(R.id.KD_stadt)).setText("Köln");
		((EditText) p.findViewById(R.id.KD_Nummer)).setText("999");
		p.findViewById(R.id.KD_kunde_speichern).performClick();
		waitFor(p::isFinishing);
		assertEquals(area.getString(R.string.KD_daten_geandert), ShadowToast.getTextOfLatestToast());
		// Reopening Person shows the data reloaded from the server, and StubServer's record
		// confirms that the street and city with non-ASCII letters came through intact.
		p = person(area);
		assertEquals("Große Mühlgasse 5", StubServer.konto("erika@mail.example", "strasse"));
		assertEquals("Köln", StubServer.konto("erika@mail.example", "stadt"));
		assertEquals("Große Mühlgasse 5", text(p, R.id.KD_strasse));
		assertEquals("999", text(p, R.id.KD_Nummer));
		// Deleting the bank data empties the account's "konto" field on the server.
		p.findViewById(R.id.KD_bank_delete).performClick();
		waitFor(p::isFinishing);
		assertEquals("", StubServer.konto("erika@mail.example", "konto"));

		Person pw = person(area);
		((EditText) pw.findViewById(R.id.KD_Pass_neu1)).setText("neu2");
		((EditText) pw.findViewById(R.id.KD_Pass_neu2)).setText("neu2");
		pw.findViewById(R.id.KD_passandern).performClick();
		waitFor(pw::isFinishing);
		assertEquals("neu2", StubServer.konto("erika@mail.example", "pass"));
		// After a change the new password is also the locally stored one.
		assertEquals("neu2", Selnonia.login(pw)[1]);
		// the customer area still holds the old password, which the server no longer takes
		area.findViewById(R.id.KD_bearbeiten).performClick();
		Person stale = next(area);
		((EditText) stale.findViewById(R.id.KD_Pass_neu1)).setText("neu3");
		((EditText) stale.findViewById(R.id.KD_Pass_neu2)).setText("neu3");
		stale.findViewById(R.id.KD_passandern).performClick();
		// The server refuses the change, its message shows as a toast, and the screen stays open.
		waitFor(() -> "Das alte Passwort ist falsch.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(stale.isFinishing());
	}

	@Test
	public void topUpIsPaidOnlyWhenConfirmed() throws Exception {
		Kundenbereich area = area(startApp());
		area.findViewById(R.id.KD_Guthabenladen).performClick();
		TransBetrag betrag = next(area);
		betrag.findViewById(R.id.G_Bezahlen).performClick();
		// Paying with no amount is refused at once with a toast.
		assertEquals(area.getString(R.string.KD_betragvergessen), toast());
		((EditText) betrag.findViewById(R.id.G_Betrag)).setText("10");
		betrag.findViewById(R.id.G_Bezahlen).performClick();
		// Handing the amount screen's result to the area makes it start the payment screen.
		giveResult(area, betrag);
		TransBezahlen pay = next(area);
		WebView page = (WebView) pay.findViewById(R.id.Zahlseite);
		String url = shadowOf(page).getLastLoadedUrl();
		// Before the top-up is paid the page gives no redirect, and the balance stays 5,00.
		assertNull(location(url));
		assertEquals("5,00", StubServer.konto("erika@mail.example", "guthaben"));

		StubServer.markTopupPaid("erika@mail.example");
		// Once the top-up is paid the page redirects; loading the target and reporting progress
		// 100 makes the payment screen answer "ok".
		page.loadUrl(location(url));
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals("ok", shadowOf(pay).getResultIntent().getStringExtra("info"));
		// A fresh area reloads from the server: 5,00 plus the 10 paid gives 15,00, and the list
		// grows from 2 rows to 3.
		Kundenbereich again = launch(new Intent(area.getIntent()));
		assertEquals("15,00", text(again, R.id.Guthaben));
		assertEquals(3, transactions(again).getAdapter().getCount());
	}

	/** Where the page at the URL leads, as the WebView would follow it. */
	static String location(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// With redirects off, the first response's Location header can be read; it is null when
		// the page doesn't redirect.
		c.setInstanceFollowRedirects(false);
		c.getInputStream().readAllBytes();
		return c.getHeaderField("Location");
	}

	@Test
	public void transactionsAreListed() throws Exception {
		Kundenbereich area = area(startApp());
		ListView list = transactions(area);
		assertEquals(2, list.getAdapter().getCount());
		// getView(1, null, list) builds the second row straight from the adapter, without a layout
		// pass.
		TextView betrag = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tr_betrag);
		assertTrue(betrag.getText().toString().startsWith("1,69"));
	}

	@Test
	public void newCustomerRegistersOnTheWebPageAndOpensTheArea() throws Exception {
		Selnonia hub = startApp();
		RegistrierenV2 reg = link(hub, R.id.Reg);
		String url = shadowOf((WebView) reg.findViewById(R.id.Zahlseite)).getLastLoadedUrl();
		assertTrue(url.endsWith("account.php?func=newaccount"));
		// the WebView's part: the form posts as the page says
		HttpURLConnection c = (HttpURLConnection) new URL(url.replace("newaccount", "register")).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The body is URL-encoded: %40 is @, + a space, %26 & and %2B +, so the stored password is
		// "neu 1&+", the string typed in below.
		c.getOutputStream().write("vorname=Jonas&nachname=Neu&email=jonas%40mail.example&pass=neu+1%26%2B".getBytes());
		c.getInputStream().readAllBytes();

		// a password with a space, & and + reaches every account call as typed
		Kundenbereich area = area(hub, "jonas@mail.example", "neu 1&+");
		// The new account gets the next customer number, no balance and no transactions.
		assertEquals("10002", text(area, R.id.Kdnr));
		assertEquals("0,00", text(area, R.id.Guthaben));
		assertEquals(0, transactions(area).getAdapter().getCount());
		area.findViewById(R.id.KD_bearbeiten).performClick();
		Person p = next(area);
		waitFor(() -> text(p, R.id.KD_vorname).equals("Jonas"));
		area.findViewById(R.id.KD_Guthabenladen).performClick();
		TransBetrag betrag = next(area);
		((EditText) betrag.findViewById(R.id.G_Betrag)).setText("10");
		betrag.findViewById(R.id.G_Bezahlen).performClick();
		giveResult(area, betrag);
		String page = shadowOf((WebView) next(area).findViewById(R.id.Zahlseite)).getLastLoadedUrl();
		// The payment page loads with that password and tells that the top-up isn't paid yet.
		assertTrue(new String(new URL(page).openStream().readAllBytes()).contains("noch nicht bezahlt"));
	}

	@Test
	public void aLostConnectionIsToldAndClosesTheDialogs() throws Exception {
		Selnonia hub = startApp();
		StubServer.stop();
		menu(hub, R.string.Login);
		Login login = next(hub);
		signIn(login, "erika@mail.example", "geheim1", false);
		// The null check comes first because toast() would fail when no toast has been shown yet.
		waitFor(() -> ShadowToast.getLatestToast() != null && hub.getString(R.string.internetverbindung).equals(toast()));
		assertFalse(login.isFinishing());

		StubServer.start();
		Kundenbereich area = area(hub);
		Person p = person(area);
		StubServer.stop();
		p.findViewById(R.id.KD_kunde_speichern).performClick();
		waitFor(() -> hub.getString(R.string.internetverbindung).equals(ShadowToast.getTextOfLatestToast()));
		// A failed save closes the latest dialog rather than leaving it open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Clearing the toasts keeps the next wait from matching the toast the failed save left.
		ShadowToast.reset();
		((EditText) p.findViewById(R.id.KD_Pass_neu1)).setText("neu2");
		((EditText) p.findViewById(R.id.KD_Pass_neu2)).setText("neu2");
		p.findViewById(R.id.KD_passandern).performClick();
		waitFor(() -> hub.getString(R.string.internetverbindung).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(p.isFinishing());
		// With the server still down, a new area gets no data, so the customer number stays empty.
		assertEquals("", text(launch(new Intent(area.getIntent())), R.id.Kdnr));
	}

	@Test
	public void forgottenPasswordOpensTheWebPage() throws Exception {
		KundenbereichV2 web = link(startApp(), R.id.Passver);
		WebView page = (WebView) web.findViewById(R.id.Zahlseite);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("account.php?&m="));
		// Loading the logout address and reporting full progress is what closes the web screen.
		page.loadUrl("https://www.greetings-service.example/apps/android/account.php?func=logout");
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertTrue(web.isFinishing());
	}
}
