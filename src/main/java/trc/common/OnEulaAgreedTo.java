/*
 * Declares a single no-argument callback, onEulaAgreedTo, for implementers.
 */
package trc.common;

public interface OnEulaAgreedTo
{
	public void onEulaAgreedTo();
}
