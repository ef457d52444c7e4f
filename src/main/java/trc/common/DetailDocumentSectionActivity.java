/*
 * Shows one section of a detail document in a web view and lets the user step through the parent
 * document's sections with previous and next buttons. updateWebView builds HTML for the current
 * section and rewrites images marked offline so they point into the installed content bundle. It
 * also looks for a recording iframe; when it finds one, the iframe is removed, a placeholder image
 * becomes a poster, and a background task fetches a page to find an MP3 name that the VideoView
 * then streams. A runnable reposts itself each second while playback runs, keeping the seek bar in
 * step. onClick changes currentIndex, which updateScreenTitle, updateToolbar and updateWebView all
 * read, so those three are called again after every change.
 */
package trc.common;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Arrays;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import trc.common.database.ContentBundle;
import trc.common.database.UserDB;
import trc.common.debug.Debug;
import trc.common.network.Network;
import trc.common.publication.DetailDocumentSectionReference;
import trc.common.utility.AsyncTaskHelper;
import trc.common.utility.StringTable;
import trc.common.utility.TRCUserAgentWebViewClient;
import trc.common.utility.UIUtils;
import trc.common.utility.URLTapListener;
import trc.common.xmlmenusystem.ActivityFactory;
import trc.common.xmlmenusystem.ContentActivity;
import trc.common.xmlmenusystem.DetailDocument;
import trc.common.xmlmenusystem.DetailDocumentSection;
import trc.common.xmlmenusystem.Menu;
import trc.common.xmlmenusystem.URL;

/**
 * Serves as its own listener for the toolbar and media buttons, for link taps reported by the web
 * view client, and for the seek bar.
 */
public class DetailDocumentSectionActivity extends ContentActivity implements View.OnClickListener, URLTapListener, SeekBar.OnSeekBarChangeListener {
		
	private DetailDocument parentComponent;
	/**
	 * Holds the references for the parent document, sorted in onCreate; currentIndex indexes into
	 * this array.
	 */
	private DetailDocumentSectionReference[] sections;
	/**
	 * Comes from the intent extra, or is 0 when there are no extras; next and previous move it by
	 * one.
	 */
	private int currentIndex;
	private Button backButton;
	private Button forwardButton;
	private WebView webView;
	private TextView condensedVersionLabel;
	private RelativeLayout previousButtonLayout;
	private RelativeLayout nextButtonLayout;
	private RelativeLayout videoLayout;
	private SeekBar seekBar;
	private VideoView videoView;
	private ImageButton playButton;
	private ImageButton reloadButton;
	/**
	 * Reposts itself every 1000 ms only while the video is playing, so the chain stops on pause or
	 * at the end; play() and onPrepared start it.
	 */
	private Runnable onEverySecond;

	private void play() {
		videoView.start();
		playButton.setImageResource(R.drawable.pause);
        seekBar.postDelayed(onEverySecond, 1000);
	}

	/**
	 * No tick needs cancelling here, because onEverySecond stops reposting once isPlaying() is
	 * false.
	 */
	private void pause() {
		videoView.pause();
		playButton.setImageResource(R.drawable.play);
	}

	/**
	 * When the video is already playing, this only seeks to zero. Otherwise it seeks to zero and
	 * play() starts from there.
	 */
	private void restart() {
		if (videoView.isPlaying()) {
			videoView.seekTo(0);
		} else {
			videoView.seekTo(0);
			play();								    			
		}
		// Resets the bar at once rather than waiting up to a second for the next tick.
		seekBar.setProgress(0);
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detaildocumentsection);
        Bundle extras = getIntent().getExtras(); 
        if (extras != null) {
        	currentIndex = extras.getInt("detail_document_section_index");
        } else {
        	currentIndex = 0;
        }
        
        // The current menu component's parent must be a DetailDocument; any other type makes this
        // cast throw.
        this.parentComponent = (DetailDocument) Menu.sharedInstance().currentComponent.parent;
        this.sections = ContentBundle.get_detail_document_sections_for_detail_doc_id(parentComponent.identifier);
	    // Sorting makes the array order match the order that previous and next walk through.
	    Arrays.sort(this.sections, new DetailDocumentSectionReference.DetailDocumentSectionReferenceComparator());

	    Button detailDocButton = (Button)findViewById(R.id.DetailDocButton);
	    detailDocButton.setOnClickListener(this);
	    Button homeButton = (Button)findViewById(R.id.HomeButton);
	    homeButton.setOnClickListener(this);
	    Button previousButton = (Button)findViewById(R.id.PreviousButton);
	    previousButton.setOnClickListener(this);
	    Button nextButton = (Button)findViewById(R.id.NextButton);
	    nextButton.setOnClickListener(this);
        previousButtonLayout = (RelativeLayout) findViewById(R.id.PreviousButtonLayout);
        nextButtonLayout = (RelativeLayout) findViewById(R.id.NextButtonLayout);
        
        this.backButton = (Button)findViewById(R.id.TestBackButton);
        this.backButton.setOnClickListener(this);
        // The web back and forward buttons start hidden; onURLSelect shows them after a link tap,
        // and backButtonPress hides them again once the history is empty.
        this.backButton.setVisibility(View.INVISIBLE);
        this.forwardButton = (Button)findViewById(R.id.ForwardButton);
        this.forwardButton.setOnClickListener(this);
        this.forwardButton.setVisibility(View.INVISIBLE);
        
	    webView = (WebView)findViewById(R.id.DetailDocumentSectionWebView);
	    webView.setWebViewClient(new TRCUserAgentWebViewClient(this, this, Menu.sharedInstance().currentComponent));
	    // File access lets the web view load the file: image URLs that updateWebView writes for
	    // offline images.
	    webView.getSettings().setAllowFileAccess(true);
        TRCUserAgentWebViewClient.setZoomSettingsForWebView(webView);
	    
	    videoView = (VideoView)findViewById(R.id.PLVoicesView);
	    videoLayout = (RelativeLayout) findViewById(R.id.VideoViewLayout);
	    playButton = (ImageButton)findViewById(R.id.playButton);
	    reloadButton = (ImageButton)findViewById(R.id.reloadButton);
	    playButton.setOnClickListener(this);
	    reloadButton.setOnClickListener(this);

	    // Set up the seek bar and its once-a-second progress update
		seekBar = (SeekBar)findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(this);
	    onEverySecond = new Runnable() {
	        @Override
	        public void run() {
	        	// Progress is set in milliseconds, which matches the seek bar maximum set from
	        	// getDuration in onPrepared.
	        	if (seekBar != null) {
	        		seekBar.setProgress(videoView.getCurrentPosition());
	        	}
	        	if (videoView.isPlaying()) {
	        		seekBar.postDelayed(onEverySecond, 1000);
	        	}
	        }
	    };

	    // The label defaults to the condensed text; if any section is a full version, it changes,
	    // and the button that opens the full version is hidden.
	    this.condensedVersionLabel = (TextView)findViewById(R.id.CondensedVersionTextView);
	    this.condensedVersionLabel.setText(StringTable.stringForKey("ViewingCondensedVersionLabel"));
	    for (int i = 0; i < this.sections.length; i++) {
	    	if (this.sections[i].isFullVersion) {
	    		this.condensedVersionLabel.setText("Viewing Full Version");
	    		RelativeLayout detailDocButtonLayout = (RelativeLayout)findViewById(R.id.DetailDocButtonLayout);
	    		if (detailDocButtonLayout != null) {
	    			detailDocButtonLayout.setVisibility(View.GONE);
	    			break;
	    		}
	    	}
	    }
	    
	    // Both calls read the sections and views set up above, so they must come last.
	    this.updateToolbar();
	    this.updateWebView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Remove all current child URLs.
		DetailDocumentSection ddSection = (DetailDocumentSection) Menu.sharedInstance().currentComponent;
		// Clears the URL children that the detail document button or a custom URL attached, so
		// returning to this screen does not keep them.
		ddSection.removeAllChildren();
		
		this.updateScreenTitle();
	}
	
    private void updateScreenTitle() {
        // Also copies the section name into the menu component's caption, so the menu shows the
        // section currently on screen.
        this.setCurrentScreenTitle(this.sections[this.currentIndex].sectionName);
        this.setPreviousScreenTitle(StringTable.stringForKey("DetailDocumentBackButtonTitle"));
        Menu.sharedInstance().currentComponent.caption = this.sections[this.currentIndex].sectionName;
	}

	@Override
	public void onClick(View buttonClicked) {
		if (buttonClicked.getId() == R.id.HomeButton) {
			Debug.log("DD", "Home button pressed from detail document, popping to main menu.");
			// Tells the activity factory the screen finished with true, then finishes and drops
			// itself from ActivityList.
			ActivityFactory.handleActivityFinished(true, this);
			this.finish();
			ActivityList.sharedInstance().remove(this);
		} else if (buttonClicked.getId() == R.id.DetailDocButton) {
			Debug.log("DD Section", "User tapped detail document button in detail document section screen.");
			// A child URL is attached and selected only when the network test returns true.
			if (Network.perform_network_test_warn_if_unavailable(this)) {
				// Names the child after the parent document and points it at the full-version URL
				// generated from the parent's identifier.
				URL child = new URL(parentComponent.caption, Network.constants().generate_detail_document_full_version_URL_for_detail_doc(parentComponent.identifier));
				DetailDocumentSection ddSection = (DetailDocumentSection) Menu.sharedInstance().currentComponent;
				// Don't allow the child to be recreated from its descriptor.
				child.canBeRecreatedFromDescriptor = false;
				ddSection.add(child);
				child.recordComponentSelection(this, null);
			}
		} else if (buttonClicked.getId() == R.id.TestBackButton) {
			backButtonPress();
		} else if (buttonClicked.getId() == R.id.ForwardButton) {
			forwardButtonPress();
		} else if (buttonClicked.getId() == R.id.NextButton) {
			Debug.log("DD Section", "Next button pressed in detail document section screen.");
        	// There is no bounds check here; the index stays in range because updateToolbar hides
        	// the next button at the last index.
        	this.currentIndex = this.currentIndex + 1;
        	this.updateScreenTitle();
        	this.updateToolbar();
        	this.updateWebView();
		} else if (buttonClicked.getId() == R.id.PreviousButton) {
			Debug.log("DD Section", "Previous button pressed in detail document section screen.");
        	// The same reasoning applies here: updateToolbar hides the previous button at index 0.
        	this.currentIndex = this.currentIndex - 1;
        	this.updateScreenTitle();
        	this.updateToolbar();
        	this.updateWebView();
		} else if (buttonClicked.getId() == R.id.playButton) {
			if (videoView.isPlaying()) {
				pause();
			} else {
				play();
			}
		} else if (buttonClicked.getId() == R.id.reloadButton) {
			restart();
		}
	}

	/**
	 * With no web history left, this hides the web controls and rebuilds the section HTML instead
	 * of navigating.
	 */
	private void backButtonPress() {
		Debug.log("DD Section", "Web back button press.");
        if (this.webView.canGoBack()) {
        	this.webView.goBack();
        }
        else {
        	this.setWebControlVisibility(View.INVISIBLE);
        	this.updateWebView();
        }
	}
	
	private void forwardButtonPress() {	
		Debug.log("DD Section", "Web forward button press.");
		this.webView.goForward();
	}

	@Override
	public void onMonographSelect(int monographNumber) {}
	
	@Override
	public void onURLSelect() {
    	// A tapped link in the page reveals the web back and forward buttons.
    	this.setWebControlVisibility(View.VISIBLE);
	}

    @Override
    public void onCustomURLSelect(String customURL) {
        DetailDocumentSection ddSection = (DetailDocumentSection) Menu.sharedInstance().currentComponent;
        // The custom URL is pushed onto the current section component, which handles navigation to
        // it.
        ddSection.pushCustomURL(customURL, this, null, null);
    }

    private void setWebControlVisibility(int visibility) {
		this.forwardButton.setVisibility(visibility);
		this.backButton.setVisibility(visibility);
	}
	
	/**
	 * Example: with 3 sections, index 0 hides previous and shows next, and index 2 shows previous
	 * and hides next; with a single section, both are hidden.
	 */
	private void updateToolbar() {
    	if (this.currentIndex == 0) {
    		this.previousButtonLayout.setVisibility(View.GONE);
    	} else {
    		this.previousButtonLayout.setVisibility(View.VISIBLE);       		
    	}
    	
    	if (this.currentIndex == this.sections.length - 1) {
    		this.nextButtonLayout.setVisibility(View.GONE);
    	} else { 
        	this.nextButtonLayout.setVisibility(View.VISIBLE);       		    		
    	}
	}
	
	/**
	 * Takes the first iframe whose src contains the recording page, extracts its pc value as a
	 * folder name, starts the MP3 lookup for it, removes the iframe from the document and returns
	 * the folder; it returns null if no iframe matches.
	 */
	private String parseForPLVoices(Document htmlDocument) {
		String plVoiceDDFolder = null;
		for (Element e : htmlDocument.getElementsByTag("iframe")) {
			if (e.hasAttr("src")) {
				String src = e.attr("src");
				String srcLowered = src.toLowerCase();
				Debug.log("DD", "src for an iframe in this document is: " + src);
				// This match uses the src as written, while the pc= search below uses the
				// lowercased copy, so the parameter name can be in any case.
				if (src.indexOf("recording.aspx") != -1) {
					int startIndex = srcLowered.indexOf("pc=");
					if (startIndex != -1) {
						startIndex = startIndex + 3;
						int endIndex = startIndex;
						// Scans to the next '&' or to the end. Example:
						// "x/recording.aspx?pc=ABC&y=1" gives startIndex just after "pc=" and the
						// folder "ABC".
						while (endIndex < src.length() && srcLowered.charAt(endIndex) != '&') { endIndex++; }
						plVoiceDDFolder = src.substring(startIndex, endIndex);
						Debug.log("DD", "DD folder for this PL voices is: " + plVoiceDDFolder);
						try {
							// If the task cannot be launched, the failure is only logged, and the
							// folder is still returned so the poster is shown.
							AsyncTaskHelper.executeTask(new ParseHTMLForPLVoicesMP(plVoiceDDFolder, videoView, videoLayout), (Void[]) null);
						} catch (Exception e1) {
							Debug.log("DD", "Failed to execute thread to parse HTML for MP3 filename and play MP3: " + e1.getLocalizedMessage());
						}
						// Remove the iframe and return the folder
				    	e.remove();
				    	break;
					}
				}
			}
		}
		return plVoiceDDFolder;
	}

	/**
	 * Ends in one of three ways: full-version HTML, full version loaded straight from its URL, or
	 * condensed HTML. Jsoup processing and the recording check run only when a document was
	 * parsed.
	 */
	private void updateWebView() {
		DetailDocumentSectionReference s = this.sections[this.currentIndex];
		String html = null;
		Document document = null;
		String imgURL = null;
		if (s.isFullVersion) {
			html = "<html>\n<body>\n" + StringTable.stringForKeyOrAlternate("DetailDocumentSectionContentStyleTagAndroid", "");
			// A placeholder image goes before the content; later it is replaced by the poster or
			// removed, and the string replacements below must match its serialized form.
			html += "\n<img href='**REPLACE**'/>\n";
			boolean appendedIntro = false;
			if (s.intro != null && s.intro.length() > 0) {
				html += s.intro;
				appendedIntro = true;
			}
			boolean appendedContent = false;
			if (s.content != null && s.content.length() > 0) {
				html += s.content;
				appendedContent = true;
			}
			// The URL is used only when there is no content. With an intro, the URL string is
			// appended into the HTML; without one, html becomes null and the URL is loaded
			// directly at the end.
			if (!appendedContent && s.url != null && s.url.length() > 0 ) {
				if (appendedIntro) {
					// With an intro present, the URL is appended to the content.
					html += s.url;
				} else {
					// No content at all, load the URL directly.
					imgURL = s.url;
					html = null;
				}
			}
			if (html != null) {
				html += "</body>\n</html>";
				// Check to see if any images are referenced by this HTML content that need to be
				// fixed to point to the right place.  Images in the HTML that need to be fixed have a
				// tag called "offline", images that don't continue to keep their existing URL.
				String offlineBaseURL;
				// The base folder for offline images depends on whether the content bundle is
				// installed on the SD card.
				if (UserDB.get_content_bundle_info().bundleInstalledOnSDCard) {
			        offlineBaseURL = getApplicationContext().getFilesDir() + Publications.currentContentBundleFolder() + "/";
			    } else {
			        offlineBaseURL = ContentBundle.applicationFilesDirectory + Publications.currentContentBundleFolder() + "/";
			    }
				document = Jsoup.parse(html);
				for (Element e : document.getElementsByTag("img")) {
					if (e.hasAttr("offline")) {
						String imgSrc = e.attr("src");
						// Strips a leading slash so it is not doubled after the base's trailing
						// slash. Example: "/img/a.png" becomes "file:" + base + "img/a.png".
						if (imgSrc.charAt(0) == '/') {
							imgSrc = imgSrc.substring(1);
						}
						Debug.log("DD", "Changed image with src = " + imgSrc + " to = file:" + offlineBaseURL + imgSrc);
						e.attr("src", "file:" + offlineBaseURL + imgSrc);
					}
				}
			}
		} else {
			// In the condensed layout, the placeholder comes before the style tag, and the content
			// is appended without the checks used for the full version.
			html = "<html>\n<body>\n<img href='**REPLACE**'/>\n";
			html += StringTable.stringForKeyOrAlternate("DetailDocumentSectionContentStyleTagAndroid", "");
			html += s.content + "\n</body>\n</html>";
			document = Jsoup.parse(html);
		}
		// The document is null only when a full-version section is loaded directly from its URL.
		if (document != null) {
			String plVoicesDDFolder = parseForPLVoices(document);
			html = document.toString();
			if (plVoicesDDFolder != null) {
				// The poster comes from the stream folder and is sized to the screen width minus
				// 15 pixels.
				imgURL = Network.constants().NETWORK_STREAM_URL() + plVoicesDDFolder + "/poster.jpg";
				html = html.replace("<img href=\"**REPLACE**\" />", "<img src=\"" +
						imgURL +
						"\" width=\"" + Integer.toString(UIUtils.getScreenDimensions(this).x - 15) +
						"\"/>"
						);
			} else {
				// Hide the MP3 controller, as it is only used in a voices article.
				// Stop playback just in case.
				videoView.stopPlayback();
				playButton.setImageResource(R.drawable.play);
				seekBar.setProgress(0);
				videoLayout.setVisibility(View.GONE);
				html = html.replace("<img href=\"**REPLACE**\" />", "");
			}
		}
		if (html != null) {
			Debug.log("DD", "Loading the following content into the web view.");
			Debug.log("DD", html);
			// Uses the network base URL so that relative links and images in the HTML resolve
			// against it.
			webView.loadDataWithBaseURL(Network.constants().NETWORK_BASE_URL(), html, "text/html", "utf-8", null);
			Menu.sharedInstance().currentComponent.caption = s.sectionName;
		} else {
			// Here imgURL holds the section's own url, set in the URL-only branch above.
			webView.loadUrl(imgURL);
		}
	}
	
	/**
	 * doInBackground fetches the recording's iframe page off the UI thread and extracts the MP3
	 * name; onPostExecute then runs on the UI thread and starts playback or hides the player.
	 */
	private class ParseHTMLForPLVoicesMP extends AsyncTask<Void, Void, String> {

		private VideoView videoView;
		private String ddFolder;
		private RelativeLayout layout;

		public ParseHTMLForPLVoicesMP(String ddFolder, VideoView videoView, RelativeLayout layout) {
			this.videoView = videoView;
			this.ddFolder = ddFolder;
			this.layout = layout;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Reassemble the folder and download the iframe.html to get the MP3 file name.
			String iframeURL = Network.constants().NETWORK_STREAM_URL() + ddFolder + "/iframe.html";
			Debug.log("DD", "Retrieving HTML source for: " + iframeURL);
	        try {
	        	java.net.URL url = new java.net.URL(iframeURL);
	            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	            InputStream inputStream = urlConnection.getInputStream();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
	            String line;
	            StringBuilder builder = new StringBuilder();

	            // Lines are joined without separators; the search below does not depend on them.
	            while((line = reader.readLine()) != null) {
	                builder.append(line);
	            }
	            inputStream.close();
	            urlConnection.disconnect();
	            String htmlData = builder.toString();
	            Debug.log("DD", "Retrieved the following HTML for the iframe");
	            Debug.log("DD", htmlData);
	            // Parse the MP3 file name from the HTML.
	            // Look for .mp3, then scan back for a double quote
	            String lowerCaseHTMLData = htmlData.toLowerCase();
	            // Finds the first ".mp3" and scans back to the nearest double quote. Example:
	            // "src=\"media/talk.mp3\"" gives "media/talk.mp3". With no quote before it, index
	            // ends at -1 and the name starts at position 0.
	            int indexOfExtension = lowerCaseHTMLData.indexOf(".mp3");
	            if (indexOfExtension != -1) {
	            	int index = indexOfExtension;
	            	int start;
	            	int end;
	            	while (index >= 0) {
	            		if (htmlData.charAt(index) == '"') {
	            			break;
	            		}
	            		index--;
	            	}
	            	start = index+1;
	            	end = indexOfExtension+4;
	            	String mp3Filename = htmlData.substring(start, end);
			        Debug.log("DD", "Parsed [" + mp3Filename + "] as MP3 filename from HTML.");
	            	return mp3Filename;
	            }
	        }
	        catch (Exception e) {
	            // Any download or parse failure returns null, so onPostExecute hides the player.
	            Debug.log("DD", "Exception downloading iframe.html content: " + e.getLocalizedMessage());
	            return null;
	        }
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				Debug.log("DD", "Starting MP3 playback, here goes...");
				layout.setVisibility(View.VISIBLE);
				videoView.setVisibility(View.VISIBLE);
				// Play the MP3 from the stream folder
				String url = Network.constants().NETWORK_STREAM_URL() + ddFolder + "/" + result;
				videoView.stopPlayback();
				videoView.setVideoURI(Uri.parse(url));
				videoView.setMediaController(new MediaController(DetailDocumentSectionActivity.this));
				videoView.requestFocus();
				videoView.start();
				playButton.setImageResource(R.drawable.pause);
				seekBar.setProgress(0);
			    // The duration is known only once the media is prepared, so the seek bar maximum
			    // and the first tick are set here.
			    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			        // Called when the media file is ready for playback.
			        @Override
			        public void onPrepared(MediaPlayer mp) {
			            seekBar.setMax(videoView.getDuration());
			            seekBar.postDelayed(onEverySecond, 1000);
			        }
			    });
			} else {
				Debug.log("DD", "Could not parse out the MP3 file name, can't start this PL voices.");
				layout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser) {
		// Only user drags seek the video; the timer's own setProgress calls arrive with fromUser
		// false and are ignored, which avoids a loop of seeks.
		if (fromUser)
		{
			if (!videoView.isPlaying()) {
				play();
			}
			videoView.seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
