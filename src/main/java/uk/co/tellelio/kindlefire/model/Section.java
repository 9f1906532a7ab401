/*
 * Holds a section's label, first page number, URL, decoded colour and main-news flag, all fixed at
 * construction. It is Serializable, so its field types must stay serializable.
 */
package uk.co.tellelio.kindlefire.model;

import java.io.Serializable;
import java.net.URL;

public class Section implements Serializable {

	private int decodedColor;
	private String label;
	private URL url;
	private int pageNumber;
    private boolean mainNews;
	
	public Section(String sectionName, int pageNumber, URL sectionUrl, int decodedColor, boolean mainNews) {
		label = sectionName;
		this.pageNumber = pageNumber;
		this.url = sectionUrl;
		this.decodedColor = decodedColor;
        this.mainNews = mainNews;
	}

	/**
	 * Equality and hashCode use only the label. Two Sections with the same label but different
	 * pages, URLs or colours compare equal and collapse into one entry in a HashSet or map key. A
	 * null label equals only another null label.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		Section other = (Section) o;
		if (label == null) {
			if (other.label != null)
				return false;
		} else if (!label.equals(other.label))
			return false;
		return true;
	}

	public int getDecodedColor() {
		return this.decodedColor;
	}

	public String getLabel() {
		return this.label;
	}

	public int getPageNumber() {
		return this.pageNumber;
	}

	public URL getUrl() {
		return this.url;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		return result;
	}

    public boolean isMainNews() {
        return this.mainNews;
    }

}
