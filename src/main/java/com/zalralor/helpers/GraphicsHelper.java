package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Bitmap;

public class GraphicsHelper {
  /**
   * The colour as CSS "#RRGGBB", its alpha dropped.
   */
  public static String removeAlpha(int color) {
    return String.format("#%06X", 0xFFFFFF & color);
  }

  /**
   * Scales the image to width by height and box-blurs it with the given radius; the result is
   * x + width by y + height, with the blurred image at x, y and the rest transparent.
   */
  public static Bitmap blur(Context context, Bitmap source, int radius, int width, int height, int x, int y) {
    Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
    int[] pixels = new int[width * height];
    scaled.getPixels(pixels, 0, width, 0, 0, width, height);
    pixels = boxBlur(boxBlur(pixels, width, height, radius, 1, width), width, height, radius, width, 1);
    Bitmap result = Bitmap.createBitmap(x + width, y + height, Bitmap.Config.ARGB_8888);
    result.setPixels(pixels, 0, width, x, y, width, height);
    return result;
  }

  /**
   * One pass along rows (step 1, lines width apart) or along columns (step width, lines 1 apart):
   * each pixel becomes the mean of the pixels within radius of it on its line.
   */
  private static int[] boxBlur(int[] in, int width, int height, int radius, int step, int lineStep) {
    int[] out = new int[in.length];
    int length = step == 1 ? width : height;
    int lines = step == 1 ? height : width;
    for (int line = 0; line < lines; line++) {
      int start = line * lineStep;
      for (int i = 0; i < length; i++) {
        int a = 0, r = 0, g = 0, b = 0, n = 0;
        for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
          int c = in[start + k * step];
          a += c >>> 24;
          r += (c >> 16) & 0xFF;
          g += (c >> 8) & 0xFF;
          b += c & 0xFF;
          n++;
        }
        out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
      }
    }
    return out;
  }
}
