/*
 * Shows offline other content for the current menu component in a WebView, with a toolbar for
 * browsing away from it. onCreateView binds the menu component and buttons, installs a web view
 * client given this fragment as its URLTapListener, and loads the offline HTML. A call to
 * onURLSelect shows the toolbar; the back button steps through web history and, when none is left,
 * hides the toolbar and reloads the offline HTML.
 */
package trc.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import trc.common.database.ContentBundle;
import trc.common.network.Network;
import trc.common.utility.StringTable;
import trc.common.utility.TRCGoogleAnalytics;
import trc.common.utility.TRCUserAgentWebViewClient;
import trc.common.utility.URLTapListener;
import trc.common.xmlmenusystem.ContentFragment;
import trc.common.xmlmenusystem.ContentFragmentActivity;
import trc.common.xmlmenusystem.Menu;
import trc.common.xmlmenusystem.OtherContent;

public class OtherContentFragment extends ContentFragment implements View.OnClickListener, URLTapListener
{
	private WebView webView;
	private View rootView;
	private LinearLayout webToolBar;
	private OtherContent menuComponent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.url_fragment, container, false);
		// The cast expects the current component to be an OtherContent; menuComponent is later
		// read for analytics, the offline content identifier and custom URLs.
		menuComponent = (OtherContent)Menu.sharedInstance().currentComponent;

		Button backButton = (Button)rootView.findViewById(R.id.TestBackButton);
		backButton.setOnClickListener(this);
		Button forwardButton = (Button)rootView.findViewById(R.id.ForwardButton);
		forwardButton.setOnClickListener(this);

		this.webView = (WebView) rootView.findViewById(R.id.WebView);
		this.webView.setWebViewClient(new TRCUserAgentWebViewClient(this));
		TRCUserAgentWebViewClient.setZoomSettingsForWebView(this.webView);
		
		this.webToolBar = (LinearLayout) rootView.findViewById(R.id.WebViewToolBar);
		TextView textView = (TextView) rootView.findViewById(R.id.WebViewToolBarTextView);
		textView.setText(StringTable.stringForKey("ViewingOnlineContent"));
		// The toolbar starts hidden and appears only after onURLSelect.
		this.webToolBar.setVisibility(View.GONE);
		
		updateWebView();

		return rootView;
	}


	@Override
	public void onStart()
	{
		super.onStart();
			
		TRCGoogleAnalytics.trackPageView("/" + menuComponent.caption);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		updateScreenTitle();
	}

	/**
	 * Titles come from the menu's current component at resume time, not from the stored
	 * menuComponent.
	 */
	private void updateScreenTitle()
	{
		ContentFragmentActivity contentActivity = (ContentFragmentActivity)getActivity();
		contentActivity.setCurrentScreenTitle(Menu.sharedInstance().currentComponent.caption);
		contentActivity.setPreviousScreenTitle(Menu.sharedInstance().currentComponent.parent.caption);
	}


	/**
	 * Key events are left to default handling, and monograph selection does nothing here.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent msg) { return false; }
	@Override public void onMonographSelect(int monographIndex) { }

	@Override 
	public void onClick(View v) 
	{
		if (v.getId() == R.id.TestBackButton)
		{
			this.backButtonPress();
		}
		else if (v.getId() == R.id.ForwardButton)
		{
			this.forwardButtonPress();
		}
	}
	@Override
	public void onURLSelect()
	{
		this.webToolBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Once web history runs out, the offline HTML is loaded again and the toolbar hidden instead
	 * of leaving the screen.
	 */
	private void backButtonPress()
	{
		if (this.webView.canGoBack() == true)
		{
			this.webView.goBack();			
		}
		else
		{
			this.webToolBar.setVisibility(View.GONE);
			
			this.updateWebView();
		}
	}
	
	private void forwardButtonPress()
	{
    	this.webView.goForward(); 
	}

	public void onCustomURLSelect(String baseURL)
	{
		// The custom URL is passed to the menu component with this fragment's activity as context.
		this.menuComponent.pushCustomURL(baseURL, this.getActivity(), null, null);
	}
	
	private void updateWebView()
	{
		// Wraps the localized style tag and the offline content for this component's identifier in
		// a minimal html and body; the network base URL lets relative links in the content resolve
		// against that base.
		String rawHTML = "<html>\n" + "<body>\n";
		String localizedStyleTag = StringTable.stringForKeyOrAlternate("OfflineOtherContentStyleTagAndroid", "");
		rawHTML += localizedStyleTag;
		rawHTML += ContentBundle.content_for_offline_other_content(this.menuComponent.identifier);
		rawHTML += "\n";
		rawHTML += "</body>\n</html>" ;
		
		this.webView.loadDataWithBaseURL(Network.constants().NETWORK_BASE_URL(), rawHTML, "text/html", "utf-8", null);		
	}
}
