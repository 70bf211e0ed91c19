package de.Selnonia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.Selnonia.Facebook.Hackbook;
import de.Selnonia.Hilfe.SupportLog;
import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Instagram.Instagram;
import de.Selnonia.Note.R;
import de.Selnonia.TypeFace.Change;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Gets an image into Selnonia.ImageFile / ImageFilePath from the source named by Selnonia.Was,
 * then closes with RESULT_OK. The caller reads the image from those static fields, not from the
 * result intent.
 */
public class Bild extends Activity
{
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private static final int ID_AUFNEHMEN=1;
	private static final int ID_GALERIE=2;
	private static final int ID_VORLAGE=3;
	private static final int ID_ARCHIV=4;
	private static final int ID_FACEBOOK=5;
	private static final int ID_CHOOSER=6;
	private static final int ID_INSTAGRAM = 7;
	private static final int EDIT = 30;
	private static final int CROP = 31;
	
	BitmapFactory.Options opt;
	BitmapFactory.Options options;
	
	File BackupImage;
	int maxW, maxH;
	double xy;
	
	String httpBildpath = "";
	int Bildinfo = 0;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blue);

		opt = new BitmapFactory.Options();
		// Sample size 2 decodes at half width and half height, so a quarter of the pixels.
		opt.inSampleSize = 2;
		
		System.gc();
		if (Selnonia.Was.equals("ID_AUFNEHMEN"))aufnehmen();
		if (Selnonia.Was.equals("ID_GALERIE"))galerie();
		if (Selnonia.Was.equals("ID_VORLAGE"))vorlage();
		// ID_ARCHIV starts nothing here.
		if (Selnonia.Was.equals("ID_ARCHIV"));
		if (Selnonia.Was.equals("ID_FACEBOOK"))facebook();
		if (Selnonia.Was.equals("ID_INSTAGRAM"))instagram();
		if (Selnonia.Was.equals("ID_CHOOSER"))chooser();
	}

	public void aufnehmen()
	{	
		// The camera writes straight into Selnonia.ImageFile, so ID_AUFNEHMEN only has to finish
		// once it reports RESULT_OK.
		Uri uri = Uri.fromFile(Selnonia.ImageFile);
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, ID_AUFNEHMEN);
	}
	
	
	
	public void galerie()
	{
		Intent galleryIntent = new Intent();
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		galleryIntent.setType("image/*");
		startActivityForResult(galleryIntent, ID_GALERIE);
	}

	public void vorlage()
	{
		final Intent iVorlage = new Intent(this, Vorlage.class);
		// CLEAR_TOP drops any activities above an existing Vorlage instance.
		iVorlage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(iVorlage, ID_VORLAGE);
	}

	public void facebook()
	{
		Intent intent = new Intent().setClass(this, Hackbook.class);
		startActivityForResult(intent, ID_FACEBOOK);
	}	
	
	public void instagram()
	{
		Intent intent = new Intent().setClass(this, Instagram.class);
		startActivityForResult(intent, ID_INSTAGRAM);
	}	

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		System.gc();

		// A cancel from any source ends this activity with the "abbruch" info.
		if (resultCode == RESULT_CANCELED)
		{
			System.gc();
			
			finishCancel("abbruch");
		}

		if (resultCode == RESULT_OK)
		{
			if (requestCode == ID_AUFNEHMEN)
			{
				ende();

				return;
			}	
			
			if (requestCode == ID_GALERIE)
			{
				try{
					Uri selectedImage = data.getData();
					String[] filePathColumn = {MediaStore.Images.Media.DATA,MediaStore.Images.Media.DISPLAY_NAME};	
					
					// The query runs on the URI as returned, before the gallery3d host rewrite
					// below.
					final Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
												
					if(selectedImage.toString().startsWith("content://com.android.gallery3d.provider")){
						//use the com.google provider, not the com.android provider.
						selectedImage = Uri.parse(selectedImage.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
			        }
					
					if (cursor != null)
					{
						cursor.moveToFirst();
						final int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						
						// Images from this provider are copied into Selnonia.ImageFile on a
						// worker thread, so ende() runs off the UI thread once the copy returns.
						if(selectedImage.toString().startsWith("content://com.google.android.gallery3d")){
							final Uri uriurl = selectedImage;
							
							if (cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME) != -1)
							{
								new Thread(new Runnable()
								{
									public void run()
									{
										Selnonia.ImageFilePath = copyToImageFile(uriurl);
										if (Selnonia.ImageFilePath == null) {
											// the copy failed: the working file stays as it was and the pick is cancelled
											Selnonia.ImageFilePath = Selnonia.ImageFile.getPath();
											finishCancel("abbruch");
											return;
										}
										
										Selnonia.ImageFile = new File(Selnonia.ImageFilePath);
										
										ende();
									}
								}).start();
						    }							
							
						}else{
							
							// Other providers give a file path in the DATA column, which is used
							// in place without copying.
							final String filePath = cursor.getString(columnIndex);
							cursor.close();
							
							Selnonia.ImageFilePath = filePath;
							Selnonia.ImageFile = new File(Selnonia.ImageFilePath);
							
							ende();
						}

					} else if (selectedImage != null && selectedImage.toString().length() > 0) {
						final Uri uriurl = selectedImage;
					
						new Thread(new Runnable()
						{
							public void run()
							{
								Selnonia.ImageFilePath = copyToImageFile(uriurl);
								if (Selnonia.ImageFilePath == null) {
									// the copy failed: the working file stays as it was and the pick is cancelled
									Selnonia.ImageFilePath = Selnonia.ImageFile.getPath();
									finishCancel("abbruch");
									return;
								}
								
								Selnonia.ImageFile = new File(Selnonia.ImageFilePath);
								
								ende();
							}
						}).start();

					}
			
				} catch (final Throwable t){
					// Any failure is logged and still closes with RESULT_OK.
					Textfile.logText(t.toString() + "--> Bild.SaveImagePathfromGallery");
					ende();
				}
			}

			if (requestCode == ID_VORLAGE)//Bitmap
			{
				httpBildpath = data.getStringExtra("httpBildpath");
				// Everything before index 39 of the returned path is dropped; the rest is appended
				// to the template URL.
				httpBildpath = httpBildpath.substring(39,httpBildpath.length());// FILTERN DER URL
				final String url = "http://www.cards.example/vorlagen/1200-" + httpBildpath;

				new DownloadImageFromWeb().execute(url);
			}

			if (requestCode == ID_FACEBOOK)//Bitmap
			{
				httpBildpath = data.getStringExtra("httpBildpath");
					
					// An empty path starts no download, and the activity stays open.
					if (!httpBildpath.equals(""))
					{						
						new DownloadImageFromWeb().execute(httpBildpath);
					}
			}
			
			if (requestCode == ID_INSTAGRAM)//Bitmap
			{
				httpBildpath = data.getStringExtra("httpBildpath");
					
					if (!httpBildpath.equals(""))
					{						
						new DownloadImageFromWeb().execute(httpBildpath);
					}
			}

			if (requestCode == EDIT){
				ende();
			}
			
			if (requestCode == CROP){
				ende();
			}
		}
	}
	
	public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return null;
    }
	
	/**
	 * Copies the image behind the URI into Selnonia.ImageFile and returns that file's path, or
	 * null on any failure. gallery3d URIs go through the content resolver; all others are opened
	 * as a URL.
	 */
	private String copyToImageFile(Uri url){	 
		try {
			 InputStream is;
			 if(url.toString().startsWith("content://com.google.android.gallery3d")){
				 is = getContentResolver().openInputStream(url);
	         }else{
	        	 is = new java.net.URL(url.toString()).openStream();
	         }
	         OutputStream os = new FileOutputStream(Selnonia.ImageFile);	         
	         byte[] buffer = new byte[1024];
	         int len;	         
	         while ((len = is.read(buffer)) != -1) {
	        	 os.write(buffer, 0, len);
	         }
	         os.close();	        
	     } catch (Throwable t) {
	    	 Textfile.logText(t.toString() + "--> Bild.SavePathfromSpezialGallery");
		     return null;
	     }

		 return Selnonia.ImageFile.getPath();
	 }
	
	
	/**
	 * Same flow as the ID_GALERIE result, but for Selnonia.ImportUri.
	 */
	public void chooser()
	{
		 try{
				Uri selectedImage = Selnonia.ImportUri;
				String[] filePathColumn = {MediaStore.Images.Media.DATA,MediaStore.Images.Media.DISPLAY_NAME};	
				
				final Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
											
				if(selectedImage.toString().startsWith("content://com.android.gallery3d.provider")){
					//use the com.google provider, not the com.android provider.
					selectedImage = Uri.parse(selectedImage.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
				}
				
				if (cursor != null)
				{
					cursor.moveToFirst();
					final int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					
					if(selectedImage.toString().startsWith("content://com.google.android.gallery3d")){
						final Uri uriurl = selectedImage;
						
						if (cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME) != -1)
						{
							new Thread(new Runnable()
							{
								public void run()
								{
									Selnonia.ImageFilePath = copyToImageFile(uriurl);
									if (Selnonia.ImageFilePath == null) {
										// the copy failed: the working file stays as it was and the pick is cancelled
										Selnonia.ImageFilePath = Selnonia.ImageFile.getPath();
										finishCancel("abbruch");
										return;
									}
									
									Selnonia.ImageFile = new File(Selnonia.ImageFilePath);
									
									ende();
								}
							}).start();
					    }							
						
					}else{
						final String filePath = cursor.getString(columnIndex);
						cursor.close();
						
						Selnonia.ImageFilePath = filePath;
						Selnonia.ImageFile = new File(Selnonia.ImageFilePath);
						
						ende();
					}
				}else{
					if (selectedImage != null && selectedImage.toString().length() > 0){
					final Uri uriurl = selectedImage;
					
					new Thread(new Runnable()
					{
						public void run()
						{
							Selnonia.ImageFilePath = copyToImageFile(uriurl);
							if (Selnonia.ImageFilePath == null) {
								// the copy failed: the working file stays as it was and the pick is cancelled
								Selnonia.ImageFilePath = Selnonia.ImageFile.getPath();
								finishCancel("abbruch");
								return;
							}
							
							Selnonia.ImageFile = new File(Selnonia.ImageFilePath);
							
							ende();
						}
					}).start();
					
				  }
			    }
			}catch (final Throwable t){
				Textfile.logText(t.toString() + "--> Bild.SaveImagePathfromGallery");
				ende();
			}
	}
	
	public void supportLog()
    {
    	Intent i = new Intent(this, SupportLog.class);
    	startActivity(i);
    	finish();
    }
	
/**
 * Returns the smaller of the two side-to-size ratios; e.g. 3000x2000 with 1000 gives min(3, 2) =
 * 2.
 */
public float max(int max_size, float outWidth, float outHeight)
{
	float x = outWidth / max_size;
	float y = outHeight / max_size;
	
	float o = 0;
	
	  if(x < y){
		  o = x;
	  }else{
		  o = y;
	  }
	return o;
}

/**
 * Same computation as max(): the smaller of the two ratios.
 */
public float min(int min_size, float outWidth, float outHeight)
{
	float x = outWidth / min_size;
	float y = outHeight / min_size;
	
	float o = 0;
	
	  if(x < y){
		  o = x;
	  }else{
		  o = y;
	  }
	return o;
}

	public void getNewMax(int maxW, int maxH)
{
	
	int length = maxW + maxH;
	
    if(length<2500)machBigger(maxW,maxH);
	
}

public void machBigger(int maxW, int maxH)
{
	
	if(maxW<maxH){
		int temp = (maxH/maxW);
		maxH = (maxH*temp);
		maxW = maxW +1; 
	}

	if(maxW>maxH){
		int temp = (maxW/maxH);
		maxW = (maxW*temp);
		maxH = maxH +1; 
	}

	
}

/**
 * Sums above 2500 return 1500. Otherwise the longer side is multiplied by longer/shorter (integer
 * division) and the shorter side is raised by 1. This repeats until the sum reaches 2500, and the
 * longer side is returned; e.g. 600x1800 gives 1800*3 = 5400.
 */
public int getMax2(int maxW, int maxH)
{
	int max = Math.max(maxW, maxH);
	
	int length = maxW + maxH;
	
	
	if(length<=2500){
		
	// grow the sides until their sum reaches 2500, keeping the longer side as result
	while(length<2500){
	
	
	  if(maxW<=maxH){
		int temp = (maxH/maxW);
		
		maxH = (maxH*temp);
		maxW = maxW +1; 
		

		max = maxH;
		length = maxW + maxH;
		
		Log.d("MAX", Float.toString(max));
	  }
	   
		
	  if(maxW>maxH){
		int temp = (maxW/maxH);

		
	
		maxW = (maxW*temp);
		maxH = maxH +1; 
		
		
		max = maxW;
		length = maxW + maxH;
		
		Log.d("MAX", Float.toString(max));
	  }
	    
	   }
	  
	  Log.d("MAXENDE2", Float.toString(max));
	  return max;
	}else{
	
	  max = 1500;
	  
	  Log.d("MAXENDE", Float.toString(max));
	  return max;
	}
	
	
}

/**
 * Ends with RESULT_CANCELED and passes i as the "info" extra ("abbruch" or "beenden").
 */
public void finishCancel(final String i)
{
	final Intent intent = new Intent();
	intent.putExtra("info", i);
	
	setResult(RESULT_CANCELED, intent);
	super.finish();
}

	/**
	 * The result intent is empty on purpose; the image is handed over through Selnonia.ImageFile
	 * and ImageFilePath.
	 */
	public void ende(){
		System.gc();
		
		final Intent intent = new Intent();
		
		setResult(RESULT_OK, intent);
		super.finish();	
	}

	public void fehler()
	{
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);

		final String titel = this.getResources().getString(R.string.texttitel);
		alert.setTitle(titel);

		final String message = this.getResources().getString(R.string.outofmemory);
		alert.setMessage(Html.fromHtml(message));

		String zuruck = this.getResources().getString(R.string.zuruck);
		
		// "Back" reports "abbruch", the negative button reports "beenden", so the caller can tell
		// them apart.
		alert.setPositiveButton(zuruck, new DialogInterface.OnClickListener()

				{
					public void onClick(final DialogInterface dialog, final int whichButton)
					{
						finishCancel("abbruch");
					}
				});

		final String beenden = this.getResources().getString(R.string.bez_ende);
		alert.setNegativeButton(beenden, new DialogInterface.OnClickListener()

				{
					public void onClick(final DialogInterface dialog, final int which)
					{
						finishCancel("beenden");
					}
				});

		alert.setIcon(R.drawable.dialog_icon);
		alert.show();
	}

	public void trace(final String msg)
	{
		Log.d("Selnonia Front DRAG", msg);
	}
	
	
	// Downloads an image into Selnonia.ImageFile while showing a progress dialog
	private class DownloadImageFromWeb extends AsyncTask<String, Integer, String>
	{
		/**
		 * The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
		 */
		final Dialog dialog = new Dialog(Bild.this, R.style.MyDialogTheme);
	    public ProgressBar pd;
	    TextView Info;
	    String fehler = "";

		@Override
		protected void onPreExecute()
		{
			dialog.setCancelable(false);
		     
			LayoutInflater inflater = (LayoutInflater) Bild.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View layout = inflater.inflate(R.layout.myprogressdialog, (ViewGroup) findViewById(R.id.myDialogLay));
	        
	        TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
	        DialogTitle.setText(getResources().getString(R.string.geladen));
	        DialogTitle.setTypeface(Change.getTypeFace(Bild.this.getApplicationContext()));
	        
	        TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
	        DialogText.setText(getResources().getString(R.string.dialog_vorlage));
	        DialogText.setTypeface(Change.getTypeFace(Bild.this.getApplicationContext()));
	        
	        Info = (TextView) layout.findViewById(R.id.ProgressInfo);
	        Info.setText(getResources().getString(R.string.uploadinfo));
	        Info.setTypeface(Change.getTypeFace(Bild.this.getApplicationContext()));
	        
	        pd = (ProgressBar) layout.findViewById(R.id.MyProgressBar);  	        
	        dialog.setContentView(layout);
	        
	        dialog.show();
			
			pd.setIndeterminate(false);
			pd.setMax(100);
		}

		@Override
		protected String doInBackground(String... aurl)
		{
			   try {
					// The template flags are set before the download starts, so they stay set even
					// if it fails.
					Selnonia.original = true;
					Selnonia.OriginalBild = "Vorlage";
					Selnonia.OriginalWeit = 1500;
					Selnonia.OriginalHoch = 1000;
						
					URL url = new URL(aurl[0]);
					// This connection only supplies the content length; the bytes are read through
					// a second connection from url.openStream().
					URLConnection connection = url.openConnection();
					connection.setReadTimeout(60000);
					connection.connect();
		    	
					// this will be useful so that you can show a typical 0-100% progress bar
					int lengthOfFile = connection.getContentLength();
			 
					// download the file
					InputStream input = new BufferedInputStream(url.openStream());
					OutputStream output = new FileOutputStream(Selnonia.ImageFile);
			 
					byte data[] = new byte[1024];
			 	 
					long total = 0;
					int count;
					
			       while ((count = input.read(data)) != -1)
					{
						total += count;
						// publishing the progress....
						publishProgress((int) ((float) total / lengthOfFile * 100.0F));
						output.write(data, 0, count);
					}
			 
					output.flush();
					output.close();
					input.close();
			      }catch(Throwable t){
			    	  Textfile.logText(t.toString() + "--> Bild.DownloadImageFromWeb_1");
			    	  // Every failure, not only a lack of memory, is reported as "OOM" and leads
			    	  // to the support log screen.
			    	  fehler = "OOM";
			      }
			return null;
		}

		protected void onProgressUpdate(Integer... progress)
		{
			pd.setProgress(progress[0]);
			String a = Float.toString(progress[0]);
			// Float.toString(25) yields "25.0"; the trailing ".0" is cut so the label reads "25
			// %".
			if(a.endsWith(".0")) a = a.substring(0, a.length()-2);     
			Info.setText(a + " %");  
			
		}

		@Override
		protected void onPostExecute(String unused)
		{
			dialog.dismiss();

			if(fehler.equals("OOM"))
			{
				supportLog();
			}else{
				ende();
			}
		}
	}
	
	
    /**
     * Load an image specified by the given path
     * @param path 
     * 		The path of the image to be loaded
     * @return The bitmap of the image
     * @throws IOException
     */
    public static Bitmap getImageBitmap(String path)throws IOException
    {
        final File file = new File(path);
        RandomAccessFile in = new RandomAccessFile(file, "rws");
        FileChannel channel = in.getChannel();
        // The file size is cast to int, so files of 2 GB or more do not fit.
        int fileSize = (int) channel.size();
        final byte data[] = new byte[fileSize];
        final ByteBuffer buff = ByteBuffer.allocate(fileSize);

        final byte array [] = buff.array();
        //Transfer bytes from this channel's file to the given byte buffer
        channel.position(0);
        // After this read, the buffer's backing array already holds the file bytes, and that array
        // is what gets decoded.
        channel.read(buff);

        buff.flip();
        buff.get(data);

        return Bitmap_process(array);
    }


    /**
     * Load the given byte array as a bitmap
     * @param data
     * 		The byte array of the image
     * @return
     * 		The bitmap of the image
     */
    public static Bitmap Bitmap_process(byte data[]){
         //BitmapFactory.Options is used to provide additional information about the bitmap to the decoder
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inDither=false; 
          // Purgeable with input sharing lets the decoder keep a reference to the byte array
          // instead of copying it.
          options.inPurgeable=true; 
          options.inInputShareable=true; 
          options.inTempStorage=new byte[32 * 1024]; // Creates a new byte array (to be reused by the decoder) of the specified size in bytes. 
          return BitmapFactory.decodeByteArray(data, 0,  data.length, options);
    }
    
    public static Bitmap getImageBitmapSmall(String path, int opt)throws IOException
    {
        final File file = new File(path);
        RandomAccessFile in = new RandomAccessFile(file, "rws");
        FileChannel channel = in.getChannel();
        int fileSize = (int) channel.size();
        final byte data[] = new byte[fileSize];
        final ByteBuffer buff = ByteBuffer.allocate(fileSize);

        final byte array [] = buff.array();
        //Transfer bytes from this channel's file to the given byte buffer
        channel.position(0);
        channel.read(buff);

        buff.flip();
        buff.get(data);
       
        long time1 = System.currentTimeMillis();
        
        Bitmap myBitmap = BitmapSmall_process(array, opt); 
        
        long time2 = System.currentTimeMillis();
        
        System.out.println("Time taken to load: " + (time2 - time1) + "ms");
     
        return myBitmap;
    }
    
    public static Bitmap BitmapSmall_process(byte data[], int opt)
    {
         //BitmapFactory.Options is used to provide additional information about the bitmap to the decoder
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inDither=false; 
          options.inPurgeable=true; 
          options.inInputShareable=true; 
          options.inTempStorage=new byte[32 * 1024]; // Creates a new byte array (to be reused by the decoder) of the specified size in bytes.  
          
          // E.g. a sample size of 4 gives a quarter of each side and 1/16 of the pixels;
          // BitmapFactory treats values below 1 as 1.
          options.inSampleSize = opt;
          
          return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
     
     
     public void deleteTempDir()
     {
             final File dir = new File(Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.appnamepfad)+"/"+getResources().getString(R.string.appnamepfad2)+"/temp/");
             if(dir.isDirectory())
             {
            	final String[] children = dir.list();

             	  // Only direct children are deleted; a non-empty subdirectory is not removed by
             	  // File.delete().
             	  for (int i = 0; i < children.length; i++)
             	  {  
             	      new File(dir, children[i]).delete(); 
             	  }
             }
     }
     

    /**
     * This method scales the input bitmap down to the maximum size, if the bitmap width or the height reach the specified value.
     * The ratio of the bitmap will not change.
     * If the bitmap is smaller, no scaling will be done.
     * 
     * @param bitmap
     * @param max
     * @return
     */
    public static Bitmap scaleDown(Bitmap bitmap, int max){

    int imgWidth = bitmap.getWidth();
    int imgHeight = bitmap.getHeight();


          // E.g. 3000x2000 with max 1500 gives a factor of min(0.5, 0.75) = 0.5, so 1500x1000. A
          // side exactly at max still goes through scaling.
          if (imgWidth >= max || imgHeight >= max) {

                float maxWidth = max;
                float maxHeight = max;


                float scaleFactor = Math.min(maxWidth/imgWidth, maxHeight/imgHeight);


                Matrix scale = new Matrix();
                scale.postScale(scaleFactor, scaleFactor); 


             // create new bitmap
                Bitmap scaledImage = Bitmap.createBitmap(bitmap, 0, 0, imgWidth, imgHeight, scale, false);


             // release the original bitmap, unless createBitmap handed it back unscaled
                if (scaledImage != bitmap) bitmap.recycle();
                // When scaling happens, the passed bitmap has been recycled; callers must use only
                // the returned one.
                bitmap = scaledImage;
          }

          return bitmap;
    }
     
}
