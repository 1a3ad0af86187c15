package com.quavodor.school.application.utilities;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/** Prepares question and solution HTML for a WebView. */
public class HtmlparsingUtil {

	/** Images are fitted to the screen width (fixed width and height are dropped). */
	public static String manipulateHtml(String html) {
		Document document = Jsoup.parse(html == null ? "" : html);
		for (Element image : document.select("img")) {
			image.removeAttr("width").removeAttr("height");
			image.attr("style", "max-width:100%;height:auto;");
		}
		return document.outerHtml();
	}
}
