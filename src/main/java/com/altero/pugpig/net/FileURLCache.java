/*
 * Caches downloaded assets as files under basePath, the "Cache" subdirectory of the path given to
 * initWithPath, which must run first. Each URL maps to a file by its normalised path, its response
 * headers sit beside it in a ".plist" file, and the file's modification date serves as its
 * last-modified date. Every write goes through prepareToSaveAssetURL, which creates the parent
 * directories and deletes any old file first.
 */
package com.altero.pugpig.net;

import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class FileURLCache extends DocumentCache {
	protected String basePath;

	private String basePath() { return basePath; }
	
	
	/**
	 * Clearing an existing file first means the following write, copy or move never meets an
	 * occupied destination.
	 */
	private String prepareToSaveAssetURL(URL url)
	{
		// create directory, remove file
		String filePath = filePathForURL(url);
		FileManager.createDirectoryAtPath(StringUtils.stringByDeletingLastPathComponent(filePath), true);
		if(FileManager.isFileAtPath(filePath))
			FileManager.removeItemAtPath(filePath);
		return filePath;
	}
	
	
	private void setBasePath(String basePath)
	{
		this.basePath = basePath;
		FileManager.createDirectoryAtPath(this.basePath, true);
	}
	
	
	@Override
	public URL cacheURLForURL(URL url)
	{
		String filePath = filePathForURL(url);
		URL localURL = URLUtils.fileURLWithPath(filePath);
		return localURL;
	}

	
	@Override
	public boolean copyDataFromFile(String filePath, URL asset)
	{
		String cachePath = prepareToSaveAssetURL(asset);
		return FileManager.copyItemAtPath(filePath, cachePath);
	}

	
	@Override
	public byte[] dataForURL(URL url)
	{
		String filePath = filePathForURL(url);
		return DataUtils.dataWithContentsOfFile(filePath);
	}
	
	
	@Override
	public String filePathForURL(URL url)
	{
		String retStr;
		try {
			retStr = url.toURI().getPath();
		} catch (URISyntaxException e) {
			retStr = url.getPath();
		}
		return StringUtils.stringByAppendingPathComponent(basePath, normalisedPath(retStr));
	}
	
	
	/**
	 * Drops empty and "." segments and lets ".." remove the previous segment, never beyond the
	 * first, so the result cannot rise above basePath. Example: "/x/../../y/" gives "/y/", keeping
	 * the trailing slash.
	 */
	private static String normalisedPath(String path)
	{
		if(path == null)
			return null;
		ArrayList<String> parts = new ArrayList<String>();
		for(String part : path.split("/"))
		{
			if(part.length() == 0 || part.equals("."))
				continue;
			if(part.equals(".."))
			{
				if(!parts.isEmpty())
					parts.remove(parts.size() - 1);
			}
			else
				parts.add(part);
		}
		StringBuilder sb = new StringBuilder();
		for(String part : parts)
			sb.append('/').append(part);
		if(path.endsWith("/"))
			sb.append('/');
		return sb.toString();
	}
	
	
	@Override
	public Dictionary headerFieldsForURL(URL url)
	{
		Dictionary dict = null;
		String headersFile = StringUtils.stringByAppendingPathExtension(filePathForURL(url), "plist");
		dict = Dictionary.withContentsOfFile(headersFile);
		return dict;
	}
	
	
	@Override
	public Object initWithPath(String basePath)
	{
		if(this != null)
		{
			setBasePath(StringUtils.stringByAppendingPathComponent(basePath, "Cache"));
		}
		return this;
	}
	
	
	@Override
	public boolean isEmpty()
	{
		ArrayList contents = FileManager.contentsOfDirectoryAtPath(basePath);
		return (contents.size() == 0);
	}

	
	@Override
	public Date lastModifiedDateForURL(URL url)
	{
		String filePath = filePathForURL(url);
		return FileManager.modificationDateOfItemAtPath(filePath);
	}
	
	
	/**
	 * True if either the data or header file was removed; then empty parent directories are
	 * deleted upward, stopping at the first non-empty one or at basePath itself.
	 */
	@Override
	public boolean removeURL(URL url)
	{
		boolean retval = false;
		
		String filePath = filePathForURL(url);
		String headersFile = StringUtils.stringByAppendingPathExtension(filePath, "plist");
		String currPath = StringUtils.stringByDeletingLastPathComponent(filePath);
		ArrayList contents;
		
		if(FileManager.isFileAtPath(filePath))
			retval = FileManager.removeItemAtPath(filePath);
		if(FileManager.isFileAtPath(headersFile))
			retval |= FileManager.removeItemAtPath(headersFile);
		
		if(retval)
		{
			// Tidy up any empty directories
			contents = FileManager.contentsOfDirectoryAtPath(currPath);
			while(contents != null && contents.size() == 0 && currPath.length() > basePath.length())
			{
				FileManager.removeItemAtPath(currPath);
				currPath = StringUtils.stringByDeletingLastPathComponent(currPath);
				contents = FileManager.contentsOfDirectoryAtPath(currPath);
			}
		}
		
		return retval;
	}

	
	@Override
	public boolean setData(byte[] data, URL asset)
	{
		String cachePath = prepareToSaveAssetURL(asset);
		return DataUtils.writeToFile(data, cachePath);
	}


	@Override
	public boolean setDataFromFile(String filePath, URL asset)
	{
		String cachePath = prepareToSaveAssetURL(asset);
		return FileManager.moveItemAtPath(filePath, cachePath);
	}

	
	/**
	 * A null dictionary still writes an empty header file.
	 */
	@Override
	public void setHeaderFields(Dictionary headers, URL asset)
	{
		if(headers == null)
			headers = new Dictionary();
		String headersFile = StringUtils.stringByAppendingPathExtension(filePathForURL(asset), "plist");
		headers.writeToFile(headersFile);
	}

	
	/**
	 * A null date leaves the file's modification date unchanged.
	 */
	@Override
	public void setLastModifiedDate(Date lastModified, URL asset)
	{
		if(lastModified != null)
		{
			String filePath = filePathForURL(asset);
			FileManager.setModificationDateOfItemAtPath(filePath, lastModified);
		}
	}
}
