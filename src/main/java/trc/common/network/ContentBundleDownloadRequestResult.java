package trc.common.network;

import trc.common.database.ContentBundleInfo;

/**
 * Outcome of one bundle download. The success flag starts false and only a completed install sets
 * it true; the result also carries its own bundle info.
 */
public class ContentBundleDownloadRequestResult 
{
	public boolean successfullyDownloadedAndInstalledBundle = false;
	public ContentBundleInfo bundleInfo;
	
	public ContentBundleDownloadRequestResult(ContentBundleInfo infoForDownloadBundle)
	{
		super();
		bundleInfo = new ContentBundleInfo(infoForDownloadBundle);
	}
}
