/*
 * Constants shared by the editor, file and menu classes: layout widths, mode and key codes, the
 * multi-tap character rows, and the record size and header for stored message files. The uses
 * below are the only meaning the shown code gives these values.
 */
package pelnetix;

/**
 * Shared constants
 *
 */
public interface CharTable {
	/**
	 * TextBuffer starts a new line once the running pixel width of a line reaches this value.
	 */
	static final int LINE_WIDTH = 97;
	static final int MODE_F = 69;
	static final int MODE_COUNT = 5;
	static final int PADDING = 12;
	static final long TIMEOUT_MS = 1000;
	
	/**
	 * MenuItem stops accepting entries once it holds this many.
	 */
	static final int MAX_ITEMS = 4;
	
	static final short STATE_NONE = 0;

	static final short MODE_INSERT = 1;
    
	static final short MODE_EDIT = 2;
    
	static final short MODE_DELETE = 3;
	
	static final short CMD_OK = 30;

	static final short CMD_BACK = 31;
	
	static final short CMD_SELECT = 32;

	static final short CMD_CLEAR = 33;
	
	static final short KEY_LEFT = 60;
	
	static final short KEY_RIGHT = 61;

	static final short KEY_UP = 62;
	
	static final short KEY_DOWN = 63;
	
	static final short KEY_FIRE = 64;
	
	static final short KEY_SOFT_LEFT = 65;
	
	static final short KEY_SOFT_RIGHT = 66;
	
	static final short KEY_CLEAR = 67;
	
    /** available characters on key */
    static final String KEY_CHARS[][] =
    {
        // RUSSIAN (lower case)
        {".,?!0+-:\"\';_", " 1$", "абвг2", "дежз3", "ийкл4", "мно5",
         "прс6", "туфх7", "цчшщъ8", "ыьэюя9", "*/()<=>%~", "#@\\&"},

        // RUSSIAN (upper case)
        {".,?!0+-:\"\';_", " 1$", "АБВГ2", "ДЕЖЗ3", "ИЙКЛ4", "МНО5",
         "ПРС6", "ТУФХ7", "ЦЧШЩЪ8", "ЫЬЭЮЯ9", "*/()<=>%~", "#@\\&"},

        // ENGLISH (lower case)
        {".,?!0+-:\"\';_", " 1$", "abc2", "def3", "ghi4", "jkl5",
         "mno6", "pqrs7", "tuv8", "wxyz9", "*/()<=>%~", "#@\\&"},

        // ENGLISH (upper case)
        {".,?!0+-:\"\';_", " 1$", "ABC2", "DEF3", "GHI4", "JKL5",
         "MNO6", "PQRS7", "TUV8", "WXYZ9", "*/()<=>%~", "#@\\&"},

        // DIGITS
        {"0", "1", "2", "3", "4", "5", "6", "7","8", "9", "+", "-"}
    };

    /** first alphabet mode */
	static final int INDEX_FIRST = 0;
	
    static final int PAGE_SIZE = 8;
    
    public static final int BUFFER_LIMIT = 248;
    
    /**
     * Length of the record buffer in Converter and Sender; Sender writes the whole buffer, while
     * Converter reads one byte less.
     */
    public static final int RECORD_SIZE = 181;
	
	/**
	 * Copied to the front of each record Sender writes. Its 20-byte length fixes the layout after
	 * it: offset 20 holds the text byte count, character pairs start at offset 21, and Sender
	 * writes the slot at offset 18.
	 */
	static final byte[] HEADER  = {(byte)0x0b,(byte)0x0b,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x07,
		(byte)0x06,(byte)0x91,(byte)0x66,(byte)0x31,(byte)0x01,(byte)0x81,
		(byte)0x00,(byte)0x11,(byte)0x00,(byte)0x00,
		(byte)0x81,(byte)0x00,(byte)0x00,(byte)0xff};
}
