/*
 * Models one row of drug-interaction search results: a header pairing a drug with a product, plus
 * InteractionDetail entries kept sorted by traffic-light level and then by drug name.
 * addInteractionDetail inserts each detail in order and lowers the item's own level and traffic
 * text when a detail has a lower level, so the row header carries the lowest level among its
 * details. didSelect flips the expanded flag, and generateViewForContext builds a new view tree on
 * every call, adding detail content only while expanded. The nested comparator orders items by
 * severity, product or drug, breaking ties on the other two keys.
 */
package trc.common.database;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;

import trc.common.Publications;
import trc.common.Publications.PublicationType;
import trc.common.R;
import trc.common.utility.StringTable;

public class InteractionItem
{
	/**
	 * Sorts by the primary key chosen at construction, then breaks ties with the other two keys in
	 * a fixed order for each sort type; for example, SORT_BY_DRUG compares drug name, then
	 * severity, then product name.
	 */
	public static class InteractionItemComparator implements Comparator<InteractionItem>
	{
	    public enum SortType
	    {
	    	SORT_BY_SEVERITY,
	    	SORT_BY_PRODUCT,
	    	SORT_BY_DRUG
	    }
 
	    private SortType	type;
	    
	    public InteractionItemComparator( SortType sortType )
	    {
	    	super();
	    
	    	type = sortType;
	    }
	    
		public int compare( InteractionItem item1, InteractionItem item2 )
		{
			int	 returnValue;
			
			switch( type )
			{
				case SORT_BY_DRUG:
					returnValue = compareDrug( item1, item2 );
	
					if( returnValue == 0 )
					{
						returnValue = compareSeverity( item1, item2 );
						
						if( returnValue == 0 )
						{
							returnValue = compareProduct( item1, item2 );
						}
					}
					break;
	
				case SORT_BY_PRODUCT:
					returnValue = compareProduct( item1, item2 );
					
					if( returnValue == 0 )
					{
						returnValue = compareSeverity( item1, item2 );
						
						if( returnValue == 0 )
						{
							returnValue = compareDrug( item1, item2 );
						}
					}					
					break;

				case SORT_BY_SEVERITY:
					returnValue = compareSeverity( item1, item2 );
					
					if( returnValue == 0 )
					{
						returnValue = compareDrug( item1, item2 );
						
						if( returnValue == 0 )
						{
							returnValue = compareProduct( item1, item2 );
						}
					}
					break;
					
				default:
					returnValue = 0;
					break;
			}
			
			return returnValue;
		}
		
		/**
		 * A lower trafficLightLevel sorts first, so level 0 comes before 1 and 2, and items that
		 * never received a detail keep 9999 and sort last.
		 */
		private int compareSeverity( InteractionItem item1, InteractionItem item2 )
		{
			int returnValue;
			
			if( item1.trafficLightLevel < item2.trafficLightLevel )
			{
				returnValue = -1;
			}
			else if( item1.trafficLightLevel > item2.trafficLightLevel )
			{
				returnValue = 1;
			}
			else
			{
				returnValue = 0;
			}

			return returnValue;
		}

		/**
		 * Product and drug comparisons ignore case, so "aspirin" and "Aspirin" tie and fall
		 * through to the next key.
		 */
		private int compareProduct( InteractionItem item1, InteractionItem item2 )
		{
			return item1.productText.compareToIgnoreCase( item2.productText );
		}

		private int compareDrug( InteractionItem item1, InteractionItem item2 )
		{
			return item1.drugText.compareToIgnoreCase( item2.drugText );
		}
	}
		
	String	      headerText;
	String		  drugText;
	String        brandText;
	String        productText;
	String        trafficText;
	/**
	 * Starts at 9999, above any real level, so the first detail added always replaces it and sets
	 * trafficText.
	 */
	int           trafficLightLevel;
	boolean		  isExpanded = false;
	ArrayList<InteractionDetail> details;

	public InteractionItem( String brand, String product, String drug )
	{
		productText = product;
		drugText = drug; 		
		// The header reads as the drug name, then the localized joining text, then the product
		// name.
		headerText = drugText + StringTable.stringForKey( "SearchResultsInteractsText" ) + product;
		
		brandText = brand;
		trafficText = null;
		trafficLightLevel = 9999;
		details = new ArrayList<InteractionDetail>();
	}
	
	public void didSelect()
	{
		isExpanded = !isExpanded;
	}
	
	/**
	 * Finds the first existing detail that has a higher level, or the same level and a drug name
	 * that sorts after the new one ignoring case, and inserts before it. For example, with levels
	 * [0, 1 "B", 2], adding level 1 "A" stops at index 1. A detail with the same level and the
	 * same name goes after the existing one.
	 */
	public void addInteractionDetail( InteractionDetail interactionDetail )
	{
		if( details.size() != 0 )
		{ 
			// insert first in line with same severity and alphabetical drug name order (used for header display)
			int i;
			
			for( i=0; i < details.size(); i++ )
			{
				InteractionDetail detail = details.get( i );
				
				if( interactionDetail.trafficLightLevel < detail.trafficLightLevel )
				{
					// insert it right here
					break;
				}
				else if( interactionDetail.trafficLightLevel == detail.trafficLightLevel )
				{
					if( interactionDetail.drugText.compareToIgnoreCase( detail.drugText ) < 0 )
					{
						break;
					}
				}
			}

			// If no earlier detail stopped the loop, i equals size() and the detail is appended.
			details.add( i, interactionDetail );
		}
		else
		{
			details.add( interactionDetail );
		}
		
		// Only a strictly lower level replaces the current one, so the item's level stays the
		// minimum of all its details' levels.
		if( interactionDetail.trafficLightLevel < trafficLightLevel )
		{
			// new highest severity
			setNewTrafficLightLevel( interactionDetail.trafficLightLevel );
		}
	}
	
	/**
	 * Lays out a horizontal row: a vertical column holding the header and, when expanded, the
	 * detail content, followed by an arrow image that points up when expanded and down when
	 * collapsed.
	 */
	public View generateViewForContext( Context context )
	{
		LinearLayout linearLayout = new LinearLayout( context );
		
		linearLayout.setOrientation( LinearLayout.HORIZONTAL );
		linearLayout.setBackgroundColor( Color.WHITE );
		
		LinearLayout headerLinearLayout = new LinearLayout( context );
		
		headerLinearLayout.setOrientation( LinearLayout.VERTICAL );
		
		LayoutParams params;
		
		// Zero width with weight 1 gives the text column all the width the arrow image doesn't
		// use.
		params = new LayoutParams( 0, LayoutParams.WRAP_CONTENT, 1.0f );
		headerLinearLayout.setLayoutParams( params );
		
		addHeaderInfo( headerText, brandText, trafficLightLevel, trafficText, 5, true, headerLinearLayout );
		
		if( isExpanded )
		{
			// When the single detail has the same drug as the header, its sub-header would repeat
			// the row header, so only its content is added. Otherwise each detail gets its own
			// indented sub-header.
			if( details.size() == 1 && drugText.equals( details.get( 0 ).drugText ) )
			{
				// only one detail and it matches the header info, don't repeat its header
				addInteractionDetailContent( details.get( 0 ), true, headerLinearLayout );
			}
			else
			{
				for( InteractionDetail detail : details ) 
				{
					addInteractionDetailContent( detail, false, headerLinearLayout );
				}
			}
		}
		
		linearLayout.addView( headerLinearLayout );
		
		ImageView imageView = new ImageView( context );
		
		imageView.setAdjustViewBounds( true );
		
		if( isExpanded )
		{
			imageView.setImageResource( R.drawable.up_arrow );
		}
		else
		{
			imageView.setImageResource( R.drawable.down_arrow );
		}
		
		imageView.setScaleType( ScaleType.CENTER_INSIDE );
		
		linearLayout.addView( imageView );
		
		return linearLayout;
	}

	/**
	 * Adds up to three rows to the parent. The first is the header text: bold black for the item,
	 * blue for detail sub-headers. The second is a dark gray brand line, added only when brandText
	 * is non-empty. The last is a horizontal row holding a colored level label followed by the
	 * traffic text.
	 */
	private void addHeaderInfo( String header, String brandText, int level, String trafficText,
								int indentValue, boolean boldHeader, LinearLayout parentLinearLayout )
	{
		LinearLayout linearLayout;
		
		TextView textView = new TextView( parentLinearLayout.getContext() );
		
		textView.setPadding( indentValue, 0, 0, 0 );

		if( boldHeader )
		{
			textView.setTypeface( Typeface.defaultFromStyle( Typeface.BOLD ) );
			textView.setTextColor( Color.BLACK );
		}
		else
		{
			textView.setTextColor( Color.BLUE );
		}

		textView.setText( header );

		parentLinearLayout.addView( textView );

		if( brandText != null && brandText.length() > 0 )
		{
			// The localized template uses "%@" placeholders; switching them to "%s" lets
			// String.format insert the brand.
			String interactionBrand = StringTable.stringForKey( "SearchResultsInteractionBrand" ).replace( "%@",  "%s" );
			String headerBrand = String.format( interactionBrand, brandText );

			textView = new TextView( parentLinearLayout.getContext() );
			
			textView.setPadding( indentValue, 0, 0, 0 );
			textView.setTextColor( Color.DKGRAY );
			textView.setText( headerBrand );
			
			parentLinearLayout.addView( textView );
		}
	
		linearLayout = new LinearLayout( parentLinearLayout.getContext() );
	
		linearLayout.setOrientation( LinearLayout.HORIZONTAL );
		linearLayout.setPadding( indentValue, 0, 0, 0 );
	
		textView = new TextView( linearLayout.getContext() );
	
		textView.setTypeface( Typeface.defaultFromStyle( Typeface.BOLD ) );
		textView.setTextColor( Color.BLACK );
		
		// Any other level, including the 9999 start value of an item with no details, leaves the
		// label empty and without a background color.
		switch( level )
		{
			case 0:
				textView.setText( StringTable.stringForKey( "SearchResultsInteractRedLevel" ) );
				textView.setBackgroundColor( Color.RED );
				break;
	
			case 1:
				textView.setText( StringTable.stringForKey( "SearchResultsInteractYellowLevel" ) );
				textView.setBackgroundColor( Color.YELLOW );
				break;
	
			case 2:
				textView.setText( StringTable.stringForKey( "SearchResultsInteractGreenLevel" ) );
				textView.setBackgroundColor( Color.GREEN );
				break;
		}
	
		linearLayout.addView( textView );

		textView = new TextView( linearLayout.getContext() );
	
		textView.setPadding( 5, 0, 0, 0 );
		textView.setText( trafficText );
		textView.setTextColor( Color.BLACK );
		
		linearLayout.addView( textView );
		parentLinearLayout.addView( linearLayout );
	}

	/**
	 * The indent is 5 for the single matching detail, which sits directly under the row header,
	 * and 10 for details shown with their own sub-headers.
	 */
	private void addInteractionDetailContent( InteractionDetail interactionDetail, boolean isOnlyOne, LinearLayout linearLayout )
	{
		// if it's the only interaction shown and matches the header then its header info isn't repeated, otherwise
		// the header info is shown and the details are indented further
		
		int indentValue;

		if( isOnlyOne )
		{
			indentValue = 5;
		}
		else
		{
			indentValue = 10;
		}
		
		if( !isOnlyOne )
		{
			String trafficString = trafficTextForLevel( interactionDetail.trafficLightLevel );
			
			addHeaderInfo( interactionDetail.drugText, interactionDetail.brandText, interactionDetail.trafficLightLevel, trafficString, indentValue, false, linearLayout );
		}
		
		// Only for the ND publication type, an extra bold line names severity and occurrence from
		// codes 0 to 3. Any other code leaves that word empty.
		if( Publications.currentPublicationType() == PublicationType.ND )
		{
			TextView textView;
			
			textView = new TextView( linearLayout.getContext() );
			
			textView.setPadding( indentValue, 0, 0, 0 );
			textView.setTypeface( Typeface.defaultFromStyle( Typeface.BOLD ) );
			textView.setTextColor( Color.BLACK );
			
			String severity = "";
			String occurrence = "";
			
			switch( interactionDetail.severity )
			{
				case 0:
					severity = "High";
					break;
				case 1:
					severity = "Moderate";
					break;
				case 2:
					severity = "Mild"; 
					break;
				case 3:
					severity = "Insignificant" ;
					break;
			}
			
			switch( interactionDetail.occurrence )
			{
				case 0:
					occurrence = "Likely";
					break;
				case 1:
					occurrence = "Probable";
					break;
				case 2:
					occurrence = "Possible"; 
					break;
				case 3:
					occurrence = "Unlikely" ;
					break;
			}
			
			textView.setText( "Severity: "+ severity + "  Occurrence: " + occurrence + "  Level Of Evidence: " + interactionDetail.levelOfEvidence );
			linearLayout.addView( textView );
		}
		
		TextView contentTextView = new TextView( linearLayout.getContext() );
		
		contentTextView.setBackgroundColor( Color.LTGRAY );
		contentTextView.setText( interactionDetail.getInteractionText() );
		contentTextView.setTextColor( Color.BLACK );
		contentTextView.setPadding( 2, 0, 0, 2 );

		// The indent is applied as a margin rather than padding, so the gray background box itself
		// shifts right along with the text.
		LayoutParams params = new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
		
		params.setMargins( indentValue, 0, 0, 0 );

		linearLayout.addView( contentTextView, params );
	}
	
	/**
	 * Maps levels 0 to 2 to their localized descriptions and returns an empty string for any other
	 * level.
	 */
	private String trafficTextForLevel( int level )
	{
		String returnValue = "";
		
		switch( level )
		{
			case 0:
				returnValue = StringTable.stringForKey( "SearchResultsInteractRedText" );
				break;
			case 1:
				returnValue = StringTable.stringForKey( "SearchResultsInteractYellowText" );
				break;
			case 2:
				returnValue = StringTable.stringForKey( "SearchResultsInteractGreenText" );
				break;
		}
		
		return returnValue;
	}

	/**
	 * Updates the level and its description together so the header text always matches the level.
	 */
	private void setNewTrafficLightLevel( int newLevel )
	{
		trafficLightLevel = newLevel;
		trafficText = trafficTextForLevel( trafficLightLevel );
	}
}
