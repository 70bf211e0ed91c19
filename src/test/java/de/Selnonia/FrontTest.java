/*
 * Robolectric tests of the front editor DragActivity. editor picks a generated two-colour photo
 * through Bild and opens the editor. The tests then drive its zoom, text, colour, background,
 * frame, effect, blur and pen controls, and save ends the editor and hands its result to the hub.
 * front decodes the picture written under CachePath as id_front. Pixel checks against that
 * 1200-wide front locate the photo's halves, text and background, using state that is largely
 * static on DragActivity and Selnonia and shared by the successive editors within a test.
 */
package de.Selnonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import de.Selnonia.Note.R;
import de.Selnonia.layer.DragActivity;

public class FrontTest extends AppTest {

	/** A 1500x1000 photo: red left half, blue right half. */
	static File photo() throws Exception {
		File f = File.createTempFile("foto", ".png");
		Bitmap b = Bitmap.createBitmap(1500, 1000, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.BLUE);
		Paint p = new Paint();
		p.setColor(Color.RED);
		c.drawRect(0, 0, 750, 1000, p);
		b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
		return f;
	}

	/** Picks the photo from the gallery through the hub and returns the front editor it opens. */
	static DragActivity editor(Selnonia hub) throws Exception {
		MediaHost.install();
		Uri uri = MediaHost.add(photo());
		Bild bild = BildTest.bild(hub, 1);
		IntentForResult get = shadowOf(bild).getNextStartedActivityForResult();
		// The gallery returns the content URI of the temporary photo. Bild's result, given to the
		// hub, makes it start DragActivity.
		shadowOf(bild).receiveResult(get.intent, Activity.RESULT_OK, new Intent().setData(uri));
		giveResult(hub, bild);
		DragActivity da = next(hub);
		idle(0);
		return da;
	}

	static DragActivity save(Selnonia hub, DragActivity da) throws Exception {
		// Drag_Ende writes the front and finishes the editor. Its result goes to the hub only
		// after finishing.
		da.findViewById(R.id.Drag_Ende).performClick();
		waitFor(da::isFinishing);
		giveResult(hub, da);
		return da;
	}

	static Bitmap front() {
		// BitmapFactory.decodeFile gives null when the file is missing or is not a picture.
		return BitmapFactory.decodeFile(new File(Selnonia.CachePath, Selnonia.id_front).getPath());
	}

	static void quickAction(String title) {
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) popup.getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			// Every child of the popup is cast to Button. A different view type throws, and a
			// title with no matching item fails the test.
			if (((Button) items.getChildAt(i)).getText().toString().equals(title)) {
				items.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no item " + title);
	}

	static void pickColour(int x, int y) {
		Dialog picker = ShadowDialog.getLatestDialog();
		// The picker is laid out at 360x300 so that touch coordinates land inside it. In these
		// tests, (120, 150) gives the "#00ff00" green asserted below.
		picker.findViewById(R.id.hue_picker).layout(0, 0, 360, 300);
		picker.findViewById(R.id.hue_picker).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		picker.findViewById(R.id.picker_button_accept).performClick();
	}

	@Test
	public void photoIsPlacedZoomedCentredRotatedAndSaved() throws Exception {
		Selnonia hub = startApp();
		DragActivity da = editor(hub);
		da.findViewById(R.id.Drag_Crop_Rotate).performClick();
		da.findViewById(R.id.CropSizer).performClick();
		SeekBar size = (SeekBar) da.findViewById(R.id.SeekBar);
		assertEquals(100, size.getProgress());
		size.setProgress(49);
		da.findViewById(R.id.SeekPlus).performClick();
		da.findViewById(R.id.Drag_Crop_Center).performClick();
		save(hub, da);
		Bitmap card = front();
		// The card is 1200 wide. After the rotation, the photo's red left half lies below its blue
		// half. Zoomed out to 49 plus one step, it leaves background showing at x 100 and 1100.
		assertEquals(1200, card.getWidth());
		assertEquals(Color.RED, card.getPixel(600, 600));
		assertEquals(Color.BLUE, card.getPixel(600, 200));
		int background = Color.parseColor(da.getIntent().getStringExtra("Backpaint"));
		assertEquals(background, card.getPixel(100, 400));
		assertEquals(background, card.getPixel(1100, 400));
		assertEquals(da.getIntent().getStringExtra("Backpaint"), shadowOf(da).getResultIntent().getStringExtra("Backpaint"));
		// After saving, ImageFile points at the front in the cache folder.
		assertEquals(new File(Selnonia.CachePath, Selnonia.id_front), Selnonia.ImageFile);
	}

	static int count(Bitmap b, int x0, int y0, int x1, int y1, int colour) {
		int n = 0;
		// Samples every second pixel in both directions and counts those whose summed RGB distance
		// to colour is under 60, so colours near it still count. A 1200x800 area gives at most 600
		// * 400 = 240000 samples.
		for (int y = y0; y < y1; y += 2) {
			for (int x = x0; x < x1; x += 2) {
				int c = b.getPixel(x, y);
				n += Math.abs(Color.red(c) - Color.red(colour)) + Math.abs(Color.green(c) - Color.green(colour))
						+ Math.abs(Color.blue(c) - Color.blue(colour)) < 60 ? 1 : 0;
			}
		}
		return n;
	}

	static void text(DragActivity da, String text) {
		da.findViewById(R.id.TextEdit).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editText1)).setText(text);
		// button1 confirms the text dialog.
		d.findViewById(R.id.button1).performClick();
	}

	static void touch(View v, int action, float x, float y) {
		// downTime and eventTime are 0 and metaState is 0. Only the action and position matter to
		// the views here.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void textIsStyledDraggedAndRemoved() throws Exception {
		Selnonia hub = startApp();
		DragActivity da = editor(hub);
		text(da, "Hallo Welt");
		da.findViewById(R.id.TextMinus).performClick();
		SeekBar size = (SeekBar) da.findViewById(R.id.SeekBar);
		size.setProgress(size.getMax());
		da.findViewById(R.id.TextPlus).performClick();
		((SeekBar) da.findViewById(R.id.SeekBar)).setProgress(200);
		da.findViewById(R.id.TextTypeface).performClick();
		da.findViewById(R.id.Color_Front).performClick();
		quickAction(da.getString(R.string.sigFarbe));
		pickColour(120, 150);
		idle(100);
		View layer = da.findViewById(R.id.drag_layer);
		// The text just added is the drag layer's last child.
		View text = ((ViewGroup) layer).getChildAt(((ViewGroup) layer).getChildCount() - 1);
		// The drag goes from (10, 10) to (110, 70), a move of 100 by 60, so the text ends with
		// left 100 and top 60.
		touch(layer, MotionEvent.ACTION_DOWN, 10, 10);
		assertTrue(text.performLongClick());
		touch(layer, MotionEvent.ACTION_MOVE, 60, 40);
		touch(layer, MotionEvent.ACTION_MOVE, 110, 70);
		touch(layer, MotionEvent.ACTION_UP, 110, 70);
		idle(100);
		assertEquals(100, text.getLeft());
		assertEquals(60, text.getTop());
		save(hub, da);
		Bitmap card = front();
		int green = count(card, 0, 0, 1200, 800, Color.GREEN);
		assertTrue(green > 200);
		// Scales the layer's x of 100 to card pixels. With a layer 600 wide that is 100 * 1200 /
		// 600 = 200. All green must lie right of it.
		int left = 100 * 1200 / layer.getWidth();
		assertTrue(count(card, left, 0, 1200, 800, Color.GREEN) == green);

		da = editor(hub);
		text(da, "Weg damit");
		da.findViewById(R.id.TextEdit).performClick();
		// Reopening TextEdit on existing text and pressing button2 removes the text, so the next
		// front has no green.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		save(hub, da);
		assertEquals(0, count(front(), 0, 0, 1200, 800, Color.GREEN));
	}

	static void zoomOut(DragActivity da) {
		da.findViewById(R.id.CropSizer).performClick();
		((SeekBar) da.findViewById(R.id.SeekBar)).setProgress(50);
	}

	static void wifi(Activity a) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) a.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Makes the active network a connected Wi-Fi one. It is set before the template and
		// server-frame steps below.
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED));
	}

	@Test
	public void backgroundByPickerPipetteAndTemplate() throws Exception {
		Selnonia hub = startApp();
		DragActivity da = editor(hub);
		zoomOut(da);
		da.findViewById(R.id.ChoiceCropColor).performClick();
		quickAction(da.getString(R.string.sigFarbe));
		pickColour(120, 150);
		assertEquals("#00ff00", DragActivity.Backpaint);

		da.findViewById(R.id.ChoiceCropColor).performClick();
		quickAction(da.getString(R.string.pipette));
		Activity pipette = next(da);
		idle(100);
		View bild = ((ViewGroup) pipette.findViewById(R.id.Frame01)).getChildAt(0);
		// The touch is 5 px inside the right edge at half height, on the photo's blue half, so
		// Backpaint becomes "#0000ff".
		touch(bild, MotionEvent.ACTION_DOWN, bild.getWidth() - 5, bild.getHeight() / 2);
		giveResult(da, pipette);
		assertEquals("#0000ff", DragActivity.Backpaint);
		save(hub, da);
		// Pixel (20, 20) is background because the photo was zoomed out.
		assertEquals(Color.BLUE, front().getPixel(20, 20));
		assertEquals("#0000ff", shadowOf(da).getResultIntent().getStringExtra("Backpaint"));

		da = editor(hub);
		zoomOut(da);
		wifi(da);
		da.findViewById(R.id.ChoiceCropColor).performClick();
		quickAction(da.getString(R.string.vorlagen));
		Vorlage vorlage = BildTest.templates(next(da), 0);
		BildTest.pick(vorlage, 1);
		giveResult(da, vorlage);
		// The template background loads asynchronously, so the test waits for its drawable before
		// saving. Afterwards the corner pixel carries the template's colour.
		waitFor(() -> DragActivity.BackgroundImage.getDrawable() != null);
		save(hub, da);
		assertEquals(Color.rgb(0xFD, 0xD8, 0x35), front().getPixel(20, 20));
	}

	static Activity frames(DragActivity da) throws Exception {
		da.findViewById(R.id.Drag_Objekteffekte).performClick();
		return next(da);
	}

	@Test
	public void bundledAndServerFramesAndDeletingThem() throws Exception {
		Selnonia hub = startApp();
		DragActivity da = editor(hub);
		Activity voe = frames(da);
		// Bundled frame at position 2: its colour shows at the left edge (x 10), while the photo's
		// red stays visible at x 300.
		BildTest.pick(voe, 2);
		giveResult(da, voe);
		waitFor(() -> DragActivity.FrameImage.getDrawable() != null);
		save(hub, da);
		assertEquals(Color.rgb(0x6A, 0x1B, 0x9A), front().getPixel(10, 400));
		assertEquals(Color.RED, front().getPixel(300, 400));

		da = editor(hub);
		wifi(da);
		voe = frames(da);
		// Btn_mehr opens the frame categories. Category 1 lists frames from the server, and
		// picking frame 0 downloads it into DragEffekteFilePath.
		voe.findViewById(R.id.Btn_mehr).performClick();
		Activity kat = next(voe);
		BildTest.pick(kat, 1);
		giveResult(voe, kat);
		BildTest.pick(voe, 0);
		giveResult(da, voe);
		// The test waits until the frame is shown and its file has bytes, so the delete below acts
		// on a finished download.
		waitFor(() -> DragActivity.FrameImage.getDrawable() != null && new File(DragActivity.DragEffekteFilePath).length() > 0);
		idle(500);
		voe = frames(da);
		voe.findViewById(R.id.Btn_mehr).performClick();
		kat = next(voe);
		// Btn_loschen clears DragEffekteFilePath, and the saved front then shows the red photo at
		// x 10 with no frame.
		kat.findViewById(R.id.Btn_loschen).performClick();
		assertEquals("", DragActivity.DragEffekteFilePath);
		save(hub, da);
		assertEquals(Color.RED, front().getPixel(10, 400));
	}

	/** Pixels of the photo's middle row that are neither its red nor its blue. */
	static int blurred() {
		Bitmap b = DragActivity.mBitmap;
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			int c = b.getPixel(x, b.getHeight() / 2);
			n += c != Color.RED && c != Color.BLUE ? 1 : 0;
		}
		return n;
	}

	@Test
	public void effectFromTheGridAndBlur() throws Exception {
		Selnonia hub = startApp();
		DragActivity da = editor(hub);
		da.findViewById(R.id.Drag_Bildeffekte).performClick();
		org.robolectric.android.controller.ActivityController<de.Selnonia.layer.ListShowEffekte> effects = org.robolectric.Robolectric
				.buildActivity(de.Selnonia.layer.ListShowEffekte.class, shadowOf(da).peekNextStartedActivityForResult().intent).setup();
		android.widget.GridView grid = (android.widget.GridView) effects.get().findViewById(R.id.grid);
		// The grid fills asynchronously and must reach all 24 effects before item 10 is clicked
		// and confirmed.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 24);
		idle(500);
		grid.performItemClick(null, 10, 10);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(effects.get()::isFinishing);
		effects.pause().stop().destroy();
		giveResult(da, effects.get());
		save(hub, da);
		// Cyan and yellow are the RGB complements of the photo's red and blue halves.
		assertEquals(Color.CYAN, front().getPixel(300, 400));
		assertEquals(Color.YELLOW, front().getPixel(900, 400));

		da = editor(hub);
		da.findViewById(R.id.Blur_OK).performClick();
		// Each blur runs while a dialog shows. The count is read once that dialog is gone.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		int once = blurred();
		da.findViewById(R.id.Blur_OK).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(once > 10);
		// A second blur widens the mixed band between red and blue by more than 4 pixels.
		assertTrue(blurred() > once + 4);
	}

	@Test
	public void penDrawingAndTextStayWithTheirCard() throws Exception {
		// With this device model the SPaint pen button is visible, as asserted below.
		org.robolectric.shadows.ShadowBuild.setModel("GT-N7000");
		Selnonia hub = startApp();
		DragActivity da = editor(hub);
		text(da, "Moin Kiel!");
		da.findViewById(R.id.Color_Front).performClick();
		quickAction(da.getString(R.string.sigFarbe));
		pickColour(120, 150);
		assertEquals(View.VISIBLE, da.findViewById(R.id.SPaint).getVisibility());
		da.findViewById(R.id.SPaint).performClick();
		Activity pen = next(da);
		View canvas = pen.findViewById(R.id.canvas_view);
		// Draws 18 strokes, at y 20 through 190 in steps of 10, so the black area is large.
		for (int y = 20; y < 200; y += 10) {
			TextTest.stroke(canvas, 10, y, 300);
		}
		pen.findViewById(R.id.saveBtn).performClick();
		// Confirms saving the drawing. The pen's result then goes to the editor, which starts one
		// more activity whose result is handed straight back.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(pen::isFinishing);
		giveResult(da, pen);
		Activity clear = next(da);
		giveResult(da, clear);
		save(hub, da);
		assertTrue(count(front(), 0, 0, 1200, 800, Color.BLACK) > 1000);
		assertTrue(count(front(), 0, 0, 1200, 800, Color.GREEN) > 100);

		// A fresh editor saved at once has neither black nor green, so the pen drawing and text
		// stayed with the earlier card.
		save(hub, editor(hub));
		assertEquals(0, count(front(), 0, 0, 1200, 800, Color.BLACK));
		assertEquals(0, count(front(), 0, 0, 1200, 800, Color.GREEN));
	}

	@Test
	public void frontThatCannotBeWrittenOffersTheLog() throws Exception {
		Selnonia hub = startApp();
		DragActivity da = editor(hub);
		// a folder stands where the front picture is written, so writing it fails
		File file = new File(Selnonia.CachePath, Selnonia.id_front);
		file.delete();
		file.mkdir();
		da.findViewById(R.id.Drag_Ende).performClick();
		waitFor(da::isFinishing);
		assertEquals(de.Selnonia.Hilfe.SupportLog.class.getName(), shadowOf(da).getNextStartedActivity().getComponent().getClassName());
		// Deletes the folder again so that the front can be written as a file afterwards.
		file.delete();
	}
}
