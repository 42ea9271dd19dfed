package com.zalralor.helpers;

import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;

import com.zalralor.app_1984.R;
import com.zalralor.models.DataRow;

/**
 * Quick helpers to build and inspect utility URL's.
 *
 */
public class UrlUtils {
  public static final String TAG = UrlUtils.class.getName();

  /**
   * Both blank-image URLs are matched case-insensitively in isMoroImageUrl and rejected even if
   * their size token would parse.
   */
  public static final String BLANK_IMAGE_URL = "http://cdn.mblrd.com/i/1-1/ca/aHR0cDovL21vYmlsZXJvYWRpZS5jb20vaW1nLzF4MS5wbmc,";
  public static final String BLANK_IMAGE_ENCODED_URL = "http://cdn.mblrd.com/i/1-1/ca/aHR0cDovL2Nkbi5tYmxyZC5jb20vaS8xLTEvY2EvYUhSMGNEb3ZMMjF2WW1sc1pYSnZZV1JwWlM1amIyMHZhVzFuTHpGNE1TNXdibWMs";

  public static String buildMoroUrl(String controller, String categoryId, String id, String type){
    String moroUrl = Strings.build(new String[]{"moro://", controller});
    String sep = "?";
    if (!Utils.isEmpty(categoryId)){
      moroUrl = Strings.build(new String[]{moroUrl, sep, "category_id=", categoryId});
      sep = "&";
    }
    if (!Utils.isEmpty(id)){
      moroUrl = Strings.build(new String[]{moroUrl, sep, "id=", id});
      sep = "&";
    }
    if (!Utils.isEmpty(type)){
      moroUrl = Strings.build(new String[]{moroUrl, sep, "data_type=", type});
    }

    return moroUrl;
  }

  public static String buildMoroUrl(String controller, String categoryId, String id, String type, String showId){
    String moroUrl = buildMoroUrl(controller, categoryId, id, type);
    // The separator depends on whether the base URL already has a query, so with all three
    // optional values empty, show_id starts the query with "?".
    String sep = moroUrl.contains("?") ? "&" : "?";

    if (!Utils.isEmpty(showId)){
      moroUrl = Strings.build(new String[]{moroUrl, sep, "show_id=", showId});
    }

    return moroUrl;
  }

  public static String buildMoroUrlWithImage(String controller, String categoryId, String id, String type, String imageUrl){
    String moroUrl = buildMoroUrl(controller, categoryId, id, type);
    String sep = moroUrl.contains("?") ? "&" : "?";

    if (!Utils.isEmpty(imageUrl)){
      // Only the image URL is percent-encoded with Uri.encode, so its own "/", "?" and "&"
      // characters cannot split this query.
      moroUrl = Strings.build(new String[]{moroUrl, sep, "image_url=", Uri.encode(imageUrl)});
    }

    return moroUrl;
  }

  /**
   * Matches the scheme text anywhere in the string, not only at the start; isPhoneUrl is the only
   * check here that tests a prefix.
   */
  public static boolean isHttpUrl(String url){
    return !Utils.isEmpty(url) && url.contains("http://");
  }
  public static boolean isHttpsUrl(String url){
    return !Utils.isEmpty(url) && url.contains("https://");
  }

  public static boolean isMoroImageUrl(String url){
    boolean isMoro = false;
    if (!Utils.isEmpty(url)){
      if (!url.equalsIgnoreCase(BLANK_IMAGE_URL) && !url.equalsIgnoreCase(BLANK_IMAGE_ENCODED_URL)) {
        String[] tokens = url.split("/");
        isMoro = tokens.length > 4 && Utils.isNumeric(tokens[4].replace("-", ""));

        if (!isMoro){
          L.v(TAG, "Image URL not in MoRo format: " + url);
        }
      }
    }
    return isMoro;
  }

  public static boolean isMoroUrl(String url){
    return !Utils.isEmpty(url) && url.contains("moro://");
  }

  public static boolean isMapUrl(String url){
    return !Utils.isEmpty(url) && url.contains("maps.google.com");
  }

  public static boolean isPlayStoreUrl(String url){
    return !Utils.isEmpty(url) && (url.contains("market://") || url.contains("play.google.com"));
  }

  public static boolean isPhoneUrl(String url){
    return !TextUtils.isEmpty(url) && url.startsWith("tel:");
  }


  public static Point getSize(String moroImageUrl){
    Point size = null;
    if (isMoroImageUrl(moroImageUrl)){
      try {
        // Returns null for non-image URLs. A token without a dash, or with a part that is not an
        // integer, throws here and is logged, which also gives null.
        String sizeStr = moroImageUrl.split("/")[4];
        String[] whStr = sizeStr.split("-");
        int originalWidth = Integer.parseInt(whStr[0]);
        int originalHeight = Integer.parseInt(whStr[1]);
        size = new Point(originalWidth, originalHeight);
      } catch (Exception e){
        L.e(TAG, "Failed to get size from url: " + moroImageUrl, e);
      }
    }
    return size;
  }

  /**
   * Scales the size token to the requested width, capped at maxHeight, keeping the aspect ratio
   * with integer division. Example: "800-600" is swapped to width 600 and height 800; a width of
   * 300 gives a height of 300*800/600 = 400, which is within a cap of 1000, and the flip writes
   * "400-300". Any exception, including a zero width or fewer than six tokens, leaves the URL
   * unchanged.
   */
  public static String changeWidthScaledPhotocard(String moroImageUrl, int width, int maxHeight) {
    if (isMoroImageUrl(moroImageUrl)){
      try {
        int originalWidth;
        int originalHeight;

        String[] tokens = moroImageUrl.split("/");
        String[] whStr = tokens[4].split("-");
        originalWidth = Integer.parseInt(whStr[0]);
        originalHeight = Integer.parseInt(whStr[1]);


        // Landscape sizes are swapped so the scaling below always treats the shorter side as the
        // width; the flag restores the order when the token is written back.
        boolean flipOrientation = false;
        if (originalWidth > originalHeight)
        {
          int tmp = originalWidth;
          originalWidth = originalHeight;
          originalHeight = tmp;
          flipOrientation = true;
        }

        int newWidth = width;
        int newHeight = newWidth * originalHeight / originalWidth;
        // When the height exceeds the cap, the width is recomputed from the capped height, so both
        // sides shrink by the same ratio.
        if (newHeight > maxHeight)
        {
          newHeight = maxHeight;
          newWidth = newHeight * originalWidth / originalHeight;
        }

        if (flipOrientation)
          tokens[4] = Strings.build(new String[] {String.valueOf(newHeight), "-", String.valueOf(newWidth)});
        else
          tokens[4] = Strings.build(new String[] {String.valueOf(newWidth), "-", String.valueOf(newHeight)});

        // The sixth token is overwritten with "swpng" whatever it held.
        tokens[5] = "swpng";
        StringBuffer newUrl = new StringBuffer();
        tokens[1] = "";
        for (int i = 0, lim = tokens.length; i < lim; i++)
        {
          String token = tokens[i];
          if (i > 0)
            newUrl.append("/");
          newUrl.append(token);
        }

        L.v(TAG, "Orig (Backgrounds.GRID): " + moroImageUrl);
        L.v(TAG, "New (Backgrounds.GRID): " + newUrl.toString());
        moroImageUrl = newUrl.toString();
      } catch (Exception e)
      {
        L.e(TAG, "Failed to manipulate grid background URL: " + moroImageUrl, e);
      }
    }

    return moroImageUrl;
  }



  /**
   * Tries thumbnail, original image, img and then full size, taking the first that is neither null
   * nor empty. If all are empty, the value from the last lookup is returned.
   */
  public static String getListImageUrl(DataRow itemData){
    String url = itemData.getValue(R.string.K_THUMBNAIL);

    if(TextUtils.isEmpty(url)) {
      url = itemData.getValue(R.string.K_ORIGINAL_IMAGE);

      if(TextUtils.isEmpty(url)) {
        url = itemData.getValue(R.string.K_IMG);

        if(TextUtils.isEmpty(url)) {

          url = itemData.getValue(R.string.K_FULLSIZE);
        }
      }
    }
    return url;
  }
  /**
   * Uses the same fallback as getListImageUrl but starts from the full-size value and ends with
   * the thumbnail, so full size wins over the thumbnail here.
   */
  public static String getDetailImageUrl(DataRow itemData){
    String url = itemData.getValue(R.string.K_FULLSIZE);

    if(TextUtils.isEmpty(url)) {
      url = itemData.getValue(R.string.K_ORIGINAL_IMAGE);

      if(TextUtils.isEmpty(url)) {
        url = itemData.getValue(R.string.K_IMG);

        if(TextUtils.isEmpty(url)) {

          url = itemData.getValue(R.string.K_THUMBNAIL);
        }
      }
    }
    return url;
  }
}
