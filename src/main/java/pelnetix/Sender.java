package pelnetix;

import com.siemens.mp.io.ExtendedFile;
import com.siemens.mp.io.File;

public class Sender {
	private static Sender instance = null;	
	private byte[] buffer = null;
	private static final String directory = "a:/SMS/";
	
	protected Sender() {
        // Create a buffer and copy in the header data
		buffer = new byte[CharTable.RECORD_SIZE];
		// The header is copied only once. setSlot rewrites only the slot byte and the bytes after
		// the header, so the header persists across saves.
		System.arraycopy(CharTable.HEADER, 0, buffer, 0, CharTable.HEADER.length);
	}
	
	public static boolean save(String name, int slot, String text, int type) {
		if (instance == null) {
			instance = new Sender();
		}
		
		if(name == null|| text == null) {
			return false;
		}
			
		// the text is split into parts of up to 70 characters
		// parts is ceil(length / 70), with a minimum of 1. 150 characters give 3 parts of 70, 70
		// and 10. Empty text gives 1.
		int parts = 1;
		int stringLength = text.length();
		int rest = stringLength - 70;
		
		while(rest > 0) {
			rest -= 70;
			parts++;
		}
		
		byte[] textBytes = null;
		String part;
		boolean saved = true;
		
		for(int i = 0; i < parts; i++) {
			// This refills the text area with 0xff, so a shorter part leaves no bytes from the
			// previous one.
			instance.setSlot(slot);
			
			if(((i+1) * 70) > stringLength) {
				part = text.substring(i * 70);
			} else {
				part = text.substring(i * 70,
						(i + 1) * 70);
			}
			
			try {
				textBytes = encode(part.toCharArray(), part.length());
			} catch(Exception ex) {
				
			}
			
			// Put the number of bytes used for the text data at the end of header
	        instance.getBuffer()[CharTable.HEADER.length] = (byte) (textBytes.length);
	        // Copy text data into buffer
	        System.arraycopy(textBytes, 0, instance.getBuffer(), CharTable.HEADER.length+1,
	        		textBytes.length);
			
			ExtendedFile file = new ExtendedFile();
			int fh = 0;
			
			try {
				// The first part is "<name>.smo" and later parts are "<name>_<i>.smo".
				// Converter.load reads only the first name.
				if(i == 0) {
					fh = file.open(directory + name + ".smo");
				} else {
					fh = file.open(directory + name + "_" +
							i + ".smo");
				}
					
				// write complete buffer to file
				file.write(fh, instance.getBuffer(), 0, instance.getBuffer().length);
				// close file
				file.close(fh);
			} catch (Exception e) {
				System.out.println("Can't open file.\n" + e);
				saved = false;
			}
		}
		// false when name or text is null or a part could not be written; file errors are also
		// printed.
		return saved;
	}
	
	private static int openWithRetry(File f, String message) throws Exception {
	    try {
	        return f.open(message);
	    } catch (Exception ex) {
	        return f.open(message);
	    }
	}
	
	public byte[] getBuffer() {
		return buffer;
	}
	
	public void setSlot(int slot) {
		// The slot is stored as a single byte at index 18.
		buffer[CharTable.HEADER.length-2] = (byte)slot;
		
		for(int i = CharTable.HEADER.length; i < buffer.length; i++) {
			buffer[i] =(byte)0xff;
		}
	}
	
	public static byte[] encode(char[] text, int length) {
		 int                       i, textCode;
		
		 // Empty input gives an empty array.
		 byte[] ret = new byte[length*2];
		 
		 for(i = 0 ; i < length; i++)
		    {
		      // calculate unicode
		     
		      textCode = text[i];
		      
		      if(textCode < 0)
		    	  textCode = 256 + textCode;

		      // Codes below 1024 store 0x00 and the low byte; 'A' gives 0x00 0x41. Others store
		      // 0x04 and code - 1024; 'а' (1072) gives 0x04 0x30. Only 8 bits remain, so codes
		      // from 1280 up do not round-trip.
		      if(textCode < 1024)
		      {
		    	  ret[i*2] = (byte)0x00;
		    	  ret[i*2+1] = (byte)text[i];
		      }
		      else
		      {
		    	  ret[i*2] = (byte)0x04;
		    	  ret[i*2+1] = (byte)(textCode - 1024);
		      }
		    }


		 return ret;
	}
}
