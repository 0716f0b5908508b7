/*
 * Turns repeated presses of one number key into a single character by cycling through that key's
 * entry in CharTable.KEY_CHARS for the current language. handleKey is called from the key handler
 * while run ticks on this thread, and both hold the object lock. A pending character is committed
 * to the listener when a different key arrives or the time budget runs out. Each change redraws a
 * hint strip that lists the key's characters with a dotted box on the current one, and hands it to
 * the listener as an overlay at y 60.
 */
package pelnetix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MultiTapTimer extends Thread {
  private Image tipImage;
  private Graphics tipGraphics;
  /**
   * Remaining budget; 0 means no character is pending.
   */
  private long timeLeft;
  private int lastKey;
  private int charIndex = -1;
  private boolean locked;
  private boolean paused;
  private boolean enabled = true;
  private CharListener listener;
  
  /**
   * This static field is shared by all instances. It indexes CharTable.KEY_CHARS with values 0..4,
   * and 4 commits each character immediately.
   */
  public static int language = 1;
  private int tipBaseline = 0;

  public MultiTapTimer(CharListener theOwner) {
    listener = theOwner;
    tipImage = Image.createImage(97,20);
    tipGraphics = tipImage.getGraphics();
    // Centres text in the 18-pixel hint box: a 12-pixel font gives baseline 15.
    tipBaseline = (TextMetrics.font.getHeight() + 18)/2;
  }
  
  public void run() {
    while(isAlive()) {
      try {
        Thread.sleep(60L);
      } catch (Exception e) {
        System.out.println(e);
      }
      
      // Each 60 ms sleep subtracts 100, so the 1000 budget runs out after ten ticks. A tick and
      // handleKey do not interleave.
      synchronized(this) {
        if(timeLeft > 0) {
          timeLeft -= 100;
          if(timeLeft <= 0) 
            commitChar((char)0);
        }
      }
    } // endOfWhile
  }
  
  public synchronized boolean handleKey(int key) { 
    if(lastKey != key) { // new key        
      // A pending character is committed before the new key is handled, except that key -1
      // discards it and is consumed.
      if(lastKey != 0 && timeLeft > 0) {
        if(key == -1) { // cancel
          clearTip(); 
          return true;
        }

        commitChar((char)0);

        // Key -62 only confirms the pending character and is not passed on.
        if(key == -62)
          return true;
      }

      // Returning false lets the caller handle the key itself.
      if(keyToIndex(key) < 0) { // key without a character table
        lastKey = 0; 
        charIndex = -1;
        return false;
      }

      lastKey = key;
      charIndex = 0;
      // commitChar clears lastKey, so drawTip below removes the hint and the later timeout
      // delivers nothing.
      if (language == 4) commitChar((char)0); // digits are committed at once
    } else { // same key pressed again
      // Pressing the same key again advances the choice and wraps: for a three-letter entry,
      // presses give the first, second, third, then first again. After a timeout lastKey is 0, so
      // the same key starts afresh.
      charIndex++;
      if(charIndex >= CharTable.KEY_CHARS[language][keyToIndex(lastKey)].length()) 
        charIndex = 0;
    }
    
    drawTip();
    timeLeft = CharTable.TIMEOUT_MS;

    return true;
  }

  private void drawTip() {
    int index = keyToIndex(lastKey);
    if(index == -1) {
      listener.setOverlay(0,0,null);
      return;
    }

    tipGraphics.setColor(255,255,255);
    tipGraphics.fillRect(1,1,95,17);
    tipGraphics.setColor(0,0,0);
    tipGraphics.drawRect(0,0,96,18);

    String tip = CharTable.KEY_CHARS[language][index];
    if(tip != null) {
      tipGraphics.setFont(TextMetrics.font);
      tipGraphics.drawString(tip,1,tipBaseline,Graphics.LEFT|Graphics.BOTTOM);
      // charIndex is not -1 here, because every path that sets it to -1 also zeroes lastKey, which
      // maps to index -1 above.
      char glyph = tip.charAt(charIndex);
      tipGraphics.setStrokeStyle(Graphics.DOTTED);
      // The box's x is the width of the characters before the current one plus the 1-pixel margin.
      tipGraphics.drawRect(TextMetrics.font.stringWidth(tip.substring(0,charIndex))+1,1,TextMetrics.font.charWidth(glyph),16);
      tipGraphics.setStrokeStyle(Graphics.SOLID);
    }

    listener.setOverlay(0,60,tipImage);
  }

  // '0'..'9' map to 0..9, '*' to 10, '#' to 11
  private int keyToIndex(int key) {
    int index;
    if(key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
      index = key - Canvas.KEY_NUM0;
    } else if(key == Canvas.KEY_STAR) {
        index = 10;
      } else if(key == Canvas.KEY_POUND) {
          index = 11;
        } else {
            index = -1;
      } // else
    return index;
  }
  
  private synchronized void commitChar(char override) {
    timeLeft = 0;
    
    char charToCommit = 0;
    
    // A nonzero override is committed as given; zero means take the current choice from the table.
    if(override == 0) {
      int index = keyToIndex(lastKey);

      if(index >= 0)
        charToCommit = CharTable.KEY_CHARS[language][index].charAt(charIndex);
    } else
      charToCommit = override;

    // State is cleared before the listener runs, so the next key starts a new cycle.
    lastKey = 0;
    charIndex = -1;

    if(charToCommit != 0) {
      listener.onCharacter(charToCommit);
    }

    drawTip();
  }
  
  private synchronized void clearTip() {
    timeLeft = 0;
    lastKey = 0;
    charIndex = -1;
    drawTip();
  }
  
  public boolean getEnabled() {
    return enabled;
  }
  
  public boolean acceptsInput(String text, int idx, char ch) {
    return true;
  }
  
}
