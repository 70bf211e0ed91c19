/*
 * Renders the back of a postcard as one bitmap and returns the user's layout choices to the
 * caller. onCreate copies the card data from Selnonia's static fields and derives a density scale.
 * start binds the buttons, loads a template sized for the address format, and calls draw. draw
 * paints the template, the address and the greeting into hintergrund through the shared canvas,
 * then setTheView adds the signature in the text's coordinate frame. The alignment, font and color
 * controls change fields and redraw. The done button runs SaveTask, which writes the JPEG, frees
 * the bitmaps through clearBMP and finishes through ende.
 */
package de.Selnonia;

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
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Note.R;
import de.Selnonia.Slider.MultiDirectionSlidingDrawer;
import de.Selnonia.TypeFace.Change;

import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Builds the back of the postcard into hintergrund: address lines or an address image, the
 * greeting text or a text image, and an optional signature. It reads its input from Selnonia's
 * static fields, saves the result as a JPEG and hands the user's choices back in the result
 * Intent. It listens for touches so the signature or smiley can be dragged.
 */
public class RuckseiteBild extends Activity implements android.view.View.OnTouchListener{


	/**
	 * Both values are copied from Selnonia once, when this class is initialized, so later changes
	 * to Selnonia's fields are not seen here.
	 */
	public static String appname = Selnonia.appname;
	public static String appnamepfad = Selnonia.appnamepfad;


	
	
	
    /**
     * These three are static so that the static getWeite can measure text with the typeface and
     * address size chosen by the last draw call.
     */
    static Typeface tf;
    static float textsize;
    static float adresssize;
    /**
     * display_h is two thirds of the width, computed with integer division; displaymode runs from
     * 1 to 3 and scales the text margins in draw.
     */
    int display_w;
    int display_h;
    int displaymode;
    
    /**
     * This view shows either hintergrund itself (setTheView) or the composited overlay
     * (setTheSigView).
     */
    ImageView view;
    
	MultiDirectionSlidingDrawer mDrawer;
	Button mCloseButton, mOpenButton;
	
	Button font, links, center, farbe, textplus, textminus, zeilenplus, zeilenminus;
	ImageButton save;
	
    /**
     * bmp holds the template, sig the half-size signature, bmpsmily a transparent layer for the
     * dragged object, hintergrund the card that gets saved, and rahmen the frame used in
     * image-address mode.
     */
    Bitmap bmOverlay;
    Bitmap bmp;
    Bitmap sig;
    Bitmap smily;
    Bitmap bmpsmily;
    Bitmap hintergrund;
    Bitmap rahmen;
    
    String grusstext = "";
    /**
     * draw matches these keys against fonttype, and createFontList uses a row's position as an
     * index into this same array.
     */
    String fontContent[]= {"martin","comic","century","sego","chunk","euphoria","quick","pacifico","kaushan","leckerli",};
    String fonttype = "";
    String textcolor = "";
    String adresscolor = "";
	String datum = "";
	String bildpfadbackside = "";
    String name = "";
    String zusatz = "";
    String strasse = "";
    String plz = "";
    String stadt = "";
    String land = "";
    String ac = "";
    String signaturbildpfad = "";
    String adressformat = "";
    /**
     * The string form of the alignment goes back in the result Intent, and format is the value
     * handed to StaticLayout.
     */
    String Alignment_String = "normal";
    Layout.Alignment format;
    /**
     * SigX and SigY are the signature offset in the rotated text frame. While SigX is 0,
     * setTheView places the signature under the text; Signatur is 1 only when a signature image
     * path was given.
     */
    int SigX = 0;
    int SigY = 0;
    int SigVerX = 0;
    int SigVerY = 0;
    int Signatur = 0;
    /**
     * X and Y position the smiley. touchobjektcount 0 makes drags move the signature, and any
     * other value makes them move the smiley.
     */
    int X = 0;
    int Y = 0;
    int touchobjektcount = 0;
    String Textmode="Textsize";
    
	Canvas canvas;
	StaticLayout mTextLayout;
	
	/**
	 * This holds the current text color; it is passed to the picker as its starting paint and
	 * replaced by the picker's result.
	 */
	private Paint paint = new Paint();
    int fontcount = 1;
    float spacing; 
    
    /**
     * These are pixel offsets for a scale of 1; onCreate multiplies each by scale, so at scale 2
     * abstand becomes 100 pixels between address lines.
     */
    float abstand = 50;
    float nachrechts = 40;
    float reinrucken = 30;
    float nachoben = 19;
    
    /**
     * options_bounds reads only the image size without pixels, and options_low decodes to RGB_565
     * to halve memory use compared with ARGB_8888.
     */
    BitmapFactory.Options options_bounds = null;
    BitmapFactory.Options options_low = null;
    BitmapFactory.Options options2 = null;
    BitmapFactory.Options options4 = null;
    float scale;
    
	
	String adressbildpfad = "";
	Bitmap textBild;
	String textbildpfad = "";
	String textformat = "";

	/**
	 * This is a per-font upward nudge of the name line, used only by the Standard address layout.
	 */
	int textpuffer = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showbackside);

    	// The window's current width and height are read here, so the values differ between
    	// portrait and landscape.
    	Display display = getWindowManager().getDefaultDisplay();
    	int display_width = display.getWidth();
    	int display_height = display.getHeight();
    	display_w = display_width;
    	// The integer division happens before the multiplication, so a width of 1000 gives 333*2 =
    	// 666.
    	int display_h2 = display_width/3*2;
    	display_h =  display_h2;
    	
		// The sum of width and height sorts the screen into a size class: 480+800 = 1280 gives
		// mode 2, and 1080+1920 = 3000 gives mode 3.
		int Gesamt = display_width+display_height;

		if(Gesamt < 1000){
			displaymode=1;
		}
		if(Gesamt > 1000 && Gesamt < 2500){
			displaymode=2;
		}
		if(Gesamt > 2500 ){	
			displaymode=3;
		}
	
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi;
	    // This shows the device density to the user on every creation.
	    Toast.makeText(getApplicationContext(), Float.toString(densityDpi)+" dpi", Toast.LENGTH_LONG).show();
		
	    // integer steps first, only the last division is in float
	    scale = (densityDpi/8)/2/10f; 

	    
	    // For example, at 320 dpi the scale is 320/8 = 40, 40/2 = 20, 20/10f = 2.0; at 213 dpi the
	    // integer steps give 26 and 13, so the scale is 1.3.
	    abstand = abstand*scale;
	    nachrechts = nachrechts*scale;
	    reinrucken = reinrucken*scale;
	    nachoben =  nachoben*scale;


	    
		// Both thumbnail paths are built from external storage, the appnamepfad string resource
		// and Selnonia.datum; draw reads them only when the address or text format is "bild".
		adressbildpfad = (Environment.getExternalStorageDirectory() +"/"+this.getResources().getString(R.string.appnamepfad)+"/Files/Thumb/"+"AdThumb"+Selnonia.datum+".jpg");
		textbildpfad  = (Environment.getExternalStorageDirectory() +"/"+this.getResources().getString(R.string.appnamepfad)+"/Files/Thumb/"+"TxtThumb"+Selnonia.datum+".jpg");
		
  		// All card data is copied from Selnonia's statics once; from here on the activity's own
  		// fields are changed and later returned through ende.
  		fonttype=Selnonia.fonttype;
		textcolor=Selnonia.textcolor;
		datum= Selnonia.datum;
		signaturbildpfad=Selnonia.signaturbildpfad;
		adresscolor=Selnonia.adresscolor;
		adressformat=Selnonia.adressformat;
		textformat=Selnonia.textformat;
		adresscolor=Selnonia.adresscolor;
		adressformat=Selnonia.adressformat;

		name =Selnonia.name;
		zusatz =Selnonia.zusatz; 
		strasse =Selnonia.strasse; 
		plz =Selnonia.plz; 
		stadt =Selnonia.stadt; 
		land =Selnonia.land; 
		ac =Selnonia.ac; 
		grusstext =Selnonia.grusstext;
		
		// An empty postcode becomes one space before any layout or measurement uses it.
		if (plz.equals("")){
			plz = " ";	
			}

		
		// Only these three strings set format; any other value leaves format as it was.
		Alignment_String=Selnonia.format;
		if (Alignment_String.equals("")){format=Layout.Alignment.ALIGN_NORMAL;}
		if (Alignment_String.equals("normal")){format=Layout.Alignment.ALIGN_NORMAL;}
		if (Alignment_String.equals("center")){format=Layout.Alignment.ALIGN_CENTER;}
	
		
		// A non-numeric string makes the Float constructor throw NumberFormatException. draw later
		// sets spacing again for every font name it knows, so this value matters only when
		// fonttype matches none of them.
		String _spacing =Selnonia.spacing;
		if (_spacing.equals("")){
			spacing = 0.75f;
			}
		else{
			Float spacingFloat = new Float(_spacing);
			spacing = spacingFloat;
			}
		
		// A stored nonzero SigX keeps the signature where it was last placed, because setTheView
		// only computes a default position while SigX is 0.
		String _SigX =Selnonia.SigX;
			if (!_SigX.equals("")){SigX = Integer.parseInt(_SigX);}
	
		String _SigY =Selnonia.SigY;
			if (!_SigY.equals("")){SigY = Integer.parseInt(_SigY);}
		
		start();
		
	}



	/**
	 * Binds the buttons, decodes the card template, allocates hintergrund and draws it. This runs
	 * from onCreate and again after a font is picked, because the font list replaces the whole
	 * content view.
	 */
	public void start()    {

		// Both alignment buttons set the enum and its string together, so the redraw and the
		// returned "format" extra stay in step.
		links = (Button) findViewById(R.id.TextLeft);
		links.setText(getResources().getString(R.string.Linksbundig));
		links.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				format=Layout.Alignment.ALIGN_NORMAL;
				Alignment_String = "normal";
				draw();	
			}
		});	
		center = (Button) findViewById(R.id.TextCenter);
		center.setText(getResources().getString(R.string.Zentriert));
		center.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				format=Layout.Alignment.ALIGN_CENTER;
				Alignment_String = "center";
				draw();	
			}
		});	
		
		

		// Picking a font replaces the whole content view; the code that restores it afterwards
		// calls start again.
		font = (Button) findViewById(R.id.Font);
		font.setText(getResources().getString(R.string.Schrift));
		font.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			    createFontList();	
			}
		});	
		
		
			
		farbe = (Button) findViewById(R.id.Color);
		farbe.setText(getResources().getString(R.string.Farbe));
		farbe.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			    choiceColor();	
			}
		});	
			
		// Saving runs in a background task; the result Intent is only sent after the JPEG has been
		// written.
		Button REhead = (Button) findViewById(R.id.Fertig);
		REhead.setText(getResources().getString(R.string.fertig));
		REhead.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				new SaveTask().execute();
			}
		});	
		
		view = (ImageView) this.findViewById(R.id.imageViewBack);

		// These option objects are rebuilt each time start runs and are shared with draw.
		options_bounds = new BitmapFactory.Options();
		options_bounds.inJustDecodeBounds = true;
		
		options_low = new BitmapFactory.Options();
    	options_low.inPreferredConfig = Bitmap.Config.RGB_565;
    	options_low.inDither = false;                     
    	options_low.inPurgeable = true;                  
    	options_low.inInputShareable = true;

    	// The template variant depends on whether the display language name equals "Deutsch";
    	// hintergrund is given the template's exact size, so draw can paint bmp at 0,0 to cover
    	// the card completely.
    	if(adressformat.equals("Standard")){
			if (Locale.getDefault().getDisplayLanguage().equals("Deutsch")) {
 	bmp=BitmapFactory.decodeResource(getResources(),R.drawable.selnonia4,options_low);
} else {
	bmp=BitmapFactory.decodeResource(getResources(),R.drawable.selnonia4_us,options_low);
}
    		hintergrund = Bitmap.createBitmap(bmp.getWidth(),bmp.getHeight(), Bitmap.Config.RGB_565);
    	}
    	// Every address format other than "Standard" and "bild" uses the second template.
    	if(!adressformat.equals("Standard")){
    		if(!adressformat.equals("bild")){
    			if (Locale.getDefault().getDisplayLanguage().equals("Deutsch")) {
     	bmp=BitmapFactory.decodeResource(getResources(),R.drawable.selnonia5,options_low);
    } else {
    	bmp=BitmapFactory.decodeResource(getResources(),R.drawable.selnonia5_us,options_low);
    }
    			hintergrund = Bitmap.createBitmap(bmp.getWidth(),bmp.getHeight(), Bitmap.Config.RGB_565);
    		}
			// Image-address mode needs only the template's size: with inJustDecodeBounds the
			// decode returns no bitmap, so bmp is null and draw paints a white background and a
			// frame instead.
			if(adressformat.equals("bild")){
	    		if (Locale.getDefault().getDisplayLanguage().equals("Deutsch")) {
	     	bmp=BitmapFactory.decodeResource(getResources(),R.drawable.selnonia5,options_bounds);
	    } else {
	    	bmp=BitmapFactory.decodeResource(getResources(),R.drawable.selnonia5_us,options_bounds);
	    }
	    		hintergrund = Bitmap.createBitmap(options_bounds.outWidth,options_bounds.outHeight, Bitmap.Config.RGB_565);
			}
    	}
    	
		// The signature is scaled to half its size with integer division, so a 601x200 image
		// becomes 300x100; the full-size decode is recycled once the scaled copy exists.
		if(!signaturbildpfad.equals("")){
        Signatur = 1;
			Matrix matrix = new Matrix();
			matrix.setRotate(90);	
			Bitmap rohbild = BitmapFactory.decodeFile(signaturbildpfad);
		   	sig = Bitmap.createScaledBitmap(rohbild, rohbild.getWidth()/2,rohbild.getHeight()/2, false);
		    rohbild.recycle();	
		}
		// The first render happens before the drawer button is wired up.
		draw();
		
		// mOpenButton was already bound by onContentChanged, which runs inside setContentView, so
		// it refers to the current layout here.
		mOpenButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        if (!mDrawer.isOpened()) {
		            mDrawer.animateOpen();
		        }
		    }
		});
			
 
    }
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mOpenButton = (Button) findViewById(R.id.button_open);
		mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
	}

	/**
	 * The picked color is turned into a "#RRGGBB" string for Color.parseColor in draw, which drops
	 * the alpha.
	 */
	public void choiceColor(){
		PickerDialog dlg = new PickerDialog(RuckseiteBild.this,
		new Picker.OnColorChangedListener() {
				   public void colorChanged(Paint new_paint) {
					   paint = new_paint;
				       // For example, 0xFF336699 gives "ff336699", and removing the first two
				       // characters leaves "#336699".
				       String farbe = Integer.toHexString(paint.getColor());
				       textcolor = "#"+farbe.substring(2);
				   	   System.gc();
				   	draw();
				    }	
				},paint);
		dlg.show();
				
	}

	/**
	 * Redraws the whole card from scratch on a new Canvas over hintergrund. The template goes
	 * first, then the address, then the text, since later drawing covers earlier. The canvas is
	 * left translated and rotated to the greeting text's origin, and setTheView relies on that
	 * frame for the signature.
	 */
	public void draw(){
		// A new Canvas starts with an identity matrix, so the translations and rotation left
		// behind by the previous draw do not pile up.
		canvas = null;
    	canvas = new Canvas(hintergrund);

		// Each known font sets the typeface, the text and address sizes, the line spacing and
		// textpuffer. An empty fonttype uses the same font as "martin" with textpuffer 0; an
		// unknown name keeps the values from the previous call. For example, "comic" at scale 2
		// gives a size of 40.
		if (fonttype.equals("")){
		tf = Typeface.createFromAsset(this.getAssets(),"fonts/HSMARTIN.ttf");
		textsize = 30*scale;
		adresssize = 30*scale;
		spacing=0.75f;
		textpuffer=0;
		}
		if (fonttype.equals("martin")){
		tf = Typeface.createFromAsset(this.getAssets(),"fonts/HSMARTIN.ttf");
		textsize = 30*scale;
		adresssize = 30*scale;
		spacing=0.75f;
		textpuffer=6;
		}
		if (fonttype.equals("comic")){
		tf = Typeface.createFromAsset(this.getAssets(),"fonts/comic.ttf");
		textsize = 20*scale;
		adresssize = 20*scale;
		spacing=0.75f;
		textpuffer=0;
		}
		if (fonttype.equals("century")){
		tf = Typeface.createFromAsset(this.getAssets(),"fonts/CENT751N.TTF");
		textsize = 20*scale;
		adresssize = 20*scale;
		spacing=1f;
		textpuffer=4;
		}
		if (fonttype.equals("sego")){
		tf = Typeface.createFromAsset(this.getAssets(),"fonts/segoepr.ttf");
		textsize = 20*scale;
		adresssize = 20*scale;
		spacing=0.6f;
		textpuffer=7;
		}
		if (fonttype.equals("chunk")){
		tf = Typeface.createFromAsset(this.getAssets(),"fonts/Chunkfive.otf");
		textsize = 20*scale;
		adresssize = 20*scale;
		spacing=1f;
		textpuffer=0;
		}
		if (fonttype.equals("euphoria")){
		tf = Typeface.createFromAsset(this.getAssets(),"fonts/EuphoriaScript.otf");
		textsize = 30*scale;
		adresssize = 30*scale;
		spacing=0.75f;
		textpuffer=7;
		}
		if (fonttype.equals("quick")){
		tf = Typeface.createFromAsset(this.getAssets(),"fonts/Quicksand.otf");
		textsize = 20*scale;
		adresssize = 20*scale;
		spacing=1f;
		textpuffer=0;
		}
		if (fonttype.equals("pacifico")){
		tf = Typeface.createFromAsset(this.getAssets(),"fonts/Pacifico.ttf");
		textsize = 20*scale;
		adresssize = 20*scale;
		spacing=1f;
		textpuffer=7;
		}
		if (fonttype.equals("kaushan")){
			tf = Typeface.createFromAsset(this.getAssets(),"fonts/KaushanScript.otf");
			textsize = 20*scale;
			adresssize = 20*scale;
			spacing=.75f;
			textpuffer=5;	
		}
		if (fonttype.equals("leckerli")){
			tf = Typeface.createFromAsset(this.getAssets(),"fonts/LeckerliOne.otf");
			textsize = 20*scale;
			adresssize = 20*scale;
			spacing=.75f;
			textpuffer=0;
		}
		
        // In image-address mode the address image is scaled into a rectangle of half the card's
        // width and height. Its top-left corner is at half the width and at height/10*4 (400 for a
        // height of 1000).
        if(adressformat.equals("bild")){
    		
    		canvas.drawColor(Color.WHITE);
    			canvas.translate((canvas.getWidth()/2),canvas.getHeight()/10*4);
    			Bitmap adressBild = BitmapFactory.decodeFile(adressbildpfad,options_low);
    	 		canvas.drawBitmap(adressBild, new Rect(0, 0, adressBild.getWidth(), adressBild.getHeight()), new Rect(0, 0, hintergrund.getWidth()/2, hintergrund.getHeight()/2),null); 	    	
    	 		adressBild.recycle();
    	 	  	System.gc();
       	    	
    	 	  	   
    	 	if (Locale.getDefault().getDisplayLanguage().equals("Deutsch")) {
 	    		rahmen=BitmapFactory.decodeResource(getResources(),R.drawable.selnonia_bild,options_low);
 	       	    } else {
 	       	    	rahmen=BitmapFactory.decodeResource(getResources(),R.drawable.selnonia_bild_us,options_low);
 	       		}
    	 		// This moves back to the origin so the frame, which is stretched over the whole
    	 		// card, is drawn on top of the address image.
    	 		canvas.translate(-(canvas.getWidth()/2),-(canvas.getHeight()/10*4));
   	    		canvas.drawBitmap(rahmen,new Rect(0, 0, rahmen.getWidth(), rahmen.getHeight()), new Rect(0, 0, hintergrund.getWidth(), hintergrund.getHeight()),null);
   	    		rahmen.recycle();
   	    		rahmen = null;
 	    	  	System.gc();
   	    		// After moving to the top of the vertical centre line and rotating 90 degrees,
   	    		// local x runs down the card and local y runs to the left, so the greeting fills
   	    		// the left half sideways.
   	    		canvas.translate(canvas.getWidth()/2,0);
   	    		canvas.rotate(90);
   	    		if(textformat.equals("bild")){ 
   	    			canvas.translate(30,30);
			    			textBild = BitmapFactory.decodeFile(textbildpfad,options_low);
			    	 		// The text image is stretched to the card's height minus 60 by half
			    	 		// its width minus 60, which together with the 30,30 offset leaves a
			    	 		// 30-pixel margin.
			    	 		canvas.drawBitmap(textBild, new Rect(0, 0, textBild.getWidth(), textBild.getHeight()), new Rect(0, 0, hintergrund.getHeight()-60, hintergrund.getWidth()/2-60),null); 	    	
			    	 		textBild.recycle();
			    	 		textBild = null;
			    	 	  	System.gc();
    	    	}
    			if(!textformat.equals("bild")){    	    			
    			 			TextPaint textPaint = new TextPaint();			
    			 			textPaint.setColor(Color.parseColor(textcolor));
    			 			// In image-address mode the greeting is drawn at half the normal text
    			 			// size.
    			 			textPaint.setTextSize(textsize/2);
    			 			textPaint.setTypeface(tf);
    			 			textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    			 			// canvas.getHeight() is the bitmap height whatever the matrix is, so
    			 			// the wrap width is the card height minus twice the margin. In mode 2
    			 			// on a card 1000 pixels high, lines wrap at 800, and the next
    			 			// translate moves the text in by 100 and 60.
    			 			mTextLayout = new StaticLayout(grusstext, textPaint, canvas.getHeight()-(((displaymode*50)*2)), format, spacing, 0, false);  			
    			 			canvas.translate((displaymode*50),(displaymode*30));
    			 			mTextLayout.draw(canvas);
    			}
       		}
        
       	    	
		if(adressformat.equals("Standard")){
    		
    		// The template covers the whole card, which erases anything drawn by a previous call.
    		canvas.drawBitmap(bmp, 0, 0, null);

// 		Name
			TextPaint adressPaint = new TextPaint();			
			adressPaint.setColor(Color.parseColor(textcolor));
			adressPaint.setTextSize(adresssize);
			adressPaint.setTypeface(tf);
			adressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			StaticLayout nameLayout = new StaticLayout(name, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
			// The name starts right of the centre line by nachrechts and at half the height minus
			// textpuffer; each following line moves down by abstand.
			canvas.translate((canvas.getWidth()/2)+nachrechts,canvas.getHeight()/2-textpuffer);
			nameLayout.draw(canvas);

//		Strasse
			StaticLayout strLayout = new StaticLayout(strasse, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
			canvas.translate(0,abstand);
			strLayout.draw(canvas);

// 		PLZ & Stadt
		 		//PLZ = Breite bestimmt die Position der Stadt
		 		StaticLayout plzLayout = new StaticLayout(plz, adressPaint, getWeite(plz)+20, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
		 		canvas.translate(0,abstand);
		 		plzLayout.draw(canvas);
			
		// Stadt
		 		StaticLayout stadtLayout = new StaticLayout(stadt, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
		 		canvas.translate(getWeite(plz)+20,0);
		 		stadtLayout.draw(canvas);


// 		Land		
			StaticLayout landLayout = new StaticLayout(land, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
			// Shifting back by the postcode offset returns the country to the start of the address
			// lines.
			canvas.translate(-(getWeite(plz)+20),abstand);
			landLayout.draw(canvas);


// 		Text

			canvas.translate(-nachrechts,(-(canvas.getHeight()/2-7+(abstand*3))));
            canvas.rotate(90);
	    	if(textformat.equals("bild")){ 
				canvas.translate(30,30);
				textBild = BitmapFactory.decodeFile(textbildpfad,options_low);
		 		canvas.drawBitmap(textBild, new Rect(0, 0, textBild.getWidth(), textBild.getHeight()), new Rect(0, 0, hintergrund.getHeight()-60, hintergrund.getWidth()/2-60),null); 	    	
		 		textBild.recycle();
		 		textBild = null;
		 	  	System.gc();
					}
			if(!textformat.equals("bild")){
		 			TextPaint textPaint = new TextPaint();			
		 			textPaint.setColor(Color.parseColor(textcolor));
		 			textPaint.setTextSize(textsize);
		 			textPaint.setTypeface(tf);
		 			textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		 			mTextLayout = new StaticLayout(grusstext, textPaint, canvas.getHeight()-(((displaymode*50)*2)), format, spacing, 0, false);  			
		 			canvas.translate((displaymode*50),(displaymode*30));
		 			mTextLayout.draw(canvas);
		    	}
        
        }

       	// The "Zusatz" layout adds an extra line below the name and starts higher by nachoben
       	// instead of textpuffer.
       	if(adressformat.equals("Zusatz")){
    		canvas.drawBitmap(bmp, 0, 0, null);

    		
// 		Name
			TextPaint adressPaint = new TextPaint();			
			adressPaint.setColor(Color.parseColor(textcolor));
			adressPaint.setTextSize(adresssize);
			adressPaint.setTypeface(tf);
			adressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			StaticLayout nameLayout = new StaticLayout(name, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
			canvas.translate((canvas.getWidth()/2)+nachrechts,canvas.getHeight()/2-nachoben);
			nameLayout.draw(canvas);
			
// 		Zusatz
 			StaticLayout zusatzLayout = new StaticLayout(zusatz, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
 			canvas.translate(0,abstand);
 			zusatzLayout.draw(canvas);
//		Strasse

			StaticLayout strLayout = new StaticLayout(strasse, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
			canvas.translate(0,abstand);
			strLayout.draw(canvas);

// 		PLZ & Stadt
		 		//PLZ = Breite bestimmt die Position der Stadt
		 		StaticLayout plzLayout = new StaticLayout(plz, adressPaint, getWeite(plz)+20, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
		 		canvas.translate(0,abstand);
		 		plzLayout.draw(canvas);
			
		// Stadt
		 		StaticLayout stadtLayout = new StaticLayout(stadt, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
		 		canvas.translate(getWeite(plz)+20,0);
		 		stadtLayout.draw(canvas);


// 		Land		
			StaticLayout landLayout = new StaticLayout(land, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
			canvas.translate(-(getWeite(plz)+20),abstand);
			landLayout.draw(canvas);


// 		Text
			canvas.translate(-nachrechts,(-(canvas.getHeight()/2-nachoben+(abstand*4))));
            canvas.rotate(90);
	    	if(textformat.equals("bild")){ 
				canvas.translate(30,30);
				textBild = BitmapFactory.decodeFile(textbildpfad,options_low);
		 		canvas.drawBitmap(textBild, new Rect(0, 0, textBild.getWidth(), textBild.getHeight()), new Rect(0, 0, hintergrund.getHeight()-60, hintergrund.getWidth()/2-60),null); 	    	
		 		textBild.recycle();
		 		textBild = null;
		 		System.gc();
		    	}
			if(!textformat.equals("bild")){
		 			TextPaint textPaint = new TextPaint();			
		 			textPaint.setColor(Color.parseColor(textcolor));
		 			textPaint.setTextSize(textsize);
		 			textPaint.setTypeface(tf);
		 			textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		 			mTextLayout = new StaticLayout(grusstext, textPaint, canvas.getHeight()-(((displaymode*50)*2)), format, spacing, 0, false);  			
		 			canvas.translate((displaymode*50),(displaymode*30));
		 			mTextLayout.draw(canvas);
		    	}
        }
       	
       	
       	
		// The "Us" layout puts city, area code and postcode on one line, each after the previous
		// one's measured width plus 10 pixels.
		if(adressformat.equals("Us")){
    		canvas.drawBitmap(bmp, 0, 0, null);

    		
// 		Name
			TextPaint adressPaint = new TextPaint();			
			adressPaint.setColor(Color.parseColor(textcolor));
			adressPaint.setTextSize(adresssize);
			adressPaint.setTypeface(tf);
			adressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			StaticLayout nameLayout = new StaticLayout(name, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
			canvas.translate((canvas.getWidth()/2)+nachrechts,canvas.getHeight()/2-nachoben);
			nameLayout.draw(canvas);
			
// 		Zusatz
			StaticLayout zusatzLayout = new StaticLayout(zusatz, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
			canvas.translate(0,abstand);
			zusatzLayout.draw(canvas);
//		Strasse

			StaticLayout strLayout = new StaticLayout(strasse, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
			canvas.translate(0,abstand);
			strLayout.draw(canvas);

// 		Stadt
		
         	StaticLayout stadtLayout = new StaticLayout(stadt, adressPaint, getWeite(stadt)+20, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
         	canvas.translate(0,abstand);
         	stadtLayout.draw(canvas);
			
		// AC
         	StaticLayout acLayout = new StaticLayout(ac, adressPaint, getWeite(ac)+20, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
         	canvas.translate(getWeite(stadt)+10,0);
         	acLayout.draw(canvas);
		// PLZ
		 		StaticLayout plzLayout = new StaticLayout(plz, adressPaint, getWeite(plz)+20, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
		 		canvas.translate(getWeite(ac)+10,0);
		 		plzLayout.draw(canvas);
			
// 		Land		
			StaticLayout landLayout = new StaticLayout(land, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
			// The two rightward moves were getWeite(stadt)+10 and getWeite(ac)+10, so subtracting
			// their sum plus 20 returns to the line start.
			canvas.translate(-(getWeite(ac)+getWeite(stadt)+20),abstand);
			landLayout.draw(canvas);


// 		Text
			canvas.translate(-nachrechts,-(canvas.getHeight()/2-nachoben+(abstand*4)));
            canvas.rotate(90);
	    	if(textformat.equals("bild")){ 
				canvas.translate(30,30);
				textBild = BitmapFactory.decodeFile(textbildpfad,options_low);
		 		canvas.drawBitmap(textBild, new Rect(0, 0, textBild.getWidth(), textBild.getHeight()), new Rect(0, 0, hintergrund.getHeight()-60, hintergrund.getWidth()/2-60),null); 	    	
		 		textBild.recycle();
		 		textBild = null;
		 		System.gc();
		    	}
			if(!textformat.equals("bild")){
		 			TextPaint textPaint = new TextPaint();			
		 			textPaint.setColor(Color.parseColor(textcolor));
		 			textPaint.setTextSize(textsize);
		 			textPaint.setTypeface(tf);
		 			textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		 			mTextLayout = new StaticLayout(grusstext, textPaint, canvas.getHeight()-(((displaymode*50)*2)), format, spacing, 0, false);  			
		 			canvas.translate((displaymode*50),(displaymode*30));
		 			mTextLayout.draw(canvas);
		    	}
        }
    	

		
       	// The "Sonder" layout has no postcode or area code: the city stands alone and the country
       	// follows one line below it.
       	if(adressformat.equals("Sonder")){
    		canvas.drawBitmap(bmp, 0, 0, null);

    		
// 		Name
			TextPaint adressPaint = new TextPaint();			
			adressPaint.setColor(Color.parseColor(textcolor));
			adressPaint.setTextSize(adresssize);
			adressPaint.setTypeface(tf);
			adressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			StaticLayout nameLayout = new StaticLayout(name, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
			canvas.translate((canvas.getWidth()/2)+nachrechts,canvas.getHeight()/2-nachoben);
			nameLayout.draw(canvas);
			
// 		Zusatz
			StaticLayout zusatzLayout = new StaticLayout(zusatz, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
			canvas.translate(0,abstand);
			zusatzLayout.draw(canvas);
//		Strasse

			StaticLayout strLayout = new StaticLayout(strasse, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
			canvas.translate(0,abstand);
			strLayout.draw(canvas);

// 		Stadt
		
			StaticLayout stadtLayout = new StaticLayout(stadt, adressPaint, getWeite(stadt)+20, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
         	canvas.translate(0,abstand);
         	stadtLayout.draw(canvas);

// 		Land		
			StaticLayout landLayout = new StaticLayout(land, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
			canvas.translate(0,abstand);
			landLayout.draw(canvas);


// 		Text
			canvas.translate(-nachrechts,-(canvas.getHeight()/2-nachoben+(abstand*4)));
            canvas.rotate(90);
	    	if(textformat.equals("bild")){ 
				canvas.translate(30,30);
				textBild = BitmapFactory.decodeFile(textbildpfad,options_low);
		 		canvas.drawBitmap(textBild, new Rect(0, 0, textBild.getWidth(), textBild.getHeight()), new Rect(0, 0, hintergrund.getHeight()-60, hintergrund.getWidth()/2-60),null); 	    	
		 		textBild.recycle();
		 		textBild = null;
		 		System.gc();
		    	}
			if(!textformat.equals("bild")){
		 			TextPaint textPaint = new TextPaint();			
		 			textPaint.setColor(Color.parseColor(textcolor));
		 			textPaint.setTextSize(textsize);
		 			textPaint.setTypeface(tf);
		 			textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		 			mTextLayout = new StaticLayout(grusstext, textPaint, canvas.getHeight()-(((displaymode*50)*2)), format, spacing, 0, false);  			
		 			canvas.translate((displaymode*50),(displaymode*30));
		 			mTextLayout.draw(canvas);
		    	}
        }
       	
       	
       	// setTheView is called last because it draws the signature relative to mTextLayout in the
       	// rotated frame that the canvas is left in.
       	System.gc();
       	setTheView();
    }
	
	
	 /**
	  * The result is the tight ink width from getTextBounds, which can be smaller than the text's
	  * advance, and callers add 10 or 20 pixels as a gap. An empty string is measured as a single
	  * space.
	  */
	 public static int getWeite(String text){
		 if (text.equals("")){
			 text = " ";
		 }
		 
         Paint p = new Paint();
         Rect bounds = new Rect();
         p.setTextSize(adresssize);
         p.setTypeface(tf);
         p.setFlags(Paint.ANTI_ALIAS_FLAG);
         p.getTextBounds(text, 0, text.length(), bounds);
         return bounds.width();
  	 	}
   	 
	 
	
	/**
	 * Writes a debug message under a fixed log tag.
	 */
	public void trace(String text) {
		android.util.Log.d("Selnonia Rückseite",text);
	}

	
	/**
	 * The touch listener is registered before the first layer is drawn, so drags in the view then
	 * move the signature through onTouch.
	 */
	public void setSignatur(){

		view.setOnTouchListener(this);
		drawSignatur();
		
	}

	/**
	 * SigX/SigY are used directly as pixel offsets in the bitmap. The layer matches hintergrund in
	 * size and config.
	 */
	public void drawSignatur(){
		// Each call allocates a fresh layer, so only the signature at its current position is
		// shown.
		bmpsmily = Bitmap.createBitmap(hintergrund.getWidth(), hintergrund.getHeight(), hintergrund.getConfig());
    	Canvas Scanvas = new Canvas(bmpsmily);
    	Scanvas.translate(SigX,SigY);
    	Scanvas.drawBitmap(sig,0,0,null);
    	setTheSigView();
	}

	/**
	 * The composite goes only to the view; hintergrund stays unchanged, so this overlay and the
	 * white strip are not part of the saved JPEG.
	 */
	public void setTheSigView(){	
		bmOverlay = Bitmap.createBitmap(hintergrund.getWidth(), hintergrund.getHeight(), Bitmap.Config.ARGB_4444);
	    Canvas over = new Canvas(bmOverlay);
	    over.drawARGB(0, 0, 0, 0);
	    over.drawBitmap(hintergrund, 0, 0, null);
	    over.drawBitmap(bmpsmily, 0, 0, null);
	    Paint paint = new Paint();
	    paint.setColor(Color.WHITE); 
	    paint.setStyle(Paint.Style.FILL);
	    // The white strip is one fifteenth of the card's width, for example 100 pixels on a card
	    // 1500 wide.
	    over.drawRect(0,0, canvas.getWidth()/15, canvas.getHeight(), paint);
	    view.setImageBitmap(bmOverlay);
	}	

	/**
	 * The smiley starts at the card's centre, and setting touchobjektcount to 1 makes later drags
	 * move it instead of the signature.
	 */
	public void setSmile(){

		touchobjektcount=1;
		X = canvas.getWidth()/2;
		Y = canvas.getHeight()/2;
		
		view.setOnTouchListener(this);
		drawSmile();
	}
		
		
	public void drawSmile(){
		bmpsmily = Bitmap.createBitmap(hintergrund.getWidth(), hintergrund.getHeight(), hintergrund.getConfig());
		Canvas Scanvas = new Canvas(bmpsmily);
		Scanvas.drawBitmap(smily,X,Y,new Paint());
		setTheView();
	}

	public void setTheView(){
		Log.d("settheview","!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		// The view shows hintergrund itself, so the signature drawn onto canvas below ends up in
		// the same bitmap that SaveTask writes.
		view.setImageBitmap(hintergrund);
	// The default signature position comes from the text layout, so it is placed only when the
	// greeting is rendered as text.
	if(!textformat.equals("bild")){
		if(SigX == 0){
			// The signature goes below the last text line: a layout 300 pixels high gives SigY 300
			// plus SigVerY, which in the rotated frame is further left on the card.
			SigY = mTextLayout.getHeight()+(SigVerY);
			SigX = ((SigVerX+0));
		}	
		if(Signatur == 1){
			// The extra half of abstand leaves a gap between the text and the signature; since
			// draw repaints the template first, the signature is drawn fresh on each call.
			canvas.translate(SigX,SigY+(abstand/2));
			canvas.drawBitmap(sig,0,0,null);
			}		
	}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		@SuppressWarnings("unused")
		int action = event.getAction();
		// Only move events reposition anything. The touch coordinates are used directly as bitmap
		// pixels, without converting from view to bitmap coordinates.
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			if(touchobjektcount == 0){
				SigX = (int) event.getX();
				SigY = (int) event.getY();			
    	 		drawSignatur();
    	 		
			}else {
				X = (int) event.getX();
				Y = (int) event.getY();
    	 		drawSmile();
			}
			
	}
		action = event.getAction();
		
		// Each event blocks the handling thread for 50 ms, which limits how often the full-size
		// layer is rebuilt during a drag.
		try {
		                  Thread.sleep(50);
		} catch (InterruptedException e) {}
			// Returning true consumes the event, which keeps the following move events of the
			// gesture coming to this listener.
			return true;
	}
	
	/**
	 * Every field is null-checked, so this can run after SaveTask has already recycled and cleared
	 * hintergrund.
	 */
	public void clearBMP(){
			if(bmp != null){
			bmp.recycle();
			bmp = null;
			}
			if(sig != null){
			sig.recycle();
			sig = null;				
			}
			if(hintergrund != null){
			hintergrund.recycle();		
			hintergrund = null;
			}
			if(smily != null){
			smily.recycle();
			smily = null;	
			}
			
			if(bmpsmily != null){
			bmpsmily.recycle();
			bmpsmily = null;
			}
			if(bmOverlay != null){
			bmOverlay.recycle();
			bmOverlay = null;
			}

		    // The garbage collection request follows the recycling so that the freed bitmap memory
		    // can be reclaimed before the activity ends.
		    System.gc();
	}
	
	public void createFontList(){
	    // The font list replaces the card screen, so every button and view bound in start stops
	    // being part of the visible layout.
	    setContentView(R.layout.go_list_fonts);

		// The preview text falls back to the recipient's name when the greeting is empty or a
		// single space.
		String txt = grusstext;
		if(txt.equals("") || txt.equals(" ")){
			txt = name;
		}

	    
		ListView fontList = (ListView) findViewById(R.id.list);
		FontAdapter adapter = new FontAdapter(RuckseiteBild.this,textcolor,txt,fontContent);
		fontList.setAdapter(adapter);
		fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The row position indexes fontContent, the same array the adapter was built from,
				// so the chosen key is one that draw recognizes.
				fonttype = fontContent[position];
			    // Restoring the layout and running start again rebinds the controls, reloads the
			    // template and redraws with the new font.
			    setContentView(R.layout.showbackside);
			    start();
			}
	    });
	}
	

		
public void ende(){	

		// Every value is sent as a string, for example a textsize of 60.0f becomes "60.0";
		// textsize is the scaled size from the last draw.
		Intent i = new Intent();
		i.putExtra("bildpfadbackside",bildpfadbackside);
		String aString = Float.toString(textsize);
		i.putExtra("textsize",aString);
		i.putExtra("format",Alignment_String);
		String bString = Float.toString(spacing);
		i.putExtra("spacing",bString);
		
		i.putExtra("signaturbildpfad",signaturbildpfad);
		
		i.putExtra("fonttype",fonttype);
		String xString = Integer.toString(SigX);
		i.putExtra("SigX",xString);
		String yString = Integer.toString(SigY);
		i.putExtra("SigY",yString);
		i.putExtra("textcolor",textcolor);
		
		// The result must be set before finishing for the calling activity to receive it.
		setResult(RESULT_OK, i);
		super.finish();

    }



    private class SaveTask extends AsyncTask<String, Void, Void> {
 
    	/**
    	 * The progress dialog is created along with the task and uses the app's dialog style.
    	 */
    	Dialog dialog = new Dialog(RuckseiteBild.this,R.style.MyDialogTheme);
    	/**
    	 * fehler is written in doInBackground and read in onPostExecute, which AsyncTask runs on
    	 * the UI thread only after the background work has finished.
    	 */
    	boolean fehler = false;
    	
        @Override
        protected void onPreExecute() {
    		// The dialog cannot be cancelled, so the user cannot leave while the file is being
    		// written.
    		dialog.setCancelable(false);
            LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A custom layout supplies the title and message, both set in the app's own typeface.
            View layout = inflater.inflate(R.layout.myprogressdialogsimple,(ViewGroup) findViewById(R.id.myDialogLay));  
            TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
            DialogTitle.setText(getResources().getString(R.string.back_title));
            DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
            TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
            DialogText.setText(getResources().getString(R.string.back_dialog));
            DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
            dialog.setContentView(layout);
            dialog.show();
        }

 
        @Override
        protected Void doInBackground(String... content) {

        	try {
        		// createNewFile only makes sure the file exists, and FileOutputStream overwrites
        		// any earlier content.
        		Selnonia.BackFile.createNewFile();
        		FileOutputStream fos = new FileOutputStream(Selnonia.BackFile);
        		// JPEG at quality 50. After this, hintergrund is recycled, so nothing may draw on
        		// it again.
        		hintergrund.compress(Bitmap.CompressFormat.JPEG, 50, fos);
        		fos.flush();
        		fos.close();
        		hintergrund.recycle();
        		hintergrund = null;	
    		} catch (Throwable t) {
		    	 // Any failure is logged and marks the save as failed.
		    	 Textfile.logText(t.toString()+"--> Backside.SaveBackImage"); 
		    	 fehler = true;
    		}
    		return null;
        }
 
        @Override
        protected void onPostExecute(Void content) {
            // The dialog is dismissed first, then all bitmaps are freed on the UI thread whether
            // or not the save succeeded.
            dialog.dismiss();
            clearBMP();
            if (fehler) {
            	// nothing usable was written: the screen ends without a result
            	Toast.makeText(getApplicationContext(), getResources().getString(R.string.sorry), Toast.LENGTH_LONG).show();
            	finish();
            } else {
            	// On success the settings are returned to the caller through ende.
            	ende();
            }
        }
    }

}
