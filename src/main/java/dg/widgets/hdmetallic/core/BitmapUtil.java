package dg.widgets.hdmetallic.core;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapUtil {

	/**
	 * A new bitmap with the source's pixels recoloured; alpha is kept.
	 * @param contrast percentage of the source's contrast kept around mid-grey, 100 = unchanged
	 * @param brightness added to each colour channel, 0 = unchanged
	 * @param saturation percentage added to the colour's distance from its grey, 0 = unchanged,
	 *            -100 = grey
	 */
	public static Bitmap colorize(Bitmap source, int contrast, int brightness, int saturation) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
			int grey = (r * 299 + g * 587 + b * 114) / 1000;
			pixels[i] = Color.argb(Color.alpha(p),
					adjust(r, grey, contrast, brightness, saturation),
					adjust(g, grey, contrast, brightness, saturation),
					adjust(b, grey, contrast, brightness, saturation));
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	private static int adjust(int channel, int grey, int contrast, int brightness, int saturation) {
		int value = grey + (channel - grey) * (100 + saturation) / 100;
		value = (value - 128) * contrast / 100 + 128 + brightness;
		return Math.max(0, Math.min(255, value));
	}
}
