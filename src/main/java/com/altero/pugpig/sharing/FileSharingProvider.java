package com.altero.pugpig.sharing;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.OpenableColumns;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class FileSharingProvider extends ContentProvider {
	
	private static String cachedAuthority = null;
	/**
	 * Projection used when a caller passes null.
	 */
	private static final String[] supportedColumns = { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
	
	@Override
	public boolean onCreate() {
		return true;
	}
	
	@Override
	public String getType(Uri contentUri) {
		// Every Uri is reported as PNG, since only the one image is served.
		return "image/png";
	}
	
	@Override
	public int delete(Uri contentUri, String selection, String[] selectionArgs) {
		// Deletes are accepted but do nothing and report zero rows.
		return 0;
	}
	
	@Override
	public Uri insert(Uri contentUri, ContentValues object) {
		throw new UnsupportedOperationException("No external inserts");
	}
	
	/**
	 * Ignores the Uri and always returns the same file; it neither creates the folder nor checks
	 * that the file exists. A cache directory that cannot be canonicalised becomes
	 * FileNotFoundException.
	 */
	private File getFileForUri(Uri contentUri) throws FileNotFoundException {
		try {
			String cacheDir = StringUtils.stringByAppendingPathComponent(Application.context().getCacheDir().getCanonicalPath(), "sharing");
			String imagePath = StringUtils.stringByAppendingPathComponent(cacheDir, "shared-image.png");
			
			return new File(imagePath);
		} catch (IOException ex) {
			throw new FileNotFoundException();
		}
	}
	
	@Override
	public ParcelFileDescriptor openFile(Uri contentUri, String mode) throws FileNotFoundException {
		// A missing image makes ParcelFileDescriptor.open throw FileNotFoundException.
		return ParcelFileDescriptor.open(getFileForUri(contentUri), ParcelFileDescriptor.MODE_READ_ONLY);
	}
	
	@Override
	public int update(Uri contentUri, ContentValues object, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No external updates");
	}
	
	/**
	 * Answers only display name and size, in the order requested, skipping unknown columns: a
	 * projection of {SIZE, "x", DISPLAY_NAME} yields columns {SIZE, DISPLAY_NAME} in one row.
	 * Returns null when no supported column is requested or the path cannot be resolved; a missing
	 * file reports size 0.
	 */
	@Override
	public Cursor query(Uri contentUri, String[] columnsRequested, String selection, String[] selectionArgs, String sortOrder) {
		try {
			if (columnsRequested == null)
				columnsRequested = supportedColumns;
			
			File file = getFileForUri(contentUri);
			String[] columns = new String[columnsRequested.length];
			Object[] values = new Object[columnsRequested.length];
			int columnCount = 0;
			
			for (String column : columnsRequested) {
				if (OpenableColumns.DISPLAY_NAME.equals(column)) {
					columns[columnCount] = OpenableColumns.DISPLAY_NAME;
					values[columnCount++] = file.getName();
				} else if (OpenableColumns.SIZE.equals(column)) {
					columns[columnCount] = OpenableColumns.SIZE;
					values[columnCount++] = file.length();
				}
			}
			
			// The arrays were sized for every requested column, so they are cut to the columns
			// actually filled.
			if (columnCount > 0) {
				String[] resultColumns = FileSharingProvider.copyOf(columns, columnCount);
				Object[] resultValues = FileSharingProvider.copyOf(values, columnCount);
				MatrixCursor givenCursor = new MatrixCursor(resultColumns, 1);
				
				givenCursor.addRow(resultValues);
				return givenCursor;
			}
			
		} catch (FileNotFoundException ex) { }
		return null;
	}
	
	
	/**
	 * Copies the first newLength elements; newLength must not exceed the original length.
	 */
	private static Object[] copyOf(Object[] original, int newLength) {
		Object[] copy = new Object[newLength];
		System.arraycopy(original, 0, copy, 0, newLength);
		return copy;
	}
	
	private static String[] copyOf(String[] original, int newLength) {
		String[] copy = new String[newLength];
		System.arraycopy(original, 0, copy, 0, newLength);
		return copy;
	}
	
	/**
	 * Returns null when the cache directory cannot be canonicalised, which makes sharedImageUri
	 * attach nothing.
	 */
	static String getSharedFilePath() {
		try {
			String imagedir = StringUtils.stringByAppendingPathComponent(Application.context().getCacheDir().getCanonicalPath(), "sharing");
			FileManager.createDirectoryAtPath(imagedir, false);
			
			return StringUtils.stringByAppendingPathComponent(imagedir, "shared-image.png");
		} catch (IOException ex) {
			return null;
		}
	}
	
	/**
	 * Returns null while no provider of this class is found, and the lookup is then repeated on
	 * the next call.
	 */
	static Uri getSharedFileUri() {
		if (cachedAuthority == null) {
			ActivityManager manager = (ActivityManager)Application.context().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procs = manager.getRunningAppProcesses();
			
			// Find the name of our own process.
			String ours = "";
			for (ActivityManager.RunningAppProcessInfo proc : procs) {
				if (proc.pid == Process.myPid()) {
					ours = proc.processName;
					break;
				}
			}
			
			// Get a list of our content providers.
			List<ProviderInfo> providers = Application.context().getPackageManager().queryContentProviders(ours, Process.myUid(), 0);
			if (providers != null && providers.size() > 0) {
				for (ProviderInfo pi : providers) {
					if (pi.name.equals("com.altero.pugpig.sharing.FileSharingProvider")) {
						cachedAuthority = pi.authority;
						break;
					}
				}
			}
		}
		
		// The path is fixed because getFileForUri ignores it and always serves the same file.
		return cachedAuthority == null ? null : Uri.parse("content://" + cachedAuthority + "/shared-image.png");
	}
}
