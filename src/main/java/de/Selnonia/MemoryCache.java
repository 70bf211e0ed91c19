/*
 * In-memory map from id to bitmap, holding each bitmap through a soft reference. The garbage
 * collector may free a bitmap under memory pressure, after which get returns null just as for an
 * unknown id.
 */
package de.Selnonia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MemoryCache {
    private HashMap<String, SoftReference<Bitmap>> cache=new HashMap<String, SoftReference<Bitmap>>();
 
    /**
     * Decodes the file immediately. If decoding fails, the entry wraps a null bitmap, and get
     * returns null for that id.
     */
    public void PutfromPath(String id, String pfad) {
    	cache.put(id, new SoftReference<Bitmap>(BitmapFactory.decodeFile(pfad)));
    }
    public Bitmap get(String id){
        if(!cache.containsKey(id))
            return null;
        SoftReference<Bitmap> ref=cache.get(id);
        return ref.get();
    }
    
    public void put(String id, Bitmap bitmap){
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }
    
    public void clear() {
        cache.clear();
    }
}
