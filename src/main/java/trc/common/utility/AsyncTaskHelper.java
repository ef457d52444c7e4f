/*
 * Starts an AsyncTask on the shared thread pool where the platform allows it, and with plain
 * execute otherwise.
 */
package trc.common.utility;

import android.os.AsyncTask;
import android.os.Build;

public class AsyncTaskHelper
{
	public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeTask(AsyncTask<Params, Progress, Result> task, Params... params)
	{
		// From Honeycomb on, plain execute runs tasks one at a time.
		if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
		else
		{
			return task.execute(params);
		}
	}
}
