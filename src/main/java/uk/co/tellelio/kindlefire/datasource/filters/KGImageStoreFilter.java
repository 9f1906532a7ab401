/*
 * Wraps a DocumentImageStore so callers can use filtered page numbers. Each per-page operation
 * converts the number through the page filter's getOriginalPageNumber and forwards it, while
 * releaseMemory and removeAllImages pass straight through. Filtered pages that share a source
 * page, such as repeated ad placeholders, therefore share stored images.
 */
package uk.co.tellelio.kindlefire.datasource.filters;

import android.graphics.Bitmap;
import android.util.Log;

import com.altero.pugpig.imagestore.DocumentImageStore;
import com.altero.pugpig.util.RunnableWith;

public class KGImageStoreFilter implements DocumentImageStore {
	
	DocumentImageStore imageStore;
	AbstractDataSourceFilter pageFilter;

	public KGImageStoreFilter(DocumentImageStore pStore, AbstractDataSourceFilter pFilter) {
		// Both are kept by reference, so the filter must already hold its page lists when the
		// first call arrives.
		imageStore = pStore;
		pageFilter = pFilter;
	}
	
	@Override
	public boolean hasImageForPageNumber(int pageNumber, String key) {
		// A filtered number past the end becomes -1 and is forwarded as is.
		int originalPageNumber = pageFilter.getOriginalPageNumber(pageNumber);
		return imageStore.hasImageForPageNumber(originalPageNumber, key);
	}
	
	@Override
	public Bitmap imageForPageNumber(int pageNumber, String key) {
		int originalPageNumber = pageFilter.getOriginalPageNumber(pageNumber);
		return imageStore.imageForPageNumber(originalPageNumber, key);
	}
	
	@Override
	public Bitmap imageForPageNumber(int pageNumber, String key, int style) {
		int originalPageNumber = pageFilter.getOriginalPageNumber(pageNumber);
		return imageStore.imageForPageNumber(originalPageNumber, key, style);
	}
	
	@Override
	public void releaseMemory() {
		imageStore.releaseMemory();
	}
	
	@Override
	public void removeAllImages() {
		imageStore.removeAllImages();
	}
	
	@Override
	public void removeImageForPageNumber(int pageNumber, String key) {
		int originalPageNumber = pageFilter.getOriginalPageNumber(pageNumber);
		imageStore.removeImageForPageNumber(originalPageNumber, key);
	}
	
	@Override
	public void removeImagesForPageNumber(int pageNumber) {
		int originalPageNumber = pageFilter.getOriginalPageNumber(pageNumber);
		imageStore.removeImagesForPageNumber(originalPageNumber);
	}
	
	@Override
	public void saveImage(Bitmap pImage, int pageNumber, String key) {
		int originalPageNumber = pageFilter.getOriginalPageNumber(pageNumber);
		Log.d("KGImageStoreFilter - saveImage","original : " + originalPageNumber + " filtered : " + pageNumber);
		// Both URLs come from the same source page, because the filtered lookup maps the number
		// the same way.
		Log.d("KGImageStoreFilter - saveImage","original url : " + pageFilter.mSource.urlForPageNumber(originalPageNumber) + " filtered url : " + pageFilter.urlForPageNumber(pageNumber));
		imageStore.saveImage(pImage, originalPageNumber, key);
	}
	
	@Override
	public boolean threadedImageForPageNumber(int pageNumber, String key, int style, RunnableWith<Bitmap> pRunnable) {
		int originalPageNumber = pageFilter.getOriginalPageNumber(pageNumber);
		return imageStore.threadedImageForPageNumber(originalPageNumber, key, style, pRunnable);
	}

}
