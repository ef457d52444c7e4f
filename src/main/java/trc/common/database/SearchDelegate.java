package trc.common.database;

public interface SearchDelegate
{
	/**
	 * Called when the asynchronous search gets completed.
	 * @param data Returned object (omitting object types helps us leave some wiggle room for the 
	 * 			   underlying database and data formats).
	 */
	public void onSearchTheDatabaseComplete(Object data);
}
