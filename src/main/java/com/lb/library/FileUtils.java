package com.lb.library;

import android.content.Context;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	private static final Object lock = new Object();
	
	/**
	 * Finds storage volumes with a total size of at least 128MB.
	 * @param context the context
	 * @return A list of volume paths. Can be empty if no volume found (for any reason).
	 * Each element in the list is the path to a volume.
	 */
	public static List<String> getLargeVolumePaths(Context context) {		
		List<String> returnable = new ArrayList<String>();			
		
		StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		String[] volumePaths = null;
		
		//Invoking the hidden method.
		try {
			// getVolumePaths is looked up by reflection; any failure leaves volumePaths null and
			// the method returns an empty list.
			Method getVolumePaths = storage.getClass().getMethod("getVolumePaths");
			volumePaths = (String[]) getVolumePaths.invoke(storage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (volumePaths != null) {
			// 128 * 1024 * 1024 = 134217728 still fits in int before widening to long.
			final long MIN_SIZE = 128 * 1024 * 1024; // 128MB
		
			for (String path : volumePaths) {
				// A path that StatFs cannot read gives total 0 and is left out.
				DiskSpace diskSpace = getDiskSpace(path);
				if (diskSpace.total >= MIN_SIZE) {
					returnable.add(path);
				}
			}
		}
		
		return returnable;
	}
	
	/**
	 * Children are deleted before their parent, since a directory must be empty to be removed.
	 * Unwritable entries are skipped, and so is the subtree under them.
	 */
	public static void deleteRecursively(File fileOrDirectory) {
		if (fileOrDirectory != null && fileOrDirectory.exists() && fileOrDirectory.canWrite()) {			
			if (fileOrDirectory.isDirectory()) {
				File [] children = fileOrDirectory.listFiles();
				if (children != null) {
					for (File child : children) {
						deleteRecursively(child);
					}
				}
			}
			
			fileOrDirectory.delete();
		}
	}
	
	public static void createPath(String path, boolean deleteFolderIfExistAlready) {
		synchronized (lock) {
			File file = new File(path);			
			
			// A trailing separator, as in "a/b/", makes the last part a directory instead of a
			// file.
			boolean shouldCreateDirectory = path.endsWith(File.separator);
				
			if (file.exists()) {
				if (!deleteFolderIfExistAlready) {
					return;
				} else {
					// A folder goes with all its contents, so the create below starts afresh.
					deleteRecursively(file);
				}
			}
			
			//Create folders if needed
			final File directory = file.getParentFile();			
			// Missing parents are created first, since mkdir and createNewFile do not create them.
			if (directory != null && !directory.exists()) {
				directory.mkdirs();				
			}
				
			//Create the file or the last directory only.
			try {										
				if (shouldCreateDirectory) {
					file.mkdir();
				} else {
					file.createNewFile();					
				}
												
			} catch (IOException e) {						
				e.printStackTrace();
			}
		}
	}
	
	public static class DiskSpace {
		public long total;
		public long available;
		public long used;
	}
	
	public static DiskSpace getDiskSpace(String path) {		
		DiskSpace diskSpace = new DiskSpace();		

		try {
			StatFs stats = new StatFs(path);
			
			// Each count is widened to long before multiplying so large volumes do not overflow
			// int.
			final long blockSize = (long) stats.getBlockSize();
			diskSpace.available = (long) stats.getAvailableBlocks() * blockSize;
			diskSpace.total = (long) stats.getBlockCount() * blockSize;
			
			diskSpace.used = diskSpace.total - diskSpace.available;
		} catch (Exception e) {
			// On failure all fields stay 0.
			e.printStackTrace();
		}
		return diskSpace;
	}
	
	public static String getExtension(String path, boolean includeDot) {
		final String EMPTY = "";
		
		if (TextUtils.isEmpty(path) || !path.contains(".")) {
			return EMPTY;
		}
		
		int dotPos = path.lastIndexOf('.');
		// A leading dot, as in ".bashrc", or a trailing dot, as in "a.", yields "". For
		// "photo.jpg", includeDot gives ".jpg", otherwise "jpg".
		if (dotPos <= 0 || dotPos >= path.length() - 1) {
			return EMPTY;
		}
		
	    return path.substring(includeDot ? dotPos : dotPos + 1);
	}
	
	public static String getBaseName(String path) {
		String returnable = path;
		
		if (!TextUtils.isEmpty(returnable)) {
			// A separator at the end is dropped first, so "/a/b/" gives "b". With no separator the
			// index is -1 and the name starts at 0. For "/a/b.txt" the result is "b".
			if (path.endsWith(File.separator)) {
				path = path.substring(0, path.length() - 1);
			}
			int slashIndex = path.lastIndexOf(File.separator);		

			int dotIndex = path.lastIndexOf(".");
			// A dot before the last separator belongs to a folder name, so it is ignored.
			if (dotIndex <= slashIndex) {
				dotIndex = path.length();
			}

			returnable = path.substring(slashIndex + 1, dotIndex);
		}
		
		return returnable;
	}		
}
