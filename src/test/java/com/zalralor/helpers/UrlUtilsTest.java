package com.zalralor.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.net.Uri;

import com.zalralor.app_1984.R;
import com.zalralor.models.DataRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {
  /**
   * An image URL whose path carries the size 800-600 after /i/, then the segment ca and a last
   * segment.
   */
  private static final String IMAGE = "http://cdn.mblrd.com/i/800-600/ca/aW1n";

  @Test
  public void buildsDeepLinksSkippingEmptyParts() {
    // Parameters come in the order category_id, id, data_type.
    assertEquals("moro://music?category_id=3&id=42&data_type=song", UrlUtils.buildMoroUrl("music", "3", "42", "song"));
    // An empty category and a null type are both left out.
    assertEquals("moro://music?id=42", UrlUtils.buildMoroUrl("music", "", "42", null));
    // A fifth argument becomes show_id after id, while the empty type is dropped.
    assertEquals("moro://music?id=42&show_id=7", UrlUtils.buildMoroUrl("music", null, "42", "", "7"));
    assertEquals("moro://music?id=42", UrlUtils.buildMoroUrl("music", null, "42", "", ""));
    // The image URL is appended in Uri-encoded form.
    assertEquals("moro://music?id=42&image_url=" + Uri.encode(IMAGE), UrlUtils.buildMoroUrlWithImage("music", null, "42", null, IMAGE));
  }

  @Test
  public void tellsUrlKinds() {
    assertTrue(UrlUtils.isHttpUrl("http://a.b") && !UrlUtils.isHttpUrl("https://a.b"));
    assertTrue(UrlUtils.isHttpsUrl("https://a.b") && !UrlUtils.isHttpsUrl(null));
    assertTrue(UrlUtils.isMoroUrl("moro://music?id=1") && !UrlUtils.isMoroUrl(""));
    assertTrue(UrlUtils.isMapUrl("http://maps.google.com/?q=1"));
    assertTrue(UrlUtils.isPlayStoreUrl("market://details?id=x") && UrlUtils.isPlayStoreUrl("https://play.google.com/store"));
    // tel: counts only at the very start of the string.
    assertTrue(UrlUtils.isPhoneUrl("tel:123") && !UrlUtils.isPhoneUrl("call tel:123"));
    assertTrue(UrlUtils.isMoroImageUrl(IMAGE));
    // Neither blank image constant counts as an image URL, and neither does a path with no size or
    // with a size that is not numeric.
    assertFalse(UrlUtils.isMoroImageUrl(UrlUtils.BLANK_IMAGE_URL));
    assertFalse(UrlUtils.isMoroImageUrl(UrlUtils.BLANK_IMAGE_ENCODED_URL));
    assertFalse(UrlUtils.isMoroImageUrl("http://cdn.mblrd.com/i"));
    assertFalse(UrlUtils.isMoroImageUrl("http://cdn.mblrd.com/i/big/ca/x"));
  }

  @Test
  public void readsAndScalesImageSizes() {
    assertEquals(new Point(800, 600), UrlUtils.getSize(IMAGE));
    // The size needs both sides, so a single number gives null.
    assertNull(UrlUtils.getSize("http://cdn.mblrd.com/i/800/ca/aW1n"));
    // Landscape: computed on the swapped sides, written back swapped.
    assertEquals("http://cdn.mblrd.com/i/350-262/swpng/aW1n", UrlUtils.changeWidthScaledPhotocard(IMAGE, 300, 350));
    // The new sizes keep the source ratio: 300 × 800 / 600 = 400, and in the landscape case 350 ×
    // 600 / 800 = 262.5, which is cut to 262. The ca segment becomes swpng.
    assertEquals("http://cdn.mblrd.com/i/300-400/swpng/aW1n",
        UrlUtils.changeWidthScaledPhotocard("http://cdn.mblrd.com/i/600-800/ca/aW1n", 300, 500));
    String noSize = "http://cdn.mblrd.com/i/800/ca/aW1n";
    // A URL with no readable size comes back unchanged.
    assertEquals(noSize, UrlUtils.changeWidthScaledPhotocard(noSize, 300, 350));
  }

  @Test
  public void choosesImageOfRow() {
    // The thumbnail serves lists and the full-size image serves the detail screen.
    DataRow row = new DataRow().setValue(R.string.K_THUMBNAIL, "t").setValue(R.string.K_FULLSIZE, "f");
    assertEquals("t", UrlUtils.getListImageUrl(row));
    assertEquals("f", UrlUtils.getDetailImageUrl(row));
    // A row with only K_IMG uses it for both.
    DataRow onlyImg = new DataRow().setValue(R.string.K_IMG, "i");
    assertEquals("i", UrlUtils.getListImageUrl(onlyImg));
    assertEquals("i", UrlUtils.getDetailImageUrl(onlyImg));
    // K_ORIGINAL_IMAGE wins over K_IMG for both lists and detail.
    DataRow original = new DataRow().setValue(R.string.K_ORIGINAL_IMAGE, "o").setValue(R.string.K_IMG, "i");
    assertEquals("o", UrlUtils.getListImageUrl(original));
    assertEquals("o", UrlUtils.getDetailImageUrl(original));
  }
}
