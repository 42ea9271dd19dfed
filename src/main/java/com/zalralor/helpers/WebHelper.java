package com.zalralor.helpers;

import android.content.res.AssetManager;

import com.zalralor.app_1984.R;
import com.zalralor.config.ThemeManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Bidi;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Quick utility class to offer static methods that handle preparing the HTML/CSS
 * for browsing.
 *
 */
public class WebHelper {
  public static final String TAG = WebHelper.class.getName();
	private static final String HTML_TAG_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";



  /**
   * readLine drops line terminators, so the template comes back with its line breaks removed.
   * Returns null if the asset can't be opened or read.
   */
  private static String constructWebTemplate(String resourceTemplate) {
    AssetManager am = App.get().getResources().getAssets();
    StringBuilder sb = new StringBuilder();

    try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open(resourceTemplate)))) {
      String line;
      while ((line = br.readLine()) != null)
        sb.append(line);
    } catch (IOException e) {
      L.e(TAG, "", e);
      return null;
    }
    return sb.toString();
  }

  public static String constructWebDetail(String htmlBody) {
    String htmlTemplate = "htmltemplates/web_detail.html";
    return constructWebDetail(htmlBody, htmlTemplate);
  }

  /**
   * Returns "" when the template is missing or empty, and a null htmlBody throws in isHtml. The
   * body is inserted before the other substitutions, so placeholders such as $textcolor$ inside
   * the body get replaced too.
   */
  public static String constructWebDetail(String htmlBody, String templateFile) {
    String detailTemplate = constructWebTemplate(templateFile);

    String htmlDetail = "";

    if (!Utils.isEmpty(detailTemplate)) {

      // The rgb rewrite below forces every "color: rgb(r, g, b)" in the template or body,
      // including inside "background-color", to the theme text color.
      ThemeManager themeManager = ThemeManager.get();

      if (!isHtml(htmlBody)) {
        htmlBody = htmlBody.replaceAll("\n", "<br />");
      }

      // CSS Replacements
      htmlDetail = Strings.replaceValues(detailTemplate, "$body$", htmlBody);

      // Theme replacements
      htmlDetail = htmlDetail.replaceAll(
              "color: rgb\\(\\d+, \\d+, \\d+\\)",
              "color: " + GraphicsHelper.removeAlpha(themeManager.getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR)));
      htmlDetail = Strings.replaceValues(
              htmlDetail,
              "$textcolor$",
              GraphicsHelper.removeAlpha(themeManager.getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR)));
      // Masking drops the alpha byte, e.g. 0xFF3366CC formats as "#3366CC".
      String thmHexAccentColor = String.format("#%06X", (0xFFFFFF & ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR)));
      htmlDetail = Strings.replaceValues(htmlDetail, "$linkcolor$", thmHexAccentColor);

      // Full width of device
      htmlDetail = Strings.replaceValues(htmlDetail, "$width$", String.valueOf(Utils.getDeviceWidth()));

      // Handle disabling connectivity
      if (Utils.isNetworkUp()) {
        htmlDetail = htmlDetail.replace("$linkdisplay$", "");
      } else {
        htmlDetail = htmlDetail.replace("$linkdisplay$", "display: none;");
      }

      // RTL
      Bidi bidi = new Bidi(htmlBody, Bidi.DIRECTION_LEFT_TO_RIGHT);
      // Direction is judged from the body text only. The rtl class is added only when that text
      // isn't entirely left-to-right and the template contains exactly class="container".
      if (!bidi.isLeftToRight()){
        htmlDetail = Strings.replaceValues(htmlDetail, "class=\"container\"", "class=\"container rtl\"");
      }

      // Disabling connectivity
      if (!Utils.isNetworkUp()){
        // Runs after all substitutions, so links from both the body and the template are
        // rewritten.
        htmlDetail = disableLinks(htmlDetail);
      }
    }

    return htmlDetail;
  }

	/**
	 * We'd like to disable links if we are offline.
	 *
	 * @param html The HTML to handle
	 * @return The updated HTML that is safe if no network connectivity
	 */
	public static String disableLinks(String html){
    // Replaces every link's opening "<a href=" with a double- or single-quoted value. If the
    // replacement throws, the input is returned unchanged.
    String returnHtml = html;
		try {
			String linkPattern = "<a href=(\"|')(.*?)(\"|')";
			returnHtml = returnHtml.replaceAll(linkPattern, "<a href=\"javascript:void();\"");
		} catch (Exception e){
			L.e(TAG, "", e);
		}
		return returnHtml;
	}

	/**
	 * True when the text contains a tag anywhere. The pattern is compiled on every call.
	 */
	public static boolean isHtml(String text){
    Pattern p = Pattern.compile(HTML_TAG_PATTERN);
    Matcher m = p.matcher(text);
		return m.find();
	}
}
