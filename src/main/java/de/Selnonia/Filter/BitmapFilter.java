/*
 * Applies one of thirteen numbered effects by reading all pixels into one array and writing
 * results into a second. Neighbourhood effects therefore always read the unchanged source. Helpers
 * clamp channels to 0..255 and coordinates to the image edge, and kernel weights a 3x3 block.
 * Every output pixel keeps the source pixel's alpha.
 */
package de.Selnonia.Filter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Photo effects computed per pixel: 1 gray, 2 relief, 3 average blur, 4 oil, 5 neon,
 * 6 pixelate, 7 TV lines, 8 invert, 9 black and white block, 10 old photo, 11 sharpen,
 * 12 light, 13 lomo. Another style returns a copy.
 */
public class BitmapFilter {

	static int clamp(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}

	static int at(int[] p, int w, int h, int x, int y) {
		// Coordinates outside the image are pulled to the nearest edge pixel, so kernels at the
		// border reuse edge pixels instead of reading outside the array.
		return p[Math.min(h - 1, Math.max(0, y)) * w + Math.min(w - 1, Math.max(0, x))];
	}

	/** The sum of the 3x3 neighbourhood of (x, y) weighted by k, per colour channel. */
	static int kernel(int[] p, int w, int h, int x, int y, int[] k, int div, int add) {
		int r = 0, g = 0, b = 0;
		for (int i = 0; i < 9; i++) {
			// i runs 0..8 row by row: i%3-1 and i/3-1 give offsets -1..1, so k[0] is top-left and
			// k[8] is bottom-right.
			int c = at(p, w, h, x + i % 3 - 1, y + i / 3 - 1);
			r += k[i] * Color.red(c);
			g += k[i] * Color.green(c);
			b += k[i] * Color.blue(c);
		}
		return Color.rgb(clamp(r / div + add), clamp(g / div + add), clamp(b / div + add));
	}

	public static Bitmap changeStyle(Bitmap src, int style) {
		int w = src.getWidth(), h = src.getHeight();
		int[] p = new int[w * h];
		int[] o = new int[w * h];
		src.getPixels(p, 0, w, 0, 0, w, h);
		float cx = w / 2f, cy = h / 2f, rmax = (float) Math.sqrt(cx * cx + cy * cy);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = p[y * w + x];
				int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
				// The luminance weights sum to 100; for r=200, g=100, b=50 this gives
				// (6000+5900+550)/100 = 124.
				int grey = (r * 30 + g * 59 + b * 11) / 100;
				float dist = (float) Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy)) / rmax;
				int n;
				switch (style) {
				case 1:
					n = Color.rgb(grey, grey, grey);
					break;
				case 2:
					// Bottom-right minus top-left plus 128, so flat areas become mid grey.
					n = kernel(p, w, h, x, y, new int[] { -1, 0, 0, 0, 0, 0, 0, 0, 1 }, 1, 128);
					break;
				case 3:
					n = kernel(p, w, h, x, y, new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1 }, 9, 0);
					break;
				case 4:
					// For non-negative x and y, each offset lies in -2..2.
					n = at(p, w, h, x + (x * 7 + y * 13) % 5 - 2, y + (x * 11 + y * 3) % 5 - 2);
					break;
				case 5:
					int e = kernel(p, w, h, x, y, new int[] { -1, -1, -1, -1, 8, -1, -1, -1, -1 }, 1, 0);
					n = Color.rgb(clamp(Color.red(e) * 2), clamp(Color.green(e) * 3), clamp(Color.blue(e) * 4));
					break;
				case 6:
					n = at(p, w, h, x - x % 8, y - y % 8);
					break;
				case 7:
					n = y % 3 == 0 ? Color.rgb(r / 3, g / 3, b / 3) : c;
					break;
				case 8:
					n = Color.rgb(255 - r, 255 - g, 255 - b);
					break;
				case 9:
					n = grey > 127 ? Color.WHITE : Color.BLACK;
					break;
				case 10:
					n = Color.rgb(clamp((r * 393 + g * 769 + b * 189) / 1000), clamp((r * 349 + g * 686 + b * 168) / 1000),
							clamp((r * 272 + g * 534 + b * 131) / 1000));
					break;
				case 11:
					n = kernel(p, w, h, x, y, new int[] { 0, -1, 0, -1, 5, -1, 0, -1, 0 }, 1, 0);
					break;
				case 12:
					// dist runs from 0 at the centre to 1 at the corners, so only the inner half
					// brightens: at dist 0.25 light is 120*(1-0.5) = 60.
					int light = (int) (120 * Math.max(0, 1 - dist * 2));
					n = Color.rgb(clamp(r + light), clamp(g + light), clamp(b + light));
					break;
				case 13:
					float v = 1 - dist * dist;
					n = Color.rgb(clamp((int) (r * v * 1.1f)), clamp((int) (g * v)), clamp((int) (b * v * 0.9f)));
					break;
				default:
					n = c;
				}
				o[y * w + x] = (n & 0xFFFFFF) | (c & 0xFF000000);
			}
		}
		return Bitmap.createBitmap(o, w, h, Bitmap.Config.ARGB_8888);
	}
}
