/*
 * Stores cached assets as flat files under one base directory. Each file is named by the MD5
 * digest of the URL's percent-escaped path plus its query, so scheme and host play no part in the
 * name. Response headers sit beside each asset in a file with the same name and a plist extension.
 * Every write goes through prepareToSaveAssetURL, which creates the folder and deletes any old
 * file first. initWithPath must set the base path before any other method is used.
 */
package com.altero.pugpig.net;

import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class PugpigURLCache extends DocumentCache {
	protected String basePath;
	
	private String basePath() {
		return basePath;
	}
	
	/**
	 * Returns the target file after making sure its folder exists and removing any file already
	 * there, so copy, move and write never land on an old file.
	 */
	private String prepareToSaveAssetURL(URL url) {
		String path = filePathForURL(url);
		String containingFolder = StringUtils.stringByDeletingLastPathComponent(path);
		
		FileManager.createDirectoryAtPath(containingFolder,true);
		
		if (FileManager.isFileAtPath(path))
			FileManager.removeItemAtPath(path);
		
		return path;
	}
	
	private void setBasePath(String path) {
		basePath = path;
	}

	@Override
	public URL cacheURLForURL(URL url) {
		// Rewrites the URL to the kgdoccache scheme, with this cache's hash code as host.
		return PugpigURLCacheProtocol.cacheURLForURL(url,this);
	}
	
	@Override
	public boolean copyDataFromFile(String srcPath, URL url) {
		return FileManager.copyItemAtPath(srcPath, prepareToSaveAssetURL(url));
	}

	@Override
	public byte[] dataForURL(URL url) {
		return DataUtils.dataWithContentsOfFile(filePathForURL(url));
	}

	@Override
	public String filePathForURL(URL url) {
		String prefix = url.getPath();
		// Only the path is escaped; the query is appended unescaped after a question mark, so two
		// URLs that differ only in host share one file.
		String escapedPath = StringUtils.stringByAddingPercentEscapes(prefix,"UTF-8");		
		String query = url.getQuery();
		String qualifiedPath = (query != null) ? String.format("%s?%s",escapedPath,query) : escapedPath;
		String qualifiedPathHash = DataUtils.MD5DigestString(StringUtils.stringDataUsingEncoding( qualifiedPath,"UTF-8"));
		
		return StringUtils.stringByAppendingPathComponent(basePath, qualifiedPathHash);
	}

	@Override
	public Dictionary headerFieldsForURL(URL url) {
		// The header file is the asset's hashed name plus a plist extension, stored next to the
		// asset.
		String headerFilePath = StringUtils.stringByAppendingPathExtension(filePathForURL(url),"plist");
		return Dictionary.withContentsOfFile(headerFilePath);
	}

	@Override
	public Object initWithPath(String path) {
		if (this != null)
			setBasePath(path);

		return this;
	}

	@Override
	public boolean isEmpty() {
		// The cache counts as non-empty as soon as any direct entry is a file; a base folder
		// holding only subfolders, or nothing, gives true.
		boolean result = true;
		ArrayList<String> subpaths = FileManager.contentsOfDirectoryAtPath(basePath);

		for (int ix=0; ix<subpaths.size(); ix++) {
			String path = StringUtils.stringByAppendingPathComponent(basePath,subpaths.get(ix));

			if (FileManager.isFileAtPath(path)) {
				result = false;
				break;
			}
		}

		return result;
	}

	@Override
	public Date lastModifiedDateForURL(URL url) {
		return FileManager.modificationDateOfItemAtPath(filePathForURL(url));
	}

	@Override
	public boolean removeURL(URL url) {
		return false;
	}

	@Override
	public boolean setData(byte[] data, URL url) {
		return DataUtils.writeToFile(data,prepareToSaveAssetURL(url));
	}

	@Override
	public boolean setDataFromFile(String srcPath, URL url) {
		// Moves the source rather than copying it, so unlike copyDataFromFile the file at srcPath
		// is gone after success.
		return FileManager.moveItemAtPath(srcPath,prepareToSaveAssetURL(url));
	}

	@Override
	public void setHeaderFields(Dictionary headers, URL url) {
		// A null header set is written as an empty dictionary, so a header file exists either way.
		if (headers == null) {
			headers = new Dictionary();
		}

		String headerFilePath = StringUtils.stringByAppendingPathExtension(filePathForURL(url),"plist");

		headers.writeToFile(headerFilePath);
	}

	@Override
	public void setLastModifiedDate(Date date, URL url) {
		// A null date leaves the modification time set by the write.
		if (date != null)
			FileManager.setModificationDateOfItemAtPath(filePathForURL(url), date);
	}
}
