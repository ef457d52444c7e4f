package trc.common.database;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import trc.common.R;
import trc.common.utility.StringTable;

/**
 * Nutrient Depletion result from search.  This contains text that the user needs to read.
 */
public class NutrientDepletionDetail {

	/**
	 * Product's name that we tested interaction with.
	 */
	public String productName;
	
	/**
	 * Product ID to go along with product's name.
	 */
	public int productID;
	
	/**
	 * Depletion drug name.
	 */
	public String depletionDrugName;
	
	/**
	 * Depletion rating-of-evidence result rating.
	 * 
	 * 0 = Major
	 * 1 = Moderate
	 * 2 = Insignificant
	 * 3 = Insufficient Evidence  
	 */
	public int depletionRating;
	
	/**
	 * Detailed depletion text, with line break tags converted to newlines.
	 */
	public String depletionText;
	
	/**
	 * Constructor.
	 * @param productName Product name.
	 * @param productID Product ID.
	 * @param depletionDrugName Depletion drug name.
	 * @param depletionRating Depletion rating.
	 * @param depletionText Detailed depletion text.
	 */
	public NutrientDepletionDetail(String productName, int productID, String depletionDrugName, int depletionRating, String depletionText) {
		this.productName = productName;
		this.productID = productID;
		this.depletionDrugName = depletionDrugName;
		this.depletionRating = depletionRating;
        // Both plain and escaped break tags become newlines; the second pass runs on the already
        // converted text. A null depletionText throws here.
        this.depletionText = depletionText.replace("<br>", "\n");
        this.depletionText = this.depletionText.replace("<br\\>", "\n");
	}
	
	/**
	 * Generate a list view representing the list cell.
	 * @param expanded True if we should render the cell in expanded mode.
	 * @return ListView cell for Adapter usage.  If expanded is selected, it shows all the details.
	 */
	public View generateListViewCell(boolean expanded, Activity owner) {
		// Create our main component.
		LinearLayout cell = new LinearLayout(owner);
		cell.setOrientation(LinearLayout.HORIZONTAL);
		cell.setBackgroundColor(Color.WHITE);
		
		// Create label text, to the left side.
		LinearLayout cellTextLayout = new LinearLayout(owner);
		cellTextLayout.setOrientation(LinearLayout.VERTICAL);
		// Zero width with weight 1 lets the text column take all space left over after the arrow
		// image.
		cellTextLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		
		// For all the text views we have, use this same layout params.
		ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		// This one params object is shared by every text view in the cell, so changing it changes
		// all of them.
		layoutParams.setMargins(5, 0, 5, 0);
		
		TextView tv = new TextView(owner);
		tv.setLayoutParams(layoutParams);
		tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tv.setTextColor(Color.BLACK);
		// Heading reads as drug, then product, for example "DrugA >> ProductB".
		tv.setText(String.format("%s >> %s", this.depletionDrugName, this.productName));
		cellTextLayout.addView(tv);
		
		// Next comes the rating-of-evidence which we use to populate the information.
		LinearLayout ratingView = new LinearLayout(owner);
		ratingView.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView bubbleText = new TextView(owner);					
		bubbleText.setLayoutParams(layoutParams);
		bubbleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		bubbleText.setTextColor(Color.BLACK);
		
		String detailText = "";
		
		// Render the specific depletion rating evidence.
		switch (this.depletionRating) {
		case 0: {
			bubbleText.setText(StringTable.stringForKey("SearchResultsNutrientDepletionRatingMajor"));
			bubbleText.setBackgroundColor(Color.RED);
			detailText = StringTable.stringForKey("SearchResultsNutrientDepletionMajorDescription");
			break;
		}
		case 1: {
			bubbleText.setText(StringTable.stringForKey("SearchResultsNutrientDepletionRatingModerate"));
			bubbleText.setBackgroundColor(Color.YELLOW);
			detailText = StringTable.stringForKey("SearchResultsNutrientDepletionModerateDescription");
			break;
		}
		case 2: {
			bubbleText.setText(StringTable.stringForKey("SearchResultsNutrientDepletionRatingInsignificant"));
			bubbleText.setBackgroundColor(Color.GREEN);
			detailText = StringTable.stringForKey("SearchResultsNutrientDepletionInsignificantDescription");
			break;
		}
		case 3: {
			bubbleText.setText(StringTable.stringForKey("SearchResultsNutrientDepletionRatingInsufficientEvidence"));
			bubbleText.setBackgroundColor(owner.getResources().getColor(R.color.lightGrayColor));
			detailText = StringTable.stringForKey("SearchResultsNutrientDepletionInsufficientEvidenceDescription");
			break;
		}	
		}
		
		ratingView.addView(bubbleText);
		
		// Next comes the detailed description for this rating-of-evidence
		TextView detailRatingView = new TextView(owner);
		detailRatingView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		detailRatingView.setTextColor(Color.BLACK);
		detailRatingView.setLayoutParams(layoutParams);
		detailRatingView.setText(detailText);
		ratingView.addView(detailRatingView);
		cellTextLayout.addView(ratingView);
		
		// Finally we have the detailed text, if we're opened in detailed mode.
		if (expanded) {
			TextView depletionTextView = new TextView(owner);
			depletionTextView.setTextColor(Color.BLACK);
			depletionTextView.setBackgroundColor(owner.getResources().getColor(R.color.lightGrayColor));
			depletionTextView.setLayoutParams(layoutParams);
			depletionTextView.setText(this.depletionText);
			cellTextLayout.addView(depletionTextView);
		} 

		cell.addView(cellTextLayout);
		
		// The arrow shows the state: up when expanded, down when collapsed.
		ImageView arrowImg = new ImageView(owner);
		arrowImg.setAdjustViewBounds(true);
		if (expanded)
			arrowImg.setImageResource(R.drawable.up_arrow);
		else
			arrowImg.setImageResource(R.drawable.down_arrow);
		arrowImg.setScaleType(ScaleType.CENTER_INSIDE);
		cell.addView(arrowImg);
		
		return cell;
	}
}
