/*
 * Runs the layer editor that builds one picture on a drag layer. Layer by layer it stacks a solid
 * background colour, an optional downloaded template image, the working photo in a ScaleImageView,
 * an optional frame effect, a text bitmap the user can drag, and an optional pen drawing. Most of
 * the working state lives in static fields that the helper screens and views read and write:
 * mBitmap, mSaveMatrix, value, degrees, TextSize, paint, backpaint and the cache file paths. Each
 * sub-screen is started with startActivityForResult right after ScaleImage.SaveMatrix().
 * onActivityResult then puts mSaveMatrix back into ScaleImage and applies the result chosen by its
 * request code. save() records the text's position and runs the Save task, which writes the
 * composed bitmap as a PNG and then either returns Backpaint through ende() or opens the support
 * log.
 */
package de.Selnonia.layer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import de.Selnonia.Bild;
import de.Selnonia.ConCheck.Connection;
import de.Selnonia.Cache.Clear;
import de.Selnonia.Hilfe.HelpAction;
import de.Selnonia.Hilfe.SupportLog;
import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Note.R;
import de.Selnonia.Picker;
import de.Selnonia.PickerDialog;
import de.Selnonia.Selnonia;
import de.Selnonia.QuickAction.ActionItem;
import de.Selnonia.QuickAction.QuickAction;
import de.Selnonia.SPen.SpenBild;
import de.Selnonia.SamsungCheck;
import de.Selnonia.Settings.Settings;
import de.Selnonia.Slider.MultiDirectionSlidingDrawer;
import de.Selnonia.TypeFace.Change;
import de.Selnonia.Util.BitmapScaler;
import de.Selnonia.Util.BitmapUtils;
import de.Selnonia.Utils;
import de.Selnonia.Vorlage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

/**
 * As its own long-click listener, the activity hands a long-pressed view to startDrag, but only
 * while the view is in touch mode and MODE equals DRAG.
 */
public class DragActivity extends Activity implements View.OnLongClickListener{

	private static final String TAG = "Touch";
	/**
	 * All three views are added to mDragLayer. BackgroundImage is added first, so it sits under
	 * the photo, and FrameImage is added after the photo, so it covers it. Spen stays null until a
	 * pen drawing is accepted, and onCreate resets it to null.
	 */
	public static ImageView Spen,FrameImage,BackgroundImage;
	public static final boolean Debugging=false;
	/**
	 * MODE starts as DRAG, and onLongClick compares against this value before starting a drag.
	 */
	static final int DRAG = 1;
	static final int CLICK = 3;
	MultiDirectionSlidingDrawer mDrawer;
	Button mOpenButton;
	private static int aktiv = 0;
	static LinearLayout TextEdit;
	LinearLayout Editauswahl,Cropauswahl;
	Button text,schieben,edit,grosser,drehen,colorback,sizer,texttypeface;
	static Button center;
	Dialog dialog_blur;
	/**
	 * b receives the drag layer's drawing cache in SpenBild. mBitmap is the working photo that
	 * rotation, effects, blur and test() read or replace. mText is the rendered text bitmap; it
	 * stays null until setTextBitmap runs, and save() checks for that.
	 */
	public static Bitmap b,mBitmap,mText;
	public static String httpBildpath = "";
	public static String assetBildpath = "";
	/**
	 * Text size in pixels. onCreate sets it to a twentieth of the display width, so a 720 px wide
	 * display gives 36. The size panel then lets it range from 0 to twice the value it had when
	 * the panel opened.
	 */
	static int TextSize = 0;
	public static Paint paint = new Paint();
	public static Paint backpaint = new Paint();
	/**
	 * The text drawn onto the layer. When it is empty, steuerwechsel1_2 opens the input dialog and
	 * addText hides its remove button.
	 */
	static String value = "";
	/**
	 * degrees is the rotation slider position from 0 to 360, with 180 meaning upright; onCreate
	 * resets it to 180. TextTop receives the horizontal and TextLeft the vertical offset of
	 * ScaleText inside mDragLayer. setTextBitmap passes them in that order as x and y of the
	 * layout params.
	 */
	static float degrees = 180, deltaX, deltaY,TextTop,TextLeft;
	private static float zoom = 1f;
	private static float angle = 0f;
	/**
	 * Colour string of the layer background. It is read from the starting intent, rewritten as
	 * #RRGGBB by choiceColorBack, and returned to the caller by ende().
	 */
	public static String Backpaint = "";
	public static int bildID = 0; 
	/**
	 * The *Id strings are file names inside Selnonia.CachePath, where the download and copy tasks
	 * write their images. The matching *FilePath strings are cleared in onCreate and set again by
	 * those tasks.
	 */
	public static String hintergrundId = "HG34001";
	public static String HintergrundbildFilePath = "";  
	public static File HintergrundbildFile;
	public static String effektId = "EF34002";
	public static String DragEffekteFilePath = "";
	public static File DragEffekteFile;
	public static String spenId = "SP34003";
	public static String SPenbildFilePath = "";
	public static File SPenbildFile;
	static Typeface typeface;
	public static int blurValue = 50;
	private static final ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(100,100,100));
	private static final RelativeSizeSpan rszSmall = new RelativeSizeSpan(0.8f);
	private static final RelativeSizeSpan rszBig = new RelativeSizeSpan(1.2f);
	/**
	 * When true, an OK from the object effects screen downloads the frame image. Otherwise the
	 * frame image is copied from assetBildpath inside the app's assets.
	 */
	public static boolean onlinemode = false;
	
	/**
	 * Container for the current seek bar panel. Each button clears it before doing its work, so
	 * panels from earlier taps do not stack up.
	 */
	static FrameLayout SeekFrame;
	public static FrameLayout frame;
	RelativeLayout.LayoutParams framelay;
	ScaleImageView ScaleImage;
	public ImageLoaderObjekte imageLoaderObjekte;
	Drawable d,drawableText,drawableCrop;
	String btnText = "";
	String btnCrop = "";
	/**
	 * Set to 1 after a returned edit or a background colour choice changes the picture; onCreate
	 * resets it to 0.
	 */
	int CHANGE;
	int display_width,display_height;
	/**
	 * absolute_width is the display width minus 20. absolute_height is two thirds of that,
	 * computed with integer division: a 720 px display gives 700 and (700/3)*2 = 466.
	 */
	static int absolute_width,absolute_height;
	/**
	 * Pixel ratios between the drawn frame and a 1200 × 800 reference picture, plus the top-left
	 * corner that centres mBitmap at those ratios; all are computed in setTheBitmap.
	 */
	static float view_w_in_p,view_h_in_p,startX,startY;
	/**
	 * Target size handed to BitmapScaler. loadScaledBitmap sets it to 1200 before scaling.
	 */
	int grosse = 1500;
	/**
	 * Set to 1 when the text dialog opens with existing text, and back to 0 when the text is
	 * removed.
	 */
	int Textandern = 0;
	int MODE = DRAG;
	static Object dragInfo;
	private WeakReference<Bitmap> weakBitmap;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context=this;
		CHANGE = 0;
		// The loader's clearMEM is called at the start of every onActivityResult.
		imageLoaderObjekte = new ImageLoaderObjekte();
		d = getResources().getDrawable(R.drawable.crop_indicator_autocrop);
        
        // The controller must exist before setupViews, which wires it to the drag layer as the
        // drop target.
        mDragController = new DragController(this);

		Display display = getWindowManager().getDefaultDisplay(); 
		display_width = display.getWidth();
		display_height = display.getHeight();
		// The text origin starts at the display centre, e.g. 360,640 on a 720 × 1280 screen.
		deltaX = display_width/2;
		deltaY = display_height/2;
		TextSize = display_width/20;
		absolute_width = (display_width - 20);
        absolute_height = ((display_width - 20)/3)*2;
		
		// The starting intent must carry a Backpaint string that Color.parseColor accepts, such as
		// #RRGGBB or #AARRGGBB. setupViews uses it to paint the drag layer's background.
		Backpaint = getIntent().getExtras().getString("Backpaint");
		backpaint.setColor(Color.parseColor(Backpaint));
		// New text starts black. choiceColor later replaces the whole paint object, not just its
		// colour.
		paint.setColor(Color.BLACK);
		
    	// setContentView triggers onContentChanged, which finds mOpenButton and mDrawer before the
    	// end of onCreate uses them.
    	setContentView(R.layout.dragfrontseite); 
    	
    	SeekFrame=(FrameLayout)findViewById(R.id.SeekFrame);
    	Editauswahl = (LinearLayout)findViewById(R.id.editlay);
    	Cropauswahl = (LinearLayout)findViewById(R.id.croplay);
    	// The crop toolbar starts visible and the text toolbar hidden. The text button later reads
    	// these two visibilities to choose which switch animation to run.
    	Cropauswahl.setVisibility(View.VISIBLE);
    	TextEdit = (LinearLayout)findViewById(R.id.TextEditLay);
    	TextEdit.setVisibility(View.GONE); 

		// Static fields outlive a single activity instance, so text, pen state, rotation and the
		// effect and background paths from an earlier session are cleared here.
		value = "";
		mText = null; SPenMode = 0; Spen = null; degrees = 180; DragEffekteFilePath = ""; HintergrundbildFilePath = "";
		
        // setupViews loads the photo and creates ScaleImage and mDragLayer, which every button
        // handler below relies on.
        setupViews();
        
        
        final Button turn = (Button)findViewById(R.id.Drag_Crop_Rotate);
        turn.setTypeface(Change.getTypeFace(getApplicationContext()));
        turn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap rotates the working photo by 90 degrees against the clock; four taps
				// return it to its first orientation. The view is then given the new bitmap.
				mBitmap = BitmapUtils.rotateImage(mBitmap, -90);
				ScaleImage.setTheImageBitmap(mBitmap);
				SeekFrame.removeAllViews();
			}
		});
        
        // drehen opens the text rotation panel and grosser opens the text size panel; each first
        // empties SeekFrame so only one panel is shown.
        drehen = (Button)findViewById(R.id.TextPlus); 
        drehen.setTypeface(Change.getTypeFace(getApplicationContext()));
        drehen.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeekFrame.removeAllViews();
				showSeekRotate();
			}
		});
        
        grosser = (Button)findViewById(R.id.TextMinus); 
        grosser.setTypeface(Change.getTypeFace(getApplicationContext()));
        grosser.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeekFrame.removeAllViews();
				showSeekGross();
			}
		});
        
        // sizer opens the photo scale panel. It is also the anchor for the help bubble shown at
        // the end of onCreate.
        sizer = (Button)findViewById(R.id.CropSizer);
        sizer.setTypeface(Change.getTypeFace(getApplicationContext()));
        sizer.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeekFrame.removeAllViews();
				showSeekBildGross(); 
			}
		});
        
        Button malen = (Button)findViewById(R.id.SPaint);
        // The pen button is made visible only when isSpen reports pen support; otherwise it keeps
        // the visibility set in the layout.
        if (SamsungCheck.isSpen(getApplicationContext())) {
            malen.setVisibility(View.VISIBLE); 
		}
        malen.setTypeface(Change.getTypeFace(getApplicationContext()));
        malen.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeekFrame.removeAllViews();
                SpenBild();
            }
        });
        
        
        texttypeface = (Button)findViewById(R.id.TextTypeface);
        texttypeface.setTypeface(Change.getTypeFace(getApplicationContext()));
        texttypeface.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap advances the font index. choiceFont turns 12 back into 1, so taps cycle
				// through eleven fonts, and the first tap moves from the default font to the
				// second.
				CHoiceFont = CHoiceFont +1;
				choiceFont();
				
				SeekFrame.removeAllViews();
			}
		});
        
        Button ende = (Button)findViewById(R.id.Drag_Ende);
        ende.setTypeface(Change.getTypeFace(getApplicationContext()));
        ende.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
        
        drawableText = getResources().getDrawable(R.drawable.icon_edit);
        drawableCrop = getResources().getDrawable(R.drawable.icon_crop);
        
        btnText = getResources().getString(R.string.textdrauf);
        btnCrop = getResources().getString(R.string.bildneu);
        text = (Button)findViewById(R.id.Drag_Text);
        text.setTypeface(Change.getTypeFace(getApplicationContext()));
        text.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				SeekFrame.removeAllViews();
				
				// When the crop toolbar is visible, steuerwechsel1 swaps in the text toolbar.
				// TextEdit is still hidden at that moment, because it only appears a second later,
				// so the second check does not also fire on the same tap.
				if (Cropauswahl.getVisibility() == View.VISIBLE) {
					steuerwechsel1();
				}
				// When the text toolbar is visible, steuerwechsel2 swaps the crop toolbar back in.
				if (TextEdit.getVisibility() == View.VISIBLE) {
					steuerwechsel2();
				}
			}
		});
        
        Button bildeffekte = (Button)findViewById(R.id.Drag_Bildeffekte);
        bildeffekte.setTypeface(Change.getTypeFace(getApplicationContext()));
        bildeffekte.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowTheEffects();
				SeekFrame.removeAllViews();
			}
		});
        
        Button objekteffekte = (Button)findViewById(R.id.Drag_Objekteffekte);
        objekteffekte.setTypeface(Change.getTypeFace(getApplicationContext()));
        objekteffekte.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    bildzusatz();
				SeekFrame.removeAllViews();
			}
		});
        
        center = (Button)findViewById(R.id.Drag_Crop_Center);
        center.setTypeface(Change.getTypeFace(getApplicationContext()));
        center.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeekFrame.removeAllViews();
				ScaleImage.setCenter();
			}
		});
        
        // The three items carry the ID_* codes that the click listeners below compare against; the
        // colour and pipette items are shared by both menus.
        ActionItem hint_farbe     = new ActionItem(ID_FARBE, getResources().getString(R.string.sigFarbe), getResources().getDrawable(R.drawable.icon_schritfarbe));
        ActionItem hint_pipette     = new ActionItem(ID_PIPETTE, getResources().getString(R.string.pipette), getResources().getDrawable(R.drawable.icon_schritfarbe));
        ActionItem hint_vorlage     = new ActionItem(ID_HINTERGRUND, getResources().getString(R.string.vorlagen), getResources().getDrawable(R.drawable.icon_vorlage));
        
        // create QuickAction
        final QuickAction quickAction     = new QuickAction(this, QuickAction.VERTICAL);
        
        quickAction.addActionItem(hint_farbe);
        quickAction.addActionItem(hint_pipette);
        quickAction.addActionItem(hint_vorlage);
        
 		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
 			
 			@Override
 			public void onItemClick(QuickAction source, int pos, int actionId) {
							
 				// The background menu opens the colour picker, the background pipette screen, or
 				// the template screen. The template choice first goes through the connection check
 				// in wlan.
 				if (actionId == ID_FARBE) {
 					choiceColorBack();
 				}
 				if (actionId == ID_PIPETTE) {
 					Pipette();
 				}
 				if (actionId == ID_HINTERGRUND) {
 					wlan("hintergrundbild");
 				}
 			}
 		});
 		
 		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {		
 			@Override
 			public void onDismiss() {
 				
 			}
 		});
 		
 		// The text colour menu reuses the colour and pipette items, but routes them to the text
 		// paint and the text pipette screen instead.
 		final QuickAction ColorPipetteForText = new QuickAction(this, QuickAction.VERTICAL);
        
 		ColorPipetteForText.addActionItem(hint_farbe);
 		ColorPipetteForText.addActionItem(hint_pipette);
        
 		ColorPipetteForText.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
 			
 			@Override
 			public void onItemClick(QuickAction source, int pos, int actionId) {
							
 				if (actionId == ID_FARBE) {
 					choiceColor();
 				}
 				if (actionId == ID_PIPETTE) {
 					PipetteTextColor();
 				}
 			}
 		});
        
        schieben = (Button)findViewById(R.id.Color_Front);  
        schieben.setTypeface(Change.getTypeFace(getApplicationContext()));
        schieben.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ColorPipetteForText.show(v);
				SeekFrame.removeAllViews();
			}
		});
        
        Button blur = (Button)findViewById(R.id.Blur_OK);
        blur.setTypeface(Change.getTypeFace(getApplicationContext()));
        blur.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeekFrame.removeAllViews();
				// The dialog cannot be cancelled by the user; the last makeBlur task dismisses it.
				dialog_blur = new Dialog(DragActivity.this,R.style.MyDialogTheme);
            	dialog_blur.setCancelable(false);
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.myprogressdialogsimple, (ViewGroup) findViewById(R.id.myDialogLay));

                TextView DialogTitle = (TextView)layout.findViewById(R.id.myDialogTitle);
                DialogTitle.setText(getResources().getString(R.string.effekte_title));
                DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
                
                TextView DialogText = (TextView)layout.findViewById(R.id.myDialogText);
                DialogText.setText(getResources().getString(R.string.effekte_dialog));
                DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
                
                dialog_blur.setContentView(layout);
            	dialog_blur.show();
			
            	// The blur runs in chained tasks while the dialog stays open, counting its
            	// passes from the start each time.
            	countblur = 1;
            	// With countblur starting at 1, each task adds one and a new task starts while the
            	// count is below 10, so nine blur passes run before the dialog closes.
            	new makeBlur().execute();
		}
		});
        
        colorback = (Button)findViewById(R.id.ChoiceCropColor);
        colorback.setTypeface(Change.getTypeFace(getApplicationContext()));
        // The button label is the two background strings joined without a separator.
        colorback.setText(getResources().getString(R.string.hintergrund1) + getResources().getString(R.string.hintergrund2));
        colorback.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeekFrame.removeAllViews();
			    quickAction.show(v);						
			}
		});
        
        edit = (Button)findViewById(R.id.TextEdit);
        edit.setTypeface(Change.getTypeFace(getApplicationContext()));
        edit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addText();
				SeekFrame.removeAllViews();
			}
		});
        
        // The help bubble points at the scale button for 5000 ms. It appears only when the "Data2"
        // setting is on and Selnonia.texthilfelayer is 0.
        if (Settings.checkSettings(this, "Data2") && Selnonia.texthilfelayer==0) {
        	 HelpAction.HelpActionShow(this,getResources().getString(R.string.hilfe_text_druckbreich), sizer, 5000, false, null, null);
		}
        
        mOpenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap opens the sliding drawer only while it is closed; a tap on an open drawer
				// does nothing.
				if (!mDrawer.isOpened()){ 
				mDrawer.animateOpen();
				} 
			}
		});
	}
	
	
	   /** Called when the content view has been changed, by calling for example {@link #setContentView}.
     *
     */
    @Override
    public void onContentChanged() {
        // Called by setContentView in onCreate, so both fields are set before onCreate reaches its
        // final listener setup.
        super.onContentChanged();

        mOpenButton = (Button) findViewById(R.id.button_open);
        mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);

    }
	
    
    private void setupViews() {
        DragController dragController = mDragController;

        // The frame is sized absolute_width × absolute_height and centred in its RelativeLayout
        // parent. The same params are later given to the drag layer, the photo view and the pen
        // view.
        frame = (FrameLayout)findViewById(R.id.FrameCont);
        framelay = new RelativeLayout.LayoutParams(absolute_width, absolute_height);
    	framelay.addRule(RelativeLayout.CENTER_VERTICAL); 
    	framelay.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	frame.setLayoutParams(framelay);
    	
    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Inflated without a parent, so the drag layer's size comes only from the params set on it
    	// next.
    	View itemView = inflater.inflate(R.layout.dragview, null);
    	mDragLayer = (DragLayer)itemView.findViewById(R.id.drag_layer);
    	mDragLayer.setLayoutParams(framelay);
		mDragLayer.setBackgroundColor(backpaint.getColor());
		// The drag layer is both the area the controller moves views in and the only drop target
		// registered here.
		mDragLayer.setDragController(dragController);
        
    	dragController.addDropTarget(mDragLayer);
    	
    	frame.addView(itemView);
    	
    	// BackgroundImage is added before anything else, so the template image stays under the
    	// photo, frame and text.
    	BackgroundImage = new ImageView(this);
    	FrameImage = new ImageView(this);
		mDragLayer.addView(BackgroundImage);
    	
    	ScaleImage = new ScaleImageView(this);
    	ScaleImage.setLayoutParams(framelay);
    	
		// Only the image bounds are read here; the original width and height are stored on
		// Selnonia for other screens.
		BitmapFactory.Options o = BitmapUtils.getBitmapSize(Selnonia.ImageFilePath);
	    Selnonia.OriginalWeit = o.outWidth;
	    Selnonia.OriginalHoch = o.outHeight;

    	BitmapFactory.Options ImportOptions = new BitmapFactory.Options();
		ImportOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	
		// Images under 1200 × 800 are decoded whole as ARGB_8888, and portrait ones are turned to
		// landscape. For example, 1000 × 700 is decoded as is, while 600 × 900 becomes 900 × 600.
		// Anything larger, such as 1600 × 1200, goes through loadScaledBitmap.
		if (Selnonia.OriginalWeit < 1200 && Selnonia.OriginalHoch < 800) {
			mBitmap = BitmapFactory.decodeFile(Selnonia.ImageFilePath,ImportOptions);
			if (Selnonia.OriginalWeit<Selnonia.OriginalHoch) {
				mBitmap = BitmapUtils.rotateImage(mBitmap, -90);
				setTheBitmap();
			}
			else{
				setTheBitmap();
			}		
		}
		else{
			loadScaledBitmap();
		}
	}
    
    public static DragLayer mDragLayer;
    private static DragController mDragController;
    
    /**
     * Scales the photo from Selnonia.ImageFile toward 1200. If scaling throws, the error is
     * logged, the activity is finished with RESULT_CANCELED and a long toast is shown; the views
     * are set up only when a bitmap came back.
     */
    private void loadScaledBitmap() {
    	
    	try {
			grosse = 1200;
			BitmapScaler scaler = new BitmapScaler(Selnonia.ImageFile, grosse);
			// get the scaled bitmap
			 mBitmap = scaler.getScaled();
    	 }
    	catch (Throwable t) {Textfile.logText(t.toString()+"--> ImageScaler.LoadImage");abbruch();myToast(getResources().getString(R.string.sorry),2);}
		 
		 if (mBitmap!=null){
			 setTheBitmap();
		 }
	}   
    
    
    /**
     * Adds the photo, frame and text views to the layer in that order, which sets their drawing
     * order. Any failure logs the error and cancels the activity.
     */
    public void setTheBitmap() {
    	try {
    		// Worked example: a 700 × 466 frame gives ratios 0.583 and 0.5825. A 1200 × 800 bitmap
    		// then gets startX = 350 − 350 = 0 and startY = 233 − 233 = 0, so it fills the frame
    		// exactly.
    		view_w_in_p = 	absolute_width/1200f;
        	view_h_in_p = 	absolute_height/800f;
        	
        	startX = (absolute_width/2)-((mBitmap.getWidth()*view_w_in_p)/2);
        	startY = (absolute_height/2)-((mBitmap.getHeight()*view_h_in_p)/2);
		
			ScaleImage.setTheImageBitmap(mBitmap);
			mDragLayer.addView(ScaleImage);
			mDragLayer.addView(FrameImage);
			
			ScaleText = new ScaleTextView(this);
			// A long press on the text starts dragging it.
			ScaleText.setOnLongClickListener(this);
			mDragLayer.addView(ScaleText);
        }
        catch (Throwable t) {Textfile.logText(t.toString()+"--> ImageScaler.SetImage");abbruch();myToast(getResources().getString(R.string.sorry),2);}
	}

    static ScaleTextView ScaleText;
    private static MyAbsoluteLayout.LayoutParams absolute;
    
    
    /**
     * Re-renders the text into mText with the current value, TextSize, typeface, colour and
     * rotation, and puts ScaleText back where it was. Every text control (size, rotation, colour,
     * font, dialog) ends by calling this method.
     */
    public void setTextBitmap() {
    	
    	int[] mloc    = new int[2];
        
        // Both views are measured on screen and subtracted, which gives ScaleText's offset inside
        // the layer. The text then keeps its dragged position when the view is re-added.
        mDragLayer.getLocationOnScreen(mloc);
        int mscreenX = mloc[0];
        int mscreenY= mloc[1];

    	int[] loc    = new int[2];
        
        ScaleText.getLocationOnScreen(loc);
        int screenX = loc[0];
        int screenY= loc[1];
        
        TextTop = screenX-mscreenX; 
        TextLeft=screenY-mscreenY;
    	
    	// The view is removed and re-added with new layout params, which places it at the measured
    	// offset.
    	mDragLayer.removeView(ScaleText);
    	
    	TextPaint textPaint = new TextPaint();
		textPaint.setColor(paint.getColor());
		textPaint.setTextSize(TextSize);
		textPaint.setTypeface(typeface);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		// The layout wraps the text to the same width as the bitmap and centres each line. It uses
		// a line spacing factor of 1 with no extra spacing.
		StaticLayout lay = new StaticLayout(value, textPaint, (int)getTextWidth(),
				Layout.Alignment.ALIGN_CENTER, 1, 0, false);
				
		// The bitmap is a square whose side is the measured width, so the text can be rotated
		// about the square's centre. Empty text gives a 50 × 50 bitmap.
		mText = Bitmap.createBitmap((int)getTextWidth(),(int) getTextWidth(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(mText);
		c.rotate(getDegree(), mText.getWidth()/2, mText.getHeight()/2);
		// The shift moves the text block to the vertical middle of the square. With a side of 250
		// and a text height of 30, the text starts 110 px down.
		c.translate(0, (getTextWidth()/2 - getTextHeight()/2));

		lay.draw(c);
		
		ScaleText.setTheImageBitmap(mText);
		absolute = new MyAbsoluteLayout.LayoutParams(MyAbsoluteLayout.LayoutParams.WRAP_CONTENT, MyAbsoluteLayout.LayoutParams.WRAP_CONTENT, (int)TextTop, (int)TextLeft);
		ScaleText.setLayoutParams(absolute);
		mDragLayer.addView(ScaleText); 
		
		// One-time hint pointing at the text button. The counter is raised afterwards, so the
		// condition fails on later renders.
		if (Settings.checkSettings(this, "Data2") && Selnonia.texthilfecountlayertext==0) {
        	 HelpAction.HelpActionShow(this,getResources().getString(R.string.hilfe_text_bildedit), text, 5000, false, null, null);
        	 Selnonia.texthilfecountlayertext=Selnonia.texthilfecountlayertext+1;
		}
	}
    
    /**
     * Static so code outside this activity can call it. The centre hint shows only while the text
     * toolbar is hidden, the "Data2" setting is on and its counter is still 0, and the counter is
     * raised afterwards.
     */
    public static void hilfecenter(Context context){
    	if (TextEdit.getVisibility()==View.GONE && Settings.checkSettings(context, "Data2") && Selnonia.texthilfelayercenter==0) {
        	 HelpAction.HelpActionShow(context,context.getResources().getString(R.string.hilfe_text_mittig), center, 5000, false, null, null);
        	 Selnonia.texthilfelayercenter=Selnonia.texthilfelayercenter+1;
		}
    }
    
	/**
	 * Returns the width of the text's tight bounds plus 50 px, capped at the layer's current
	 * height. For a 466 px layer, bounds of 200 give 250, and bounds of 500 give 466.
	 */
	public static float getTextWidth(){
		Paint p = new Paint();
    	Rect bounds = new Rect();
    	
    	p.setTextSize(TextSize);
		p.setTypeface(typeface);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
    	
    	p.measureText(value);
    	p.getTextBounds(value, 0, value.length(), bounds);
    	
    	float y = bounds.width() + 50;
    	
    	// the text bitmap must not be larger than the layer
    	if (y>mDragLayer.getHeight()) {
    		y = mDragLayer.getHeight();
		}
    	
    	return y;
    }
	
	/**
	 * Returns the height of the tight glyph bounds at the current size and typeface. setTextBitmap
	 * uses it to centre the text vertically in its square.
	 */
	public static float getTextHeight(){
		Paint p = new Paint();
    	Rect bounds = new Rect();
    	
    	p.setTextSize(TextSize);
		p.setTypeface(typeface);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
    	
    	p.measureText(value);
    	p.getTextBounds(value, 0, value.length(), bounds);	
    	
    	return bounds.height();
    }
	
	/**
	 * The size slider runs from 0 to twice TextSize at the moment the panel opens; with 36 that is
	 * 0 to 72. Every change re-renders the text.
	 */
	public void showSeekGross(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View itemView = inflater.inflate(R.layout.myseekview, null);
    	SeekFrame.addView(itemView);
    	final SeekBar seekbar = (SeekBar)itemView.findViewById(R.id.SeekBar);
    	seekbar.setMax(TextSize*2);
    	seekbar.setProgress(TextSize);
    	
    	seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  			
  		      			
  			@Override
  			public void onStopTrackingTouch(SeekBar seekBar) {
  			}
  			
  			@Override
  			public void onStartTrackingTouch(SeekBar seekBar) {
  			}
  			
  			@Override
  			public void onProgressChanged(SeekBar seekBar, int progress,
  					boolean fromUser) {
				TextSize = progress;
	  			setTextBitmap();			
  				
  			}
  		});
    	
    final Button minus = (Button)itemView.findViewById(R.id.SeekMinus);
  	minus.setOnClickListener(new android.view.View.OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			// Buttons step by 5 and stop before leaving the slider's range. setProgress also fires
  			// onProgressChanged, which sets TextSize and renders again.
  			if (TextSize>=5) {
  				TextSize = TextSize -5;
				seekbar.setProgress(TextSize);
  				setTextBitmap();
				
			}
  			}
  		});
  	
    final Button plus = (Button)itemView.findViewById(R.id.SeekPlus);
  	plus.setOnClickListener(new android.view.View.OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			if (TextSize<=seekbar.getMax()-5) {
  				TextSize = TextSize +5;
				seekbar.setProgress(TextSize);
  				setTextBitmap();
			}
  		}
  		});
}
	
	/**
	 * The rotation slider always opens at 180, the upright position, whatever degrees currently
	 * holds. Each change stores the slider value and re-renders the text.
	 */
	public void showSeekRotate(){

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View itemView = inflater.inflate(R.layout.myseekview, null);
    	SeekFrame.addView(itemView);
		final SeekBar seekbar = (SeekBar)itemView.findViewById(R.id.SeekBar);
    	seekbar.setMax(360);
    	seekbar.setProgress(180);
    	
    	seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  			
  		      			
  			@Override
  			public void onStopTrackingTouch(SeekBar seekBar) {}
  			
  			@Override
  			public void onStartTrackingTouch(SeekBar seekBar) {}
  			
  			@Override
  			public void onProgressChanged(SeekBar seekBar, int progress,
  					boolean fromUser) {
  				degrees = progress;
  				setTextBitmap();             				
  			}
  		});
    	
    final Button minus = (Button)itemView.findViewById(R.id.SeekMinus);
  	minus.setOnClickListener(new android.view.View.OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			// The step buttons move the value by 5 degrees within 0 to 360 and keep the slider in
  			// step.
  			if (degrees>=5.0f) {
  				degrees = degrees-5.0f;
				seekbar.setProgress((int) degrees);
				setTextBitmap();
			}
  			}
  		});
  	
    final Button plus = (Button)itemView.findViewById(R.id.SeekPlus);
  	plus.setOnClickListener(new android.view.View.OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			if (degrees<=seekbar.getMax()-5) {
  				degrees = degrees+5.0f;
				seekbar.setProgress((int) degrees);
				setTextBitmap();
			}
  		}
  		});
}
	
	// seek bar runs from 0 to 360, the middle (180) means no rotation
    public static float getDegree(){
    	// Slider 225 gives 45, a clockwise turn on the canvas; slider 90 gives −90.
    	return (degrees-180.0f);
    }
    
    /**
     * Static so setSeekerProgress can update the scale slider from outside this activity; it stays
     * null until the scale panel has been opened.
     */
    public static SeekBar bildseeker;
    
	/**
	 * The slider runs from 0 to 150 and stands for a photo scale of 0.00 to 1.50. It opens at
	 * saveScale × 100, so 0.85 shows 85, and each change calls updateScale with progress / 100.
	 */
	public void showSeekBildGross(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View itemView = inflater.inflate(R.layout.myseekview, null);
    	SeekFrame.addView(itemView);
    	 bildseeker = (SeekBar)itemView.findViewById(R.id.SeekBar);
    	bildseeker.setMax(150);
    	bildseeker.setProgress((int)(ScaleImageView.saveScale*100));
    	
    	bildseeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  			
  		      			
  			@Override
  			public void onStopTrackingTouch(SeekBar seekBar) {
  			}
  			
  			@Override
  			public void onStartTrackingTouch(SeekBar seekBar) {
  			}
  			
  			@Override
  			public void onProgressChanged(SeekBar seekBar, int progress,
  					boolean fromUser) {
				float zoom = progress/100f;
				ScaleImage.updateScale(zoom);
  			}
  		});
    	
    final Button minus = (Button)itemView.findViewById(R.id.SeekMinus);
  	minus.setOnClickListener(new android.view.View.OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			// Each tap moves saveScale by 0.01 and the slider by one step. The slider's listener
  			// then passes the new value on to updateScale.
  			if (!(ScaleImageView.saveScale<0.50)) {
  				ScaleImageView.saveScale = ScaleImageView.saveScale -0.01f;
  				bildseeker.setProgress(bildseeker.getProgress()-1);
			}
  			}
  		});
  	
    final Button plus = (Button)itemView.findViewById(R.id.SeekPlus);
  	plus.setOnClickListener(new android.view.View.OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			if (!(ScaleImageView.saveScale>1.50)) {
  				ScaleImageView.saveScale = ScaleImageView.saveScale+0.01f;
  				bildseeker.setProgress(bildseeker.getProgress()+1);
			}
  		}
  		});
}

	/**
	 * Keeps the open scale slider in step with ScaleImageView.saveScale, e.g. 1.2 sets progress
	 * 120; it does nothing while no panel has been opened.
	 */
	public static void setSeekerProgress() {
		
		if (bildseeker!=null) {
			bildseeker.setProgress((int)(ScaleImageView.saveScale*100));
		}
	}
	
	
	public void setCropedBitmap(){
	}
    
    //Animationen -> Werkzeugleiste
    public void steuerwechsel1(){
    	
    	AnimationSet set = new AnimationSet(true);
    	 
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        set.addAnimation(animation);
 
        Animation animation1 = new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f
        );
        animation1.setDuration(1000);
        set.addAnimation(animation1);
 
        new LayoutAnimationController(set, 0.25f);
        Cropauswahl.startAnimation(animation1);
 
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Cropauswahl.setVisibility(View.GONE);
				steuerwechsel1_2();
			}
		},1000);
}

    
    //Animationen -> Werkzeugleiste
    public void steuerwechsel1_2(){
    	
    	AnimationSet set = new AnimationSet(true);
    	 
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        set.addAnimation(animation);
 
        Animation animation1 = new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        		Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation1.setDuration(1000);
        set.addAnimation(animation1);
 
        new LayoutAnimationController(set, 0.25f);
        TextEdit.startAnimation(animation1);
        TextEdit.setVisibility(View.VISIBLE);
 
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				text.setCompoundDrawablesWithIntrinsicBounds( null, drawableCrop, null, null);
		    	text.setText(btnCrop);
		    	if (value.equals("")) {
		    		addText();
				}
		    	
			}
		},1000);
    	
}
    
  //Animationen -> Werkzeugleiste
    public void steuerwechsel2(){
    	
    	AnimationSet set = new AnimationSet(true);
    	
    	 
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        set.addAnimation(animation);
 
        Animation animation1 = new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        		Animation.RELATIVE_TO_SELF, 0.0f,
        		Animation.RELATIVE_TO_SELF, -1.0f
        );
        animation1.setDuration(1000);
        set.addAnimation(animation1);
 
        new LayoutAnimationController(set, 0.25f);
        TextEdit.startAnimation(animation1);
 
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TextEdit.setVisibility(View.GONE);
				steuerwechsel2_2();
			}
		},1000);
}
    
    /**
     * Brings the crop toolbar back in from above. After 1000 ms it restores the text icon and
     * label on the toggle button.
     */
    public void steuerwechsel2_2(){
    	
    	AnimationSet set = new AnimationSet(true);
    	 
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        set.addAnimation(animation);
 
        Animation animation1 = new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        		Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation1.setDuration(1000);
        set.addAnimation(animation1);
 
        new LayoutAnimationController(set, 0.25f);
        Cropauswahl.startAnimation(animation1);
        Cropauswahl.setVisibility(View.VISIBLE);
        
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				text.setCompoundDrawablesWithIntrinsicBounds( null, drawableText, null, null);
		    	text.setText(btnText);
			}
		},1000);
}
    
    
	private void drawMatrix() { }
	
	/**
	 * Starts the Bild screen with the given id. A cancel result restores the saved photo matrix.
	 */
	public void bild(int value){
   	    Intent i = new Intent(this,Bild.class);
      	i.putExtra("bild_id", value);
      	i.putExtra("datum","NewThumb");
      	startActivityForResult(i, BILD);
     }
	
	/**
	 * The preview and background screens receive httpBildpath. On return the saved matrix is put
	 * back into ScaleImage, and only an OK marks the picture as changed.
	 */
	public void vorschau(){
		ScaleImage.SaveMatrix();
   	    Intent i = new Intent(this,DragVorschau.class);
   	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
   	    i.putExtra("httpBildpath", httpBildpath);
      	startActivityForResult(i, VORSCHAU);
     }
	
	/**
	 * Request codes that tell onActivityResult which screen has returned; each must stay distinct.
	 */
	private static final int SPENBILD = 72;
	private static final int VORSCHAU = 18;
    private static final int BILD = 12;
    private static final int EFFEKTE = 16;
    private static final int OBJEKTEFFEKTE = 17;
    private static final int HINTERGRUND_VORLAGE = 74;
    private static final int PIPETTECOLORCHOICE = 75;
    private static final int FREESPACE = 76;
    
    private static final int HINTERGRUND = 73;
    
    public void vorschau_hintergrund(){
		ScaleImage.SaveMatrix();
   	    Intent i = new Intent(this,Hintergrundbild.class);
   	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
   	    i.putExtra("httpBildpath", httpBildpath);
      	startActivityForResult(i, HINTERGRUND);
     }
	
	/**
	 * Opens the template list. Its OK result must carry an httpBildpath extra, which
	 * onActivityResult turns into a download.
	 */
	public void hintergrundbild(){
		ScaleImage.SaveMatrix();
   	    Intent i = new Intent(this,Vorlage.class);
   	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
      	startActivityForResult(i, HINTERGRUND_VORLAGE);
     }
	
	/**
	 * On OK, the effects screen's result is shown by giving ScaleImage the static mBitmap again,
	 * so any change made to mBitmap appears.
	 */
	public void ShowTheEffects(){
		ScaleImage.SaveMatrix();
   	    Intent i = new Intent(this,ListShowEffekte.class);
   	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
      	startActivityForResult(i, EFFEKTE);
     }
	
	private static final int PIPETTE = 19;
	
	/**
	 * The background pipette result is applied by recolouring the layer from backpaint.
	 */
	public void Pipette(){
		ScaleImage.SaveMatrix();
   	    Intent i = new Intent(this,Pipette.class);
   	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
      	startActivityForResult(i, PIPETTE);
     }
	
	/**
	 * The text pipette result is applied by re-rendering the text with the shared paint.
	 */
	public void PipetteTextColor(){
		ScaleImage.SaveMatrix();
   	    Intent i = new Intent(this,PipetteColorChoice.class);
   	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
      	startActivityForResult(i, PIPETTECOLORCHOICE);
     }
			
	/**
	 * The object effects result loads a frame image into FrameImage, either downloaded or copied
	 * from assets depending on onlinemode.
	 */
	public void bildzusatz(){
		ScaleImage.SaveMatrix();
   	    Intent i = new Intent(this,VorlageObjektEffekte.class);
   	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
      	startActivityForResult(i, OBJEKTEFFEKTE);
     }
			
	int  ObjektEffekt = 0;
    
/**
 * Takes a snapshot of the whole layer into b for the pen editor and then starts that editor. A
 * failed snapshot is only logged, and the editor is started anyway.
 */
public void SpenBild(){
	
	try {
		
		// An earlier pen drawing is cleared first, so it is not part of the new snapshot.
		if (Spen!=null) {
			Spen.setImageBitmap(null);
			System.gc();
		}
		
		// screenshot of the layer for the pen editor
		mDragLayer.setDrawingCacheEnabled(true);
		// The drawing cache stays enabled while the editor runs. Both result branches for SPENBILD
		// switch it off again.
		mDragLayer.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		b =  mDragLayer.getDrawingCache();
	}
	catch (Throwable t) {Textfile.logText(t.toString()+"--> SPen.Screenshot");}
		
   	    Intent i = new Intent(this,SpenBild.class);
   	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
      	startActivityForResult(i, SPENBILD);
     }

/**
 * 1 after a pen drawing was accepted, 0 after a cancel or a fresh start.
 */
public static int SPenMode = 0;

/**
 * Called automatically right after a pen drawing is accepted, to open the Clear screen.
 */
public void freespace(){
	ScaleImage.SaveMatrix();
	Intent i = new Intent(this,Clear.class);
	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
  	startActivityForResult(i, FREESPACE);
 }

    
    /**
     * Only RESULT_OK and RESULT_CANCELED are handled. Most branches restore the photo matrix saved
     * before the sub-screen opened, and OK branches that alter the picture set CHANGE.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		imageLoaderObjekte.clearMEM();
		
		
		if(resultCode == RESULT_OK) {
    		
			if (requestCode==EFFEKTE) {
				CHANGE = 1;
				ScaleImage.setTheImageBitmap(mBitmap);	
				System.gc();
			}
			if (requestCode==VORSCHAU) {
				CHANGE = 1;
				ScaleImage.setImageMatrix(mSaveMatrix);	
				System.gc();
			}
			// Restores the matrix first. Online mode then downloads the frame, and offline mode
			// copies it from assets; either task finally shows it in FrameImage.
			if (requestCode==OBJEKTEFFEKTE) {
				ScaleImage.setImageMatrix(mSaveMatrix);	
				
				if (onlinemode) {
					// The first 39 characters of httpBildpath are dropped, and the rest is
					// appended to the template server's "1200-" prefix. httpBildpath itself is
					// replaced by the shortened string.
					httpBildpath = httpBildpath.substring(39,httpBildpath.length());
					String url = "http://www.vorlagen-server.example/vorlagen/1200-" +httpBildpath;

					System.gc();
					new DownloadEffekteImageFromWeb().execute(url);
				}
				else {
					new ImageFromAsset().execute();
				}
			}
			if (requestCode==PIPETTE) {
				ScaleImage.setImageMatrix(mSaveMatrix);	
				CHANGE = 1;
				mDragLayer.setBackgroundColor(backpaint.getColor());
				
				System.gc();
			}
			if (requestCode==PIPETTECOLORCHOICE) {
				ScaleImage.setImageMatrix(mSaveMatrix);
				CHANGE = 1;
				setTextBitmap();
				
				System.gc();
			}
			
			if (requestCode==HINTERGRUND) {
				ScaleImage.setImageMatrix(mSaveMatrix);	
				CHANGE = 1;
				System.gc();
			}
			
			// The chosen template path comes from the result intent. It is shortened the same way,
			// and the image is downloaded into the background view.
			if (requestCode==HINTERGRUND_VORLAGE) {
				ScaleImage.setImageMatrix(mSaveMatrix);	
				String path = data.getStringExtra("httpBildpath");
				path = path.substring(39,path.length());
				String url = "http://www.vorlagen-server.example/vorlagen/1200-" +path;

				System.gc();
				new DownloadHintergrundImageFromWeb().execute(url);
			}
			
			// First acceptance creates the pen view at frame size, stretched with FIT_XY and
			// decoded at half resolution (a 1200 × 800 file becomes 600 × 400), and adds it on
			// top. Later acceptances decode the file at full size into the existing view.
			if (requestCode==SPENBILD) {
				mDragLayer.setDrawingCacheEnabled(false);
				SPenMode = 1;
				
				if (Spen ==  null) {
				Spen = new ImageView(this); 
				Spen.setLayoutParams(framelay);
				BitmapFactory.Options so = new BitmapFactory.Options();
		        so.inSampleSize=2;
				Spen.setImageBitmap(BitmapFactory.decodeFile(SPenbildFilePath,so));
				Spen.setScaleType(ImageView.ScaleType.FIT_XY);
				
				mDragLayer.addView(Spen);
				}
				else {
					Spen.setImageBitmap(BitmapFactory.decodeFile(SPenbildFilePath));
				}
				System.gc();
				
				// After the drawing is placed, the Clear screen is opened straight away.
				freespace();
				
			}
			
			if (requestCode==FREESPACE) {
				System.gc();
			}
		}
    	
    	// Cancels never change the picture. They restore the saved matrix where one was saved, and
    	// for the pen editor they switch off the drawing cache, clear the pen image and reset
    	// SPenMode.
    	if (resultCode == RESULT_CANCELED) {
    		
    		if (requestCode==BILD) {
    			ScaleImage.setImageMatrix(mSaveMatrix);			
    		}
    		
    		if (requestCode==EFFEKTE) {
    			ScaleImage.setImageMatrix(mSaveMatrix);	
    			System.gc();
			}
    		
    		if (requestCode==VORSCHAU) {
    			ScaleImage.setImageMatrix(mSaveMatrix);	
    			System.gc();
			}
    		
    		if (requestCode==OBJEKTEFFEKTE) {
				ScaleImage.setImageMatrix(mSaveMatrix);
				System.gc();
			}
    		if (requestCode==HINTERGRUND) {
				ScaleImage.setImageMatrix(mSaveMatrix);
				System.gc();
			}
    		if (requestCode==HINTERGRUND_VORLAGE) {
				ScaleImage.setImageMatrix(mSaveMatrix);
				System.gc();
			}
    		
    		if (requestCode==PIPETTE) {
				ScaleImage.setImageMatrix(mSaveMatrix);	
				System.gc();
			}
    		
    		if (requestCode==PIPETTECOLORCHOICE) {
				ScaleImage.setImageMatrix(mSaveMatrix);	
				System.gc();
			}
    		
    		if (requestCode==SPENBILD) {
    			mDragLayer.setDrawingCacheEnabled(false);
    			if (Spen!=null) {
    				Spen.setImageBitmap(null);
				}
    			
    			SPenMode = 0;
				System.gc();
			}
    		
    		if (requestCode==FREESPACE) {
				System.gc();
			}
    	}
    	
	}

    /**
     * The picker's callback replaces the shared paint object with the chosen one and re-renders
     * the text at once.
     */
    public void choiceColor(){
    	 new PickerDialog(DragActivity.this,
	        		new Picker.OnColorChangedListener() {
	        			public void colorChanged(Paint newpaint) {        				
       			        	paint = newpaint;
       			        	setTextBitmap();
	        			}

	        		}, paint).show();
    }                     	                           	    
    
    /**
     * The chosen paint becomes backpaint. Its colour goes to the drag layer and, as a hex string,
     * to Backpaint.
     */
    public void choiceColorBack(){
   	 new PickerDialog(DragActivity.this,
	        		new Picker.OnColorChangedListener() {
	        			public void colorChanged(Paint newpaint) {
       			        	backpaint = newpaint;
       			        	
       			        	// color string without the alpha part
       			        	String a = Integer.toHexString(backpaint.getColor());
       			        	// Example: 0xFF3366CC becomes "ff3366cc", and dropping the first two
       			        	// digits gives "#3366cc".
       			        	Backpaint ="#"+a.substring(2);
       			        	mDragLayer.setBackgroundColor(backpaint.getColor());
       			        	CHANGE = 1;
       			        	
	        			}

	        		}, backpaint).show();
    }
    

	int CHoiceFont = 1;
	
	/**
	 * Index 1 is the default typeface and 2 to 11 load fonts from the assets folder; 12 wraps back
	 * to 1. The text is re-rendered with the result.
	 */
	public void choiceFont(){		
		if (CHoiceFont==12) {
			CHoiceFont = 1;
		}
		if (CHoiceFont==1) {
			typeface = Typeface.DEFAULT;
		}
		if (CHoiceFont==2) {
			typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/HSMARTIN.ttf");
		}
		if (CHoiceFont==3) {
			typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/comic.ttf");
		}
		if (CHoiceFont==4) {
			typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/CENT751N.TTF");
		}
		if (CHoiceFont==5) {
			typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/segoepr.ttf");
		}
		if (CHoiceFont==6) {
			typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Chunkfive.otf");
		}
		if (CHoiceFont==7) {
			typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/EuphoriaScript.otf");
		}
		if (CHoiceFont==8) {
			typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Quicksand.otf");
		}
		if (CHoiceFont==9) {
			typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Pacifico.ttf");
		}
		if (CHoiceFont==10) {
			typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/KaushanScript.otf");
		}
		if (CHoiceFont==11) {
			typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/LeckerliOne.otf");
		}
		setTextBitmap();
    }
   	
	private static final StyleSpan bss = new StyleSpan(Typeface.BOLD);
	static float[] ImageMatrix = new float[9];
	float [] m; 
	/**
	 * Holds the photo matrix while a sub-screen is open; onActivityResult writes it back into
	 * ScaleImage.
	 */
	public static Matrix mSaveMatrix = new Matrix();
	static int TextWidth=0,TextHeight=0;
	public static float saveScale = 1.0f;
	
	   
   /**
    * Applies fixed spans over characters 0 to 12, so the text must be at least 12 characters long,
    * or setSpan throws an IndexOutOfBoundsException.
    */
   private void insertFormattedText(final TextView view, final String text) {
	        SpannableStringBuilder bienenString = new SpannableStringBuilder(text);

	        bienenString.setSpan(bss, 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	        bienenString.setSpan(fcs, 2, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	        bienenString.setSpan(rszSmall, 4, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	        bienenString.setSpan(bss, 6, 8, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	        bienenString.setSpan(rszBig, 8, 12, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	        view.setText(bienenString);
	    }
	
	  private static float getDegreesFromRadians(float angle){
		// Example: π/2 radians gives 90.
		return (float)(angle * 180.0/Math.PI); 
	  }
	  
	  /**
	   * Distance between the first two touch points, e.g. (0,0) and (3,4) give 5. The event must
	   * hold at least two pointers.
	   */
	  private float spacing(MotionEvent event) {
	       float x = event.getX(0) - event.getX(1);
	       float y = event.getY(0) - event.getY(1);
	       return FloatMath.sqrt(x * x + y * y);
	       }
	       
	       /**
	        * Stores the middle of the first two touch points, e.g. (100,200) and (300,400) give
	        * (200,300).
	        */
	       private void midPoint(PointF point, MotionEvent event) {
	       float x = event.getX(0) + event.getX(1);
	       float y = event.getY(0) + event.getY(1);
	       point.set(x / 2, y / 2);
	       }
	       
       /**
        * Angle of the line from the second to the first pointer, in degrees from −180 to 180. A
        * difference of (1,1) gives 45.
        */
       private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float)Math.toDegrees(radians);
        } 
	  
	 /**
	  * Resizes ScaleText to x by y while keeping its current left and top inside the layer.
	  */
	 public static void setTextLayoutParams(int x,int y){
		 
		 absolute = new MyAbsoluteLayout.LayoutParams(x, 
	 	        y, ScaleText.getLeft(), ScaleText.getTop());
	 	        ScaleText.setLayoutParams(absolute);
	    }
	  
	public static float getGrad(){   
		   return getDegreesFromRadians(angle); 
		  }
	   
		public static float getZoom(){   
		   return zoom; 
		 } 
		
	RotateAnimation rotate;
	       
	/**
	 * Builds a 100 ms linear rotation from the current degrees to nach around the view's centre,
	 * keeps its end state, and stores it in rotate.
	 */
	public void drehen(View v, float nach) {
		     
		       rotate = new RotateAnimation(degrees,
		         nach, Animation.RELATIVE_TO_SELF, .5f,
		         Animation.RELATIVE_TO_SELF, .5f);
		       rotate.setInterpolator(new LinearInterpolator());
		       rotate.setDuration(100);
		       rotate.setFillEnabled(true); 
		    }
   
    //
    // Drag and drop
    //

    /**
     * Start dragging a view.
     */
    @Override
    public boolean onLongClick(View v) {
        trace("onLongClick in view: " + v);

        boolean handledHere = false;
        final boolean sameWindow = v.isInTouchMode();
        // The view must be in touch mode and MODE must be DRAG. The return value tells the system
        // whether the long press was used.
        if (sameWindow && MODE == DRAG) {
            handledHere = startDrag(v);
        }
                
        return handledHere;
    }
   
    /**
     * Stores the view as the drag info and lets the controller move it within mDragLayer.
     */
    public static boolean startDrag(View v) {
        dragInfo = v;
        mDragController.startDrag(v, mDragLayer, dragInfo, DragController.DRAG_ACTION_MOVE);
        return true;
    }
    private final int[] mCoordinatesTemp = new int[2];
	private float mMotionDownX;
	private float mMotionDownY;
	private IBinder mWindowToken;
    /**
     * Returns true whether or not a bitmap of the view could be made.
     */
    public boolean activate(View v) {
        Bitmap b = getViewBitmap(v);
        if (b != null) {
            int[] loc = mCoordinatesTemp;
            v.getLocationOnScreen(loc);
            int screenX = loc[0];
            int screenY = loc[1];
            int left = (int) mMotionDownX - screenX;
            int top = (int) mMotionDownY - screenY;
        }
        return true;
    }
    /**
     * Returns a copy of the view's drawing cache drawn on a transparent background, or null if no
     * cache could be built. The view's cache settings and background colour are put back before
     * returning.
     */
    public Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // A cache built with a coloured background is thrown away, so the new one is drawn on
        // transparency.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            Log.e("Touch", "failed getViewBitmap(" + v + ")", new RuntimeException());
            return null;
        }

        // The cache is copied because it is destroyed right after, which would leave the caller
        // with a recycled bitmap.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }
    
    
    /**
     * setImage must have run first, because view is null until then.
     */
    public void undo(){
    	view.setImageBitmap(null);
    }
    
    ImageView view;    
    /**
     * Adds a new transparent ImageView on top of the layer and keeps it in view, so undo can empty
     * it.
     */
    public void setImage(String bild){ 
    	view = new ImageView(this);    	
  	    view.setBackgroundColor(Color.TRANSPARENT);
        mDragLayer.addView(view);
        
        }
    
    /**
     * Shows the text dialog prefilled with the current text. Done stores the input and renders it,
     * Remove takes ScaleText off the layer but keeps value and mText, and Back only closes the
     * dialog.
     */
    public void addText(){
    	
    	final Dialog dialog = new Dialog(this,R.style.MyDialogTheme);
    	dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.myedittextdialog, (ViewGroup) findViewById(R.id.myDialogLay));

        TextView DialogTitle = (TextView)layout.findViewById(R.id.myDialogTitle);
        DialogTitle.setText(getResources().getString(R.string.drag_addtext_title));
        DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
        
        TextView DialogText = (TextView)layout.findViewById(R.id.myDialogText);
        DialogText.setText(getResources().getString(R.string.drag_addtext_dialog));
        DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
        
        final EditText input = (EditText)layout.findViewById(R.id.editText1);
        DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
        if (!value.equals("")) {
			input.setText(value);
			Textandern = 1;
		}
             
        Button positiv = (Button)layout.findViewById(R.id.button1);
        positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
        
        Button neutral = (Button)layout.findViewById(R.id.button2);
        neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
        
        Button negativ = (Button)layout.findViewById(R.id.button3);
        negativ.setTypeface(Change.getTypeFace(getApplicationContext()));   
         
        		
        	positiv.setVisibility(View.VISIBLE);
        	// Remove is offered only when there is text to remove.
        	if (!value.equals("")) {
        		neutral.setVisibility(View.VISIBLE);
        	}
        	else{
        	    neutral.setVisibility(View.GONE);
        	}
        	negativ.setVisibility(View.VISIBLE);
        	
        	positiv.setText(getResources().getString(R.string.Fertig)); 
        	neutral.setText(getResources().getString(R.string.sigEntfernen));
        	negativ.setText(getResources().getString(R.string.Zuruck));       	
        
        dialog.setContentView(layout);

        positiv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				value = input.getText().toString();
				setTextBitmap();
			}
		});
        neutral.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mDragLayer.removeView(ScaleText);
				Textandern = 0;
			}
		});
        negativ.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        dialog.show();
    }

    /**
     * aktiv is read here and not assigned anywhere in this class.
     */
    public static int getAktiv(){
        return aktiv;
    }

    /**
     * Show a string on the screen via Toast.
     * 
     * @param msg
     */
    public void toast(String msg) {
        Toast.makeText(this.getApplicationContext(), msg,  Toast.LENGTH_SHORT).show();
    }

    /**
     * Send a message to the debug log.
     */
    public void trace(String msg) {
        Log.d("Selnonia Front DRAG", msg);
    }
    
    /**
     * Logs the photo size at the current scale; a 1200 px wide bitmap at 0.85 logs 1020.
     */
    public void test(){
    	
    	Log.d("SCALE", Float.toString(ScaleImageView.saveScale));
    	
    	float newW = mBitmap.getWidth()*ScaleImageView.saveScale;
		float newH = mBitmap.getHeight()*ScaleImageView.saveScale;
		
		Log.d("NEW WIDTH", Float.toString((int)newW));
		Log.d("NEW HIGHT", Float.toString((int)newH));
    }
    
    
    /**
     * Opens the support log screen and finishes this one without setting a result, so the caller
     * gets the default RESULT_CANCELED.
     */
    public void supportLog(){
    	Intent i = new Intent(this,SupportLog.class);
    	startActivity(i);
    	finish();
    }
    
    /**
     * Returns RESULT_OK with the background colour string to the caller.
     */
    public void ende(){
    	Intent i = new Intent();
    	i.putExtra("Backpaint", Backpaint);
    	setResult(RESULT_OK, i);
		
		super.finish(); 
    }
    
    /**
     * Finishes with RESULT_CANCELED and no data besides an empty intent.
     */
    public void abbruch(){
    	Intent i = new Intent();   	
		setResult(RESULT_CANCELED, i);
		super.finish();} 
    
    
    
    /**
     * Chooses by the connection status string. "null" shows a plain no-connection notice, "mobil"
     * and "conmanisnull" ask before going on, and "kein3g" offers the settings screen. Any other
     * status starts the action named by was at once; only "bildzusatz" and "hintergrundbild" are
     * recognised.
     */
    private void wlan(String was){
    	
    	if (Connection.ConnectionStatus(getApplicationContext()).equals("null")) {

        	final Dialog dialog = new Dialog(this,R.style.MyDialogTheme);
        	dialog.setCancelable(false);
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.myDialogLay));

            TextView DialogTitle = (TextView)layout.findViewById(R.id.myDialogTitle);
            DialogTitle.setText("");
            DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
            
            TextView DialogText = (TextView)layout.findViewById(R.id.myDialogText);
            DialogText.setText(getResources().getString(R.string.internetverbindung));
            DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
            
            Button positiv = (Button)layout.findViewById(R.id.button1);
            positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
            
            Button neutral = (Button)layout.findViewById(R.id.button2);
            neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
            
            Button negativ = (Button)layout.findViewById(R.id.button3);
            negativ.setTypeface(Change.getTypeFace(getApplicationContext())); 
            
            
           	positiv.setVisibility(View.VISIBLE);
           	neutral.setVisibility(View.GONE);
           	negativ.setVisibility(View.GONE);
           	
           	positiv.setText(getResources().getString(R.string.ok)); 
           	neutral.setText("");
           	negativ.setText("");       
            
            dialog.setContentView(layout);

            positiv.setOnClickListener(new android.view.View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dialog.dismiss();				
    			}
    		});
            neutral.setOnClickListener(new android.view.View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dialog.dismiss();				
    			}
    		});
            negativ.setOnClickListener(new android.view.View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dialog.dismiss(); 				
    			}
    		});
            
            dialog.show();   	
		}
    	
    	else
    		if (Connection.ConnectionStatus(getApplicationContext()).equals("mobil")) {
        		internetverbindung_mobil(was);
    		}  
    	else
    		if (Connection.ConnectionStatus(getApplicationContext()).equals("conmanisnull")) { 
    			internetverbindung_keineahnung(was);
    		}
    	else
        if (Connection.ConnectionStatus(getApplicationContext()).equals("kein3g")) { 
        	wlanbitteausschalten();
		}
    	else
    	{

    		if (was.equals("bildzusatz")) {
    			bildzusatz();
			}
    		if (was.equals("hintergrundbild")) {
    			hintergrundbild();
			}
    	}
    }
    
    /**
     * Weiter closes the dialog and opens the settings screen; Back only closes it. The neutral
     * button is hidden.
     */
    public void wlanbitteausschalten(){
    	  	
    	final Context mContext = getApplicationContext();
    	
    	final Dialog dialog = new Dialog(this,R.style.MyDialogTheme);
    	dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.myDialogLay));

        TextView DialogTitle = (TextView)layout.findViewById(R.id.myDialogTitle);
        DialogTitle.setText(getResources().getString(R.string.dreigproblem_titel));
        DialogTitle.setTypeface(Change.getTypeFace(mContext));
        
        TextView DialogText = (TextView)layout.findViewById(R.id.myDialogText);
        DialogText.setText(Html.fromHtml(getResources().getString(R.string.dreigproblem_txt)));
        DialogText.setTypeface(Change.getTypeFace(mContext));
        
        Button positiv = (Button)layout.findViewById(R.id.button1);
        positiv.setTypeface(Change.getTypeFace(mContext));
        
        Button neutral = (Button)layout.findViewById(R.id.button2);
        neutral.setTypeface(Change.getTypeFace(mContext));
        
        Button negativ = (Button)layout.findViewById(R.id.button3);
        negativ.setTypeface(Change.getTypeFace(mContext));   
        
       	positiv.setVisibility(View.VISIBLE); 
       	neutral.setVisibility(View.GONE);
       	negativ.setVisibility(View.VISIBLE);
       	
       	positiv.setText(getResources().getString(R.string.Weiter)); 
       	neutral.setText("");
       	negativ.setText(getResources().getString(R.string.Zuruck));       
        
        dialog.setContentView(layout);

        positiv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
				Settings();
			}
		});
        neutral.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
        negativ.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        dialog.show();   	
    }
    
    public void Settings(){
    	Intent i = new Intent(this,Settings.class);
    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
    	startActivity(i);
    }
    
    
    /**
     * On Weiter the requested action is started after all, using the same two names that wlan
     * recognises.
     */
    public void internetverbindung_mobil(final String was){
    	
	    	final Dialog dialog = new Dialog(this,R.style.MyDialogTheme);
	    	dialog.setCancelable(false);
	        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	        View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.myDialogLay));
	
	        TextView DialogTitle = (TextView)layout.findViewById(R.id.myDialogTitle);
	        DialogTitle.setText(getResources().getString(R.string.internettext));
	        DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
	        
	        TextView DialogText = (TextView)layout.findViewById(R.id.myDialogText);
	        DialogText.setText(Html.fromHtml(getResources().getString(R.string.internetdialog)));
	        DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
	        
	        Button positiv = (Button)layout.findViewById(R.id.button1);
	        positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
	        
	        Button neutral = (Button)layout.findViewById(R.id.button2);
	        neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
	        
	        Button negativ = (Button)layout.findViewById(R.id.button3);
	        negativ.setTypeface(Change.getTypeFace(getApplicationContext()));   
	        
	       	positiv.setVisibility(View.VISIBLE); 
	       	neutral.setVisibility(View.GONE);
	       	negativ.setVisibility(View.VISIBLE);
	       	
	       	positiv.setText(getResources().getString(R.string.Weiter)); 
	       	neutral.setText("");
	       	negativ.setText(getResources().getString(R.string.Zuruck));       
	        
	        dialog.setContentView(layout);
	
	        positiv.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (was.equals("bildzusatz")) {
		    			bildzusatz();
					}
					if (was.equals("hintergrundbild")) {
		    			hintergrundbild();
					}
				}
			});
	        neutral.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();				
				}
			});
	        negativ.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	        
	        dialog.show();   	
	    }

    
    /**
     * Same flow as the mobile dialog, with the message for an unknown connection state.
     */
    public void internetverbindung_keineahnung(final String was){
    	
    	final Dialog dialog = new Dialog(this,R.style.MyDialogTheme);
    	dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.myDialogLay));

        TextView DialogTitle = (TextView)layout.findViewById(R.id.myDialogTitle);
        DialogTitle.setText(getResources().getString(R.string.internettext));
        DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
        
        TextView DialogText = (TextView)layout.findViewById(R.id.myDialogText);
        DialogText.setText(Html.fromHtml(getResources().getString(R.string.internetchecknull)));
        DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
        
        Button positiv = (Button)layout.findViewById(R.id.button1);
        positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
        
        Button neutral = (Button)layout.findViewById(R.id.button2);
        neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
        
        Button negativ = (Button)layout.findViewById(R.id.button3);
        negativ.setTypeface(Change.getTypeFace(getApplicationContext()));   
        
       	positiv.setVisibility(View.VISIBLE); 
       	neutral.setVisibility(View.GONE);
       	negativ.setVisibility(View.VISIBLE);
       	
       	positiv.setText(getResources().getString(R.string.Weiter)); 
       	neutral.setText("");
       	negativ.setText(getResources().getString(R.string.Zuruck));       
        
        dialog.setContentView(layout);

        positiv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (was.equals("bildzusatz")) {
	    			bildzusatz();
				}
				if (was.equals("hintergrundbild")) {
	    			hintergrundbild();
				}
			}
		});
        neutral.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
        negativ.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        dialog.show();   	
    }
    
	float DistCheck;
	
	int ImageCount = 0;
	
	/**
	 * Records where the text sits inside the layer and how big its bitmap is, but only when text
	 * has been rendered, then starts the Save task.
	 */
	public void save() {
		
		SeekFrame.removeAllViews();
		
		if (mText!=null) {
			final int[] mloc    = new int[2];
	        
	        mDragLayer.getLocationOnScreen(mloc);
	        int mscreenX = mloc[0];
	        int mscreenY= mloc[1];
	        
			final int[] loc    = new int[2];
	        
	        ScaleText.getLocationOnScreen(loc);
	        int screenX = loc[0];
	        int screenY= loc[1];
			
			// As in setTextBitmap, the horizontal offset goes into TextTop and the vertical one
			// into TextLeft.
			TextTop = screenX-mscreenX; 
			TextLeft=screenY-mscreenY;
			
			TextWidth = mText.getWidth();
    		TextHeight = mText.getHeight();
					
		}
		
        new Save().execute();
	}
    
    /**
     * Scales to newWidth while keeping the aspect ratio, rounding the new height down. For
     * example, 1000 × 333 at 600 gives x = 1.667 and y = 199, so the vertical factor is 199/333.
     */
    public static Bitmap scaleImage(Bitmap b,int newWidth){
		int width = b.getWidth();
		int height = b.getHeight();
		float scaleWidth = (float) newWidth / width;
		float x = (float)b.getWidth()/newWidth;
		int y = (int)((float)height/x);
		float scaleHeight =(float) y / height;
		Matrix matrix = new Matrix();
		
		
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		b = Bitmap.createBitmap(b, 0, 0, width, height,
		matrix, true);
		return b;
	}
    
    /**
     * Asks whether to keep the picture. Save runs save(), Discard ends the activity with
     * RESULT_CANCELED, and a tap outside only closes the dialog because it is cancelable.
     */
    public void speichernoderwas(){
    	
        final Dialog dialog = new Dialog(this,R.style.MyDialogTheme);
    	dialog.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.myDialogLay));

        TextView DialogTitle = (TextView)layout.findViewById(R.id.myDialogTitle);
        DialogTitle.setText(getResources().getString(R.string.helptitle_bild));
        DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
        
        TextView DialogText = (TextView)layout.findViewById(R.id.myDialogText);
        DialogText.setText(Html.fromHtml(getResources().getString(R.string.stift_bild_dialog)));
        DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
        
        Button positiv = (Button)layout.findViewById(R.id.button1);
        positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
        
        Button neutral = (Button)layout.findViewById(R.id.button2);
        neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
        
        Button negativ = (Button)layout.findViewById(R.id.button3);
        negativ.setTypeface(Change.getTypeFace(getApplicationContext()));   
        
       	positiv.setVisibility(View.VISIBLE); 
       	neutral.setVisibility(View.GONE);
       	negativ.setVisibility(View.VISIBLE);
       	
       	positiv.setText(getResources().getString(R.string.crop_save)); 
       	neutral.setText("");
       	negativ.setText(getResources().getString(R.string.verwerfen));       
        
        dialog.setContentView(layout);

        positiv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				save();
			}
		});
        neutral.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        negativ.setOnClickListener(new android.view.View.OnClickListener() {
			@Override  
			public void onClick(View v) {
				dialog.dismiss();
				abbruch();
			}
		});
        
        dialog.show(); }
	
	/**
	 * Action ids of the quick action items, compared in both menus' click listeners.
	 */
	private static final int ID_PIPETTE	    = 3;
	private static final int ID_HINTERGRUND	    = 2;
	private static final int ID_FARBE	    = 1;
	
	static Context context;
	
	/**
	 * Copies the asset named by assetBildpath into the effect cache file in the background. After
	 * that it decodes the file at a reduced size into FrameImage, and errors in either step are
	 * only logged.
	 */
	private class ImageFromAsset extends AsyncTask<String, Integer, String> {

    	final Dialog dialog = new Dialog(DragActivity.this,R.style.MyDialogTheme);
    	public ProgressBar pd;
        TextView Info;
        @Override
        protected void onPreExecute() {
        	dialog.setCancelable(false);
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.myprogressdialog, (ViewGroup) findViewById(R.id.myDialogLay));
            
            TextView DialogTitle = (TextView)layout.findViewById(R.id.myDialogTitle);
            DialogTitle.setText(getResources().getString(R.string.geladen));
            DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
            
            TextView DialogText = (TextView)layout.findViewById(R.id.myDialogText);
            DialogText.setText(getResources().getString(R.string.dialog_vorlage));
            DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
            
            Info = (TextView)layout.findViewById(R.id.ProgressInfo);
            Info.setText(getResources().getString(R.string.uploadinfo));
            Info.setTypeface(Change.getTypeFace(getApplicationContext()));
            
            pd = (ProgressBar)layout.findViewById(R.id.MyProgressBar); 
            
            dialog.setContentView(layout);
            dialog.show();
            
            pd.setIndeterminate(false);
            pd.setMax(100);
        }

        @Override
        protected String doInBackground(String... aurl) {
			
			// The file statics are set before copying, so they name the effect file even if the
			// copy fails.
			DragEffekteFile = new File(Selnonia.CachePath,effektId);
			DragEffekteFilePath = DragEffekteFile.getPath();
			
			try {
			InputStream is = null;
			try {
				is = Selnonia.mContext.getAssets().open(assetBildpath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			OutputStream os = null;
			try {
				os = new FileOutputStream(DragEffekteFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Utils.CopyStream(is, os);
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}}	catch (Throwable t) {Textfile.logText(t.toString()+"--> ImageScaler.CopyFrameImage");}
			
			return null;
		}
        
        
        @Override
        protected void onPostExecute(String unused) {
        	dialog.dismiss();
			
			try {
				// decodeFile returns null when the file is missing, which leaves FrameImage empty.
				FrameImage.setImageBitmap(decodeFile(DragEffekteFile));
			}		
			catch (Throwable t) {Textfile.logText(t.toString()+"--> ImageScaler.ScaleAndSetFrameImage");}
    }

}
	
/**
 * Downloads the template image into the background cache file while a progress dialog that the
 * user cannot cancel is showing. After that it scales the file to the frame width and shows it
 * under the photo.
 */
private class DownloadHintergrundImageFromWeb extends AsyncTask<String, Integer, String> {

    	final Dialog dialog = new Dialog(DragActivity.this,R.style.MyDialogTheme);
    	public ProgressBar pd;
        TextView Info;
        @Override
        protected void onPreExecute() {
        	dialog.setCancelable(false);
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.myprogressdialog, (ViewGroup) findViewById(R.id.myDialogLay));
            
            TextView DialogTitle = (TextView)layout.findViewById(R.id.myDialogTitle);
            DialogTitle.setText(getResources().getString(R.string.geladen));
            DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
            
            TextView DialogText = (TextView)layout.findViewById(R.id.myDialogText);
            DialogText.setText(getResources().getString(R.string.dialog_vorlage));
            DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
            
            Info = (TextView)layout.findViewById(R.id.ProgressInfo);
            Info.setText(getResources().getString(R.string.uploadinfo));
            Info.setTypeface(Change.getTypeFace(getApplicationContext()));
            
            pd = (ProgressBar)layout.findViewById(R.id.MyProgressBar); 
            
            dialog.setContentView(layout);
            dialog.show();
            
            pd.setIndeterminate(false);
            pd.setMax(100);
        }

        @Override
        protected String doInBackground(String... aurl) {
        	// Any exception ends the download silently, and onPostExecute still tries to scale
        	// whatever the file holds.
        	int count;
			
			HintergrundbildFile = new File(Selnonia.CachePath,hintergrundId);
			HintergrundbildFilePath = HintergrundbildFile.getPath();
			
			try {
	        URL url = new URL(aurl[0]);
	        URLConnection connection = url.openConnection();
	        // Only a 60 s read timeout is set on this connection, which the download reads.
	        connection.setReadTimeout(60000);
	        connection.connect();
	        

            // getting file length
            int lengthOfFile = connection.getContentLength();


            // input stream to read file
            InputStream input = new BufferedInputStream(connection.getInputStream());

            // Output stream to write file
            OutputStream output = new FileOutputStream(HintergrundbildFile);

            // Reads 1 KB at a time and publishes the share of the announced length, e.g. 256000 of
            // 512000 bytes gives 50.
            byte data[] = new byte[1024];

            long total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                publishProgress((int) ((float) total / lengthOfFile * 100.0f));

                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

	    } catch (Exception e) {}
			
			return null;
		}
        
        
        @Override
        protected void onProgressUpdate(Integer... progress) { 
        	// The Integer becomes a float string such as "50.0". The ".0" is cut off, so the label
        	// reads "50 %".
        	pd.setProgress((int)(progress[0]));
        	String a = Float.toString(progress[0]);
        	if (a.endsWith(".0")){
        		a = a.substring(0, a.length()-2);
        	}
        	Info.setText(a+" %");
       }
        
        @Override
        protected void onPostExecute(String unused) {
        	dialog.dismiss();
			
			try {
				// The image is scaled toward the frame width plus 10, e.g. 710 for a 700 px frame.
				BitmapScaler scaler = new BitmapScaler(HintergrundbildFile, absolute_width+10);
						        
				Bitmap b = scaler.getScaled();
             
            	BackgroundImage.setImageBitmap(b);
			}		
			catch (Throwable t) {Textfile.logText(t.toString()+"--> ImageScaler.ScaleBackgroundImage");}
    }

}
	
/**
 * Same download flow as the template task, but it writes the effect cache file and shows the
 * result in FrameImage above the photo.
 */
private class DownloadEffekteImageFromWeb extends AsyncTask<String, Integer, String> {

    	final Dialog dialog = new Dialog(DragActivity.this,R.style.MyDialogTheme);
    	public ProgressBar pd;
        TextView Info;
        @Override
        protected void onPreExecute() {
        	dialog.setCancelable(false);
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.myprogressdialog, (ViewGroup) findViewById(R.id.myDialogLay));
            
            TextView DialogTitle = (TextView)layout.findViewById(R.id.myDialogTitle);
            DialogTitle.setText(getResources().getString(R.string.geladen));
            DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
            
            TextView DialogText = (TextView)layout.findViewById(R.id.myDialogText);
            DialogText.setText(getResources().getString(R.string.dialog_vorlage));
            DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
            
            Info = (TextView)layout.findViewById(R.id.ProgressInfo);
            Info.setText(getResources().getString(R.string.uploadinfo));
            Info.setTypeface(Change.getTypeFace(getApplicationContext()));
            
            pd = (ProgressBar)layout.findViewById(R.id.MyProgressBar); 
            
            dialog.setContentView(layout);
            dialog.show();
            
            pd.setIndeterminate(false);
            pd.setMax(100);
        }

        @Override
        protected String doInBackground(String... aurl) {
        	int count;
			
			DragEffekteFile = new File(Selnonia.CachePath,effektId);
			DragEffekteFilePath = DragEffekteFile.getPath();
			
			try {
	        URL url = new URL(aurl[0]);
	        URLConnection connection = url.openConnection();
	        connection.setReadTimeout(60000);
	        connection.connect();
	        

            // getting file length
            int lengthOfFile = connection.getContentLength();


            // input stream to read file
            InputStream input = new BufferedInputStream(connection.getInputStream());

            // Output stream to write file
            OutputStream output = new FileOutputStream(DragEffekteFile);

            byte data[] = new byte[1024];

            long total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                publishProgress((int) ((float) total / lengthOfFile * 100.0f));

                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

	    } catch (Exception e) {}
			
			return null;
		}
        
        
        @Override
        protected void onProgressUpdate(Integer... progress) { 
        	pd.setProgress((int)(progress[0]));
        	String a = Float.toString(progress[0]);
        	if (a.endsWith(".0")){
        		a = a.substring(0, a.length()-2);
        	}
        	Info.setText(a+" %");
       }
        
        @Override
        protected void onPostExecute(String unused) {
        	dialog.dismiss();
			
			try {
				 BitmapScaler scaler = new BitmapScaler(DragEffekteFile, absolute_width+10);
					        
				 Bitmap b = scaler.getScaled();
	             
	            	FrameImage.setImageBitmap(b);
			}		
			catch (Throwable t) {Textfile.logText(t.toString()+"--> ImageScaler.ScaleFrameImage");}
    }

}
    
    /**
     * Returns the file decoded at a power-of-two reduction, or null if the file is missing. It
     * halves while both halved sides stay at least the frame width: 2800 × 1900 with a width of
     * 700 stops at 1400 × 950, so the sample size is 2.
     */
    private Bitmap decodeFile(File f){  
        Bitmap b = null;
        try {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(new FileInputStream(f), null, o);
                
                int REQUIRED_SIZE = absolute_width; 
                
                int width_tmp = o.outWidth;
                int height_tmp = o.outHeight;
                int scale = 1;
                while (width_tmp / 2 >= REQUIRED_SIZE && height_tmp / 2 >= REQUIRED_SIZE) {
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }
                
                //Decode with inSampleSize
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                b = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
        } catch (FileNotFoundException e) {}
        
        return b;
}
    
    /**
     * Shows the custom toast layout at the top of the screen; dur 1 means short and 2 means long.
     */
    public void myToast(String s,int dur){
   	 
   	 LayoutInflater inflater = getLayoutInflater();
     View layout = inflater.inflate(R.layout.mytoast, (ViewGroup) findViewById(R.id.myToastLay));
     
     TextView text = (TextView) layout.findViewById(R.id.myToastText);
     text.setText(s);
     text.setTypeface(Change.getTypeFace(this));
     Toast toast = new Toast(getApplicationContext());
     toast.setGravity(Gravity.TOP, 0, 0);
     // Any other dur keeps the default duration.
     if (dur==1) {toast.setDuration(Toast.LENGTH_SHORT);}
     if (dur==2) {toast.setDuration(Toast.LENGTH_LONG);}
     toast.setView(layout);
     toast.show(); }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean verarbeitet = false;

		// Back is consumed and only shows a hint, so the user leaves through save or a dialog that
		// calls abbruch. All other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			myToast(getResources().getString(R.string.info_erstspeichern),2);
	
			verarbeitet = true;
			
		} else {

			verarbeitet = super.onKeyDown(keyCode, event);
		}

		return verarbeitet;
	}
    
    /**
     * Keeps only a weak reference to the bitmap and sets its current referent on the view; a
     * failure while creating it is logged.
     */
    public void setWeak(Bitmap bitmap, ImageView viewX) {
    	try {
    		weakBitmap = new WeakReference<Bitmap>(bitmap);
    	}
    	catch (Throwable t) {Textfile.logText(t.toString()+"--> DragActivity.WEAK");}
    	
    	if (weakBitmap != null) {
    		viewX.setImageBitmap(weakBitmap.get());
    	}
    }
    
    int countblur = 1;
    
    /**
     * One blur pass per task. Each task runs BitmapUtils.processingBitmap_Blur off the UI thread
     * and raises countblur, and its onPostExecute starts the next task or shows mBitmap and closes
     * the dialog.
     */
    private class makeBlur extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
           
        }

        @Override
        protected Void doInBackground(String... params) { 
        
           try {
        		  BitmapUtils.processingBitmap_Blur();
        	  countblur++;
        	  
        	  System.gc();
			} 
           catch (Throwable t) {Textfile.logText(t.toString()+"DragActivity.makeBlur");}
           
           return null;
            
        }

        @Override
        protected void onPostExecute(Void unused) { 
           // the blur is applied in several passes
           if(countblur<10){
            	new makeBlur().execute();
           }else{
        	   ScaleImage.setTheImageBitmap(mBitmap);
        	   dialog_blur.dismiss();
           }
           
        }
    }
    
    /**
     * Writes ScaleImage's matrix-applied bitmap as a PNG into the cache file named by
     * Selnonia.id_front, and points Selnonia.ImageFile and ImageFilePath at it. A progress dialog
     * that cannot be cancelled stays open meanwhile.
     */
    private class Save extends AsyncTask<String, Void, Void> {
    	
    	String fehler = "";
    	final Dialog dialog = new Dialog(DragActivity.this,R.style.MyDialogTheme);
        
        @Override
        protected void onPreExecute() {
        	dialog.setCancelable(false);
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.myprogressdialogsimple, (ViewGroup) findViewById(R.id.myDialogLay));
            
            TextView DialogTitle = (TextView)layout.findViewById(R.id.myDialogTitle);
            DialogTitle.setText(getResources().getString(R.string.bildspeichern_title));
            DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
            
            TextView DialogText = (TextView)layout.findViewById(R.id.myDialogText);
            DialogText.setText(getResources().getString(R.string.bildspeichern_dialog));
            DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
            
            
            dialog.setContentView(layout);
            dialog.show();
            
        }
        
        @Override
        protected Void doInBackground(String... params) {
        
        	try {
    	        Selnonia.ImageFile = new File(Selnonia.CachePath,Selnonia.id_front);
    	    	Selnonia.ImageFilePath = Selnonia.ImageFile.getPath();
    	    	Selnonia.ImageFile.createNewFile();
    	    	
    	    	FileOutputStream fos = new FileOutputStream(Selnonia.ImageFile);
    	    	
    	    	// PNG is lossless, so the quality value 100 has no effect on the output.
    	    	ScaleImage.getMatrixBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
    	    	
		    	fos.flush();
		    	fos.close();
			} 
        	catch (Throwable t) {Textfile.logText(t.toString()+"DragActivity.SaveImage");fehler = "OOM";}
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void unused) { 
        	dialog.dismiss();
        	
        	// With no error the activity ends through ende() with RESULT_OK and the background
        	// colour.
        	if (fehler.equals("OOM")) {
        		supportLog();
			}
        	else {
        		ende();
			}
        }
    }
    
    
}
