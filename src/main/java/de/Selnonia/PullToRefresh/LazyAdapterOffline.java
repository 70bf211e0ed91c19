/*
 * Feeds a list view with one row per image path in bild: each row gets a background scaled from
 * Selnonia.ImageFile at 300 and a foreground image that ImageLoaderOffline loads by path. The
 * count is the array length, and both item and id are just the position.
 */
package de.Selnonia.PullToRefresh;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Note.R;
import de.Selnonia.Selnonia;
import de.Selnonia.Util.BitmapScaler;

public class LazyAdapterOffline extends BaseAdapter {

	private String [] bild;
	private Activity activity;
	private static LayoutInflater inflater=null;
	public ImageLoaderOffline imageLoader;

	public LazyAdapterOffline(Activity a, String[] b) {
		activity = a;
		bild = b;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoaderOffline();

	}

	@Override
	public int getCount() {
		return bild.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear(){
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		if(convertView==null){
			// A recycled convertView is reused as is, and only a fresh row is inflated, with no
			// parent attached.
			vi = inflater.inflate(R.layout.objekt_items, null);
		}

		
		ImageView imageBack=(ImageView)vi.findViewById(R.id.BildBack);
		imageBack.setScaleType(ScaleType.FIT_XY);
		// If loading or scaling the background fails, the error is logged and the row is still
		// returned and still gets its foreground image.
		try {
			BitmapScaler scale = new BitmapScaler(Selnonia.ImageFile, 300);
			imageBack.setImageBitmap(scale.getScaled());
		} catch (Throwable th) {
			Textfile.logText(th.toString() + "--> LazyAdapterObjekte.LoadScaleImage");
		}

		
		ImageView image=(ImageView)vi.findViewById(R.id.Bild);
		image.setScaleType(ScaleType.FIT_XY);
		// position indexes bild directly, so it must lie in 0 to bild.length-1, the range getCount
		// reports.
		imageLoader.DisplayImage(bild[position], image);
		
		return vi;
	}
}
