/*
 * Callbacks for the start and completion of a quiz results upload task.
 */
package trc.common.network;

public interface QuizResultsUploadDelegate
{
    public void onQuizResultsUploadStart();
    public void onQuizResultsUploadAsyncTaskComplete(QuizResultsUploadResult result);
}
