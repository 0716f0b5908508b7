/*
 * Reads a stored message record from a:/SMS/, trying the .smo file before the .smi one, and turns
 * its two-byte character pairs back into a string. load refills the shared static buffer and then
 * decodes it, so decodeBuffer on its own only sees what the last load left there.
 */
package pelnetix;

import com.siemens.mp.io.ExtendedFile;

public class Converter {
	private static Converter instance = null;
	private static byte[] buffer;
	private static final String directory = "a:/SMS/";
	
	public static String load(String path) {
		buffer = new byte[CharTable.RECORD_SIZE];
		
		if(path == null) {
			return "";
		}
		
		ExtendedFile file = new ExtendedFile();
		int checkMO = 0;
		int checkMI = 0;
		
		try {
			checkMO = ExtendedFile.exists(directory + path + ".smo");
			checkMI = ExtendedFile.exists(directory + path + ".smi");
			
			int fh;
			// exists yields -1 on error, so any non-negative result counts as present.
			if(checkMO >= 0) {
				fh = file.open(directory + path + ".smo");
			} else if(checkMI >= 0) {
				fh = file.open(directory + path + ".smi");
			} else {
				return "";
			}
			
			// read the record to buffer
			file.read(fh, buffer, 0, CharTable.RECORD_SIZE - 1);
			
			// close file
			file.close(fh);

			return decodeBuffer();
		} catch (Exception e) {
			System.out.println("Can't open file.\n" + e);
		}
		return "";
		
	}
	
	public static String decodeBuffer() {
		if (buffer == null) {
			return null;
		}

		// With the 20-byte header, text spans offsets 21 to 160: 140 bytes, or 70 pairs, which
		// matches the 70-character parts Sender writes.
		int textStart = CharTable.HEADER.length + 1;
		int textEnd = CharTable.HEADER.length + 141;
		StringBuffer retStr = new StringBuffer();
	     
		// each character is stored as a type byte (0x00 or 0x04) and a low byte
		for (int i = textStart; i < textEnd;) {
			byte type = buffer[i];
			byte char1 = buffer[i + 1];
			i = i + 2;
			
			// Pairs with any other type byte, such as the 0xff filler after the text, add nothing.
			// Type 0x04 with low byte 0x30 gives 1024 + 48 = 1072.
			if (type == 0x00) {
				retStr.append((char) char1); 
			} else if (type == 0x04) {
				retStr.append((char) (1024 + char1));
			}
		}
		
		return retStr.toString();
	}
}
