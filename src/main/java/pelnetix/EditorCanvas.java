/*
 * Renders a small text editor with double buffering. The five visible 12-pixel text rows live in a
 * 97x69 image, the status line sits below it at y 69, and a 4-pixel scroll bar sits at x 99. paint
 * copies these, an optional input-hint overlay and, in state 32, an about box into a full-screen
 * offscreen image, then draws that image to the display in one step. drawText picks one of three
 * actions: scroll with a full redraw, update only the cursor, or copy the cached rows. The
 * needsRedraw and needsCursorMove flags, set by the input code, decide which. Subclasses supply
 * the input handling that changes those flags, the state code and the shared TextBuffer.
 */
package pelnetix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EditorCanvas extends Canvas {
  protected MultiTapTimer  tapTimer = null;
  protected Image          spareImage = null;
  protected Image          screenImage = null;
  protected Image          statusBar = null;
  protected Image          scrollBar = null;
  protected Image          offscreen = null;
  protected Image          overlay = null;
  
  protected Graphics       offGraphics = null;
  protected Graphics       screenGraphics = null;
  protected Graphics       statusGraphics = null;
  protected Graphics       scrollGraphics = null;
  
  protected int            overlayX = 0, 
                           overlayY = 0;

  /**
   * drawText treats -1 as a request to reset the window to 0 and redraw every row.
   */
  protected int topLine = 0;                  // начальная строка в буфере - на экране
  protected TextBuffer     text = new TextBuffer();
  /**
   * Starts at 32 so the about box shows first; the subclass also uses 1 and 63..67.
   */
  protected int            state = 32; // 0 - editing, 32 - about screen
  protected boolean        needsRedraw = true;
  protected int            cursorX = 0; // кэш
  protected String         currentWord = "";
  protected PopupMenu menu = null;
  /**
   * These start off the origin so that a first cursor at 0,0 counts as a change and gets drawn.
   */
  private int cursorPrevX = 1, cursorPrevY = 1;
  protected int currentLine = 0;              // текущая строка в буфере
  protected MenuController commands;
  
  /**
   * Cycles 0, 1, 2; the label shows it as ~, - or =, and at 2 toggleLanguage does nothing.
   */
  protected short shiftState = 0;
  protected boolean needsCursorMove = false;
  /**
   * True only while paint runs; key repeats that arrive then are dropped.
   */
  protected boolean painting = false;
  
  public EditorCanvas() {
  	// A failure here is only printed, leaving later images null; paint checks screenImage for that
  	// case.
  	try {
      TextMetrics.setClip(0,0,97,69); 
      
      screenImage = Image.createImage(97, 69);
      spareImage = Image.createImage(97, 69);
      offscreen = Image.createImage(getWidth(),getHeight());
      statusBar = Image.createImage(getWidth(),12);
      scrollBar = Image.createImage(4,70);
      offGraphics = offscreen.getGraphics();
      screenGraphics = screenImage.getGraphics();
      statusGraphics = statusBar.getGraphics();
      scrollGraphics = scrollBar.getGraphics();
      statusGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));     
      menu = new PopupMenu(this,offscreen);

      // The order of entries fixes the indices onMenuSelect receives: item 0 has sub-items 0..3
      // and item 1 has sub-item 0.
      menu.addItem("file");
      /*0*/menu.addSubItem(0,"New");
      /*1*/menu.addSubItem(0,"Open");
      /*2*/menu.addSubItem(0,"Save");
      /*3*/menu.addSubItem(0,"Exit");
      
      menu.addItem("help");
      /*0*/menu.addSubItem(1,"About");
    } catch(Exception e) { e.printStackTrace(); }
  }

  
  protected void paint (Graphics g) {
    if(screenImage == null) return;

    painting = true;

    switch (state) { // Choose a processing method for the current state.
      case 0: case 32:
        // The status and scroll images are drawn before drawText, which may redraw the status
        // image, so a status change made there shows on the following paint.
        drawStatus(offGraphics);
        drawScrollBar(offGraphics);
        drawText(offGraphics);
        if(overlay != null)
          offGraphics.drawImage(overlay,overlayX,overlayY,0);
        // The about box is drawn last, so it covers the text, status line and overlay.
        if(state==32)
          drawAbout(offGraphics);
        g.drawImage(offscreen,0,0,0);
        break;
    }

    painting = false;
  }

  
  protected void drawScrollBar(Graphics g) {
    scrollGraphics.setColor(255,255,255);
    scrollGraphics.fillRect(0,0,3,60);
    scrollGraphics.setColor(0,0,0);
    scrollGraphics.drawLine(0,0,0,60);

    int offset = 57/text.getLineCount()*topLine;
    scrollGraphics.fillRect(1,offset,2,3);

    g.drawImage(scrollBar,99,0,0);
  }

  
  protected void drawHints(Graphics g) { }

  
  protected void drawStatus(Graphics g) {
    g.drawImage(statusBar,0,69,0);
  }

  
  /**
   * Joins a case label for language 0..4 with a shift mark; an unknown language yields only an
   * empty string.
   */
  protected String getModeLabel() {
    String result = "";
    String modif = "";
    
    if(shiftState == 0) modif = "~"; else
      if(shiftState == 1) modif = "-"; else
        if(shiftState == 2) modif = "=";
    
    if(MultiTapTimer.language == 1)
      result = "Абв" + modif; else
        if(MultiTapTimer.language == 0)
          result = "абв" + modif; else
            if(MultiTapTimer.language == 3)
              result = "Abc" + modif; else
                if(MultiTapTimer.language == 2)
                  result = "abc" + modif; else
                    if(MultiTapTimer.language == 4)
                      result = "123" + modif;

    return result;
  }

  
  protected void toggleLanguage() {
    // Does nothing at shiftState 2; otherwise language wraps to 0 at CharTable.MODE_COUNT.
    if(shiftState < 2) {
      MultiTapTimer.language++;
      if(MultiTapTimer.language == CharTable.MODE_COUNT)
        MultiTapTimer.language = 0;
      drawStatusLine();
    }
  }

  
  protected void drawText(Graphics g) {
    // Keeps currentLine inside the five-row window topLine..topLine+4 and redraws every row when
    // the window moves; if the window stays put, only the cursor moves and its old position is
    // erased.
    if(needsRedraw) {
      currentLine = text.currentLineIndex();
      
      if(currentLine < topLine) {
        topLine = currentLine;

        drawLines(topLine);
        updateCursor(false);
      } else
      
      if(currentLine >= topLine + 5) {
        topLine = currentLine-5+1;

        drawLines(topLine);
        updateCursor(false);
      } else
      
      if(topLine == -1) {
        topLine = 0;

        drawLines(topLine);
        updateCursor(false);
      } else
        
        updateCursor(true);
      
      drawStatusLine();
        
      needsRedraw = false;
    } else
      if(needsCursorMove) {
        currentLine = text.currentLineIndex();
        drawLines(currentLine-1);
        updateCursor(false);
        needsCursorMove = false;
      } else
        
        offGraphics.drawImage(screenImage,0,0,0);
  }
  
  protected void drawStatusLine() {
    // The strip is cleared first because the strings are drawn without a background.
    statusGraphics.setColor(255,255,255);
    statusGraphics.fillRect(0,0,97,13);
    statusGraphics.setColor(0,0,0);
    // Shows the total length at x 0, line:column at x 25 (line counted from 1) and the mode label
    // at x 55, all anchored at the bottom, y 13.
    statusGraphics.drawString(String.valueOf(text.length()),0,13,Graphics.LEFT|Graphics.BOTTOM);

    statusGraphics.drawString(""+(currentLine+1)+":"+text.offsetInLine(currentLine),25,13,Graphics.LEFT|Graphics.BOTTOM);

    statusGraphics.drawString(getModeLabel(),55,13,Graphics.LEFT|Graphics.BOTTOM);
  }
  
  
  protected void updateCursor(boolean eraseOld) {
    // The cursor x is the pixel width of the text before the column; at the end of the line the
    // whole line's width is used.
    currentWord = text.getLine(currentLine);
    
    int col = text.offsetInLine(currentLine);

    if(col == currentWord.length())
      cursorX = TextMetrics.stringWidth(currentWord);
    else
      cursorX = TextMetrics.prefixWidth(currentWord,col);

    // Rows are 12 pixels high and counted from topLine.
    int y = (currentLine-topLine)*12;

    // Skips drawing when the position is unchanged. Erasing paints white over the old 12-pixel
    // line, so callers pass false when the rows were just repainted.
    if(cursorX != cursorPrevX || y != cursorPrevY){
      if(eraseOld) {
        screenGraphics.setColor(0xffffff);
        screenGraphics.drawLine(cursorPrevX,cursorPrevY,cursorPrevX,cursorPrevY+12-1);
      }

      screenGraphics.setColor(0x000000);
      screenGraphics.setStrokeStyle(Graphics.DOTTED);
      screenGraphics.drawLine(cursorX,y,cursorX,y+12-1);
      screenGraphics.setStrokeStyle(Graphics.SOLID);

      cursorPrevX = cursorX;
      cursorPrevY = y;
    }
 }
  
  
  public void setOverlay(int x, int y, Image image) {
    overlay = image;
    overlayX = x;
    overlayY = y;
    // A new image repaints only its own rectangle; null repaints everything so the old hint
    // disappears.
    if(overlay != null)
      repaint(x,y,overlay.getWidth(),overlay.getHeight());
    else 
      repaint();
  }
  
  
  protected void drawLines(int line) {
    // Repaints the visible rows from buffer line `line` downward into screenImage, then copies it
    // to offscreen.
    if(text.length() > 0) {
      int len = text.getLineCount();
      
      // A line past the end only blanks its row, using the line number itself as the row.
      if(line > len) {
          screenGraphics.setColor(255,255,255);
          screenGraphics.fillRect(0,line*12,97,12);
          screenGraphics.setColor(0,0,0);

        return;
      } // if
      
      // topLine is re-clamped around currentLine here too, which moves the start to the top of the
      // window.
      if(currentLine >= topLine+5) {
        topLine = currentLine-5+1;
        line = topLine;
      } else if(currentLine < topLine) {
          topLine = currentLine;
          line = topLine;
      }
        
      // Rows run from line to at most four below it, capped at the buffer's line count.
      int end = line+5;
      if(end > len)
        end = len;
      if(line < topLine)
        topLine = line;

        Font prevFont = screenGraphics.getFont();
        screenGraphics.setFont(TextMetrics.font);
        
        int i;
        
        for(i=line-topLine; i<end-topLine; i++) {
          // Strings are anchored at their bottom, so row i has its baseline at (i+1)*12.
          int y = (i+1)*12;
          screenGraphics.setColor(255,255,255);
          screenGraphics.fillRect(0,i*12,97,12);
          screenGraphics.setColor(0,0,0);
          screenGraphics.drawString(text.getLine(i+topLine),0,y,Graphics.LEFT|Graphics.BOTTOM);
        } // for

        screenGraphics.setFont(prevFont);

        screenGraphics.setColor(255,255,255);

        // Blanks the rows below the last one drawn: with 3 lines from topLine 0 the loop ends at i
        // 3, and 24 pixels from y 36 are cleared.
        screenGraphics.fillRect(0,i*12,97,12*(5-i));
        screenGraphics.setColor(0,0,0);

        offGraphics.drawImage(screenImage,0,0,0);

    } else {
      // For an empty buffer only the first row is blanked.
      screenGraphics.setColor(255,255,255);
      screenGraphics.fillRect(0,0,97,12);
      screenGraphics.setColor(0,0,0);

      offGraphics.drawImage(screenImage,0,0,0);
    } // else      
  }
  

  public void clearScreen() {
    screenGraphics.setColor(255,255,255);
    screenGraphics.fillRect(0,0,97,69);
    screenGraphics.setColor(0,0,0);
  }


  /**
   * Fills 101x80 from the origin, covering the text area, the status line and the scroll bar.
   */
  private void drawAbout(Graphics g) {
     g.setColor(255,255,255);
     g.fillRect(0, 0, 101, 80);
     g.setColor(0,0,0);
     g.drawRoundRect(4,4,90,70,5,5);

     g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
     g.drawString("PelneTixEditor",50,20,Graphics.HCENTER|Graphics.BOTTOM);
     g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL));
     g.drawString("version 0.92",16,40,Graphics.LEFT|Graphics.BOTTOM);
     g.drawString("by jdoe",15,50,Graphics.LEFT|Graphics.BOTTOM);
     g.drawString("@mail.example",20,60,Graphics.LEFT|Graphics.BOTTOM);
  }
  
} // EditorCanvas
