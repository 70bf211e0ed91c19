/*
 * List adapter that shows one image per entry of the path array. For each row it passes the path
 * and the row's ImageView to this adapter's own ImageLoader. The row count equals the array
 * length, and positions serve as both item and id.
 */
package de.Selnonia;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.Selnonia.Note.R;

public class LazyAdapter extends BaseAdapter {
 
    private Activity activity;
    private String[] bild;
 
  
    private static LayoutInflater inflater=null;
    /**
     * A new ImageLoader is created per adapter instance and is public, so code holding the adapter
     * can reach it.
     */
    public ImageLoader imageLoader; 
 
    public LazyAdapter(Activity a, String[] bilder, String[] ids) {
        activity = a;
 
        bild = bilder;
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
     * A recycled row keeps the same ImageView object, which is handed to DisplayImage together
     * with the new position's path.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.items, null);
 
        ImageView image=(ImageView)vi.findViewById(R.id.Bild); 
        
        imageLoader.DisplayImage(bild[position], image);
        return vi;     }
}
