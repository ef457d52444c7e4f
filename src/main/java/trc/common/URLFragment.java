/*
 * Shows a menu entry's web content inside a fragment. When the view is created, it takes the
 * menu's current component as a URL, wires the back and forward buttons to the embedded WebView,
 * and loads either the identifier itself or the identifier joined to the network base URL. Taps on
 * custom links go back through that URL component, together with the hosting activity. Each resume
 * refreshes the activity's current and previous screen titles from the menu.
 */
package trc.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import trc.common.debug.Debug;
import trc.common.network.Network;
import trc.common.utility.StringTable;
import trc.common.utility.TRCUserAgentWebViewClient;
import trc.common.utility.URLTapListener;
import trc.common.xmlmenusystem.ContentFragment;
import trc.common.xmlmenusystem.ContentFragmentActivity;
import trc.common.xmlmenusystem.Menu;
import trc.common.xmlmenusystem.URL;

public class URLFragment extends ContentFragment
        implements View.OnClickListener, URLTapListener {

    private View rootView;
    private URL menuComponent;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.url_fragment, container, false);

        // The menu's current component must be a URL at this point, or the cast fails.
        // updateScreenTitle reads the same shared component again on each resume rather than using
        // this field.
        this.menuComponent = (URL) Menu.sharedInstance().currentComponent;
        
        //load back and forward navigation buttons
        Button testBackButton = (Button) rootView
                .findViewById(R.id.TestBackButton);
        testBackButton.setOnClickListener(this);
        Button forwardButton = (Button) rootView
                .findViewById(R.id.ForwardButton);
        forwardButton.setOnClickListener(this);
        
        //load webview widget
        this.webView = (WebView) rootView.findViewById(R.id.WebView);
        // The client receives this fragment, which implements URLTapListener, so taps in the page
        // can reach onCustomURLSelect.
        this.webView
                .setWebViewClient(new trc.common.utility.TRCUserAgentWebViewClient(
                        this));
        trc.common.utility.TRCUserAgentWebViewClient
                .setZoomSettingsForWebView(this.webView);
        
        TextView textView = (TextView) rootView
                .findViewById(R.id.WebViewToolBarTextView);
        textView.setText(StringTable.stringForKey("ViewingOnlineContent"));
        
        // Runs only after the WebView has its client and zoom settings, so the first page load
        // already uses them.
        this.updateWebView();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.updateScreenTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.TestBackButton){
            backButtonPress();
        } else if (v.getId() == R.id.ForwardButton){
            forwardButtonPress();
        }
    }

    @Override
    public void onCustomURLSelect(String url) {
        // Hands the tapped address to the current URL component along with the hosting activity;
        // the two trailing arguments are passed as null.
        this.menuComponent.pushCustomURL(url, this.getActivity(), null, null);
    }
    
    @Override
    public void onURLSelect(){
        
    }
    
    @Override
    public void onMonographSelect(int monograph_id){
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key event unconsumed, so the host keeps its own handling.
        return false;
    }
    
    
    
    ////////////////////////////////////
    // Private Methods
    ////////////////////////////////////
    
    private void updateScreenTitle() {
        // The host activity must be a ContentFragmentActivity, and the current component must have
        // a parent, because the parent's caption becomes the previous-screen title.
        ContentFragmentActivity fa = (ContentFragmentActivity) this
                .getActivity();
        fa.setCurrentScreenTitle(Menu.sharedInstance().currentComponent.caption);
        fa.setPreviousScreenTitle(Menu.sharedInstance().currentComponent.parent.caption);
    }
    
    private void backButtonPress(){
        // Going back is guarded, so a press on the first page does nothing; forward is passed
        // straight to the WebView.
        if(this.webView.canGoBack())
            this.webView.goBack();
    }
    
    private void forwardButtonPress(){
        this.webView.goForward();
    }
    
    /**
     * An identifier containing "http:" or "https:" anywhere is loaded as it stands. Any other
     * identifier is treated as a path under the network base URL. In both cases the WebView's user
     * agent is adjusted for the final address just before loading.
     */
    private void updateWebView() {
        // okay, load the URL
        if (menuComponent.identifier.contains("http:") || menuComponent.identifier.contains("https:")) {
            Debug.log("URL", "URL Activity:");
            Debug.log("URL", "Loading URL = " + menuComponent.identifier);
            Network.modify_user_agent_for_url(webView, menuComponent.identifier);
            webView.loadUrl(menuComponent.identifier);
        } else {
            try {
                String url = Network.constants().NETWORK_BASE_URL();

                // Adds a slash only when the base lacks one. Base "x/app/" plus "page.html" gives
                // "x/app/page.html", and base "x/app" gets "/" first, giving the same address. An
                // empty base makes charAt throw, which lands in the catch below.
                if (url.charAt(url.length() - 1) == '/') {
                    url = url.concat(menuComponent.identifier);
                } else {
                    url = url.concat("/" + menuComponent.identifier);
                }

                Debug.log("URL", "URL Activity:");
                Debug.log("URL", "Loading full URL = " + url);
                Network.modify_user_agent_for_url(webView, url);
                webView.loadUrl(url);
            } catch (Exception e) {
                // Any failure while building or loading the address is logged with the raw
                // identifier, and then Debug.emailLog is called; nothing is loaded in that case.
                Debug.log(
                        "URL",
                        "Unable to construct a fully qualified URL from the base URL and identifier for URL activity.  URL = ["
                                + menuComponent.identifier + "]");
                Debug.emailLog();
            }
        }
    }

}
