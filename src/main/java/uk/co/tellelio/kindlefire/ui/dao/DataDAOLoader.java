package uk.co.tellelio.kindlefire.ui.dao;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.altero.pugpig.datasource.AtomFeedDataSource;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.datasource.filters.DataPredicate;
import uk.co.tellelio.kindlefire.util.TurnerLog;

/**
 * Builds a DataDAO off the main thread and caches it between starts. A cached result is reused
 * only while its data source is not corrupted.
 */
public class DataDAOLoader extends AsyncTaskLoader<DataDAO> {
    private static final TurnerLog LOG = TurnerLog.getLogger(DataDAOLoader.class);

    private DataDAO dao;
    private final InterestingConfigChanges configChanges = new InterestingConfigChanges();
    private final AtomFeedDataSource dataSource;

    public DataDAOLoader(Context context, AtomFeedDataSource dataSource) {
        super(context);
        this.dataSource = dataSource;
    }

    @Override
    public void deliverResult(DataDAO data) {
        LOG.d("#loader - deliverResult");
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            if (data != null) {
                onReleaseResources(data);
            }
        }
        // The new result is stored before the old one is released, so the old one is freed only
        // after the new one is handed on.
        DataDAO oldData = this.dao;
        this.dao = data;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(data);
        }

        // At this point we can release the resources associated with
        // 'oldData' if needed; now that the new result is delivered we
        // know that it is no longer in use.
        if (oldData != null) {
            onReleaseResources(oldData);
        }
    }

    @Override
    public DataDAO loadInBackground() {
        LOG.d("#loader - loadInBackground");
        // These flags are read on every load, so a changed remote config takes effect on the next
        // load.
        boolean enablePuzzles = TurnerApplication.getInstance().getResources().getBoolean(R.bool.enable_puzzles);
        boolean enableFractionalAdInsert = TurnerApplication.remoteConfig().isTurnOnFractionalAds();
        boolean enableInterstitialAdInsert = TurnerApplication.remoteConfig().isTurnOnInterstitialAds();

        DataPredicate isPuzzlesEnabled = new DataPredicate(enablePuzzles);
        DataDAO result = new DataDAO(dataSource,isPuzzlesEnabled,enableInterstitialAdInsert,enableFractionalAdInsert);
        result.init();
        return result;
    }

    @Override
    public void onCanceled(DataDAO results) {
        LOG.d("#loader - onCanceled");
        super.onCanceled(results);

        // At this point we can release the resources associated with 'results'
        // if needed.
        onReleaseResources(results);
    }

    /**
     * Release hook that does nothing here. Every release call has no effect unless a subclass
     * overrides it.
     */
    protected void onReleaseResources(DataDAO data) {
    }

    @Override
    protected void onReset() {
        LOG.d("#loader - onReset");
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'dao'
        // if needed.
        if (dao != null) {
            onReleaseResources(dao);
            dao = null;
        }
    }

    @Override
    protected void onStartLoading() {
        LOG.d("#loader - onStartLoading");
        // The cached result is delivered at once, but the check below may still start a fresh
        // load.
        if (dao != null && !dao.isDataSourceCorrupted()) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(dao);
        }

        // This is evaluated before the condition, so the stored configuration and density are
        // refreshed on every start, even when another reason already forces a load.
        boolean configChange = configChanges.hasInterestingChanges(getContext().getResources());
        if (takeContentChanged() || dao == null || dao.isDataSourceCorrupted() || configChange) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        LOG.d("#loader - onStopLoading");
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    public static class InterestingConfigChanges {
        final Configuration configuration = new Configuration();
        int densityDpi;
        /**
         * densityDpi starts at 0, so the first call reports a change whenever the real density is
         * nonzero.
         */
        boolean hasInterestingChanges(Resources resources) {
            boolean configChange = false;
            int changeMask = configuration.updateFrom(resources.getConfiguration());
            // Only density, locale, screen layout or UI mode changes count; changes such as
            // orientation never trigger a reload.
            if (densityDpi != resources.getDisplayMetrics().densityDpi || (changeMask & (ActivityInfo.CONFIG_LOCALE | ActivityInfo.CONFIG_SCREEN_LAYOUT | ActivityInfo.CONFIG_UI_MODE)) != 0) {
                densityDpi = resources.getDisplayMetrics().densityDpi;
                configChange = true;
            }
            return configChange;
        }
    }
}
