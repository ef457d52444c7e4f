package trc.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import trc.common.database.ContentBundle;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.debug.Debug;
import trc.common.network.Network;
import trc.common.network.QuizResultsUploadAsyncTask;
import trc.common.network.QuizResultsUploadDelegate;
import trc.common.network.QuizResultsUploadResult;
import trc.common.publication.QuizQuestion;
import trc.common.utility.DynamicLengthTextCellWrapper;
import trc.common.utility.EmptyListener;
import trc.common.utility.HTMLTextView;
import trc.common.utility.StringTable;
import trc.common.utility.TRCGoogleAnalytics;
import trc.common.utility.TRCUserAgentWebViewClient;
import trc.common.utility.URLTapListener;
import trc.common.xmlmenusystem.ActivityFactory;
import trc.common.xmlmenusystem.Article;
import trc.common.xmlmenusystem.Component;
import trc.common.xmlmenusystem.ContentActivity;
import trc.common.xmlmenusystem.DetailDocument;
import trc.common.xmlmenusystem.Issue;
import trc.common.xmlmenusystem.Menu;
import trc.common.xmlmenusystem.URL;

public class ArticleActivity extends ContentActivity
	                         implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener, URLTapListener, QuizResultsUploadDelegate
{
	// Widgets and containers:
	WebView              articleWebView;
	LinearLayout         webViewToolBar;
	LinearLayout         quizListLayout;
	HTMLTextView         quizQuestionHTMLTextView;
	TextView             quizTableHeaderTextView;       // Instructions header in quiz list
	ListView             quizListView;
	ImageView            quizListSeparatorImageView;
	TextView             quizResultsHeaderTextView;     // "Quiz Results" header
	TextView             quizPercentageCorrectTextView; // "X% Correct" header
	
	// Quiz ID whose results are shown:
	int quizResultsQuizID;
	
	// Label of the web view toolbar:
	TextView             webViewToolBarTextView;
	
	// Widget layouts:
	RelativeLayout       nextButtonLayout;              // Note: the remaining layouts are only for the buttons in the toolbar
	RelativeLayout       previousButtonLayout;
	RelativeLayout       backToResultsButtonLayout;
	RelativeLayout       courseMaterialButtonLayout;
	RelativeLayout       submitQuizButtonLayout;
	RelativeLayout       detailDocButtonLayout;
	RelativeLayout       homeButtonLayout;
	RelativeLayout       tocButtonLayout;
	
	// Since this might be a standalone article screen, the following are valid:
	// - articles contains only the article to display
	// - loadedFromIssueScreen = false
	ArrayList<Component> articles;
	int                  currentArticleIndex;
	
	// Use this to remember if/when to show quizzes:
	boolean	             loadedFromIssueScreen;
	
	// Remember the current quiz question and what's displayed on the screen:
	QuizQuestion question;
	int          newsLetterIDCorrecting; // < Use this to remember if user has started correcting in the quiz results section.
	int          selectedAnswerIndex;    // < Index of the selected answer, or -1 if none
	boolean      displayingQuiz,
	             displayingQuizResults,
		         displayedQuizFromNext,
		         displayingQuizFromQuizResults;
	
	// While and following upload of quiz results:
	ProgressDialog        quizUploadDialog;
	QuizResultsUploadAsyncTask quizUploadTask;
	QuizResultsUploadResult quizUploadResult;
	
	// Are quizzes available for this publication and is this user at this article authenticated to see quizzes?
	boolean	          canShowQuizzes;
	
	// Buttons:
	Button            detailDocButton;
	
	// Standard Activity creation:
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Debug.log("ARTICLE", "ArticleActivity.onCreate()");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article);
		
		// Figure out if there's a parameter for this article's position.
		Bundle extras = getIntent().getExtras();
		if( extras != null ) {
			// Issue screen:
			loadedFromIssueScreen = extras.getBoolean( "from_issue_screen" );
			currentArticleIndex   = extras.getInt(     "article_child_index" );
			Debug.log( "ARTICLE", "Loaded article screen from an issue screen for article at index = " + currentArticleIndex );
		}
		else {
			// Submenu:
			Debug.log( "ARTICLE", "No parameters passed to the Article screen, assuming this is from a submenu, using current menu component." );
			loadedFromIssueScreen = false;
			currentArticleIndex   = 0;
		}
		
		// Assemble the list of articles:
		if( loadedFromIssueScreen ) {
			if( Menu.sharedInstance().currentComponent.parent != null ) Debug.log( "ARTICLE", "The component type for the issue's parent is: " + Integer.toString( Menu.sharedInstance().currentComponent.parent.componentType ) + "" );
			// From an issue, the whole sibling list of the current component is paged through, and
			// the extra's index selects within it.
			articles = Menu.sharedInstance().currentComponent.parent.children();
			if( articles == null ) Debug.log( "ARTICLE", "No article children for the issue component." );
		}
		else {
			// Loaded from a submenu:
			articles = new ArrayList<Component>();
			// From a submenu, the list holds just this component, so index 0 is the only valid
			// position.
			articles.add( Menu.sharedInstance().currentComponent );
		}
		
		// Make sure this is a valid article index:
		if( currentArticleIndex >= articles.size() ) {
			Debug.log("ARTICLE", "ERROR:  currentArticleIndex is " + currentArticleIndex + ", but articles.size() is only " + articles.size() );
			currentArticleIndex = 0;
		}
				
		// Initialize the web view:
		articleWebView = (WebView)findViewById(R.id.ArticleWebView);
		articleWebView.setWebViewClient( new TRCUserAgentWebViewClient( this, this, Menu.sharedInstance().currentComponent ) );
		// Local files must be reachable from the web view.
		articleWebView.getSettings().setAllowFileAccess(true);	//	Needed to access local files
		TRCUserAgentWebViewClient.setZoomSettingsForWebView(articleWebView);
		
		// Initialize quiz widgets:
		quizListLayout               = (LinearLayout)        findViewById( R.id.QuizListLayout );
		quizResultsHeaderTextView    = (TextView)            findViewById( R.id.QuizResultsHeaderTextView );
		quizResultsHeaderTextView    = (TextView)            findViewById( R.id.QuizResultsHeaderTextView );
		quizPercentageCorrectTextView= (TextView)            findViewById( R.id.QuizPercentageCorrectTextView );
		quizQuestionHTMLTextView     = (HTMLTextView)        findViewById( R.id.QuizQuestionHTMLTextView );
		quizTableHeaderTextView      = (TextView)            findViewById( R.id.QuizTableHeader );
		quizListSeparatorImageView   = (ImageView)           findViewById( R.id.QuizListHeaderSeparator );
		quizListView                 = (ListView)            findViewById( R.id.QuizListView );
		// The adapter stays empty until updateWidgetState() picks the quiz or results adapter.
		quizListView.setAdapter( null );
		quizListView.setOnItemClickListener( this );
		
		// Initialize bottom toolbar widgets:
		previousButtonLayout         = (RelativeLayout)      findViewById( R.id.PreviousButtonLayout );
		Button previousButton        = (Button)              findViewById( R.id.PreviousButton );
		previousButton.setOnClickListener( this );
		
		backToResultsButtonLayout    = (RelativeLayout)      findViewById( R.id.BackToResultsButtonLayout );
		Button backToResultsButton   = (Button)              findViewById( R.id.BackToResultsButton );
		backToResultsButton.setOnClickListener( this );
		
		courseMaterialButtonLayout   = (RelativeLayout)      findViewById( R.id.CourseMaterialButtonLayout );
		Button courseMaterialButton  = (Button)              findViewById( R.id.CourseMaterialButton );
		courseMaterialButton.setOnClickListener( this );
		
		submitQuizButtonLayout       = (RelativeLayout)      findViewById( R.id.SubmitQuizButtonLayout );
		Button submitQuizButton      = (Button)              findViewById( R.id.SubmitQuizButton );
		submitQuizButton.setOnClickListener( this );
	
		nextButtonLayout             = (RelativeLayout)      findViewById( R.id.NextButtonLayout );
		Button nextButton            = (Button)              findViewById( R.id.NextButton );
		nextButton.setOnClickListener( this );
		
		detailDocButtonLayout        = (RelativeLayout)      findViewById( R.id.DetailDocButtonLayout );
		detailDocButton              = (Button)              findViewById( R.id.DetailDocButton );
		detailDocButton.setOnClickListener( this );
		
		homeButtonLayout             = (RelativeLayout)      findViewById( R.id.HomeButtonLayout );
		Button homeButton            = (Button)              findViewById( R.id.HomeButton );
		homeButton.setOnClickListener( this );
		
		tocButtonLayout              = (RelativeLayout)      findViewById( R.id.TOCButtonLayout );
		Button tocButton             = (Button)              findViewById( R.id.TOCButton );
		tocButton.setOnClickListener( this );
		
		// Intercept URL toolbar:
		webViewToolBar               = (LinearLayout)        findViewById( R.id.WebViewToolBar );
		webViewToolBarTextView       = (TextView)            findViewById( R.id.WebViewToolBarTextView );
		webViewToolBarTextView.setText( StringTable.stringForKey("ViewingOnlineContent") );
		Button testBackButton        = (Button)              findViewById( R.id.TestBackButton );
		testBackButton.setOnClickListener( this );
		Button forwardButton         = (Button)              findViewById( R.id.ForwardButton );
		forwardButton.setOnClickListener( this );
		
		// Initialize configuration variables:
		displayingQuiz                = false;
		displayingQuizResults         = false;
		displayedQuizFromNext         = false;
		displayingQuizFromQuizResults = false;
		question                      = null;
		selectedAnswerIndex           = -1;
		newsLetterIDCorrecting        = -1;
		quizResultsQuizID             = -1;
		// Quizzes are possible only when the screen was opened from an issue. For the PL and PTL
		// publication types, a valid NABP and DOB are also required.
		canShowQuizzes                = loadedFromIssueScreen;
		
		// Can the user bring up quizzes?
		if( (Publications.currentPublicationType() == Publications.PublicationType.PL) || 
			(Publications.currentPublicationType() == Publications.PublicationType.PTL) )
		{
			UserData user_data = UserDB.get_user_data();
			canShowQuizzes =       canShowQuizzes
					            && user_data.isNABPValid()
					            && user_data.isDOBValid();
			if( loadedFromIssueScreen && !canShowQuizzes )
				Debug.log("ARTICLE", "Cannot show quizzes in this article screen because user does not have valid NABP or DOB.");
			else if( loadedFromIssueScreen && canShowQuizzes )
				Debug.log("ARTICLE", "Can show quizzes in this screen, user has valid NABP & DOB.");
		}
	}
	
	// Standard Activity startup methods:
	@Override
	protected void onStart()
	{
		Debug.log("ARTICLE", "ArticleActivity.onStart()");
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{
		Debug.log("ARTICLE", "ArticleActivity.onResume()");
		
		super.onResume();
		setCurrentScreenTitle("Article");
		if( loadedFromIssueScreen ) setPreviousScreenTitle( "Issue" );
		else {
			Component currentComponent = Menu.sharedInstance().currentComponent;
			if( currentComponent.parent != null ) setPreviousScreenTitle( currentComponent.parent.caption );
		}
		updateWidgetState();
	}
	
	// The quiz questions & quiz results are list views.
	public void onItemClick( android.widget.AdapterView parent, View v, int position, long id ) {
		if( displayingQuiz ) {
			// Remember the selected answer:
			selectedAnswerIndex = position;
			quizListView.invalidateViews(); // < Update the cells:  Refresh just the checkmark.
			
			// Store the answer:
			UserData user_data = UserDB.get_user_data();
			// Choices are stored only for authenticated users. For other users the checkmark lasts
			// only while this screen shows the question.
			if( user_data.authenticated ) {
				// Answer choices are letters:
				char answer_choice = 0;
				switch( position ) {
					case 0: answer_choice = 'A'; break;
					case 1: answer_choice = 'B'; break;
					case 2: answer_choice = 'C'; break;
					case 3: answer_choice = 'D'; break;
					default: Debug.log("ARTICLE", "onItemClick for position [" + position + "] which is outside of the number of choices for quiz questions." );
					         return;
				}
				UserDB.save_quiz_choice_for_user( question, user_data.uid, answer_choice );
			}
		}
		else if( displayingQuizResults ) {
			// User selected an incorrect response for a quiz: Jump to the quiz question.
			QuizResultsAdapter quizResultsAdapter = (QuizResultsAdapter) quizListView.getAdapter();
			// Each wrong-answer entry is an int array in which element 0 is the article ID and
			// element 1 is the question number. Both the quiz lookup and Course Material use the
			// article ID.
			newsLetterIDCorrecting = quizResultsAdapter.wrongAnswers.get( position )[ 0 ];
			question               = ContentBundle.get_quiz_for_article( newsLetterIDCorrecting );
			displayingQuizResults  = false;
			displayingQuizFromQuizResults = true;
			showQuizTable();
			updateWidgetState();
		}
	}
	
	// Handles the buttons of the bottom toolbar and of the web view toolbar:
	public void onClick(View view) {
		
		if( view.getId() == R.id.HomeButton) {
			Debug.log( "ARTICLE", "Home button pressed, popping to main menu." );
			ActivityFactory.handleActivityFinished( true, this );
			finish();
			ActivityList.sharedInstance().remove(this);
		}
		else if( view.getId() == R.id.NextButton) {
			Debug.log( "ARTICLE", "Next button pressed." );
			nextButtonPress();
		}
		else if( view.getId() == R.id.PreviousButton) {
			Debug.log( "ARTICLE", "Previous button pressed." );
			previousButtonPress();
		}
		else if( view.getId() == R.id.BackToResultsButton) {
			Debug.log( "ARTICLE", "Back to results button pressed." );
			backToResultsButtonPress();
		}
		else if( view.getId() == R.id.CourseMaterialButton) {
			Debug.log( "ARTICLE", "Course material button pressed." );
			courseMaterialButtonPress();
		}
		else if( view.getId() == R.id.SubmitQuizButton) {
			Debug.log( "ARTICLE", "Submit quiz button pressed." );
			submitQuizButtonPress();
		}
		else if( view.getId() == R.id.DetailDocButton) {
			Debug.log( "ARTICLE", "Detail document button pressed." );
			detailDocumentButtonPress();
		}
		else if( view.getId() == R.id.TOCButton) {
			Debug.log( "ARTICLE", "TOC button pressed, popping back to the Issue screen." );
			ActivityFactory.handleActivityFinished( false, this );
			finish();
			ActivityList.sharedInstance().remove(this);
		}
		else if( view.getId() == R.id.TestBackButton) {
			Debug.log( "ARTICLE", "Back button pressed." );
			backButtonPress();
		}
		else if( view.getId() == R.id.ForwardButton) {
			Debug.log( "ARTICLE", "Forward button pressed." );
			forwardButtonPress();
		}
	}

	private void backButtonPress() {
		if( articleWebView.canGoBack() ) {
			articleWebView.goBack();
		}
		else {
			// The user pressed back but there's no more content to back to,
			// so return to the non-web-page initial state by reloading the current 
			// article:
			hideWebControls();
			// With no history left, leaving the web page means reloading the article's own HTML,
			// which also resets the toolbar state.
			loadWebViewWithCurrentArticleContent();
		}
	}
	private void forwardButtonPress() {
		articleWebView.goForward();
	}
	
	private void submitQuizButtonPress() {
		int percentCorrect = percentCorrect();
		
		// Offer to upload the given quiz results if they're passing,
		// and offer to remind the user of a passing score if they are not:
		if( percentCorrect < 70 ) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder( this );
			EmptyListener buttonListener = new EmptyListener();
			alertBuilder
				.setTitle( StringTable.stringForKey("QuizResultsNotPassedErrorTitle") )
				.setMessage( StringTable.stringForKey("QuizResultsNotPassedErrorMsg") )
				.setPositiveButton("Ok", buttonListener );
			AlertDialog alert = alertBuilder.create();
			alert.show();
		}
		else {
			// Any quiz answers saved to cache are uploaded; but currently the quiz results are always uploaded.
			UserData user_data = UserDB.get_user_data();
			// Marks the results for this quiz as ready to submit before the network check, so the
			// request is recorded even when no upload happens now.
			UserDB.user_wants_to_submit_quiz_results( quizResultsQuizID, user_data.uid);
			
			// Network is required for upload:
			Network.perform_network_reachability_test(this);
			if( Network.network_is_available() ) 
			{
				// Start submitting results in a separate thread:
				new Thread(new Runnable(){
				    public void run()
				    {
						// We can upload from cache the quiz answers and results, if any, for this user:
						UserData user_data            = UserDB.get_user_data();
						boolean  upload_success       = QuizResultsUploadAsyncTask.uploadAllQuizResultsForUser(user_data.uid, user_data.NABP, user_data.DOB);
						int[]    success              = new int[1];
						         // The one-element arrays hold the values that
						         // QuizResultsUploadResult expects. Only success reflects the
						         // upload; the submitted counts are always 0.
						         success[0]           = (upload_success) ? 1 : 0;
						int[]    quizResultsSubmitted = new int[1];
						int[]    quizAnswersSubmitted = new int[1];
						         quizResultsSubmitted[0] = 0;
						         quizAnswersSubmitted[0] = 0;
						         
						// Upload complete:  Notify delegate:
						quizUploadResult = new QuizResultsUploadResult( 1, quizAnswersSubmitted, quizResultsSubmitted, success );
				        // Post a new runnable to execute back on UI thread and notify the delegate:
				        ArticleActivity.this.runOnUiThread(new Runnable() 
				        {
				            public void run() 
				            {
				            	ArticleActivity.this.onQuizResultsUploadAsyncTaskComplete( quizUploadResult );
				            }
				        });
				    }
				}).start();
				
				// Schedule the busy wheel to display for the length of the upload and then go away:
				quizUploadDialog = new ProgressDialog(this);
				quizUploadDialog.setIndeterminate(true);
				quizUploadDialog.setCancelable(false);
				quizUploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				quizUploadDialog.setTitle( StringTable.stringForKey("QuizResultsUploadMsgTitle") );
				quizUploadDialog.setMessage( StringTable.stringForKey("QuizResultsUploadingMsg") );
				quizUploadDialog.show();
			}
			else {
				// No network to upload to:  Notify of failure.
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder( this );
				EmptyListener buttonListener = new EmptyListener();
				alertBuilder
					.setTitle( StringTable.stringForKey("QuizResultsUploadAlertTitle") )
					.setMessage( StringTable.stringForKey("QuizResultsUploadAlertMsgNoNetwork") )
					.setPositiveButton("Ok", buttonListener );
				AlertDialog alert = alertBuilder.create();
				alert.show();
			}
		}
		
		// Tell Google Analytics about this:
		Issue issue = (Issue)(Menu.sharedInstance().currentComponent.parent);
		TRCGoogleAnalytics.trackSubmitQuiz( issue.identifier, (long) percentCorrect );
	}
	
	public void onQuizResultsUploadAsyncTaskComplete( QuizResultsUploadResult result )
	{
		// Dismiss the busy indicator:
		if( result.success[0] == 1 )
		{
			// Let the user see that it worked at the end of the submission,
			// so that this doesn't look like a hitch:
			quizUploadDialog.setMessage(StringTable.stringForKey("QuizResultsUploadMsgFinishedSuccess"));
			// On success the dialog stays up for 1000 ms with a finished message. The TimerTask
			// runs on the Timer's own thread, not the UI thread, and then ends that thread.
			final Timer timer = new Timer();
			timer.schedule(
				new TimerTask(){
					@Override
					public void run(){
						quizUploadDialog.dismiss();
						timer.cancel();
					}
				}, 1000L);
		}
		else
		{
			// Only dismiss the busy indicator immediately if something went wrong, and "Ok" will dismiss the alert dialog:
			quizUploadDialog.dismiss();
			
			// Display the result to the user and deregister this object:
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder( this );
			EmptyListener buttonListener = new EmptyListener();
			alertBuilder
				.setTitle( StringTable.stringForKey("QuizResultsUploadAlertTitle") )
				.setMessage( StringTable.stringForKey("QuizResultsUploadAlertMsgUploadFailure") )
				.setPositiveButton("Ok", buttonListener );
			AlertDialog alert = alertBuilder.create();
			alert.show();
		}
		quizUploadTask = null;
	}
	
	public void onQuizResultsUploadStart()
	{}
	
	private void backToResultsButtonPress()
	{
		displayingQuizFromQuizResults = false;
		displayingQuiz                = false;
		displayingQuizResults         = true;
		updateWidgetState();
	}
	
	private void courseMaterialButtonPress()
	{
		displayingQuiz                = false;
		displayingQuizFromQuizResults = false;
		
		// newsLetterIDCorrecting has the ID for the article to view,
		// so search for that ID in our article list and set the current 
		// article index to that index:
		currentArticleIndex = 0;
		for( int index=0; index < articles.size(); index++ ){
			Article article = (Article)articles.get( index );
			if( newsLetterIDCorrecting == article.identifier ) {
				currentArticleIndex = index;
				break;
			}
		}
		
		//updateWidgetState will reload the web view with this content:
		updateWidgetState();
	}
	
	private void detailDocumentButtonPress( )
	{
		Article article = (Article)articles.get(currentArticleIndex);
		// Children are cleared first, so repeated presses add exactly one detail-document child
		// rather than piling them up.
		article.removeAllChildren();

		// The detail document is either only available online, and then opened 
		// through a URL component, or a local document.  The content bundle
		// tells us which one it is:
		int detailDocID = ContentBundle.detail_document_for_article( article.identifier );
		// Online-only documents open through a URL component, and only if the network test passes.
		// Otherwise nothing opens.
		if( ContentBundle.is_detail_document_only_available_online(
				ContentBundle.detail_document_for_article( article.identifier ) ) ) 
		{
			if( Network.perform_network_test_warn_if_unavailable(this) ) {
				URL onlineDetailDocumentURL = new URL( 
						StringTable.stringForKey("DetailDocumentScreenTitleForOnlineOnlyDetailDocuments"),
						Network.constants().generate_detail_document_full_version_URL_for_detail_doc( detailDocID ) 
				);
				// This URL component is built here on demand and is marked as not recreatable from
				// a descriptor.
				onlineDetailDocumentURL.canBeRecreatedFromDescriptor = false;
				article.add( onlineDetailDocumentURL );
				onlineDetailDocumentURL.recordComponentSelection(this, null);
			}
		}
		else {
			// Regular local document:  Create a document descriptor and record it
			// to view it locally
			DetailDocument detailDoc = new DetailDocument();
			detailDoc.identifier = ContentBundle.detail_document_for_article( article.identifier );
			detailDoc.caption    = ContentBundle.get_detail_document_title( detailDoc.identifier );
			article.add(detailDoc);
		
			Bundle bundle = new Bundle();
			bundle.putBoolean("from_article_screen", true);
			if( loadedFromIssueScreen ) {
				// "MMyyyy" gives a two-digit month followed by a four-digit year. The issue
				// identifier is formatted as a date value.
				SimpleDateFormat formatter = new SimpleDateFormat( "MMyyyy" );
				bundle.putString( "issue_date", formatter.format( ((Issue)Menu.sharedInstance().currentComponent.parent).identifier ) );
			}
			detailDoc.recordComponentSelection(this, bundle);
		}
	}
	
	private void nextButtonPress() {
		// The next button either shows a quiz or advances to the next article (or 
		// shows the quiz result if user is authenticated).
		Debug.log("ARTICLE", "Next button press." );
		
		hideWebControls();

		// Get the current question:
		question = ContentBundle.get_quiz_for_article( ((Article)articles.get(currentArticleIndex)).identifier );
		
		// A quiz comes between an article and the next one only if quizzes are allowed and the
		// article has a question. A second Next press while the quiz is showing then advances, so
		// each article shows its quiz once on the way forward.
		if( !displayingQuiz && canShowQuizzes && question != null ) {
			// Moving next from the content to the quiz material:
			Debug.log("ARTICLE", "- Next item is quiz table." );
			showQuizTable();
			displayedQuizFromNext = true;
		}
		else if( displayingQuiz ) {
			displayingQuiz = false;
			// displayedQuizFromNext tells whether the quiz was reached going forward. Only then
			// does leaving it with Next advance the index. A quiz reached with Previous stays on
			// the same article.
			if( displayedQuizFromNext && (currentArticleIndex < (articles.size() - 1)) ) {
				// Was showing quiz from next:  Proceed to next subsection:
				Debug.log("ARTICLE", "- Was showing quiz, moving to next article." );
				currentArticleIndex++;
			}
			else if( displayedQuizFromNext && (currentArticleIndex == (articles.size() - 1)) )
			{
				// Was showing quiz from Next on the last quiz question:  Proceed to quiz results if user is authenticated:
				UserData user_data = UserDB.get_user_data();
				if( user_data.authenticated )
				{
					Debug.log("ARTICLE", "- Was showing quiz, moving to quiz results." );
					displayingQuizResults = true;
					displayingQuiz        = false;
				}
			}
		}
		else if( currentArticleIndex < (articles.size()-1) )
		{
			// Was not showing quiz from Next and could not show quiz, and there is another article:
			Debug.log("ARTICLE", "- Moving to next article." );
			currentArticleIndex++;
		}
		else if( UserDB.get_user_data().authenticated && canShowQuizzes )
		{
			Debug.log("ARTICLE", "- Moving to quiz results." );
			displayingQuizResults = true;
			displayingQuiz        = false;
		}
		
		updateWidgetState();
	}
	
	private void previousButtonPress() {
		// The previous button either shows a quiz or moves back to the previous article.
		Debug.log("ARTICLE", "Previous button press:" );
		
		// Stop displaying the quiz results:
		hideWebControls();
		if( displayingQuizResults ) {
			Debug.log("ARTICLE", "- Was showing quiz results, hiding them now." );
			displayingQuizResults = false;
			// Leaving the results shows the last article's quiz again as reached with Next (or the
			// last article when it has none), so Previous then shows that article and Next the results.
			question = ContentBundle.get_quiz_for_article( ((Article)articles.get(currentArticleIndex)).identifier );
			if( question != null ) {
				showQuizTable();
				displayedQuizFromNext = true;
			}
			updateWidgetState();
			return;
		}
		
		// If not displaying a quiz then we're staying on the same article.
		// Else, we've got the quiz to display for this article and we've
		// incremented the currentArticle index to the next article.
		// Get the quiz corresponding to the index for the currentArticleIndex:
		if( currentArticleIndex > 0 )
			question = ContentBundle.get_quiz_for_article( ((Article)articles.get(currentArticleIndex-1)).identifier );
		
		// Set the appropriate widget state:
		if( !displayingQuiz && canShowQuizzes && question != null ) {
			// If the current article has a quiz, show it (no index change):
			Debug.log("ARTICLE", "- Showing the previous article's quiz." );
			showQuizTable();
			displayedQuizFromNext = false;
		}
		else if( displayingQuiz ) {
			// Was displaying the quiz:  Move to the previous article:
			Debug.log("ARTICLE", "- Hiding quiz." );
			displayingQuiz = false;
			// Leaving a quiz with Previous goes back one article only if that quiz was reached
			// with Previous. A quiz reached with Next belongs to the article still at
			// currentArticleIndex.
			if( !displayedQuizFromNext && currentArticleIndex > 0 ) {
				Debug.log("ARTICLE", "- Moving to previous article." );
				currentArticleIndex--;
			}
		}
		else 
		{
			// There's not a quiz for this article, just move to the previous article:
			Debug.log("ARTICLE", "- Moving to previous article." );
			currentArticleIndex--;
		}
		
		updateWidgetState();
	}
	
	private void showQuizTable() {
		Debug.log("ARTICLE", "showQuizTable() called for question with questionNo = " + question.questionNo + ", quizID = " + question.quizID );
		displayingQuiz = true;
		
		selectedAnswerIndex = -1;
		
		// If we have completed the questions, pre-populate the screen
		// with the answer:
		UserData user_data = UserDB.get_user_data();
		if( user_data.authenticated )
			selectedAnswerIndex = UserDB.get_quiz_choice_for_user( question, user_data.uid );
		
		// Tell Google PageView that we've selected a quiz:
		Issue issue = (Issue)(Menu.sharedInstance().currentComponent.parent);
		SimpleDateFormat formatter = new SimpleDateFormat( "MMyyyy" );
		TRCGoogleAnalytics.trackPageView( "/Issue/" + formatter.format( issue.identifier ) + "/" + Integer.toString(((Article)articles.get(currentArticleIndex)).identifier) + "/CE" );
	}
	
	// When the intercepted webview tells us that a user has selected a url,
	// show the webview toolbar:
	private void showWebControls() {
		webViewToolBar.setVisibility( View.VISIBLE );
	}
	
	private void hideWebControls() {
		webViewToolBar.setVisibility( View.GONE );
	}
	
	public void onURLSelect( )
	{
		showWebControls();
	}
	public void onMonographSelect( int newsletter_id )
	{}
	public void onCustomURLSelect( String customURL )
	{
		((Article)articles.get(currentArticleIndex)).pushCustomURL( customURL, this, null, null );
	}
	
	// Show the current article, quiz, and/or detailDoc button:
	private void loadWebViewWithCurrentArticleContent()
	{
		Debug.log( "ARTICLE", "Loading web view with current article content." );
		
		Article article = (Article)articles.get(currentArticleIndex);
		String   html = new String();
		// The page is the style tag, if one is configured, then the section heading, then the
		// article HTML. An empty string is used when no style is set.
		html += "<html>" + "\n<body>\n" + StringTable.stringForKeyOrAlternate("ArticleContentStyleTagAndroid", "");
		html += "<h1>" + ContentBundle.section_for_article( article.identifier ) + "</h1>\n";
		html += ContentBundle.html_content_for_article( article.identifier );
		html += "\n</body>\n</html>";
		
		// The network base URL is the base for relative links in the article HTML.
		articleWebView.loadDataWithBaseURL( Network.constants().NETWORK_BASE_URL(), html, "text/html", "utf-8", null );
		
		if( loadedFromIssueScreen ) {
			
			SimpleDateFormat formatter = new SimpleDateFormat( "MMyyyy" );
			Issue issue = (Issue)(Menu.sharedInstance().currentComponent.parent);
			String    issue_date = formatter.format( issue.identifier );
			
			// Summary article or regular article?
			String   article_topic = ContentBundle.topic_for_article(article.identifier);
			// An article counts as the issue summary when its topic equals the issue's full month
			// name and year followed by " CE". Summary and regular articles are tracked under
			// different page paths.
			boolean  newsLetter    = article_topic.equals( new SimpleDateFormat("MMMM yyyy").format(issue.identifier) + " CE" );
			if( newsLetter ) {
				TRCGoogleAnalytics.trackPageView( "/Issue/" + issue_date + "/CEsummary" );
			} else
				TRCGoogleAnalytics.trackPageView( "/Issue/" + issue_date + "/" + Integer.toString(article.identifier) + "/article" );
		} else {
			TRCGoogleAnalytics.trackPageView( "/ArticleDD/" + Integer.toString(article.identifier) + "/article" );
		}
	}
	
	// Show the current button(s) available based on whether or not the 
	// article view, quiz table, or quiz results are currently displayed, 
	// and if we're not showing the web view, display the list view for
	// the quiz/quiz results:
	private void updateWidgetState() {
		
		// The quiz branch also requires results to be off, so if both flags are set, the results
		// screen wins.
		if( displayingQuiz && !displayingQuizResults ) {
			quizListView.setAdapter( new QuizQuestionAdapter() );
			quizListLayout.setVisibility( View.VISIBLE );
			articleWebView.setVisibility( View.GONE );
			quizQuestionHTMLTextView.setVisibility( View.VISIBLE );
			quizTableHeaderTextView.setVisibility( View.VISIBLE );
			quizResultsHeaderTextView.setVisibility( View.GONE );
			quizPercentageCorrectTextView.setVisibility( View.GONE );
			quizListView.setVisibility( View.VISIBLE );
			quizListSeparatorImageView.setVisibility( View.VISIBLE );
			quizQuestionHTMLTextView.setHTMLText( question.questionText );
			quizTableHeaderTextView.setText( StringTable.stringForKey("ChooseOneMsg") );
			quizListView.invalidateViews();
		}
		else if( displayingQuizResults ) {
			int percentCorrect = percentCorrect();
			quizListView.setAdapter( new QuizResultsAdapter() );
			quizListLayout.setVisibility( View.VISIBLE );
			articleWebView.setVisibility( View.GONE );
			quizQuestionHTMLTextView.setVisibility( View.GONE );
			quizTableHeaderTextView.setVisibility( View.VISIBLE );
			quizResultsHeaderTextView.setVisibility( View.VISIBLE );
			quizPercentageCorrectTextView.setVisibility( View.VISIBLE );
			quizListView.setVisibility( View.VISIBLE );
			quizResultsHeaderTextView.setText( StringTable.stringForKey("QuizResultsHeaderLabel") );
			quizPercentageCorrectTextView.setText( StringTable.stringForKey("QuizResultsNumAnswersCorrect") + percentCorrect + "%" );
			// At 100% there are no wrong answers to list, so the separator hides and the header
			// changes its wording.
			if( percentCorrect == 100 ) {
				quizListSeparatorImageView.setVisibility( View.GONE );
				quizTableHeaderTextView.setText( StringTable.stringForKey("QuizResultsAllCorrectInstructions") );
			} else {
				quizListSeparatorImageView.setVisibility( View.VISIBLE );
				quizTableHeaderTextView.setText( StringTable.stringForKey("QuizResultsWrongAnswerInstructions") );
			}
			quizListView.invalidateViews();
			
			// Tell Google Analytics that we're looking at quiz results:
			Issue issue = (Issue)(Menu.sharedInstance().currentComponent.parent);
			SimpleDateFormat formatter = new SimpleDateFormat( "MMyyyy" );
			TRCGoogleAnalytics.trackPageView( "/Issue/" + formatter.format( issue.identifier ) + "/CEQuizResults" );
		}
		else
		{
			quizListLayout.setVisibility( View.GONE );
			articleWebView.setVisibility( View.VISIBLE );
			// Every switch back to article mode reloads the web view from the current index.
			loadWebViewWithCurrentArticleContent(); // < Loads the current article into the web view
		}

		// See what buttons to show in the toolbar:
		updateToolbarButtonVisibility();
	}
	
	// Show either Previous & Next, or Previous & Submit Quiz: 
	private void updateToolbarButtonVisibility()
	{		
		// If displaying quiz results, the Previous, TOC and Submit Quiz buttons are shown:
		if( displayingQuizResults ) {
			previousButtonLayout.setVisibility( View.VISIBLE );
			backToResultsButtonLayout.setVisibility( View.GONE );
			courseMaterialButtonLayout.setVisibility( View.GONE );
			tocButtonLayout.setVisibility( View.VISIBLE );
			submitQuizButtonLayout.setVisibility( View.VISIBLE );
			nextButtonLayout.setVisibility( View.GONE );
			detailDocButtonLayout.setVisibility( View.GONE);
		} else if( displayingQuizFromQuizResults ) {
			previousButtonLayout.setVisibility( View.GONE );
			backToResultsButtonLayout.setVisibility( View.VISIBLE );
			courseMaterialButtonLayout.setVisibility( View.VISIBLE );
			submitQuizButtonLayout.setVisibility( View.GONE );
			nextButtonLayout.setVisibility( View.GONE );
			detailDocButtonLayout.setVisibility( View.GONE);
			tocButtonLayout.setVisibility( View.VISIBLE );
		} else {
			
			// Otherwise, submit quiz button hides, and then other buttons depend on position in article sequence:
			submitQuizButtonLayout.setVisibility( View.GONE );
			backToResultsButtonLayout.setVisibility( View.GONE );
			courseMaterialButtonLayout.setVisibility( View.GONE );
			
			// The Previous button shows if a quiz is displayed or if we're not on the first article of an issue:
			if(  (displayingQuiz)
				|| ( (loadedFromIssueScreen) && 
					 (articles.size() > 1) &&
					 (currentArticleIndex != 0) ) )
				previousButtonLayout.setVisibility( View.VISIBLE );
			else
				previousButtonLayout.setVisibility( View.GONE );

			// If the article has a detail document, show the detail document button:
			Article article = (Article)articles.get(currentArticleIndex);
			if( ContentBundle.article_has_detail_document( article.identifier ) ) {
				if( ContentBundle.is_detail_document_only_available_online( ContentBundle.detail_document_for_article(article.identifier) ) ) {
					detailDocButton.setBackgroundResource(R.drawable.detaildoconlineselector);
				}
				else {
					detailDocButton.setBackgroundResource(R.drawable.detaildocselector);
				}
				detailDocButtonLayout.setVisibility( View.VISIBLE );
			}
			else {
				detailDocButtonLayout.setVisibility( View.GONE );
			}
			
			// If this article was loaded from an issue, the next button shows if:
			// - there is another article OR
			// - the user is authenticated AND this is the last article AND quizzes can be shown
			if( loadedFromIssueScreen ) {
				
				tocButtonLayout.setVisibility( View.VISIBLE );
				
				// Can Next lead on to the quiz results with the submit quiz button?
				boolean displayingSubmitButton = (
					 UserDB.get_user_data().authenticated		// < One of the necessary conditions for viewing the button
				     && (currentArticleIndex == (articles.size()-1) )
					 && canShowQuizzes
				);
				
				// Next hides on the last article only when it could not lead on to the results.
				if( (currentArticleIndex >= (articles.size()-1)) &&	// Were we on the last article?
					!displayingSubmitButton )						// No quiz results to move on to?
				{
					nextButtonLayout.setVisibility( View.GONE );
				}
				else																// Else, there's more to show:  Show the next button:
					nextButtonLayout.setVisibility( View.VISIBLE);
			}
			else
			{
				tocButtonLayout.setVisibility( View.GONE );
				nextButtonLayout.setVisibility( View.GONE );
			}
		}
	}
	
	// The percent correct for the given set of articles in the current issue:
	private int percentCorrect()
	{
		UserData user_data = UserDB.get_user_data();
		final int numQuestionsForThisIssue = articles.size();
		int   index  = 0;
		quizResultsQuizID = -1;
		while ( index < numQuestionsForThisIssue )
		{
			QuizQuestion question = ContentBundle.get_quiz_for_article( ((Article)articles.get(index)).identifier );
			if( question != null ) {
				quizResultsQuizID = question.quizID;
				break;
			}
			index = index +1;
		}
		// This finds the quiz ID from the first article that has a question and stores it in
		// quizResultsQuizID. Submitting reads that field, so percentCorrect() must run before it.
		// If no article has a question, the ID stays -1.
		int totalQuestions = ContentBundle.get_question_count_for_quiz( quizResultsQuizID );
		int totalCorrectAnswers = UserDB.num_correct_questions_for_quiz( user_data.uid, quizResultsQuizID );
		// Zero questions gives 0 instead of dividing by zero. For example, 7 correct of 10 is
		// 70.0, which rounds to 70, and 2 of 3 is 66.67, which rounds to 67.
		float percentCorrect = (totalQuestions==0) ? 0 : ((float)totalCorrectAnswers / (float)totalQuestions) * 100;
		return Math.round(percentCorrect);
	}
	
	// This adapter lists the answer choices of the current quiz question:
	private class QuizQuestionAdapter extends BaseAdapter {
		
		// There are no hidden cells:
		@Override
		public boolean areAllItemsEnabled()
		{ return true; }
		
		// All cells are themselves enabled:
		@Override
		public boolean isEnabled(int position)
		{ return true; }

		// If we don't have a quiz to display, then the list is empty:
		@Override
		public boolean isEmpty()
		{ return (question==null) || (question.numAnswers == 0); }
		
		// If we have a question to display, then our item count is the number of answer choices:
		@Override
		public int getCount()
		{ 
			int objectCount = 0;
			// When there is no question, the count is 0, and the log is sent with
			// Debug.emailLog().
			if( question != null && ArticleActivity.this != null )
				objectCount = ArticleActivity.this.question.numAnswers;
			else 
			{
				if( question == null )
					Debug.log("ARTICLE", "In QuizQuestionAdapter, ArticleActivity.this.question is null" );

				if( ArticleActivity.this == null )
					Debug.log("ARTICLE", "In QuizQuestionAdapter, ArticleActivity.this is null" );
				
				Debug.log( "ARTICLE", "QuizQuestionAdapter is about to report 0 for getCount() because something is null, sending log to TRC." );
				Debug.emailLog();
			}
			return objectCount;
		}

		/**
		 * Assumes question is non-null and the index is within answerText. The list only asks for
		 * indices below getCount().
		 */
		@Override
		public Object getItem(int index)
		{ return question.answerText[ index ]; }

		// Assume that the View argument is a DynamicLengthTextCellWrapper:
		@Override
		public View getView(int index, View v, ViewGroup parent)
		{
			// The answer text is the item of interest for this item view:
			String answerText = (String)getItem( index );
			
			// Load in a new cell view if necessary:
			DynamicLengthTextCellWrapper cw;
			if( v == null ) {
				v = getLayoutInflater().inflate( R.layout.dynamiclengthtextcell, parent, false );
				cw = new DynamicLengthTextCellWrapper( v, true );
				
				// These cells shouldn't show the main image:
				cw.getImageView().setVisibility( View.GONE );
				v.setTag( cw );
			} else {
				cw = (DynamicLengthTextCellWrapper) v.getTag();
			}
			
			// Checkmark the one that was selected, if any:
			if( index == selectedAnswerIndex ) {
				cw.getAccessoryView().setBackgroundResource(R.drawable.checkmark);
				cw.getTextView().setTextColor(Color.BLUE);
			} else {
				cw.getAccessoryView().setBackgroundDrawable(null);
				cw.getTextView().setTextColor(Color.BLACK);
			}
			
			// Add pre-labels to the answer text for the different choices:
			String preFix = "";
			switch( index ) {
				case 0: preFix = "A.  "; break;
				case 1: preFix = "B.  "; break;
				case 2: preFix = "C.  "; break;
				case 3: preFix = "D.  "; break;
				default: Debug.log("ARTICLE", "Invalid position [" + index + "] in getView() for QuizQuestionAdapter" );
			}
			
			// Answer text cell:
			cw.getTextView().setHTMLText( preFix + answerText );
			return v;
		}

		@Override
		public int getViewTypeCount()
		{ return 1; }
		
		@Override
		public int getItemViewType( int index )
		{ return 0; }

		@Override
		public long getItemId(int position)
		{ return 0; }
	}
	
	// This adapter gets the list of wrong answers from the user database and displays them in a table:
	private class QuizResultsAdapter extends BaseAdapter {
		
		public List<int[]> wrongAnswers; // < Show only the contents of this list.
		
		// Construct the list of wrong answers to be shown by this view.  Here,
		// we gather all the newsletters for the current issue to determine which 
		// ones were answered incorrectly and should be listed:
		public QuizResultsAdapter()
		{
			UserData user_data = UserDB.get_user_data();
			
			// Article IDs are collected in list order, so the database can find wrong answers for
			// every article of the issue.
			int[] newsletters = new int[ArticleActivity.this.articles.size()];
			for( int i=0; i < ArticleActivity.this.articles.size(); i++ ) {
				newsletters[i] = ((Article)ArticleActivity.this.articles.get(i)).identifier;
			}
			wrongAnswers = UserDB.list_of_articles_with_wrong_answers_for_quiz(user_data.uid, newsletters);
		}
		
		// There are no hidden cells:
		@Override
		public boolean areAllItemsEnabled()
		{ return true; }
		
		// All cells are themselves enabled:
		@Override
		public boolean isEnabled(int position)
		{ return true; }

		// If there are no wrong answers, then the list is empty:
		@Override
		public boolean isEmpty()
		{ return (wrongAnswers==null) || (wrongAnswers.size() == 0); }
		
		// One item for each wrong answer:
		@Override
		public int getCount()
		{ return wrongAnswers.size(); }

		// Return the wrong answer for this position:  The newsletter article ID and the question number.
		@Override
		public Object getItem(int position)
		{ return wrongAnswers.get(position); }

		// Assume that the View argument is a DynamicLengthTextCellWrapper:
		@Override
		public View getView(int index, View v, ViewGroup parent)
		{
			// The wrong answer is the item of interest for this item view;
			// it is presented as 'Question n':
			int[] wrongAnswer = (int[])getItem( index );
			
			// Load in a new cell view if necessary:
			DynamicLengthTextCellWrapper cw;
			if( v == null ) {
				v = getLayoutInflater().inflate( R.layout.dynamiclengthtextcell, parent, false );
				cw = new DynamicLengthTextCellWrapper( v, true );
				
				// These cells shouldn't show the main image:
				cw.getImageView().setVisibility( View.GONE );
				v.setTag( cw );
			} else {
				cw = (DynamicLengthTextCellWrapper) v.getTag();
			}

			// No accessories:
			cw.getAccessoryView().setVisibility( View.GONE );
			
			// Question text cell (left-bound for wrong answers):
			int questionNumberAsIndex = wrongAnswer[1];
			cw.getTextView().setText( "Question " + questionNumberAsIndex );

			return v;
		}

		@Override
		public int getViewTypeCount()
		{ return 1; }
		
		@Override
		public int getItemViewType( int index )
		{ return 0; }

		@Override
		public long getItemId(int position)
		{ return 0; }
	}
}
