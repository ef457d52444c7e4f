package trc.common.utility;

/**
 * Interface for handling taps on links in HTML content shown by components
 * such as Monographs and News.
 */
public interface URLTapListener
{
	/**
	 * Called when the user taps an ordinary link that will be loaded in the web view.
	 */
	public void onURLSelect();

	/**
	 * Called when the user taps a link carrying a mono_id parameter.
	 * @param monographID
	 */
	public void onMonographSelect(int monographID);

	/**
	 * Called when the user taps a link containing the network's custom URL.
	 * @param URLString
	 */

	public void onCustomURLSelect(String URLString);
}
