/*
 * Adapts five parallel string arrays of transaction data into list rows, one index per row. The
 * row count comes from bild alone, so the other arrays must be at least as long. Rows are
 * recycled, and the bild entry for each row is handed to an ImageLoader together with the row's
 * image view.
 */
package de.Selnonia.Login;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.Selnonia.ImageLoader;
import de.Selnonia.Note.R;

public class LazyAdapter extends BaseAdapter {
    
    private Activity activity;
    private String[] bild;
    private String[] typ;
    private String[] status;
	private String[] datum;
	private String[] betrag;

    /**
     * The inflater is static, so it is shared by all instances and replaced each time one is
     * constructed.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;
    
    public LazyAdapter(Activity a, String[] bilder, String[] typen, String[] stati, String[] daten, String[] betraege) {
        activity = a;
        bild=bilder;
        typ=typen;
        status=stati;
        datum=daten;
        betrag=betraege;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        // If typ, status, datum or betrag is shorter than bild, getView throws
        // ArrayIndexOutOfBoundsException for the extra rows.
        return bild.length;
    }

    public Object getItem(int position) {
        // Returns the position itself, not the row's data.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row view is reused instead of inflated again, but its child views are still
        // looked up on each call.
        if(convertView==null)
            vi = inflater.inflate(R.layout.transitems, null);

        TextView _typ = (TextView)vi.findViewById(R.id.tr_typ); // typ 
        TextView _status = (TextView)vi.findViewById(R.id.tr_status); // status
        TextView _datum = (TextView)vi.findViewById(R.id.tr_datum); // datum
        TextView _betrag = (TextView)vi.findViewById(R.id.tr_betrag); // betrag
        ImageView image=(ImageView)vi.findViewById(R.id.view1); // bild
        
        _typ.setText(typ[position]);
        _status.setText(status[position]);
        _datum.setText(datum[position]);
        // Example: an amount of "12.50" is displayed as "12.50 €".
        _betrag.setText(betrag[position] + " €");
        imageLoader.DisplayImage(bild[position], image);
        return vi;
    }
}
