/*
 * Holds the outcome of one upload batch as parallel arrays of quiz IDs, scores and per-quiz Status
 * values, where 1 means the server accepted that result.
 */
package trc.common.network;

public class QuizResultsUploadResult
{
    public int numQuizResultsInUploadRequest;
    public int quizIDs[];
    public int scores[];
    public int success[];

    /**
     * Copies the first numQuizResultsInUploadRequest entries of each array, so every passed array
     * must be at least that long.
     */
    public QuizResultsUploadResult(int numQuizResultsInUploadRequest, int[] quizIDs, int[] scores, int[] success)
    {
        this.numQuizResultsInUploadRequest = numQuizResultsInUploadRequest;

        this.quizIDs = new int[numQuizResultsInUploadRequest];
        this.scores = new int[numQuizResultsInUploadRequest];
        this.success = new int[numQuizResultsInUploadRequest];

        for (int i = 0; i < numQuizResultsInUploadRequest; i++)
        {
            this.quizIDs[i] = quizIDs[i];
            this.scores[i] = scores[i];
            this.success[i] = success[i];
        }
    }
}
