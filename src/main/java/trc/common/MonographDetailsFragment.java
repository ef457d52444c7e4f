/*
 * Shows the details of the menu's current monograph component in one of two modes. The HTML mode
 * renders the component's detail text in a WebView. The product-count mode lists the monograph's
 * product counts and opens a filtered brand search when a row is tapped. onCreateView picks the
 * component and inflates the layout for its type, leaving the other view null; onResume fills that
 * view and then clears the component's children. onItemClick reads the adapter built in onResume,
 * mapping the tapped row back to a monograph field index that sets the search's product count,
 * filter flag and caption.
 */
package trc.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import trc.common.Publications.PublicationType;
import trc.common.database.MonographResultDetails;
import trc.common.database.MonographResultDetails.ProductFieldsND;
import trc.common.database.MonographResultDetails.ProductFieldsNDC;
import trc.common.debug.Debug;
import trc.common.network.Network;
import trc.common.utility.DynamicLengthTextCellWrapper;
import trc.common.utility.HTMLTextView;
import trc.common.utility.StringTable;
import trc.common.utility.TRCUserAgentWebViewClient;
import trc.common.xmlmenusystem.ContentFragment;
import trc.common.xmlmenusystem.ContentFragmentActivity;
import trc.common.xmlmenusystem.Menu;
import trc.common.xmlmenusystem.MonographDetails;
import trc.common.xmlmenusystem.MonographDetails.MonographDetailsType;
import trc.common.xmlmenusystem.Search.SearchType;
import trc.common.xmlmenusystem.SearchResults;

public class MonographDetailsFragment extends ContentFragment implements OnItemClickListener {

	/**
	 * Set in onCreateView and read by onResume and onItemClick; its type decides which of webView
	 * and listView exists.
	 */
	private MonographDetails detailsComponent;
	private WebView webView;
	private ListView listView;

	private CommercialProductListChoiceAdapter adapter;

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// we're gonna either load the webview or a list view
		try {
			// The cast throws if the current component is not a MonographDetails, which triggers
			// the fallback to its parent; if the parent is not one either, that second cast throws
			// out of onCreateView.
			detailsComponent = (MonographDetails) Menu.sharedInstance().currentComponent;
		} catch (Exception e) {
			Debug.log("SEARCH", "In MonographDetailsActivity.onCreate() current component is not a MonographDetails component, grabbing from current component's parent.");
			detailsComponent = (MonographDetails) Menu.sharedInstance().currentComponent.parent;
		}

		// Only the HTML type gets the WebView layout; every other type gets the list layout,
		// including types that onResume's switch does not fill.
		if (detailsComponent.type == MonographDetailsType.MONOGRAPH_DETAILS_HTML) {
			rootView = inflater.inflate(R.layout.monographdetails_fragment, container, false);

			webView = (WebView) rootView.findViewById(R.id.WebView);
			webView.setWebViewClient(new TRCUserAgentWebViewClient());
			webView.getSettings().setAllowFileAccess(true);
			TextView monographDetailLabel = (TextView) rootView.findViewById(R.id.monographDetailLabel);
			monographDetailLabel.setText(detailsComponent.title);
			// In HTML mode the list and adapter stay null, so onItemClick can only run in list
			// mode, where onResume has built the adapter.
			listView = null;
			this.adapter = null;
		} else {
			rootView = inflater.inflate(R.layout.monographdetailslistview_fragment, container, false);
			listView = (ListView) rootView.findViewById(R.id.listView);
			listView.setOnItemClickListener(this);
			webView = null;
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		ContentFragmentActivity activity = (ContentFragmentActivity) getActivity();
		// Titles are set on every resume, and the previous-screen title is skipped for a component
		// with no parent.
		activity.setCurrentScreenTitle(detailsComponent.caption);
		if (detailsComponent.parent != null) {
			activity.setPreviousScreenTitle(detailsComponent.parent.caption);
		}

		switch (detailsComponent.type) {
		case MONOGRAPH_DETAILS_HTML: {
			// Wraps htmlDetails in a minimal page inside one paragraph, and loads it against the
			// network base URL so relative links and images resolve there.
			String html = "<html>\n<body>\n<p>" + detailsComponent.htmlDetails + "</p>\n</body>\n</html>";
			webView.loadDataWithBaseURL(Network.constants().NETWORK_BASE_URL(), html, "text/html", "utf-8", null);
		}
			break;

		case MONOGRAPH_DETAILS_PRODUCT_COUNTS: {
			// The adapter is rebuilt on each resume, so its rows follow the publication type and
			// monograph counts at that moment.
			adapter = new CommercialProductListChoiceAdapter(detailsComponent.monograph);
			listView.setAdapter(adapter);
			listView.invalidateViews();
		}
			break;

		default:
			break;
		}

		// Runs after every resume whatever the type, so any children this component held are
		// dropped once the screen is shown.
		detailsComponent.removeAllChildren();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View imageView, int position, long id) {
		// The row position indexes the adapter's parallel field list, giving the monograph field
		// behind that row.
		int dbFieldNum = adapter.cellProductFields.get(position).intValue();
		SearchResults search = new SearchResults(SearchType.SEARCH_TYPE_BRAND_CONTAINING_INGREDIENT, detailsComponent.monograph.name);
		// The tapped row's own count becomes the search's expected result count; the field is cast
		// to Integer, as in the adapter.
		search.numProductsForIngredient = (Integer) detailsComponent.monograph.monographFields[dbFieldNum];

		search.primaryKey = detailsComponent.monograph.primaryKey;

		// ND and NDC number their fields through different enums, so the index is decoded with the
		// enum for the current publication type.
		if (Publications.currentPublicationType() == PublicationType.ND) {
			ProductFieldsND currentField = ProductFieldsND.fromInt(dbFieldNum);
			switch (currentField) {
			case ProductFieldCanadaNPNCount: {
				search.clTestedOnly = true;
			}
				break;

			case ProductFieldUSPVerifiedCount: {
				search.uspVerifiedOnly = true;
			}
				break;

			default:

				break;
			}
		} else {
			ProductFieldsNDC currentField = ProductFieldsNDC.fromInt(dbFieldNum);
			switch (currentField) {
			case ProductFieldCanadaNPNCount: {
				search.clTestedOnly = true;
			}
				break;

			case ProductFieldUSPVerifiedCount: {
				search.uspVerifiedOnly = true;
			}
				break;

			default:

				break;
			}
		}

		// The NPN flag is checked first, and the total product count row sets neither flag, so it
		// gets the general commercial products caption.
		if (search.clTestedOnly) {
			search.caption = StringTable.stringForKey("CanadianLicensedProductTitle");
		} else if (search.uspVerifiedOnly) {
			search.caption = StringTable.stringForKey("USPVerifiedTitle");
		} else {
			search.caption = StringTable.stringForKey("CommercialProductsTitle");
		}
		search.didSelectComponent(getActivity());
	}

	/**
	 * Builds the rows of the product-count list; cellText and cellProductFields are parallel, with
	 * entry i of each describing row i.
	 */
	private class CommercialProductListChoiceAdapter extends BaseAdapter {
		public ArrayList<String> cellText;
		public ArrayList<Integer> cellProductFields;

		public CommercialProductListChoiceAdapter(MonographResultDetails monograph) {
			cellText = new ArrayList<String>();
			cellProductFields = new ArrayList<Integer>();

			if (Publications.currentPublicationType() == PublicationType.ND) {

				// The total product count row is always added, even at zero, while the other two
				// rows appear only when their count is above zero. For example, counts of 12, 0
				// and 3 give two rows: the total at position 0 and the USP row at position 1.
				Integer productCount = (Integer) monograph.monographFields[ProductFieldsND.ProductFieldProductCount.toInt()];
				cellText.add(String.format(StringTable.stringForKey("ProductFieldProductCount"), productCount));
				cellProductFields.add(ProductFieldsND.ProductFieldProductCount.toInt());

				// if positive values then add
				Integer canadaNPNCount = (Integer) monograph.monographFields[ProductFieldsND.ProductFieldCanadaNPNCount.toInt()];
				// Unboxing compares the stored Integer, so a null field here would throw a
				// NullPointerException.
				if (canadaNPNCount > 0) {
					cellText.add(String.format(StringTable.stringForKey("ProductFieldCanadaNPNCount"), canadaNPNCount));
					cellProductFields.add(ProductFieldsND.ProductFieldCanadaNPNCount.toInt());
				}

				// if positive values then add
				Integer uspVerifiedCount = (Integer) monograph.monographFields[ProductFieldsND.ProductFieldUSPVerifiedCount.toInt()];
				if (uspVerifiedCount > 0) {
					cellText.add(String.format(StringTable.stringForKey("ProductFieldUSPVerifiedCount"), uspVerifiedCount));
					cellProductFields.add(ProductFieldsND.ProductFieldUSPVerifiedCount.toInt());
				}

			} else // NDC
			{

				Integer productCount = (Integer) monograph.monographFields[ProductFieldsNDC.ProductFieldProductCount.toInt()];
				cellText.add(String.format(StringTable.stringForKey("ProductFieldProductCount"), productCount));
				cellProductFields.add(ProductFieldsNDC.ProductFieldProductCount.toInt());

				// if positive values then add
				Integer canadaNPNCount = (Integer) monograph.monographFields[ProductFieldsNDC.ProductFieldCanadaNPNCount.toInt()];
				if (canadaNPNCount > 0) {
					cellText.add(String.format(StringTable.stringForKey("ProductFieldCanadaNPNCount"), canadaNPNCount));
					cellProductFields.add(ProductFieldsNDC.ProductFieldCanadaNPNCount.toInt());
				}

				// if positive values then add
				Integer uspVerifiedCount = (Integer) monograph.monographFields[ProductFieldsNDC.ProductFieldUSPVerifiedCount.toInt()];
				if (uspVerifiedCount > 0) {
					cellText.add(String.format(StringTable.stringForKey("ProductFieldUSPVerifiedCount"), uspVerifiedCount));
					cellProductFields.add(ProductFieldsNDC.ProductFieldUSPVerifiedCount.toInt());
				}

			}

		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getCount() {
			return cellText.size();
		}

		@Override
		public Object getItem(int position) {
			return cellText.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the monograph field index, not the position.
			return cellProductFields.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			String aString = (String) getItem(position);

			DynamicLengthTextCellWrapper cellWrapper = null;

			// A new cell creates its wrapper, stores it in the tag and styles it once; a recycled
			// cell takes the wrapper back from the tag and keeps that styling.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.dynamiclengthtextcell, parent, false);
				cellWrapper = new DynamicLengthTextCellWrapper(convertView, true);
				convertView.setTag(cellWrapper);
				HTMLTextView htmlTextView = cellWrapper.getTextView();
				// set gravity to center / left
				htmlTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				htmlTextView.setTextColor(Color.BLACK);
				cellWrapper.getAccessoryView().setVisibility(View.VISIBLE);
				cellWrapper.getImageView().setVisibility(View.VISIBLE);
			} else {
				cellWrapper = (DynamicLengthTextCellWrapper) convertView.getTag();
			}

			// Text is set on every call because a recycled cell still holds the previous row's
			// text.
			cellWrapper.getTextView().setHTMLText(aString);

			boolean npnImage = false;
			boolean uspImage = false;
			boolean productCountImage = false;

			// The field is decoded with the current publication's enum, as in onItemClick, to pick
			// the row's icon.
			if (Publications.currentPublicationType() == PublicationType.ND) {
				ProductFieldsND currentField = ProductFieldsND.fromInt(cellProductFields.get(position).intValue());

				switch (currentField) {
				case ProductFieldProductCount: {
					productCountImage = true;
				}
					break;

				case ProductFieldCanadaNPNCount: {
					npnImage = true;
				}
					break;

				case ProductFieldUSPVerifiedCount: {
					uspImage = true;
				}
					break;

				default:

					break;
				}
			} else {
				ProductFieldsNDC currentField = ProductFieldsNDC.fromInt(cellProductFields.get(position).intValue());

				switch (currentField) {
				case ProductFieldProductCount: {
					productCountImage = true;
				}
					break;

				case ProductFieldCanadaNPNCount: {
					npnImage = true;
				}
					break;

				case ProductFieldUSPVerifiedCount: {
					uspImage = true;
				}
					break;

				default:

					break;
				}
			}

			// Each field maps to one icon: NPN, USP or the generic product icon for the total
			// count.
			if (npnImage) {
				cellWrapper.getImageView().setImageResource(R.drawable.canada_npn_small);
			} else if (uspImage) {
				cellWrapper.getImageView().setImageResource(R.drawable.usp_small);
			} else if (productCountImage) {
				cellWrapper.getImageView().setImageResource(R.drawable.nd_ball);
			}

			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			// Reports non-empty without counting because the constructor always adds the total
			// product count row.
			return false;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false so this fragment reports no key event as handled.
		return false;
	}
}
