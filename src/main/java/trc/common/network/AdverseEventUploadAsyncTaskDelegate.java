/*
 * Callback contract through which an adverse event upload reports its outcome.
 */
package trc.common.network;

public interface AdverseEventUploadAsyncTaskDelegate {
    public enum UploadResult {
        UPLOAD_SUCCESSFUL,
        UPLOAD_FAILED_SAVED,
        UPLOAD_FAILED,
    };
    public void onAdverseEventUploadComplete(UploadResult result);
}
