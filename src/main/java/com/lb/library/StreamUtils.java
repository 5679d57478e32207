package com.lb.library;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	
	/**
	 * Closes a closeable object and swallows any {@linkplain IOException} that may be thrown.
	 * @param closeable Any implementation of {@linkplain Closeable}. 
	 * Can be null, in which case this method will do nothing.
	 */
	public static final void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {				
				e.printStackTrace();
			}	  
		}
	}
	
	/**
	 * Reads all from an input stream and writes it to an output stream.
	 * @param in The input stream.
	 * @param out The output stream.
	 * @param cancelFlag A flag that can be used to tell the copy operation to stop before it's really finished.
	 * @param listener A listener that will be notified when a new piece of data was copied.
	 * @throws IOException Can be thrown when something went wrong.
	 * @see CancelFlag#getCancelled()
	 * @see ProgressListener#onProgress(int)
	 */
	public static void copyStream(InputStream in, OutputStream out, CancelFlag cancelFlag, 
			ProgressListener listener) 
		throws IOException {
		
		// With a null stream nothing is copied and no exception is thrown.
		if (in == null || out == null) {
			return;
		}
		
		byte[] data = new byte[1024];
		int count;
		
		final boolean hasListener = listener != null;
		final boolean hasCancelFlag = cancelFlag != null;				
		
		// The flag is checked after each read, so at most one extra 1024-byte read happens after
		// cancelling, and its bytes are dropped.
		while ((count = in.read(data)) != -1) {
			//Stop copying if the job was cancelled.
			if (hasCancelFlag && cancelFlag.getCancelled()) {
				break;
			}

			out.write(data, 0, count);			
			
			//If a ProgressListener instance was supplied, notify it about 
			//the number of bytes just written.
			if (hasListener) {
				// Gets the size of this chunk, not the running total.
				listener.onProgress(count); 
			}
		}
		
		out.flush();
	}
		
	public static boolean writeStringToFile(String string, File target, boolean append) {
		boolean returnable = false;
		ByteArrayInputStream byteArrayInputStream = null;
		FileOutputStream fileOutputStream = null;
		
		try {
			// Uses the platform default charset.
			byte[] bytes = string.getBytes();			
			byteArrayInputStream = new ByteArrayInputStream(bytes);
			fileOutputStream = new FileOutputStream(target, append);
			// No cancel flag and no listener, so the whole string is always written.
			copyStream(byteArrayInputStream, fileOutputStream, null, null);
			returnable = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {			
			// Both streams are closed even if opening or copying failed. The result is false on
			// IOException.
			StreamUtils.closeQuietly(byteArrayInputStream);
			StreamUtils.closeQuietly(fileOutputStream);			
		}
		
		return returnable;	
	}
}
