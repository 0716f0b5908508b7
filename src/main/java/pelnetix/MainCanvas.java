/*
 * Drives the editor. Key events go first to the multi-tap timer; keys it does not claim edit or
 * move within the shared TextBuffer, and committed characters arrive through onCharacter. A worker
 * thread wakes every 60 ms and uses the state code as a mailbox: 63 exits, 64..66 run a save task,
 * 67 opens a file, and any other code only repaints. Menu choices, startTask and startOpen set
 * those codes and pendingText, and the worker resets state to 0 after acting on one.
 */
package pelnetix;

public class MainCanvas extends EditorCanvas implements CharListener, MenuListener, Runnable {
  private Thread worker = null;
  private char lastChar = 'a';
  /**
   * Holds the file name or task data passed from startTask or startOpen to the worker.
   */
  private String pendingText = "";
  
  public MainCanvas() {
    try {
      initThreads();
    } catch(Exception e) { e.printStackTrace(); }
  }
  
  private void initThreads() throws Exception {
    commands = new MenuController(this);
    tapTimer = new MultiTapTimer(this);
    worker = new Thread(this);
    worker.start();
    tapTimer.start();
    System.gc(); 
  }
  
  public void run() {
    // worker is the thread running this loop, so the condition holds for as long as the loop runs.
    while(worker.isAlive()) {
      try {
        Thread.sleep(60L);
      } catch (Exception e) {
        System.out.println(e);
      }
      
      switch(state) {
        case 63:
          PelneTix.exit();
          break;
        case 64: case 65: case 66:
          runTask(pendingText);
          break;
        case 67:
          openFile(pendingText);
          break;
        // continue skips the reset to 0, so ordinary states persist.
        default:
          repaint();
          continue;
      } // switch
      
      state = 0;
    } // endOfWhile
  }
  
  public void onCharacter(char c) {
    text.insert(c);
    // With no shift lock, a capitalised mode (1 or 3) falls back to lower case after one
    // character. A space after '.', '?' or '!' switches to capitalised for the next one; for
    // example, '.' then ' ' turns language 0 into 1.
    if(shiftState == 0) {
      if(MultiTapTimer.language == 1) {
        MultiTapTimer.language = 0;
      }
      if(MultiTapTimer.language == 3) {
        MultiTapTimer.language = 2;
      }
      // capitalize after the end of a sentence
      if((lastChar == '.' || lastChar == '?' || lastChar == '!') && c == ' ') {
        if(MultiTapTimer.language == 0) {
          MultiTapTimer.language = 1;
        }
        if(MultiTapTimer.language == 2) {
          MultiTapTimer.language = 3;
        }
      }
    }
    lastChar = c;
    drawLines(text.currentLineIndex());
    needsRedraw = true;
  }
  
  public void keyPressed(int keyCode) {
    // Codes 60 and above mean a worker task is pending, so keys are ignored; any key dismisses
    // states 30..59, such as the about box.
    if(state >= 60) return;
    
    if(state >= 30) {
      state = 0;
      repaint();
      return;
    }
    
    if(text == null) return;
    
    // The tap timer sees keys only while editing; a true result means it used the key.
    if(state == 0)
      if(tapTimer.handleKey(keyCode)) 
        return;
    
    switch(keyCode) {
      case -11:
        toggleLanguage();
        break;
      case -6:
        // Cycles 0, 1, 2, 0.
        shiftState++;
        if(shiftState == 3)
          shiftState = 0;
        drawStatusLine();
        break;
      case -63:
        text.insertNewline();
        // drawText handles this on the next paint by redrawing from the line above.
        needsCursorMove = true;
        return;
      case -1:
        if(state == 0 && text.backspace()) {
          currentLine = text.currentLineIndex();
          drawLines(currentLine);
          updateCursor(false);
          drawStatusLine();
        }
        break;
      case -61:
        // Each move sets needsRedraw from its own result, so a false result also clears a pending
        // full redraw.
        needsRedraw = text.moveLeft();
        break;
      case -59:
        needsRedraw = text.moveUp();
        break;
      case -60:
        needsRedraw = text.moveDown();
        break;
      case -62:
        needsRedraw = text.moveRight();
        break;
      case -4:
        menu.show();
        return;
    } // endOfSwitch
  }
  
  public void onMenuSelect(int item, int subItem) {
    // item and subItem follow the order entries were added in the EditorCanvas constructor.
    switch(item) {
      case 0:
        switch(subItem) {
          case 0: // new
            text.clear();
            clearScreen();
            topLine = 0;
            needsRedraw = true;
            break;
          case 1: // open
            // State 1 still lets keys through but keeps the tap timer out until state returns to
            // 0.
            state = 1;
            commands.showOpenDialog();
            repaint();
            break;
          case 2: // save
            // 8 is the task id that startTask maps to state 65.
            commands.showSaveDialog(8);
            break;
          case 3: // exit
            // The worker thread exits on its next tick.
            state = 63;
        }
        break;
      case 1:
        switch(subItem) {
          case 0:
            state = 32;
            repaint();
            break;
        }
    }
  }
  
  public void keyRepeated(int code) {
    if(!painting)
      keyPressed(code);
  }
  
  public void startTask(String data, int taskID) {
    // Empty or null data, or any task id other than 8, returns to editing without a worker task.
    if(data != null && data.length()>0) {
      pendingText = data;
      switch(taskID) {
        case 8:
          state = 65;
          break;
        default:
         state = 0;
      }
    } else
      state = 0;
  }
  
  public void runTask(String name) {
    if("".equals(pendingText) && pendingText == null) 
      return;
    
    int limit = 0;
    
    int task = -1;

    // Only state 65 sets a limit (70) and a task id (8); otherwise 0 and -1 are passed.
    switch(state) { // task
      case 65:
        if(limit == 0) {
          limit = 70;
          task = 8;
        } // if

        break;
    } // switch
    
    Sender.save(pendingText,task,text.getText(),limit);
  }
  
  public void startOpen(String filename) {
    if(filename != null && filename.length()>0) {
      // The worker sees state 67 and calls openFile.
      state = 67;
      pendingText = filename;
    } else {
      state = 0;
      pendingText = "";
    } // else
  }

  public void openFile(String filename) {
    if("".equals(filename) && filename == null) return;
    // The name is read from pendingText; the worker passes that same value as filename.
    String str = Converter.load(pendingText);
    // An empty result leaves the buffer unchanged; otherwise topLine -1 makes drawText reset the
    // window and redraw every row.
    if(!"".equals(str)) {
      text.setText(str);
      needsRedraw = true;
      topLine = -1;
    }
  }
}
