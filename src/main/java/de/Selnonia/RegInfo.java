/*
 * Shows an info dialog over the selnonia layout as soon as the activity is created, and reports
 * RESULT_OK to its caller once the user presses the dialog's only button. onCreate sets the layout
 * and calls ueber, which builds and shows the dialog. Because the dialog cannot be cancelled any
 * other way, its button handler is the one route to ende, which sets the result and finishes. The
 * dialog's title, message and button text come from string resources. The two HTML string fields
 * are not read by the methods in this class.
 */
package de.Selnonia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import de.Selnonia.Note.R;

/**
 * Shows a non-cancelable info dialog over the selnonia layout and finishes with RESULT_OK once
 * the user leaves it.
 */
public class RegInfo extends Activity {
	/**
	 * Builder for the info dialog; ueber replaces it with a new builder on each call, so it holds
	 * only the most recent dialog's settings.
	 */
	AlertDialog.Builder adb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the dialog is shown, so the dialog appears as a window on top
		// of this content rather than over a blank activity.
		setContentView(R.layout.selnonia);		
			
		
		// Showing the dialog straight from onCreate means the activity has no other visible
		// purpose: it exists only to present this dialog and return a result.
		ueber();
	}
	

	/**
	 * Builds the dialog step by step on adb and shows it. Every text is read through getResources,
	 * so the dialog follows the device's resource language. The one button handler closes the
	 * dialog and then calls ende, which makes that click the moment the caller gets its result.
	 */
	public void ueber() {
		adb = new AlertDialog.Builder(this);

		// With cancelable false, neither the back key nor a touch outside the dialog closes it.
		// That forces the user through the negative button, which is what calls ende; without it
		// the dialog could vanish and leave the activity open with no result set.
		adb.setCancelable(false);

		adb.setTitle(getResources().getString(R.string.buttonRegInfo));
		// The regvorteile resource holds HTML markup; Html.fromHtml turns tags such as bold and
		// line breaks into styled text, so the dialog shows formatting instead of raw tags.
		adb.setMessage(Html.fromHtml(getResources().getString(R.string.regvorteile)));

		// The negative button is the only button added, so it acts as the single exit from the
		// dialog.
		adb.setNegativeButton(getResources().getString(R.string.Zuruck),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						 // The dialog is closed first, so it is no longer showing when ende
						 // finishes the activity underneath it.
						 dialog.cancel();	
						 ende();
					}
				});

		// Sets the icon shown beside the title from the dialog_icon drawable.
		adb.setIcon(R.drawable.dialog_icon);
		// show both creates the AlertDialog from the builder and displays it; the call returns at
		// once, so onCreate finishes while the dialog waits for the click.
		adb.show();
	}

	/**
	 * Ends the activity with a success result; it is reached only from the dialog's button handler
	 * in this class.
	 */
	public void ende() {
		// zurückgehen
		Intent i = new Intent();
		// The empty Intent carries no extras; a caller that started this activity with
		// startActivityForResult only sees RESULT_OK.
		setResult(RESULT_OK, i);
		// Finishing removes the activity, and the layout behind the dialog with it, from the back
		// stack.
		super.finish();
	}

	/**
	 * Built once per instance by concatenating HTML fragments into a single string of paragraphs,
	 * bold headings and br line breaks; the dialog above takes its message from the regvorteile
	 * resource, not from this field.
	 */
	String ueber = "<p>Kartenversand.example bietet Ihnen die Möglichkeit individuelle Postkarten zu erstellen und zu verschicken – "+
"unabhängig davon wo Sie sich gerade befinden, <b>weltweit</b>."+
"<br /><br />"+
"Über die Kartenversand.example Webseite und die verschiedenen Handy-Applikationen wie zum Beispiel die Android-App „Kartenversand“ "+
"können Sie in wenigen Schritten <b>Ihren ganz persönlichen Urlaubsgruß verschicken</b>."+
"<br /><br />"+
"Und so einfach geht es:"+
"<br /><br />"+
"Wählen Sie ein Foto aus, geben Sie Ihren Grußtext und die Empfängeradresse ein, bezahlen und abschicken, fertig."+
"</p><br />"+
"<p>Eine Selnonia kostet 1,69 Euro für den Versand nach Deutschland."+
"<br /><br />"+
"Der Versand in alle anderen Länder weltweit kostet 1,99 Euro."+
"<br /><br />"+
"Wenn Sie einen Gutscheincode haben verringert sich der Preis um den jeweiligen Gutscheinwert."+
"<br /><br />"+
"Im Preis ist der Druck und der Versand enthalten. Preis inklusive Mehrwertsteuer."+
"<br /><br />"+
"Je nach Zahlungsoption können Gebühren für die Transaktion anfallen."+
"<br />"+
"Die genauen Gebühren für den Auftrag sind beim Bezahlvorgang aufgeführt."+
"</p><br />"+
"<p>Sie haben die Möglichkeit mehrere Postkarten auf einmal zu verschicken. Damit fällt die Gebühr für die Zahlung "+
"nur einmalig an."+
"</p><br />"+
"<p><b>Kartenversand.example versendet weltweit</b>."+
"<br /><br />"+
"Ihre Selnonia ist innerhalb 2-3 Werktagen beim Empfänger (Deutschland)."+
"<br /><br />"+
"Der Versand an einen Empfänger außerhalb Deutschlands dauert in der Regel 3-5 Werktage."+
"</p><br /><br />"+
"<p><b>WICHTIGER HINWEIS!</b>"+
"<br /><br />"+
"Im Ausland können für Datenverbindungen hohe Roaminggebühren anfallen."+
"<br />"+
"Wir empfehlen daher den Dienst über ein WLAN Netzwerk zu nutzen, zum Beispiel im Hotel oder über einen Hotspot."+
"</p><br /><br />"+
"<p>Angeboten wird dieser Dienst von :"+
"</p>"+
"<p><b>Max Beispiel & <br />Erika Muster GbR</b>"+
"<br />"+
"Musterstraße 1<br />"+
"12345 Musterstadt<br />"+
"Telefon: +49 000 000 00 00<br />"+
"Mobil: +49 000 000 00 00<br />"+
"E-Mail: office@kartenversand.example<br />"+
"Web: www.kartenversand.example"+
"<br /><br />"+
"Gesellschafter: <br /><br />"+
"Max Beispiel und <br />Erika Muster"+
"<br /><br />"+
"USt.-ID: DE000000000"+
"</p>";
	
	/**
	 * A second HTML string assembled the same way, one paragraph per numbered section with a bold
	 * heading followed by br-separated clauses; like the field above it is only built, not read,
	 * by this class.
	 */
	String agb = "<p><b>§1 Geltungsbereich und Rechtsgrundlagen</b>"+ 
"<br /><br />"+ 
"1. Die folgenden allgemeinen Geschäftsbedingungen beinhalten ein "+ 
"vorformuliertes vereinfachtes Klauselwerk, welches als Vertragsgrundlage zwischen dem "+ 
"Betreiber der Internetplattform http://www.kartenversand.example, der Max Beispiel und Erika Muster GbR und Ihnen, als Kunde bzw Auftragsgeber "+ 
"gilt.<br />"+ 
"2. Hiermit wird ausdrücklich darauf hingewiesen, dass andere allgemeine Geschäftsbedingungen, "+ 
"etwa von dem Auftragsgeber, hier keinerlei Anwendung finden."+ 
"</p>"+ 
 
"<p><b>§2 Vertragsschluss</b>"+ 
"<br /><br />"+ 
"1. Mit einer Bestellung unserer Dienstleistung erkennt der Auftragsgeber unsere "+ 
"allgemeinen Geschäftsbedingungen an. Dies gilt sowohl für die Nutzung via Internet als auch über "+ 
"internetfähige Handys mit den verbundenen Applikationen. Mit der Übertragung der Kundendaten gilt der "+ 
"Vertrag als rechtskräftig.<br />"+ 
"2. Vorbehaltlich dessen, dass der Auftragsgeber sittenwiedrige Inhalte übermittelt, oder "+ 
"gegen geltendes Recht verstößt, ist der Betreiber berechtigt, von diesem Vertrag zurück zu treten."+ 
"</p>"+ 
 
"<p><b>§3 Leistungsumfang</b>"+ 
"<br /><br />"+ 
"1. Der Vertrag beinhaltet die Produktion sowie die Übermittlung einer vom Auftragsgeber "+ 
"gestalteten Selnonia, an eine vom Auftragsgeber angegebene Adresse.<br />"+ 
"2. Die Beförderung dieser Selnonia wird durch ein bekanntes deutsches Versandunternehmen "+ 
"erfolgen.<br />"+ 
"3. Mit Abgabe bei dem Versandunternehmen gilt unsere Leistung als vollbracht.<br />"+ 
"4. Der Betreiber ist nicht verpflichtet, die überlassenen Daten auf Ihre Richtigkeit, "+ 
"Vollständigkeit oder auf die Einhaltung gesetzlicher Bestimmungen zu überprüfen.<br />"+ 
"5. Für Mängel, die durch die vom Auftragsgeber überlassenen Daten entstehen, "+ 
"übernimmt der Betreiber keine Haftung.<br />"+ 
"6. Der Betreiber behält sich vor, Empfehlungen von Reisebüros oder Reiseveranstaltern "+ 
"auf dieser Selnonia zu platzieren.<br />"+ 
"7. Für den Fall das durch den Inhalt eine Urheberschutzverletzung, Wettbewerbsschutzverletzung "+ 
"oder sonstige Rechte Dritter verletzt werden, stellt der Auftragsgeber den Betreiber von Rechten "+ 
"Dritter frei."+ 
"</p>"+ 
 
"<p><b>§4 Pflichten des Auftragsgeber</b>"+ 
"<br /><br />"+ 
"1. Der Auftragsgeber ist verpflichtet, die Daten vor der Übermittlung an den Betreiber "+ 
"auf deren Richtigkeit zu überprüfen. Dies gilt insbesondere sowohl für die Qualität und den Druckbereich "+ 
"der Grafik als auch für die Versandfähigkeit der Adresse.<br />"+ 
"2. Mängel, die durch den Betreiber entstanden sind, sind unverzüglich mitzuteilen. Mit Ablauf "+ 
"von zwei Wochen stellt der Auftragsgeber den Betreiber von Regressansprüchen frei."+ 
"</p>"+ 
 
"<p><b>§5 Preise, Fälligkeit und Mahnungen</b>"+ 
"<br /><br />"+ 
"1. Die Vergütung ist nach Vertragsschluss per Vorkasse sofort zur Zahlung fällig. "+ 
"Dies wird durch eine vom Auftragsgeber ausgewählte Zahlungsart abgerechnet.<br />"+
"<br />"+ 
"2. Rechnungen werden ausschließlich als Email versendet. Für gestellte Rechnungen, wie etwa bei Gutscheinbestellungen, "+  
"ist ein max. Zahlungsziel von 14 Tagen vorgesehen. Sollte der Aufftraggeber dieser Frist nicht nachkommen, so wird der Betrag durch "+  
"den Betreiber angemahnt.Hierfür entstehen dem Auftraggeber zusätzliche Kosten. (Mahnstufe1 = 2,50 Euro, Mahnstufe2 = 5,- Euro, Mahnstufe 3 = 7,50 Euro) "+
"<br /><br />"+ 
"3. Mit der Wahl der Bezahlmethode Lastschriftverfahren ermächtigen Sie uns, den Gesamtbetrag von Ihrem Konto einzuziehen. "+ 
"Der Auftraggeber ist in diesem Fall dazu verpflichtet, sich über die notwendige Kontodeckung einen Überblick zu verschaffen. "+ 
"Sollte der Betrag nicht abgebucht werden können, so werden dem Auftraggeber alle entstehenden Kosten sowie eine Bearbeitungsgebühr in Rechnung gestellt. "+ 
"Dies gilt auch für den Fall, dass der Betrag auf Grund einer fehlerhaften Eingabe der Bankverbindung nicht eingezogen werden kann."+
"(Die Gebühren betragen zur Zeit 12,-€ inkl. Rücklastschriftgebühr)"+
"<br />"+ 
"Die hier angegebenen Daten werden ausschließlich zur Vollendung unserer Dienstleistung genutzt. Eine Weitergabe an Dritte ist ausgeschlossen."+ 
"<br /><br />"+
"4. Der Kunde verpflichtet sich, auch die Entgelte zu bezahlen, die durch das Mitbenutzen anderer entstanden sind. Dies gilt insbesodere "+ 
"auch bei mißbräuchlicher Nutzung, solange dies durch den Auftraggeber nicht bewiesen werden kann."+  
"</p>"+ 
 
"<p><b>§6 Urheberrecht</b>"+ 
"<br /><br />"+ 
"1. Der Auftragsgeber erklärt ausdrücklich, die Rechte an allen übermittelten Bildern zu besitzen und "+ 
"überträgt dem Betreiber sämtliche Rechte, diese zu bearbeiten und auf einer Selnonia zu veröffentlichen. "+ 
"Dem Auftragsgeber ist es untersagt, Material, welches eine Straftat darstellt zu übermitteln."+ 
"</p>"+ 
 
"<p><b>§7 Haftung und Gewährleistung</b>"+ 
"<br /><br />"+ 
"1. Der Betreiber übernimmt keine Gewährleistung für farbliche Differenzen des Druckerzeugnises gegenüber der Originaldaten. Es "+ 
"werden auch keine Reklamationen anerkannt, die auf eine mangelhafte Qualität des Originalbildes zurück zu führen sind, etwa durch eine zu niedrige Auflösung.<br />"+ 
"2. Der Betreiber wird alle Aufträge möglichst kurzfristig realisieren. Eine geringfügige  Zustellverzögerung berechtigt daher nicht zur Annahmeverweigerung. Für "+ 
"Schäden auf dem Transportweg übernehmen wir keine Haftung."+ 
"</p>"+ 
 
"<p><b>§8 Widerrufsrecht</b>"+ 
"<br /><br />"+ 
"1. Alle erstellten Druckerzeugnisse sind speziell nach den Vorgaben des Kunden angefertigt und auf seine persönlichen Bedürfnisse "+ 
"zugeschnitten. Gemäß § 3 Abs. 2 Nr. 1 Fernabsatzgesetz ist daher das Recht zum Widerruf des Auftrages ausgeschlossen."+ 
"</p>"+ 
 
"<p><b>§9 Datenschutz</b>"+ 
"<br /><br />"+ 
"1. Der Betreiber speichert und verarbeitet nur die Daten, welche zur Vollbringung der Dienstleistung nötig sind. "+ 
"Eine Weitergabe der Daten  ist ausgeschlossen.<br />"+ 
"2. Der Betreiber verpflichtet sich, die durch die Dienstleistung empfangenen Empfängerdaten, die persönlichen Daten "+  
"des Auftragsgeber sowie den Grußtext unter Beachtung des Post- und Fernmeldegeheimnisses "+  
"sowie der Datenschutzverordnung von Postdienstleistern und der gesetzlichen Vorschriften vertraulich zu behandeln."+  
"</p>"+  
 
"<p><b>§10 Sonstige Bestimmungen</b>"+ 
"<br /><br />"+ 
"1. Zusätzliche oder abweichende Bestimmungen zu diesen allgemeinen Vertragsbedingungen gibt es nicht.<br />"+ 
"2. Es gilt deutsches Recht.<br />"+ 
"3. Erfüllungsort sowie Gerichtsstand ist Musterstadt.<br />"+ 
"4. Sollten eine oder mehrere Bestimmungen unwirksam sein, so wird hierdurch die Wirksamkeit der übrigen Bestimmungen nicht berührt."+
"</p>"+
"<p>Stand 01. März 2011</p></center>";	
}
