/*
 * Lists the sections of the detail document that is the shared menu's current component, and opens
 * a chosen section, the document's full version or the main menu. onCreate reads the launch
 * extras, logs a page view, wires the buttons and builds the adapter, which loads and sorts the
 * sections and sets sectionCount and isFullVersion. onResume sets the titles, clears the
 * document's child components and, on the first resume only, may open a section automatically.
 * Every way of opening something adds a child component to the menu tree and then calls
 * recordComponentSelection on it, passing the section's list position when it is a section.
 */
package trc.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

import trc.common.database.ContentBundle;
import trc.common.debug.Debug;
import trc.common.network.Network;
import trc.common.publication.DetailDocumentSectionReference;
import trc.common.utility.DynamicLengthTextCellWrapper;
import trc.common.utility.StringTable;
import trc.common.utility.TRCGoogleAnalytics;
import trc.common.xmlmenusystem.ActivityFactory;
import trc.common.xmlmenusystem.ContentActivity;
import trc.common.xmlmenusystem.DetailDocument;
import trc.common.xmlmenusystem.DetailDocumentSection;
import trc.common.xmlmenusystem.Menu;
import trc.common.xmlmenusystem.URL;

public class DetailDocumentActivity extends ContentActivity implements View.OnClickListener, AdapterView.OnItemClickListener 
{
	
	private DetailDocument 					menuComponent;
	private boolean 						firstTimeIn;
	private int 							sectionCount;
	private DetailDocumentSectionAdapter 	adapter;
	private ListView 						listView;
	private boolean							isFullVersion;
	private boolean							loadedFromArticleScreen;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detaildocument);
		Bundle b = getIntent().getExtras();
		if (b != null)
		{
			loadedFromArticleScreen = b.getBoolean("from_article_screen");
		}
		else
		{
			loadedFromArticleScreen = false;
		}

		// Assumes the menu's current component is a DetailDocument; any other type makes this cast
		// throw.
		this.menuComponent = (DetailDocument)Menu.sharedInstance().currentComponent;
		
		if (loadedFromArticleScreen)
		{
			// b is non-null here, because loadedFromArticleScreen can only be true when the extras
			// bundle exists.
			TRCGoogleAnalytics.trackPageView("/Isssue/"+b.getString("issue_date")+"/"+Integer.toString(menuComponent.identifier) + "/dd");
		}
		else
		{
			TRCGoogleAnalytics.trackPageView("/ArticleDD/"+Integer.toString(menuComponent.identifier) + "/dd");
		}
		
		Button detailDocButton = (Button)findViewById(R.id.DetailDocButton);
		detailDocButton.setOnClickListener(this);
		Button homeButton = (Button)findViewById(R.id.HomeButton);
		homeButton.setOnClickListener(this);
		
		// Must run before the adapter is built, because the adapter's constructor may set this
		// flag to true; resetting it afterwards would lose that.
		this.isFullVersion = false;
		
		this.listView = (ListView) findViewById(R.id.DetailDocumentListView);
		this.listView.setOnItemClickListener(this);
		// Built after setContentView, because its constructor calls hideFullVersionButton, which
		// looks up a view in this layout.
		this.adapter = new DetailDocumentSectionAdapter(menuComponent.identifier);
		this.listView.setAdapter(this.adapter);
		
		TextView tv = (TextView) findViewById(R.id.CondensedVersionTextView);
		// True only when at least one loaded section is marked as full version.
		if(this.isFullVersion)
		{
			tv.setText("Viewing Full Version");
		}
		else
		{
			tv.setText(StringTable.stringForKey("ViewingCondensedVersionLabel"));
		}
		
		this.firstTimeIn = true; //true when view loads
	}
	
	private class DetailDocumentSectionAdapter extends BaseAdapter
	{
		public DetailDocumentSectionReference[] sections;
		
		public DetailDocumentSectionAdapter(int detailDoc_id){
			Debug.log("DD", "Getting sections for detail document with ID = "+detailDoc_id+", then sorting them.");
			sections = ContentBundle.get_detail_document_sections_for_detail_doc_id(detailDoc_id);
			// Sorting fixes the list order, so list positions and the section indexes passed in
			// bundles refer to the sorted array.
			Arrays.sort(sections, new DetailDocumentSectionReference.DetailDocumentSectionReferenceComparator()); 
			DetailDocumentActivity.this.sectionCount = sections.length;
			//find out if we even have a full version...
			for(int i=0;i<sections.length;i++)
			{
				// The first full-version section found hides the full-version button and stops the
				// scan; later sections are not checked.
				if(sections[i].isFullVersion)
				{
					DetailDocumentActivity.this.hideFullVersionButton();
					DetailDocumentActivity.this.isFullVersion = true;
					break;
				}
			}
		}
		
		// ListAdapter interface

		public int getItemViewType(int position)
		{
			return 0;
		}

		public int getViewTypeCount()
		{
			return 1;
		}

		public boolean isEmpty()
		{
			return (this.sections.length == 0);
		}

		public boolean areAllItemsEnabled()
		{
			return true;
		}

		public boolean isEnabled(int position)
		{
			return true;
		}

		// Adapter interface

		public int getCount()
		{
			return this.sections.length;
		}

		public Object getItem(int position)
		{
			return this.sections[position];
		}

		public long getItemId(int position)
		{
			// Every row reports id 0, so click handling relies on the position instead.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			DetailDocumentSectionReference cellSection = (DetailDocumentSectionReference ) this.getItem(position);
			DynamicLengthTextCellWrapper cellWrapper;

			if (convertView == null)
			{
				// Passing the parent with attachToRoot false applies the ListView's layout params
				// without adding the row twice.
				convertView = DetailDocumentActivity.this.getLayoutInflater().inflate(R.layout.dynamiclengthtextcell, parent, false);

				cellWrapper = new DynamicLengthTextCellWrapper(convertView, true);
				
				// Gone, so the image takes no space in the cell.
				cellWrapper.getImageView().setVisibility(View.GONE);

				// The wrapper is stored as the tag so recycled rows reuse its views instead of
				// looking them up again.
				convertView.setTag(cellWrapper);
			}
			else
			{
				cellWrapper = (DynamicLengthTextCellWrapper ) convertView.getTag();
			}

			cellWrapper.getTextView().setHTMLText(cellSection.sectionName);

			return convertView;
		}
	}

	protected void onResume()
	{
		super.onResume();
		
		this.setCurrentScreenTitle(ContentBundle.get_detail_document_title(this.menuComponent.identifier));
		if(loadedFromArticleScreen)
		{
			this.setPreviousScreenTitle("Article");
		}
		else
		{
			this.setPreviousScreenTitle(this.menuComponent.parent.caption);
		}
		
		// Redraws the visible rows in case section text changed while the screen was hidden.
		this.listView.invalidateViews();
		
		// make sure we dont have any sections or full text showing ever.
		this.menuComponent.removeAllChildren();

		// Automatic opening happens only on the first resume, so returning from a section does not
		// reopen it.
		if(firstTimeIn)
		{
			firstTimeIn = false;
			
			if (this.menuComponent.sectionToDisplay != null)
			{
			    for (int ii = 0; ii < this.adapter.sections.length; ii++)
			    {
			        // Compared by name, and the first match wins; for example, if the sorted names
			        // are A, B, C and sectionToDisplay is C, index 2 is passed.
			        if (this.menuComponent.sectionToDisplay.equals(this.adapter.sections[ii].sectionName))
			        {
			            // create and record click on intended section
	                    DetailDocumentSection section=new DetailDocumentSection();
	                    this.menuComponent.add(section);
	                    Bundle b=new Bundle();
	                    b.putInt("detail_document_section_index", ii);
	                    section.recordComponentSelection(this,b);
			            return;
			        }
			    }

			    // A requested name that matches no section opens nothing, even when there is only
			    // one section.
			    return;
			}
			
			//If there's only one section, just display it for them.
			if(sectionCount == 1)
			{
				//create and record click on first section.
				DetailDocumentSection section=new DetailDocumentSection();
				this.menuComponent.add(section);
				Bundle b=new Bundle();
				b.putInt("detail_document_section_index", 0);
				section.recordComponentSelection(this,b);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id)
	{
		// push another section onto the menu tree and show it!
		DetailDocumentSection section=new DetailDocumentSection();
		this.menuComponent.add(section);
		
		Debug.log("DD", "User tapped a detail document section item in the list at position = "+position);
		
		Bundle b=new Bundle();
		b.putInt("detail_document_section_index", position);
		section.recordComponentSelection(this,b);
	}

	public void onClick(View view)
	{
		if (view.getId() == R.id.HomeButton)
		{
			// Ignores repeated presses once finishing, so the menu is not popped and the activity
			// list is not updated twice.
			if(!this.isFinishing())
			{	
				Debug.log("DD", "Home button pressed from detail document, popping to main menu.");
				// Signals the menu system to return to the main menu before this activity finishes
				// and leaves the shared activity list.
				ActivityFactory.handleActivityFinished(true,this);
				finish();
				ActivityList.sharedInstance().remove(this);
			}
			else
			{
				Debug.log("DD", "Home button pressed in detail document, but ignoring the press because the DD is already finishing.");
			}
		}
		else if (view.getId() == R.id.DetailDocButton)
		{
			Debug.log("DD", "Detail document button pressed.");
			// When the network is unavailable, the call warns the user and nothing is added to the
			// menu tree.
			if (Network.perform_network_test_warn_if_unavailable(this))
			{
				// The full-version URL is built from the document's identifier and shown under the
				// document's caption.
				URL urlMenuComponent = new URL(this.menuComponent.caption,Network.constants().generate_detail_document_full_version_URL_for_detail_doc(this.menuComponent.identifier));
				// Marks this URL component so it is not rebuilt from a descriptor.
				urlMenuComponent.canBeRecreatedFromDescriptor=false;
				
				this.menuComponent.add(urlMenuComponent);
				urlMenuComponent.recordComponentSelection(this,null);
			}
		}
	}
	
	private void hideFullVersionButton()
	{
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.DetailDocButtonLayout);
		// Skips hiding when the layout does not contain the button container.
		if(layout!=null)
			layout.setVisibility(View.GONE);
	}

}
