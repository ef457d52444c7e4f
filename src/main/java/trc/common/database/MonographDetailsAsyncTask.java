package trc.common.database;

import android.os.AsyncTask;

import trc.common.debug.Debug;

/**
 * Loads a brand or product monograph off the UI thread and hands the result to the delegate passed
 * to execute().
 */
public class MonographDetailsAsyncTask extends AsyncTask<MonographDetailsAsyncTaskDelegate, Void, MonographResultDetails>
{
	private MonographDetailsAsyncTaskDelegate	delegate;
	private boolean								isBrand;
	private int									primaryKey;
	
	public MonographDetailsAsyncTask( int primaryKey, boolean isBrand )
	{
		this.primaryKey = primaryKey;
		this.isBrand = isBrand;
	}
	
	/*
	 * This method fetches the monograph details from the ContentBundle. Note that
	 * the results must be returned from this method because it is the return value that
	 * subsequently gets sent to the onPostExecute() method.
	 */
	@Override
	protected MonographResultDetails doInBackground( MonographDetailsAsyncTaskDelegate... delegateArray )
	{
		// Only the first delegate is used; execute() must be given at least one.
		delegate = delegateArray[0];
		
		MonographResultDetails resultDetails;
		
		// A task cancelled before it starts returns null without querying.
		if( !isCancelled() )
		{
			if( isBrand )
			{
				resultDetails = ContentBundle.get_brand_monograph( primaryKey );
			}
			else
			{
				resultDetails = ContentBundle.get_product_monograph( primaryKey );
			}
		}
		else
		{
			Debug.log( "SEARCH", "doInBackground() for monograph detail async task not executing as task was cancelled." );
			
			resultDetails = null;
		}
		
		return resultDetails;
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}

	/*
	 * This is currently not used.
	 */
	@Override
	protected void onProgressUpdate( Void... values )
	{
		super.onProgressUpdate( values );
	}
	
	/*
	 * This method is called once the lookup has finished and is provided with the
	 * results. It sends the results to the delegate via a delegate method.
	 */
	@Override
	protected void onPostExecute( MonographResultDetails result )
	{
		// The delegate is not called after cancellation, so a closed screen never receives a
		// result.
		if( !isCancelled() )
		{
			delegate.onMonographDetailSearchComplete( result );
		}
		else
		{
			Debug.log( "SEARCH", "Not calling the delegate's onMonographDetailSearchComplete() because task was cancelled." );
		}
	}
}
