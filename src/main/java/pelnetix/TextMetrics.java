/*
 * Measures and draws text with one shared bold, medium system font, so the widths computed here
 * match what is drawn. TextBuffer uses the width methods to decide where lines break.
 */
package pelnetix;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An utility class to access font metrics and draw text.
 *
 */
public class TextMetrics {
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);	
	private static TextMetrics instance = null;
	private static int clipX = 0; 
	private static int clipY = 0;
	private static int clipWidth = 101; 
	private static int clipHeight = 80;
	
	public static int drawChar(final Graphics g, char c, final int x, final int y) {
		if (instance == null) {
			instance = new TextMetrics();
		}
		
		// Anchor 0 places the character by its top-left corner. The returned width lets the caller
		// advance x.
		g.drawChar(c, x, y, 0);
		return font.charWidth(c);
	}
	
	public static void drawString(final Graphics g, final String s, final int x, final int y) {
		if (instance == null) {
			instance = new TextMetrics();
		}
		
		if(s != null && s.length() > 0)
		    g.drawString(s, x, y, 0);
	}
	
	public static void setClip(int x, int y, int width, int height) {
		TextMetrics.clipX = x; 
		TextMetrics.clipY = y;
		TextMetrics.clipWidth = width; 
		TextMetrics.clipHeight = height;
	}
	
	
	public static int charWidth(final char ch) {
	    return font.charWidth(ch);
	}
	
	public static int charsWidth(final char[] ch, final int offset, final int length) {
		return font.charsWidth(ch, offset, length);
	}
	
	public static int stringWidth(final String str) {
		return font.stringWidth(str);
	}
	
	
	/**
	 * Adds up the width of each character instead of measuring the string as a whole.
	 */
	public static int measure(final String s) {
		int width = 0;
		
		for (int i = 0; i < s.length(); i++) {
			width += charWidth(s.charAt(i));
		}
		
		return width;
	}
	
	public static int prefixWidth(String s, int pred){
		if(pred < s.length()) {
			// A pred at or past the end measures the whole string; for "abc" and 2 it measures
			// "ab".
			return font.stringWidth(s.substring(0, pred));
		} else {
			return font.stringWidth(s);
		} 
		
	}
	 
}
