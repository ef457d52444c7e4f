/*
 * Downloads a member's content bundle ZIP and installs it, all inside one AsyncTask.
 * doInBackground first runs the ContentBundle cleanups, then picks SD card or built-in storage. It
 * streams the HTTP response to a file while publishing whole-percent progress, then installs the
 * file through ContentBundle and saves the bundle info in UserDB. The delegate hears of start,
 * progress, install start and finish through synchronized helpers, so clearDelegate can detach it
 * at any time. ContentBundle.pendingRequest is reset when the task finishes uncancelled or is
 * cancelled mid-download.
 */
package trc.common.network;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import trc.common.Publications;
import trc.common.database.ContentBundle;
import trc.common.database.ContentBundleInfo;
import trc.common.database.UserDB;
import trc.common.debug.Debug;

public class ContentBundleDownloadRequest extends AsyncTask<ContentBundleDownloadRequestDelegate, Integer, ContentBundleDownloadRequestResult> 
{
	/**
	 * 2 MiB (2,097,152 bytes), used for each network read and for the file output buffer.
	 */
	private final int BUFFER_SIZE = (1024 * 1024 * 2);
	
	private volatile ContentBundleDownloadRequestDelegate delegate = null;
	private ContentBundleInfo infoForDownloadBundle;
	private String memberUID = null;
	private String buildVersion = null;
	
	public ContentBundleDownloadRequest(String uid, ContentBundleInfo bundleInfo, String buildVersionToDownload)
	{
		super();
		
		infoForDownloadBundle = new ContentBundleInfo(bundleInfo);
		memberUID = uid;
		buildVersion = buildVersionToDownload;
	}
	
	@Override
	protected ContentBundleDownloadRequestResult doInBackground(ContentBundleDownloadRequestDelegate... params) 
	{
		ContentBundleDownloadRequestResult result = new ContentBundleDownloadRequestResult(infoForDownloadBundle);
		
		saveDelegate(params[0]);
		// Both cleanups run before the first cancellation check, so they happen even when the task
		// was cancelled before it started.
		ContentBundle.cleanup_downloaded_bundle();
		ContentBundle.cleanup_existing_bundle();
		
		if (!isCancelled())
		{
			informDelegateDownloadBegun();
		}
		
		if (!isCancelled())
		{
			boolean saveBundleToSDCard = false;
			
			String sdCardState = Environment.getExternalStorageState();
			
			// The SD card is chosen only when a delegate is attached, it declines built-in memory,
			// and external storage is mounted; every other case uses built-in storage.
			if (delegate != null && !delegate.shouldInstallToBuiltInMemory() && sdCardState.equals(Environment.MEDIA_MOUNTED))
			{
				// SD card is mounted and the delegate reports not enough space on built-in memory, save the bundle there.
				Debug.log("NETWORK", "Downloading bundle.zip to SD card, delegate reports not enough space on built-in memory.");
				
				File bundleDirectory = new File(ContentBundle.externalStorageFilesDirectory, Publications.currentContentBundleRootFolder());
				bundleDirectory.mkdir();
				
				saveBundleToSDCard = true;
			}
			else
			{
				// SD card is either unavailable or not being used, so use built-in memory.
				Debug.log("NETWORK", "Downloading bundle.zip to built-in memory.");
				
				File bundleDirectory = new File(ContentBundle.applicationFilesDirectory + Publications.currentContentBundleRootFolder());
				bundleDirectory.mkdir();
			}
			
			File outgoingBundleFile = null;
			
			if (saveBundleToSDCard)
			{
				outgoingBundleFile = new File(ContentBundle.externalStorageFilesDirectory, Publications.currentContentBundleDownloadFilePathName());
			}
			else
			{
				outgoingBundleFile = new File(ContentBundle.applicationFilesDirectory + Publications.currentContentBundleDownloadFilePathName());
			}
			
			// The configured URL is followed directly by the member UID and then an appversion
			// query parameter.
			String urlString = Network.constants().NETWORK_CONTENT_BUNDLE_URL() + memberUID + "&appversion=" + buildVersion;
			
			try
			{
				URL bundleURL;
				long bytesRead = 0;
				long totalSize = 0;
				int oldDownloadProgress = 0;
				
				Debug.log("NETWORK", "Started bundle request for " + urlString);
				bundleURL = new URL(urlString);
				
				HttpURLConnection urlConnection = (HttpURLConnection)bundleURL.openConnection();
				if (urlConnection != null)
				{
					// Read ZIP from server and save to disk.
					InputStream incomingBundleStream = urlConnection.getInputStream();
					byte[] buffer = new byte[BUFFER_SIZE];
					
					// The expected size comes from the bundle info, not from the HTTP response; a
					// size of 0 turns progress reporting off.
					totalSize = infoForDownloadBundle.bundleSize;
					
					BufferedOutputStream outgoingBundleStream = new BufferedOutputStream(new FileOutputStream(outgoingBundleFile), BUFFER_SIZE);
					int bytesBuffered;
					
					// read returns -1 at end of stream, which ends the loop; cancellation is
					// checked before each read, so a cancel takes effect within one buffer.
					do
					{
						if (isCancelled() == false)
						{
							bytesBuffered = incomingBundleStream.read(buffer);
							
							if (bytesBuffered > 0)
							{
								outgoingBundleStream.write(buffer, 0, bytesBuffered);
								if (totalSize != 0)
								{
									// Update Download Progress here.
									bytesRead += bytesBuffered;
									// With totalSize 10,000,000, a first full read of 2,097,152
									// bytes gives 0.2097, which rounds to 21 percent.
									float fractionComplete = (((float)bytesRead) / ((float)totalSize));
									
									final int downloadProgress = Math.round(fractionComplete * 100.0f);
									
									// Progress is published only when the rounded percentage
									// changes, so the UI gets at most one update per percent step.
									if (downloadProgress != oldDownloadProgress)
									{
										publishProgress(downloadProgress);
										oldDownloadProgress = downloadProgress;
									}
								}
							}
						}
						else
						{
							// we've canceled midway through.  Close our streams and connection, and return.
							Debug.log("NETWORK", "Content bundle download request canceled mid-download.  Returning from this thread.");
							// AsyncTask does not run onPostExecute for a cancelled task, so
							// pendingRequest is cleared here instead.
							ContentBundle.pendingRequest = null;
							
							outgoingBundleStream.close();
							incomingBundleStream.close();
							urlConnection.disconnect();
							
							result.successfullyDownloadedAndInstalledBundle = false;
							return result;
						}
					}
					while (bytesBuffered > 0);
					
					outgoingBundleStream.flush();
					outgoingBundleStream.close();
					incomingBundleStream.close();
					urlConnection.disconnect();
				}
				Debug.log("NETWORK", "Finished downloading to bundle.zip.");
				// Stored on the result so that installation and the saved bundle info know which
				// storage holds the bundle.
				result.bundleInfo.bundleInstalledOnSDCard = saveBundleToSDCard;
				
				contentBundleDownloadSuccess(result);
			}
			catch(Exception e)
			{
				Debug.log("NETWORK", "Exception while downloading content bundle: " + e.getLocalizedMessage());
				// The result's success flag keeps its default false, so the delegate sees a
				// failure.
				contentBundleDownloadFailed();
			}
		}
		else
		{
			result.successfullyDownloadedAndInstalledBundle = false;
		}
		
		return result;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		informDelegateDownloadProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(ContentBundleDownloadRequestResult result)
	{
		if (!isCancelled())
		{
			informDelegateContentDownloadFinished(result);
			ContentBundle.pendingRequest = null;
		}
	}
	
	public synchronized void clearDelegate()
	{
		delegate = null;
	}
	
	private synchronized void informDelegateDownloadProgress(int progress)
	{
		if (delegate != null)
		{
			delegate.onContentBundleDownloadProgress(progress);
		}
	}
	
	private synchronized void saveDelegate(ContentBundleDownloadRequestDelegate newDelegate)
	{
		delegate = newDelegate;
	}
	
	private synchronized void informDelegateDownloadBegun()
	{
		if (delegate != null)
		{
			delegate.onContentBundleDownloadStart(memberUID);
		}
	}
	
	private synchronized void informDelegateInstallingBundle()
	{
		if (delegate != null)
		{
			delegate.onContentBundleInstallStart(memberUID);
		}
	}
	
	private void contentBundleDownloadSuccess(ContentBundleDownloadRequestResult result)
	{
		if (isCancelled() == false)
		{
			informDelegateInstallingBundle();
			// The install call's boolean becomes the reported outcome. On success, quiz results
			// are cleared and the bundle info, marked valid, is saved to UserDB. On failure, the
			// existing bundle is cleaned up.
			result.successfullyDownloadedAndInstalledBundle = ContentBundle.install_downloaded_bundle(result.bundleInfo.bundleInstalledOnSDCard);
			
			if (result.successfullyDownloadedAndInstalledBundle)
			{
				result.bundleInfo.validBundleExists = true;
				UserDB.clear_quiz_results();
				UserDB.set_content_bundle_info(result.bundleInfo);
			}
			else
			{
				ContentBundle.cleanup_existing_bundle();
			}
			
			// The downloaded file is removed either way once installation has been tried.
			ContentBundle.cleanup_downloaded_bundle();
		}
		else
		{
			Debug.log("NETWORK", "In contentBundleDownloadSuccess() but this task was canceled.  Ignoring result.");
		}
	}
	
	/**
	 * Used when the download throws: both the downloaded and the existing bundle are cleaned up.
	 */
	private void contentBundleDownloadFailed()
	{
		ContentBundle.cleanup_downloaded_bundle();
		ContentBundle.cleanup_existing_bundle();
	}
	
	private synchronized void informDelegateContentDownloadFinished(ContentBundleDownloadRequestResult result)
	{
		if (delegate != null)
		{
			delegate.onContentBundleDownloadFinished(result);
		}
	}
}
