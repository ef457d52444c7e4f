/*
 * Callbacks for the three findings the updater can report, with at most one per cycle.
 */
package trc.common.network;

public interface UpdaterDelegate
{
    public void onNewContentBundleAvailable();
    public void onUserAccountNoLongerValid();
    public void onUserAccountExpired();
}
