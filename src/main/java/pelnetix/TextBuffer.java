/*
 * Keeps the edited text, the caret offset and a table of line start offsets, and rewraps lines
 * after each edit. insert, backspace and insertNewline change the text and then rescan from the
 * caret's line. A line breaks at a newline, or where the running pixel width from TextMetrics
 * reaches LINE_WIDTH. The movement and query methods find the caret's line by scanning the start
 * table up to its first -1 slot, so every edit path must keep the slots after the last line at -1.
 */
package pelnetix;

/**
 * Holds the state of the text being edited
 */
public class TextBuffer  {
	/** buffer of actual text */
	private StringBuffer text = new StringBuffer();
	
	/** number of lines */
	private int lineCount = 1;
	
	/** offset of the caret in the text buffer */
	private int cursor = 0;
	
	/**
	 * Slot i holds the offset of the first character of line i, and slots past the last line hold
	 * -1. Lines opened by a newline start at the newline itself, so for "ab\ncd" the table is {0,
	 * 2}.
	 */
	private int[] lineStarts = new int[20];
	
	private boolean updating = false;
	
	/**
	 * Written by moveUp and moveDown before they move the caret.
	 */
	private int currentLine = 0;
	
	public TextBuffer()
    {
    	// first line is at offset 0 in the buffer
    	lineStarts[0] = 0;
    	
    	// and all others start nowhere
		for (int i = 1; i < lineStarts.length; i++) {
			lineStarts[i] = -1;
		}
	}
	
	public int length() {
        return text.length();
    }

    private void deleteAt(int position) {
    	text.deleteCharAt(position);
    }
    
    private void insertAt(int position, char c) {
      	text.insert(position, c);
    }
    
    private void appendChar(char c) {
    	text.append(c);
    }
    
    /**
	 * Extract a line from the buffer.
	 * 
	 * @param index
	 *            offset of the line to return
	 * @return line
	 */

	public String getLine(int index) {
		if(length() == 0) {
			return "";
		} else if(index == lineCount - 1) {
			return text.toString().substring(lineStarts[index]);
		} else {
            return text.toString().substring(lineStarts[index], lineStarts[index + 1]);
        }
	}
	
	public int getCursor() {
		return cursor;
	}
	
	public int getLineCount() {
	    return lineCount;
	}
	
	public void insert(char c) {
		// check for new lines
		if(getCursor() == length()) {
      	    appendChar(c);
      	    relayout(RELAYOUT_ADD);
		} else {
      	    insertAt(getCursor(), c);
			relayout(RELAYOUT_INSERT);
		}
	}
	
    public boolean backspace() {
		boolean deleted = false;

		int cursor = getCursor();

        // Deleting an ordinary character rewraps from the caret's line. Deleting a newline joins
        // two lines, so the rescan starts one line earlier.
        if (cursor > 0 && cursor <= text.length()) {
        	char deletedChar = text.charAt(cursor-1);

            deleteAt(cursor - 1);

            if (deletedChar != '\n') {
            	relayout(RELAYOUT_SUBTRACT);
            } else {
            	relayout(RELAYOUT_REMOVE);
            }
            
            deleted = true;
        }
        return deleted;
    }
    static final int RELAYOUT_ADD = 1;
    static final int RELAYOUT_INSERT = 2;
    static final int RELAYOUT_SUBTRACT = 3;
    static final int RELAYOUT_REMOVE = 4;
    
    /**
     * Updates the caret and the line table after text has already changed. The operation names
     * what changed: an append, an insert, a deleted character or a deleted newline.
     */
    private void relayout(int operation) {
    	updating = true;
    	
    	int offset = 0;
    	int lineStart = 0;
    	String charsLeft = null;
    	String check = text.toString();
    	
    	switch(operation) {
    		case RELAYOUT_ADD:
    			// An append can only change the last line, so only the text from that line's start
    			// to the end is measured.
    			lineStart = lineStarts[lineCount - 1];
    			
    			if(lineStart == -1) {
    				lineStart = length() - 1;
    				lineStarts[lineCount - 1] = lineStart;
    			}
    			
    			// select appropriate line
    			charsLeft = check.substring(lineStart, text.length());
    			
				cursor++;
				
				// test if this line can be closed
    			if(TextMetrics.stringWidth(charsLeft) >= CharTable.LINE_WIDTH ||
    					'\n' == text.charAt(length()-1)) {
    				lineCount++;
    				
    				ensureLineCapacity(lineCount);
    				lineStarts[lineCount - 1] = length() - 1;
    			}
    		break;
    		
    		case RELAYOUT_INSERT:
    			int pos = 0;
				int lineWidth = 0;
				
				// The line is looked up before the caret moves past the new character, so the
				// rescan covers the line where the insert happened.
				lineStart = currentLineIndex();
				
				cursor++;
				
				ensureLineCapacity(lineStart);
				
				// test if this line can be closed
				offset = lineStarts[lineStart];
				pos = offset + 1;

				// When at most one character lies from the line start to the end, there is nothing
				// after it to wrap.
				if(pos >= length())
					return;
					
				lineWidth = TextMetrics.charWidth(text.charAt(offset));
				
				// With characters 10 pixels wide and a line starting at offset 0, the width
				// reaches 100 at offset 9, so the next line starts at 9 with its width reset to
				// 10, giving 9 characters per line.
				while(pos < length()) {
					if('\n' == text.charAt(pos)) {
						lineStart++;
						ensureLineCapacity(lineStart + 1);
						lineStarts[lineStart] = pos;
						lineWidth = 0;
					} else {
						lineWidth += TextMetrics.charWidth(text.charAt(pos));
						
						// Once the running width reaches LINE_WIDTH, the current character starts
						// the next line and seeds its width.
						if(lineWidth >= CharTable.LINE_WIDTH) {
							lineStart++;
							ensureLineCapacity(lineStart + 1);
							lineStarts[lineStart] = pos;
							lineWidth = TextMetrics.charWidth(text.charAt(pos));
						}
					}
					
					pos++;
				}
				
				// After an insert, lineCount is only ever raised.
				if(lineStart >= lineCount) {
					lineCount = lineStart + 1;
				}
				
    		break;
    		case RELAYOUT_SUBTRACT:
				lineStart = currentLineIndex();
				
				// Deletion has already happened, so the caret steps back onto the removed
				// character's offset.
				cursor--;
				
				// test if this line can be closed
				offset = lineStarts[lineStart];
				pos = offset + 1;
				
				if(pos >= length())
					return;
				
				lineWidth = TextMetrics.charWidth(text.charAt(offset));
				while(pos < length()) {
					if('\n' == text.charAt(pos)) {
						lineStart++;
						lineStarts[lineStart] = pos;
						lineWidth = 0;
					} else {
						lineWidth += TextMetrics.charWidth(text.charAt(pos));
						
						if(lineWidth >= CharTable.LINE_WIDTH) {
							lineStart++;
							lineStarts[lineStart] = pos;
							lineWidth = TextMetrics.charWidth(text.charAt(pos));
						}
					}
					
					pos++;
				}
				
				// Deleting can shorten the layout, so lineCount is reset to the scanned count and
				// every later slot is cleared to -1.
				if(lineStart <= lineCount) {
					lineCount = lineStart + 1;
					
					for (int i = lineCount; i < lineStarts.length; i++) {
						lineStarts[i] = -1;
					}
				}
    		break;
    		case RELAYOUT_REMOVE:
				lineStart = currentLineIndex() - 1;
				if(lineStart == -1) {
	    			lineStart = 0;
	    		}
				
				cursor--;
				
				// test if this line can be closed
				offset = lineStarts[lineStart];
				pos = offset + 1;
				
				// The merged line holds at most one character, so it is the last line.
				if(pos >= length()) {
					lineStarts[lineStart + 1] = -1;
					lineCount = lineStart + 1;
					return;
				}
				
				lineWidth = TextMetrics.charWidth(text.charAt(offset));
				while(pos < length()) {
					if('\n' == text.charAt(pos)) {
						lineStart++;
						lineStarts[lineStart] = pos;
						lineWidth = 0;
					} else {
						lineWidth += TextMetrics.charWidth(text.charAt(pos));
						
						if(lineWidth >= CharTable.LINE_WIDTH) {
							lineStart++;
							lineStarts[lineStart] = pos;
							lineWidth = TextMetrics.charWidth(text.charAt(pos));
						}
					}
					
					pos++;
				}
				
				if(lineStart <= lineCount) {
					lineCount = lineStart + 1;
					
					for (int i = lineCount; i < lineStarts.length; i++) {
						lineStarts[i] = -1;
					}
				}
				
    		break;
    	}
    	updating = false;
    }
  
    private void ensureLineCapacity(int length) {
    	// The table is grown only when the requested count equals its length, doubling it, for
    	// example from 20 to 40 slots.
    	if (lineStarts.length == length) {
    		int[] newArray = new int[lineStarts.length * 2];
    		System.arraycopy(lineStarts, 0, newArray, 0, lineStarts.length);
    		// The fill starts at the last old slot, so that copied entry also becomes -1. The
    		// RELAYOUT_ADD path and the rescans write that slot right after.
    		for (int i = lineStarts.length - 1; i < newArray.length; i++) {
    			newArray[i] = -1;
    		}
    		lineStarts = newArray;
    	}
    }
    
    public boolean moveLeft() {
		if (cursor == 0)
			return false;
		cursor--;
		return true;
	}
    
    public boolean moveRight() {
        if (cursor == length()) {
        	return false;
        }
        cursor++;
        return true;
    }
    
    public boolean moveUp() {
    	int pos;
    	
    	currentLine = currentLineIndex();
    	pos = columnOfCursor();
    	
        if (currentLine == 0) {
        	 return false;
        }
        
        // The caret keeps its column when the line above is long enough. Otherwise it lands at the
        // start of its own line, just past the end of the line above. With starts 0 and 9 and the
        // caret at 14, column 5 fits, so the caret moves to 5.
        if(pos > (lineStarts[currentLine] - lineStarts[currentLine -1])) {
    		cursor = lineStarts[currentLine];
    	} else {
    		cursor = lineStarts[currentLine -1] + pos;
    	}
        
        return true;
    }
    
    public boolean moveDown() {
    	int pos;
    	
    	currentLine =  currentLineIndex();
    	pos = columnOfCursor();
    	
        if(currentLine == lineCount -1)  {
        	return false;
        }

        // Column 0 is taken as 1, so the caret lands one past the next line's start. The result is
        // clamped to the text end.
        if(pos == 0) {
        	pos = 1;
        }
        
        String nextLine = getLine(currentLine+1);
        int nextLineLength = nextLine.length();
       
        if(pos > nextLineLength  ) {
        	
    		cursor = lineStarts[currentLine+1] + nextLineLength;
    	} 
        else
        {
        	cursor = lineStarts[currentLine+1] + pos;
        }
        if(cursor >  length()){
        	cursor =  length();
        } 
        return true;
    }
    
    public int currentLineIndex() {
		int currentline = 0;

		for (int i = 1; i < lineStarts.length; i++) {
			
			if (lineStarts[i] >= cursor || lineStarts[i] == -1) {
				currentline = i - 1;
				break;
			}
		}
		return currentline;
	}
    
    public int columnOfCursor() {
		int res = 0;

		for (int i = 1; i < lineStarts.length; i++) {
			if (lineStarts[i] >= cursor || lineStarts[i] == -1) {
				// The column is the caret offset minus the start of the line found by the same
				// scan as currentLineIndex.
				res = cursor - lineStarts[i - 1];
				break;
			}
		}
		return res;
	}
    
    public int offsetInLine(int line) {
    	// The caller must pass a valid line, because the offset is read without a bounds check.
    	return cursor - lineStarts[line];
	}
    
    public void clear() {
    	// clear text
    	text.delete(0, text.length());
    	cursor = 0;
    	
    	// reset text line index
    	lineStarts[0] = 0;
    	
        for (int i = 1; i < lineStarts.length; i++) {
        	lineStarts[i] = -1;
        }
        
        lineCount = 1;
        
		// Clearing also resets the static language field of MultiTapTimer to 1.
		MultiTapTimer.language = 1;
    }
    
    public void setText(String val) {
    	// clear text
    	text.delete(0, text.length());
    	// The insert rescan below adds one to the caret, so the caret ends at the text end. For
    	// empty text it goes from -1 to 0, and the rescan then returns early.
    	cursor = val.length() - 1;
    	 
    	 // reset text line index
    	lineStarts[0] = 0;
    	
    	for (int i = 1; i < lineStarts.length; i++) {
    		lineStarts[i] = -1;
    	}
    	
    	lineCount = 1;
    	
    	text.append(val);
    	// With the table reset, the caret's line is 0, so the rescan lays out the whole text.
    	relayout(RELAYOUT_INSERT);
    }
    
    public String getText()
    {
    	return text.toString();
    }
    
    public boolean insertNewline()
    {
    	// The line is taken before the newline goes in, so the rescan starts at the line that held
    	// the caret.
    	int lineStart = currentLineIndex();
    	
    	if(getCursor() == length())
      	    text.append('\n');
		else
      	    text.insert(getCursor(), '\n');
		
    	cursor++;
		
		// test if this line can be closed
		int offset = lineStarts[lineStart];
		int pos = offset + 1;

		// A newline that is the only character of its line opens the next line at its own offset.
		if(pos >= length()) {
			lineStarts[lineStart + 1] = offset;
			lineCount = lineStart + 2;
			return true;
		}
			
		int lineWidth = TextMetrics.charWidth(text.charAt(offset));
		
		while(pos < length()) {
			if('\n' == text.charAt(pos)) {
				lineStart++;
				ensureLineCapacity(lineStart + 1);
				lineStarts[lineStart] = pos;
				lineWidth = 0;
			} else {
				lineWidth += TextMetrics.charWidth(text.charAt(pos));
				
				if(lineWidth >= CharTable.LINE_WIDTH) {
					lineStart++;
					ensureLineCapacity(lineStart + 1);
					lineStarts[lineStart] = pos;
					lineWidth = TextMetrics.charWidth(text.charAt(pos));
				}
			}
			
			pos++;
		}
		
		// As with an insert, lineCount is only raised here.
		if(lineStart >= lineCount) {
			lineCount = lineStart + 1;
		}
		return true;
    }
}
