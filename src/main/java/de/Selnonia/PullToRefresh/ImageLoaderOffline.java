package de.Selnonia.PullToRefresh;

import de.Selnonia.ImageLoader;
import de.Selnonia.Selnonia;

import java.io.IOException;
import java.io.InputStream;

/**
 * The image loader for pictures bundled in the app's assets (paths such as
 * "frames/rahmen01.png"); web addresses it loads as the ImageLoader does.
 */
public class ImageLoaderOffline extends ImageLoader {

	@Override
	protected InputStream open(String path) throws IOException {
		return path.startsWith("http") ? super.open(path) : Selnonia.mContext.getAssets().open(path);
	}
}
