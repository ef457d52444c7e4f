/*
 * Builds the table-of-contents screen for one issue: it finds the Issue menu component, loads that
 * issue's article references from the content database by date, sorts them, and turns them into a
 * flat list of section-header and article cells for a ListView. In the same sorted order it
 * rebuilds the Issue's children as one Article per reference, so a cell's articleListIndex is both
 * an index into fullArticleList and into the Issue's children, and taps, the Next button and the
 * return from an article screen all select children by that index. For PL and PTL publications it
 * can also show a popup asking for an NABP ID and birth date and save them in the user database.
 */
package trc.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import trc.common.database.ContentBundle;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.debug.Debug;
import trc.common.publication.ArticleReference;
import trc.common.utility.DynamicLengthTextCellWrapper;
import trc.common.utility.EmptyListener;
import trc.common.utility.HTMLTextView;
import trc.common.utility.TRCGoogleAnalytics;
import trc.common.xmlmenusystem.ActivityFactory;
import trc.common.xmlmenusystem.Article;
import trc.common.xmlmenusystem.ContentActivity;
import trc.common.xmlmenusystem.Issue;
import trc.common.xmlmenusystem.Menu;

public class IssueActivity extends ContentActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Clicks go to onItemClick; single choice mode keeps one row checked.
	 */
	private ListView list;
	/**
	 * Flat adapter data: header cells and article cells in display order.
	 */
	private ArrayList< ArticleListViewCell > listViewContents;
	private Issue menuComponent;
	/**
	 * These two flags are reset only in onCreate, so each activity instance prompts at most once
	 * for each missing value.
	 */
	private boolean haveAskedForNABP;
	private boolean haveAskedForDOB;
	private PopupWindow nabpPopup;
	private EditText nabp;
	private DatePicker dob;
	private View issueView;
	
	/**
	 * articleListIndex is -1 for section headers and otherwise the article's index in the sorted
	 * fullArticleList.
	 */
	private class ArticleListViewCell
	{
		public boolean isSectionHeader;
		public String text;
		public int articleListIndex;
		/**
		 * Header rows hide their divider image at position 0, so the first section has no line
		 * above it.
		 */
		public void configureViewToDisplayCell(View c, int position)
		{
			ImageView imageView = (ImageView) c.findViewById(R.id.GroupedTableSectionHeaderImage);
			if( position == 0 )
				imageView.setVisibility(View.GONE);
			else
				imageView.setVisibility(View.VISIBLE);
			
			HTMLTextView textView = (HTMLTextView) c.findViewById(R.id.HTMLTextView);
			textView.setHTMLText(this.text);
		}
		public void configureViewToDisplayCellWithWrapper(DynamicLengthTextCellWrapper wrapper)
		{
			wrapper.getImageView().setVisibility(View.GONE);
			wrapper.getTextView().setHTMLText(this.text);
		}
	}
	/**
	 * Headers return false from isEnabled, so the ListView sends item clicks only for article
	 * cells, never for a header whose index is -1.
	 */
	private class IssueAdapter extends BaseAdapter
	{
		public boolean areAllItemsEnabled()
		{
			return false;
		}
		public boolean isEnabled(int position)
		{
			ArticleListViewCell c = (ArticleListViewCell) getItem(position);
			return ! c.isSectionHeader;
		}
		public boolean isEmpty()
		{
			return listViewContents.isEmpty();
		}
		public int getCount()
		{
			return listViewContents.size();
		}
		public Object getItem(int position)
		{
			return listViewContents.get(position);
		}
		public long getItemId(int position)
		{
			return 0;
		}
		/**
		 * Two view types keep the ListView from passing a header layout into an article row when
		 * it recycles views: type 1 is a header, type 0 an article.
		 */
		public int getViewTypeCount()
		{
			return 2;
		}
		public int getItemViewType(int position)
		{
			ArticleListViewCell c = (ArticleListViewCell) getItem(position);
			return c.isSectionHeader ? 1 : 0;
		}
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ArticleListViewCell c = (ArticleListViewCell) getItem(position);
			if( c.isSectionHeader )
			{
				if( convertView == null )
				{
					convertView = getLayoutInflater().inflate(R.layout.groupedtablesectionheadercell, parent, false);
				}
				c.configureViewToDisplayCell(convertView, position);
			}
			else
			{
				// The wrapper is stored in the view's tag so recycled article rows reuse their
				// lookups.
				DynamicLengthTextCellWrapper wrapper;
				if( convertView == null )
				{
					convertView = getLayoutInflater().inflate(R.layout.dynamiclengthtextcell, parent, false);
					wrapper = new DynamicLengthTextCellWrapper(convertView, true);
					convertView.setTag(wrapper);
				}
				else
				{
					wrapper = (DynamicLengthTextCellWrapper) convertView.getTag();
				}
				
				c.configureViewToDisplayCellWithWrapper(wrapper);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Kept in the order set by ArticleReferenceComparator after onCreate sorts it.
	 */
	private ArticleReference[] fullArticleList;

	/**
	 * Builds the issue-date string passed to the article query. Calendar.MONTH counts from zero,
	 * so a month value of 2 prints as "03"; day 5 prints as "05", and the time is always 00:00:00.
	 */
	private String convertIssueDateToSQLiteDateString()
	{
		Date date = menuComponent.identifier;
		
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);

		return String.format("%d", calendar.get(Calendar.YEAR)) + "-" + String.format("%02d", calendar.get(Calendar.MONTH) + 1) + "-" +
				String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)) + " 00:00:00";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Debug.log("ISSUE", "IssueActivity.onCreate()");
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.issue);
		
		haveAskedForNABP = false;
		haveAskedForDOB = false;
		issueView = findViewById(R.id.issueView);
		
		this.list = (ListView) this.findViewById(R.id.IssueListView);
		this.list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.list.setOnItemClickListener(this);
		
		// Retrieve an Issue object from the menu to populate the list view.
		try
		{
			// If the current component is not an Issue the cast throws, and the current
			// component's parent is taken as the Issue.
			menuComponent = (Issue) Menu.sharedInstance().currentComponent;
		}
		catch( Exception e )
		{
			Debug.log("ISSUE", "In IssueActivity.onCreate() current component is not an issue, grabbing issue from current component's parent.");
			menuComponent = (Issue) Menu.sharedInstance().currentComponent.parent;
		}
		
		// Now that we have our Issue object, pull the list of articles from the database.
		fullArticleList = ContentBundle.get_article_references_for_issue( this.convertIssueDateToSQLiteDateString( ) );
		
		// If we were unable to retrieve the list of articles from the database then we need to
		// display an error to the user.
		if( fullArticleList == null || fullArticleList.length == 0 )
		{
			// On an empty or null result the method returns early, so no adapter is set and the
			// Home and Next buttons get no listeners.
			Debug.log("ISSUE", "Issue screen error:");
			Debug.log("ISSUE", "- No articles returned for query for issue with date string = " + convertIssueDateToSQLiteDateString());
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("An error has ocurred resulting in no articles to display for this issue, do you want to send the log of this application session to Acme Health Publishing to assist their efforts to resolve the issue?")
			.setTitle("No Articles Found For Issue")
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int id)
				{
					dialog.dismiss();
					Debug.log("ISSUE", "- User chose to email the log.");
					Debug.emailLog();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int id)
				{
					dialog.cancel();
					Debug.log("ISSUE", "- User chose NOT to email the log.");
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			
			return;
		}
		
		// Sort the articles with the article comparator.
		Arrays.sort( fullArticleList, new ArticleReference.ArticleReferenceComparator() );

                //remove article TOC from menu components
                menuComponent.removeAllChildren();
		
		// Populate the list view contents by determining what sections are represented by the list of loaded articles.
		listViewContents = new ArrayList< ArticleListViewCell >();
		// Compared with equalsIgnoreCase, so sections that differ only in case, such as "Drugs"
		// and "drugs", share one header spelled like the first.
		String currentSection = "";
		for( int a = 0; a < fullArticleList.length; a++ )
		{
			ArticleReference r = fullArticleList[ a ];
			
			//Create an article for each iteration
			Article article = new Article("Article", Integer.toString(r.newsLetterID));
			// Added in the same order as the cells, which keeps child index a equal to the article
			// cell's articleListIndex.
			menuComponent.add(article);

			// If the current article's section is different than the last one, then create a section header cell,
			// currentSection should be initialized to "" so the first article's section should trigger this.
			if( ! r.section.equalsIgnoreCase(currentSection))
			{
				ArticleListViewCell cell = new ArticleListViewCell();
				cell.isSectionHeader = true;
				cell.text = r.section;
				cell.articleListIndex = -1;
				listViewContents.add( cell );
				currentSection = r.section;
			}
			
			// Add the article's cell to the current section.
			ArticleListViewCell cell = new ArticleListViewCell();
			cell.isSectionHeader = false;
			cell.text = r.topic;
			cell.articleListIndex = a;
			listViewContents.add( cell );
		}
		
		// Assign an adapter to the list view to load it's contents.
	    IssueAdapter adapter = new IssueAdapter( );
	    this.list.setAdapter(adapter);
		 
	    Button button = (Button) this.findViewById(R.id.HomeButton);
		button.setOnClickListener(this);
		
		button = (Button) this.findViewById(R.id.NextButton);
		button.setOnClickListener(this);
	}
	
	@Override
	protected void onStart( )
	{
		Debug.log("ISSUE", "IssueActivity.onStart()");
		super.onStart();
		// The pattern gives month then four-digit year, six characters, in the tracked page path.
		SimpleDateFormat sdf = new SimpleDateFormat("MMyyyy");
		TRCGoogleAnalytics.trackPageView("/Issue/"+ sdf.format(this.menuComponent.identifier) + "/TOC");
	}
	
	@Override
	protected void onResume()
	{
		Debug.log("ISSUE", "IssueActivity.onResume()");
		
		super.onResume();
		
		// See if we're popping from an article screen, if so, we'll need to display the previously displayed article.
		int lastNewsletterIDViewed = -1;
		// The id is read once and reset to -1, so returning to this screen a second time does not
		// reopen the same article.
		if( menuComponent.newsletterIDToDisplay != -1 )
		{
			lastNewsletterIDViewed = menuComponent.newsletterIDToDisplay;
			menuComponent.newsletterIDToDisplay = -1;
		}
		
		if( lastNewsletterIDViewed != -1 )
		{
			// The child index a found here is the same index onItemClick would use, so the article
			// is reopened as if it had been tapped.
			for( int a = 0; a < menuComponent.children().size(); a++ )
			{
				Article article = (Article) menuComponent.children().get(a);
				if( article.identifier == lastNewsletterIDViewed )
				{
					Bundle extras = new Bundle();
					extras.putBoolean("from_issue_screen", true);
					extras.putInt("article_child_index", a);
					article.recordComponentSelection(this, extras);
					break;
				}
			}
		}
		
		this.setCurrentScreenTitle(this.menuComponent.captionSecondLine);
		if( this.menuComponent.parent != null )
		{
			this.setPreviousScreenTitle(this.menuComponent.parent.caption);
		}
		this.list.invalidateViews();
		
		// If we're dealing with a CE enabled publication (PL or PTL) then we make sure
		// we have the user's NABP ID and DOB on hand, if don't and we haven't asked for either yet, display a modal dialog
		// to collect it.
		if(Publications.currentPublicationType() == Publications.PublicationType.PL ||
		   Publications.currentPublicationType() == Publications.PublicationType.PTL)
		{
			UserData u = UserDB.get_user_data( );
			// The DOB prompt runs only if no NABP prompt has been shown, and both cases show the
			// same dialog, which holds both fields.
			if( ! u.isNABPValid( ) && ! haveAskedForNABP )
			{
				haveAskedForNABP = true;
				showNABPDialog();
			}
			else if( ! haveAskedForNABP && ! u.isDOBValid( ) && ! haveAskedForDOB )
			{
				haveAskedForDOB = true;
				showNABPDialog();
			}
		}
	}
	
	private void showNABPDialog( )
	{
		// Posting to issueView runs the popup code from the view's message queue after onResume
		// returns, and the popup is anchored to issueView's window.
		issueView.post( new Runnable( )
		{
			public void run( )
			{
				// Display a modal dialog that will take up most of the screen to request the user's NABP ID.
				Display display = IssueActivity.this.getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				
				// The popup covers 80% of each screen side: a 1080 by 1920 display gives 864 by
				// 1536.
				int width = (int) (((float) size.x) * 0.8);
				int height = (int) (((float) size.y) * 0.8);
				
				LayoutInflater inflater = LayoutInflater.from(IssueActivity.this);
				View nabpView = inflater.inflate(R.layout.nabpmodalview, null, false);
				
				nabp = (EditText) nabpView.findViewById(R.id.nabp);
				dob = (DatePicker) nabpView.findViewById(R.id.dob);
				
				TextView textView = (TextView) nabpView.findViewById(R.id.nabpLabel);
				textView.setText("Your account does not have an NABP ID associated with it.  Without this information we cannot enable CE functionality.  Please enter your NABP ID e-Profile number below:");
				
				textView = (TextView) nabpView.findViewById(R.id.dobLabel);
				textView.setText("Date of birth:");
				
				Button button = (Button) nabpView.findViewById(R.id.cancelButton);
				// The Cancel and Save buttons report to this activity's onClick, which tells them
				// apart from the Home and Next buttons by view id.
				button.setOnClickListener(IssueActivity.this);
				
				button = (Button) nabpView.findViewById(R.id.saveButton);
				button.setOnClickListener(IssueActivity.this);
				
				nabpPopup = new PopupWindow(nabpView, width, height, true);
				nabpPopup.showAtLocation(issueView, Gravity.CENTER, 0, 0);
			}
		});
	}
	
	/**
	 * Must be called only while the popup is showing, because nabpPopup is null afterwards;
	 * clearing nabp and dob drops the popup's views.
	 */
	private void dismissNABPDialog( )
	{
		nabpPopup.dismiss();
		nabpPopup = null;
		nabp = null;
		dob = null;
	}
	
	private void saveNABPDialogValues( )
	{
		UserData u = UserDB.get_user_data( );
		
		boolean succeeded = false;
		
		String nabpString = nabp.getText().toString();
		// Lengths outside 6 to 10 show an error and leave the popup open, for example a
		// 5-character entry.
		if( nabpString != null && ( nabpString.length() < 6 || nabpString.length() > 10 ) )
		{
			succeeded = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("NABP e-Profile numbers must be from 6 to 10 characters long.")
					.setTitle("Invalid NABP e-Profile Number")
					.setPositiveButton("Ok", new EmptyListener());
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if( nabpString != null && nabpString.length() > 0 )
		{
			u.NABP = nabpString;
			succeeded = true;
		}
		
		// DatePicker months count from zero and the year is not stored, so the first month, day 9,
		// is saved as "1/9".
		String dobString = Integer.toString(dob.getMonth() + 1) + "/" + Integer.toString(dob.getDayOfMonth());
		if( dobString != null && dobString.length() > 0 )
		{
			u.DOB = dobString;
		}
		
		// Only a valid NABP entry writes the user record and closes the popup; otherwise the DOB
		// set on u is not saved.
		if( succeeded )
		{
			UserDB.set_user_data(u);
			Debug.log("NABP", "Set NABP to " + nabpString + " and set DOB to " + dobString);
			dismissNABPDialog();
		}
	}
	
	/**
	 * Headers are disabled, so position always points at an article cell here.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id )
	{
		// The position should be an index into the underlying list of cells that I created for the list.
	  ArticleListViewCell c = this.listViewContents.get(position);
	  this.pushArticleActivity( c.articleListIndex );
	}
	
	public void onClick(View v)
	{
		// Home tells ActivityFactory the activity is done, then finishes it and drops it from
		// ActivityList.
		if (v.getId() == R.id.HomeButton)
		{
			Debug.log("ISSUE", "Home button pressed, popping to main menu.");
			// Tell ActivityFactory to finish the issue activity and pop back to the main menu.
			ActivityFactory.handleActivityFinished( true, this );
			
                        this.finish();
                        ActivityList.sharedInstance().remove(this);
		}
		else if (v.getId() == R.id.NextButton)
		{
			// Index 0 is the first article in sorted order, which is also the first child of the
			// Issue.
			Debug.log("ISSUE", "Next button pressed, launching activity for article at index 0.");
			// Launch the activity for the first article.
			this.pushArticleActivity(0);
		}
		else if (v.getId() == R.id.cancelButton )
		{
			dismissNABPDialog();
		}
		else if (v.getId() == R.id.saveButton )
		{
			saveNABPDialogValues();
		}
	}
	
	/**
	 * The index is checked against the Issue's children, which onCreate built in step with
	 * fullArticleList.
	 */
	private void pushArticleActivity(int articleIndex)
	{
		if (menuComponent.children().size() > 0 && articleIndex < menuComponent.children().size())
		{
			Debug.log("ISSUE", "Calling the activity factory for article at index " + articleIndex);
			
			Bundle extras = new Bundle();
			extras.putBoolean("from_issue_screen", true);
			extras.putInt("article_child_index", articleIndex);
			this.menuComponent.children().get(articleIndex).recordComponentSelection(this, extras);
		}
		else
		{
			Debug.log("ISSUE", "Invalid index [" + articleIndex + "] passed to IssueActivity.pushArticleActivity()");
		}
	}
}
