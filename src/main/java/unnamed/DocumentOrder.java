package unnamed;

import com.altero.pugpig.net.Document;

import java.util.Comparator;

/**
 * Orders editions newest first, by issue date.
 */
public final class DocumentOrder {
    private DocumentOrder() {
    }

    public static Comparator<Document> comparator() {
        return (first, second) -> second.issueDate().compareTo(first.issueDate());
    }
}
