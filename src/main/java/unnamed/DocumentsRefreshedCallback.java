/*
 * A callback that keeps a delegate and a download flag and, when run with an index, passes all
 * three to AppDelegate.onDocumentsRefreshed.
 */
package unnamed;

import com.altero.pugpig.util.RunnableWith;

import uk.co.tellelio.kindlefire.AppDelegate;

/**
 * The delegate's feed-refresh completion: hands the result and the download choice to the
 * delegate.
 */
public final class DocumentsRefreshedCallback implements RunnableWith<Integer> {
    private final AppDelegate appDelegate;
    private final boolean download;

    private DocumentsRefreshedCallback(AppDelegate appDelegate, boolean download) {
        this.appDelegate = appDelegate;
        this.download = download;
    }

    public static RunnableWith<Integer> create(AppDelegate appDelegate, boolean download) {
        return new DocumentsRefreshedCallback(appDelegate, download);
    }

    @Override
    public void run(Integer index) {
        // The boxed index is passed on unchanged, so a null value reaches onDocumentsRefreshed as
        // is.
        AppDelegate.onDocumentsRefreshed(appDelegate, download, index);
    }
}
