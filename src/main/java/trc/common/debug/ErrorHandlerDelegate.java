package trc.common.debug;

// Receives the fatal errors and warnings reported through ErrorHandler
public interface ErrorHandlerDelegate {

	public void onWarning(ErrorHandler error);
	
	public void onFatalError(ErrorHandler error);
}
