package de.Selnonia.layer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

/**
 * Photo effects computed per pixel: sepia toning, gamma, flip, colour filter, channel boost and
 * tint.
 */
public class BildEffekte {

	interface Pixel {
		int map(int a, int r, int g, int b);
	}

	static int clamp(double v) {
		return v < 0 ? 0 : v > 255 ? 255 : (int) v;
	}

	static Bitmap each(Bitmap src, Pixel f) {
		int w = src.getWidth(), h = src.getHeight();
		int[] p = new int[w * h];
		src.getPixels(p, 0, w, 0, 0, w, h);
		for (int i = 0; i < p.length; i++) {
			int c = p[i];
			p[i] = f.map(Color.alpha(c), Color.red(c), Color.green(c), Color.blue(c));
		}
		return Bitmap.createBitmap(p, w, h, Bitmap.Config.ARGB_8888);
	}

	/** Grey, then toned by depth times the channel weights. */
	public static Bitmap createSepiaToningEffect(Bitmap src, final int depth, final double red, final double green,
			final double blue) {
		return each(src, new Pixel() {
			public int map(int a, int r, int g, int b) {
				int grey = (int) (0.3 * r + 0.59 * g + 0.11 * b);
				return Color.argb(a, clamp(grey + depth * red), clamp(grey + depth * green), clamp(grey + depth * blue));
			}
		});
	}

	public static Bitmap doGamma(Bitmap src, final double red, final double green, final double blue) {
		return each(src, new Pixel() {
			public int map(int a, int r, int g, int b) {
				return Color.argb(a, clamp(255 * Math.pow(r / 255.0, 1 / red)), clamp(255 * Math.pow(g / 255.0, 1 / green)),
						clamp(255 * Math.pow(b / 255.0, 1 / blue)));
			}
		});
	}

	/** 1 turns the picture upside down, 2 mirrors it left to right. */
	public static Bitmap flip(Bitmap src, int type) {
		Matrix m = new Matrix();
		if (type == 1) {
			m.preScale(1, -1);
		} else {
			m.preScale(-1, 1);
		}
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
	}

	/** Each channel scaled by its value in percent. */
	public static Bitmap doColorFilter(Bitmap src, final double red, final double green, final double blue) {
		return each(src, new Pixel() {
			public int map(int a, int r, int g, int b) {
				return Color.argb(a, clamp(r * red / 100), clamp(g * green / 100), clamp(b * blue / 100));
			}
		});
	}

	/** Channel 1 red, 2 green, 3 blue raised by percent times itself. */
	public static Bitmap boost(Bitmap src, final int channel, final float percent) {
		return each(src, new Pixel() {
			public int map(int a, int r, int g, int b) {
				return Color.argb(a, channel == 1 ? clamp(r * (1 + percent)) : r, channel == 2 ? clamp(g * (1 + percent)) : g,
						channel == 3 ? clamp(b * (1 + percent)) : b);
			}
		});
	}

	/** The hue turned by the given degrees. */
	public static Bitmap tintImage(Bitmap src, final int degree) {
		return each(src, new Pixel() {
			public int map(int a, int r, int g, int b) {
				float[] hsv = new float[3];
				Color.RGBToHSV(r, g, b, hsv);
				hsv[0] = (hsv[0] + degree) % 360;
				return Color.HSVToColor(a, hsv);
			}
		});
	}
}
