package com.siemens.mp.io;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Stand-in for the Siemens phone's file API, with only the members this MIDlet calls. Files lie
 * in a local folder, the storage root, that the system property "siemens.storage" names
 * ("storage" in the working folder by default); drive "a:" is its subfolder "a".
 */
public class File {
	/** The phone's native memory that holds drive "a:". */
	public static final java.io.File nativeMemInst = new java.io.File(
			System.getProperty("siemens.storage", "storage"), "a");

	/** Open files; a handle is an index here. */
	private static final Vector handles = new Vector();

	public static String getStoragePath() throws IOException {
		return "a:/";
	}

	/** Paths without a drive lie in the storage root. */
	public int open(String path) throws IOException {
		return sysOpen(path, nativeMemInst.getParentFile());
	}

	public static int exists(String path) throws IOException {
		return sysExists(path, nativeMemInst.getParentFile());
	}

	/** Opens the file for reading and writing; a missing file is created with its folders. */
	public int sysOpen(String path, java.io.File memory) throws IOException {
		java.io.File file = locate(path, memory);
		file.getParentFile().mkdirs();
		synchronized (handles) {
			handles.addElement(new RandomAccessFile(file, "rw"));
			return handles.size() - 1;
		}
	}

	/** The file's length, or -1 when it is missing. */
	public static int sysExists(String path, java.io.File memory) throws IOException {
		java.io.File file = locate(path, memory);
		return file.isFile() ? (int) file.length() : -1;
	}

	public int read(int fh, byte[] buf, int off, int len) throws IOException {
		return handle(fh).read(buf, off, len);
	}

	public int write(int fh, byte[] buf, int off, int len) throws IOException {
		handle(fh).write(buf, off, len);
		return len;
	}

	public void close(int fh) throws IOException {
		handle(fh).close();
		handles.setElementAt(null, fh);
	}

	/** A path "a:/x" lies at x in the memory's folder; its drive prefix is dropped. */
	private static java.io.File locate(String path, java.io.File memory) {
		int drive = path.indexOf(':');
		return new java.io.File(memory, path.substring(drive + 1));
	}

	private static RandomAccessFile handle(int fh) throws IOException {
		synchronized (handles) {
			if (fh < 0 || fh >= handles.size() || handles.elementAt(fh) == null) {
				throw new IOException("bad file handle " + fh);
			}
			return (RandomAccessFile) handles.elementAt(fh);
		}
	}
}
