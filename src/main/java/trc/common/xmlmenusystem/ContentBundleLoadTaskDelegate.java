/*
 * Callbacks a ContentBundleLoadAsyncTask makes on the UI thread: completion when the menu loaded
 * and the database opened, failure otherwise.
 */
package trc.common.xmlmenusystem;

public interface ContentBundleLoadTaskDelegate {

	//---------------------------------------------------------------------------------------------
	public void onContentLoadComplete();
	
	//---------------------------------------------------------------------------------------------
	public void onContentLoadFailure();
	
	//---------------------------------------------------------------------------------------------
}
