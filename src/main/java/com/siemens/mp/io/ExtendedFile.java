package com.siemens.mp.io;

import java.io.IOException;

/**
 * Extended file class that opens paths on drive "a:" through native memory.
 */
public class ExtendedFile extends File {

	/**
	 * Obtain the root to use for saved files.
	 * @return root {@link String} from which to access files, or null on error
	 * @see File
	 */
	public String getRoot() {
		// Stays null when getStoragePath throws IOException, so callers must handle a null root.
		String str = null;

		try {
			str = File.getStoragePath();
		} catch (IOException ex) {
			str = null;
		}

		return str;
	}
	
	/**
	 * Open a file on this path
	 * @param path location of the file
	 * @return handle of the file
	 * @throws IOException 
	 * @see File
	 */
	public int open(String path) throws IOException {
		int handle = -1;
		
		// Only paths beginning with "a:" go through sysOpen with File.nativeMemInst; every other
		// path uses the inherited open.
		if(path.startsWith("a:")) {
			handle = sysOpen(path, File.nativeMemInst);
		} else {
			handle = super.open(path);
		}
		return handle;
	}
	
	/**
	 * Test if a file exists
	 * @param path location of the file
	 * @return result of the native check, -1 on error
	 * @see File
	 */
	public static int exists(String path) {
		try {
			int handle = -1;
			
			if(path.startsWith("a:")) {
				handle = sysExists(path, File.nativeMemInst);
			} else {
				handle = File.exists(path);
			}
			
	
			return handle;
		} catch (IOException ex) {
			// An IOException gives -1, so callers can test for a negative result to mean "not
			// found".
			return -1;
		}
	}
}
