/*
 * Holds one newsletter quiz question, its answer texts and its correct answer.
 */
package trc.common.publication;

public class QuizQuestion
{
	public int newsLetterID;
	public int quizID;
	public int questionNo;
	public String questionText;
	public char correctAnswer;
	public boolean allowAnyCorrect;
	public int numAnswers;
	public String[] answerText;
	
	public QuizQuestion()
	{
		// There are always four slots, whatever numAnswers says.
		answerText = new String[4];
	}
}
