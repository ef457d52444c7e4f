package trc.common.network;

/**
 * Callbacks for a screen that drives a content bundle download. ContentBundleDownloadRequest calls
 * shouldInstallToBuiltInMemory, start and install-start from its worker thread, and progress and
 * finished on the UI thread.
 */
public interface ContentBundleDownloadRequestDelegate 
{
	final static String UNAUTHENTICATED_UID = "unauthenticated";
	
	public void onUnauthenticatedContentBundleDownloadFailure();
	public void onContentBundleDownloadProgress(int percentComplete);
	public void onConfirmContentBundleDownload();
	public void proceedWithContentBundleDownload();
	public void onContentBundleAlreadyLatestVersion();
	public void onContentBundleDownloadFinished(ContentBundleDownloadRequestResult result);
	public void onContentBundleDownloadStart(String memberUID);
	public void onContentBundleInstallStart(String memberUID);
	
	public boolean shouldInstallToBuiltInMemory();
}
