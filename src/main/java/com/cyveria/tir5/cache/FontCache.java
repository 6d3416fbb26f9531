/*
 * Hands out shared Font objects keyed by a lowercased decode string, so one Font is built for each
 * distinct family-style-size spec. The three-argument form builds that spec and goes through the
 * same synchronized cache.
 */
package com.cyveria.tir5.cache;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

public class FontCache {
	private static final FontCache fontCache = new FontCache();
	public static FontCache getInstance(){
		return fontCache;
	}

	private final Map<String, Font> fonts = new HashMap<String, Font>();

	private FontCache(){}

	synchronized public Font getFont(String format){
	    // Lowercasing makes "Serif-BOLD-12" and "serif-bold-12" share one entry.
	    format = format.toLowerCase();
		if(!fonts.containsKey(format)){
			fonts.put(format, Font.decode(format));
		}
		return fonts.get(format);
	}

	public Font getFont(String family, int style, int size) { 
    // Example: family "Serif", style Font.BOLD and size 12 give "Serif-BOLD-12"; any style value
    // other than the three listed becomes PLAIN.
    String format = (family + "-");
    switch (style) {
      case Font.BOLD:
        format = format + "BOLD";
        break;
      case Font.ITALIC:
        format = format + "ITALIC";
        break;
      case (Font.BOLD | Font.ITALIC):
        format = format + "BOLDITALIC";
        break;
      default:
        format = format + "PLAIN";
        break;
    }
    format = format + "-" + size;
    return getFont(format);
  }
}
