/*
 * Callback that MonographDetailsAsyncTask invokes from onPostExecute with the fetched details,
 * unless the task was cancelled.
 */
package trc.common.database;

public interface MonographDetailsAsyncTaskDelegate
{
	public void onMonographDetailSearchComplete( MonographResultDetails resultDetails );
}
