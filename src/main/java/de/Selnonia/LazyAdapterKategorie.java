/*
 * Category list adapter: each row shows the image from bild and the caption from kategorie at the
 * same position. The image path goes to this adapter's ImageLoader, and the caption uses the
 * typeface returned by Change.getTypeFace. The row count comes from bild alone, so kategorie needs
 * at least as many entries; otherwise getView throws ArrayIndexOutOfBoundsException for the extra
 * rows.
 */
package de.Selnonia;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.Selnonia.Note.R;
import de.Selnonia.TypeFace.Change;

public class LazyAdapterKategorie extends BaseAdapter {
 
    private Activity activity;
    private String[] bild;
    private String[] kategorie;
 
  
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
 
    public LazyAdapterKategorie(Activity a, String[] bilder, String[] kategorien) {
        activity = a;
 
        bild = bilder;
        kategorie = kategorien;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader();
    }
 
    public int getCount() {
        
    	return bild.length;
    
    }
 
    public Object getItem(int position) {
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
 
    /**
     * The caption and its typeface are set again on every call, so a recycled row never keeps the
     * previous position's caption.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.items_kat, null);
 
        ImageView image=(ImageView)vi.findViewById(R.id.Bild); 
        
        imageLoader.DisplayImage(bild[position], image);
        
        TextView kate = (TextView)vi.findViewById(R.id.Text);
        kate.setTypeface(Change.getTypeFace(activity.getApplicationContext()));
        kate.setText(kategorie[position]);
    
        return vi;     }
}
