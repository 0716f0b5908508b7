/*
 * Shows a drop-down menu as its own full-screen Canvas. drawMenu paints the parent's offscreen
 * image as the background, then a bar of top-level item images and the open item's entries, all
 * into a private buffer; paint only copies that buffer to the screen. Keys move between top-level
 * items and entries, redrawing each time. Confirming switches back to the parent and reports the
 * item and entry indices through onMenuSelect when the parent is a MenuListener, while cancelling
 * just switches back. Selection resets to the first item and entry on every show.
 */
package pelnetix;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PopupMenu extends Canvas {
  private Displayable parentScreen = null;
  /**
   * Holds a reference to the parent's offscreen image, so each redraw shows the parent's current
   * contents behind the menu.
   */
  private Image background = null;
  private Image buffer = null;
  private Graphics bufferGraphics = null;
  private Vector items = null;
  private int selected = 0, selectedSub = 0;
  private MenuItem current = null;
  
  public PopupMenu(Displayable parent, Image backgr) {
    parentScreen = parent;
    background = backgr;
    try {
      createBuffer();
    } catch(Exception e) { e.printStackTrace(); }
  }
  
  private void createBuffer() throws Exception {
    buffer = Image.createImage(getWidth(),getHeight());
    bufferGraphics = buffer.getGraphics();
    // items is created only here, so if buffer creation fails the menu has no list.
    items = new Vector();
  }
  
  protected void paint(Graphics g) {
    if(buffer != null) {
      g.drawImage(buffer,0,0,0);
    }
  }
  
  public int addItem(String name) {
    int pos = -1;
    
    // Returns the new item's index, or -1 when name is null and nothing is added.
    if(name != null) {
      MenuItem newItem = new MenuItem(name,bufferGraphics.getFont());
      items.addElement(newItem);
      pos = items.size() - 1;
    }
    
    return pos;
  }
  
  public int addSubItem(int index, String name) {
    // index must name an existing item; past the end getItem returns null and this call fails.
    return getItem(index).addItem(name);
  }
  
  public MenuItem getItem(int index) {
    if(index >= items.size())
      return null;
    else
      return (MenuItem)items.elementAt(index);
  }
  
  public void show() {
    selected = 0; selectedSub = 0;
    PelneTix.show(this);
    drawMenu(0,0);
  }
  
  private void drawMenu(int item, int subItem) {
    current = getItem(item);
    
    if(current == null)
      return;
    
    // Top-level items are 15 pixels apart starting at x 5, and the drop-down hangs below the
    // 11-pixel bar. For example, item 1 with entry width 70 starts at x 20; 20+80 exceeds 87, so x
    // becomes 97-70-20 = 7.
    int x = item*15+5, y = 11;
    
    // keep the drop-down inside the screen
    if(x + current.getWidth() + 10 > 87)
      x = 97 - current.getWidth() - 20;
    
    // Height is the entries' total plus 3 pixels of padding.
    int h = current.getTotalHeight()+3;

    if(background != null)
      bufferGraphics.drawImage(background,0,0,0);
    
    bufferGraphics.setColor(255,255,255);
    bufferGraphics.fillRect(0,0,98,11);
    bufferGraphics.setColor(0,0,0);
    bufferGraphics.drawLine(0,11,98,11);
    
    bufferGraphics.setColor(255,255,255);
    bufferGraphics.fillRect(x,y,current.getWidth()+10,h);
    bufferGraphics.setColor(0,0,0);
    bufferGraphics.drawRect(x,y,current.getWidth()+10,h);
    
    int ix;
    
    for(int ii=0; ii<items.size(); ii++) {
      ix = ii*15+5;
      
      // The selected tab is outlined on three sides, with a white line at y 12 along its bottom.
      if(ii == item) {
        bufferGraphics.drawLine(ix+1,0,ix+13,0);
        bufferGraphics.drawLine(ix,1,ix,12);
        bufferGraphics.drawLine(ix+13,1,ix+13,12);
        bufferGraphics.setColor(255,255,255);
        bufferGraphics.drawLine(ix+1,12,ix+13,12);
        bufferGraphics.setColor(0,0,0);
      }
      
      bufferGraphics.drawImage(getItem(ii).getImage(),ix+1,1,0);
    }
    
    Font prevFont = bufferGraphics.getFont(),
         boldFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);

    bufferGraphics.setColor(0,0,0);
    
    int ly = y + 1;

    for(int i=0; i<current.getCount(); i++) {
      // The chosen entry is drawn white and bold on a filled black row; colour and font are
      // restored after it.
      if(i == subItem) {
        bufferGraphics.fillRect(x,ly,current.getWidth()+10,current.getFont().getHeight()+1);
        bufferGraphics.setColor(255,255,255);
        bufferGraphics.setFont(boldFont);
      }
      
      if(current.getItem(i) != null) {
        bufferGraphics.drawString(current.getItem(i),x+5,ly+1,Graphics.LEFT|Graphics.TOP);
        // Only non-null entries move the row position down.
        ly += current.getFont().getHeight()+1;
      }
      
      if(i == subItem) {
        bufferGraphics.setColor(0,0,0);
        bufferGraphics.setFont(prevFont);
      }
    }
    
    repaint();
  }
  
  public void keyPressed(int keyCode) {
    switch (keyCode) {
      // Left and right wrap around the ends and reset the entry choice to the first one.
      case -62:
        if(selected < items.size()-1)
          selected++;
        else
          selected = 0;
        selectedSub = 0;
        drawMenu(selected,selectedSub);
        break;
      case -61:
        if(selected > 0)
          selected--;
        else
          selected = items.size()-1;
        selectedSub = 0;
        drawMenu(selected,selectedSub);
        break;
      // Bounds of the entry selection are left to MenuItem.nextIndex.
      case -60:
        selectedSub = getItem(selected).nextIndex(selectedSub,1);
        drawMenu(selected,selectedSub);
        break;
      case -59:
        selectedSub = getItem(selected).nextIndex(selectedSub,-1);
        drawMenu(selected,selectedSub);
        break;
      case -11:
      case -4:
        // Both confirm keys switch back to the parent first and then report the current selection.
        PelneTix.show(parentScreen);
        
        if(parentScreen instanceof MenuListener)
          ((MenuListener)parentScreen).onMenuSelect(selected,selectedSub);
        
        break;
      case -1:
      // These keys close the menu without reporting a choice.
      case -12:
        PelneTix.show(parentScreen);
        break;
    }
  }
}
