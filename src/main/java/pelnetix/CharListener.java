/*
 * Receives multi-tap hint overlays and committed characters from a key-input timer.
 */
package pelnetix;

import javax.microedition.lcdui.Image;

interface CharListener {
  void setOverlay(int x, int y, Image image);
  void onCharacter(char c);
}
