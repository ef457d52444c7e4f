/*
 * Shows a product's effectiveness ratings as a list of section headers and entries. onCreate takes
 * the ConsumerEffectivenessMonograph from the shared Menu, falling back to the current component's
 * parent, and hands its productMonograph to the inner adapter. Only once, at construction, the
 * adapter parses each non-empty effectiveness field into two parallel lists: cellContents holds a
 * header string or an entry, and cellType holds 0 or 1 for the same position. getView draws each
 * position by its type, and no row can be clicked.
 */
package trc.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import trc.common.database.MonographResultDetails;
import trc.common.database.MonographResultDetails.ProductFieldsNDC;
import trc.common.debug.Debug;
import trc.common.utility.HTMLTextView;
import trc.common.utility.StringTable;
import trc.common.xmlmenusystem.ConsumerEffectivenessMonograph;
import trc.common.xmlmenusystem.ContentActivity;
import trc.common.xmlmenusystem.Menu;

public class ConsumerEffectivenessActivity extends ContentActivity implements AdapterView.OnItemClickListener {

	private ConsumerEffectivenessMonograph component;
	private ListView listView;
	
	@Override
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		Debug.log("SEARCH", "ConsumerEffectivenessActivty.onCreate()");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consumereffectiveness);
		
		listView = (ListView)findViewById(R.id.monographListView);
		
		
		// The cast throws when the current component is something else, and the catch then takes
		// that component's parent.
		try {
			component = (ConsumerEffectivenessMonograph)(Menu.sharedInstance().currentComponent);
		} catch (Exception e) {
			Debug.log("SEARCH", "In ConsumerEffectivenessActivty.onCreate() current component is not a consumer effectiveness component, grabbing from current component's parent.");
			
			component = (ConsumerEffectivenessMonograph)(Menu.sharedInstance().currentComponent.parent);
			componentAtActivityStart = component; //Fix the state so that when we come back to this activity later we don't encounter the same exception.
		}
		
		listView.setOnItemClickListener(this);
		// The adapter's lists are built here only once, so onResume redraws the list but never
		// reparses the fields.
		listView.setAdapter(new ConsumerEffectivenessAdapter(component.productMonograph));
	}
	
    
    protected void onStart() {
    	Debug.log("SEARCH", "ConsumerEffectivenessActivty.onStart()");
		
    	super.onStart();
    }

    protected void onResume() {
    	Debug.log("SEARCH", "ConsumerEffectivenessActivty.onResume()");
		
    	super.onResume();

    	setCurrentScreenTitle(component.caption);
		if (component.parent != null) {
			setPreviousScreenTitle(component.parent.caption);
		}
    	
    	listView.invalidateViews();
    }
    

    /**
     * The adapter marks every row disabled, so this listener is left empty.
     */
    public void onItemClick(AdapterView<?> list, View view, int position, long index){
    	return;
    }
    

	private class ConsumerEffectivenessAdapter extends BaseAdapter {
		
		/**
		 * Runs parallel to cellType: a String header where the type is 0 and a
		 * ConsumerEffectivenessEntry where it is 1.
		 */
		private ArrayList<Object> cellContents;
		private ArrayList<Integer> cellType;
		
	    private class ConsumerEffectivenessEntry {
	    	public String title;
	    	public String details;
	    	
	    	public ConsumerEffectivenessEntry(String t, String d){
	    		title = t;
	    		details = d;
	    	}
	    }
		
		public boolean isEmpty() {
			return (cellContents.size() == 0);
		}
		
		public int getCount() {
			return cellContents.size();
		}
		
		public Object getItem(int index) {
			return cellContents.get(index);
		}

		/**
		 * The id is just the row's type, so many rows share the same id.
		 */
		public long getItemId(int index) {
			return cellType.get(index);
		}
			
		/**
		 * Every row is disabled, so none can be selected or clicked.
		 */
		public boolean isEnabled(int index) {
			return false;
		}
			
		public int getItemViewType(int index) {
			return cellType.get(index);
		}
		
		/**
		 * Two view types, matching getItemViewType, make ListView pass getView only recycled views
		 * built for the same type.
		 */
		public int getViewTypeCount() {
			return 2;
		}
		
		
		public ConsumerEffectivenessAdapter(MonographResultDetails details){
			cellContents = new ArrayList<Object>();
			cellType = new ArrayList<Integer>();
			

			// Walks every field from the Effective field up to NUM_PRODUCT_FIELDS. Each non-empty
			// field adds at most one header from the switch, then one entry per non-empty bolded
			// section.
			for (int i = ProductFieldsNDC.ProductFieldEffective.toInt(); i < MonographResultDetails.NUM_PRODUCT_FIELDS; i++) {
				String fText = (String)details.monographFields[i];
				if (fText != null && fText.length() > 0) {
					ProductFieldsNDC fieldKey = ProductFieldsNDC.fromInt(i);
					
					//Parse out each bolded portion of the effectiveness field (each bolded portion should be followed
					//immediately by its detail, though that may not be the case, in which case we represent
					//either the title or details of that section by the empty string.
					switch (fieldKey) {
					case ProductFieldEffective:
						cellContents.add(StringTable.stringForKey("ProductFieldEffective"));
						cellType.add(0);
						break;
					case ProductFieldLikelyEffective:
						cellContents.add(StringTable.stringForKey("ProductFieldLikelyEffective"));
						cellType.add(0);
						break;
					case ProductFieldPossiblyEffective:
						cellContents.add(StringTable.stringForKey("ProductFieldPossiblyEffective"));
						cellType.add(0);
						break;
					case ProductFieldPossiblyIneffective:
						cellContents.add(StringTable.stringForKey("ProductFieldPossiblyIneffective"));
						cellType.add(0);
						break;
					case ProductFieldLikelyIneffective:
						cellContents.add(StringTable.stringForKey("ProductFieldLikelyIneffective"));
						cellType.add(0);
						break;
					case ProductFieldIneffective:
						cellContents.add(StringTable.stringForKey("ProductFieldIneffective"));
						cellType.add(0);
						break;
					case ProductFieldInsufficientEvidence:
						cellContents.add(StringTable.stringForKey("ProductFieldInsufficientEvidence"));
						cellType.add(0);
						break;
					}
					// Example: "<b>Acne</b>. Gel helps<br><b>Burns</b>" loses its "<br>" and
					// splits into "", "Acne</b>. Gel helps" and "Burns</b>". The empty first piece
					// is skipped, and the other two become the entries (Acne, Gel helps) and
					// (Burns, empty string).
					fText = fText.replace("<br>", "");
					String [] terms = fText.split("<b>");
					
					for (int j = 0; j < terms.length; j++) {
						if (terms[j] != null && terms[j].length() > 0){
							ConsumerEffectivenessEntry entry = null;
							String [] subterms = terms [j].split("</b>");
							
							// A piece with no "</b>" becomes the whole title. A missing details
							// part becomes the empty string, because split drops trailing empty
							// strings.
							String title = (subterms != null && subterms.length > 0 ? subterms[0] : "");
							String entryDetails = (subterms != null && subterms.length > 1 ? subterms[1] : "");
							if (entryDetails.length() > 0){
								// Only a single leading period is removed, and only before
								// trimming, so " .x" keeps its period.
								if (entryDetails.charAt(0) == '.'){
									entryDetails = entryDetails.substring(1); //Get rid of starting period
								}
								entryDetails = entryDetails.trim(); //Get rid of any surrounding white space.
							}
							entry = new ConsumerEffectivenessEntry(title, entryDetails);
							cellContents.add(entry);
							cellType.add(1);
						}
					}
				}
			}
		}

		
		/**
		 * Builds each row from its type in cellType.
		 */
		public View getView(int index, View convertView, ViewGroup parent) {
			int type = cellType.get(index);
			switch(type) {
			case 0: //"SectionHeader" cell, to be image,text or text only and have a light gray background
				// Only a new header view gets the light gray background; a recycled header view
				// already carries it.
				if (convertView == null) {
					LayoutInflater inflater = getLayoutInflater();
					convertView = inflater.inflate(R.layout.groupedtablesectionheadercell, parent, false);
					convertView.setBackgroundResource(R.color.lightGrayColor);
				}
				ImageView image = (ImageView)convertView.findViewById(R.id.GroupedTableSectionHeaderImage);
				
				// The first row in the list shows no image, while every later header shows it.
				if (index == 0) {
					image.setVisibility(View.GONE);
				} else {
					image.setVisibility(View.VISIBLE);
				}
				HTMLTextView htmlTextView = (HTMLTextView)convertView.findViewById(R.id.HTMLTextView);
				htmlTextView.setTextColor(Color.BLACK);
				htmlTextView.setHTMLText((String)cellContents.get(index));
				break;
			case 1:
				// This branch always inflates a new view and ignores convertView, so hiding the
				// details view below never carries over to another row.
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.consumereffectivenesscell, parent, false);
				ConsumerEffectivenessEntry entry = (ConsumerEffectivenessEntry)cellContents.get(index);
				
				TextView header = (TextView)convertView.findViewById(R.id.EffectivenessHeader);
				header.setText(entry.title);
				TextView details = (TextView)convertView.findViewById(R.id.EffectivenessText);
				// When an entry has no details, its text view is hidden rather than left empty, so
				// only the title shows.
				if (entry.details != null && entry.details.length() > 0){
					details.setText(entry.details);
				} else {
					details.setVisibility(View.GONE);
				}
				break;
			}
			return convertView;
		}
	}
}
