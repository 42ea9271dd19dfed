/*
 * Checks the page that WebHelper.constructWebDetail builds around a body: the template filled with
 * theme colours and device width, line breaks and right-to-left marking for plain text, links
 * turned off when offline, and the isHtml tag test.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebHelperTest {

  @Test
  public void fillsThemedTemplate() {
    // The inline rgb colour in the span is replaced by #212121, the text colour used in the body
    // rule.
    String html = WebHelper.constructWebDetail("one\ntwo <span style=\"color: rgb(1, 2, 3)\">x</span>");
    // A tag in the body makes it HTML, so its line break stays.
    assertTrue(html.contains("<div class=\"container\">one\ntwo <span style=\"color: #212121\">x</span></div>"));
    assertTrue(html.contains("body { margin: 0; color: #212121; }"));
    assertTrue(html.contains("a { color: #1565C0;  }"));
    assertTrue(html.contains("width=" + Utils.getDeviceWidth()));
    assertFalse(html.contains("$"));
  }

  @Test
  public void breaksPlainTextLinesAndMarksRightToLeft() {
    // Plain text gets a <br /> in place of each line break.
    assertTrue(WebHelper.constructWebDetail("one\ntwo").contains(">one<br />two<"));
    // Text in a right-to-left script adds the rtl class to the container.
    assertTrue(WebHelper.constructWebDetail("\u05e9\u05dc\u05d5\u05dd").contains("class=\"container rtl\""));
    // A template that yields nothing gives an empty page.
    assertEquals("", WebHelper.constructWebDetail("x", "htmltemplates/none.html"));
  }

  @Test
  public void offlineHidesAndDisablesLinks() {
    ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network makes the device count as offline.
    shadowOf(cm).setActiveNetworkInfo(null);
    String html = WebHelper.constructWebDetail("<p><a href='http://a.b'>a</a> <a href=\"http://c.d\">c</a></p>");
    // Single- and double-quoted hrefs are both rewritten to a double-quoted javascript:void();.
    assertTrue(html.contains("<p><a href=\"javascript:void();\">a</a> <a href=\"javascript:void();\">c</a></p>"));
    assertTrue(html.contains("display: none;"));
  }

  @Test
  public void isHtmlFindsTagAnywhere() {
    assertTrue(WebHelper.isHtml("<p>a</p>"));
    assertTrue(WebHelper.isHtml("a <br/> b"));
    // A lone < that opens no tag does not make the text HTML.
    assertFalse(WebHelper.isHtml("a < b"));
  }
}
