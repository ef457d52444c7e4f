package trc.common.utility;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import trc.common.debug.Debug;

public class HTMLLabelFactory
{
	/**
	 * One run of text and the Typeface style bits that apply to all of it.
	 */
	private class StringPairing
	{
		public int style;
		public String string;

		public StringPairing(int s, String string)
		{
			style = s;
			this.string = string;
		}
	}

	/**
	 * Splits parsed markup into runs: each element boundary closes the text gathered so far as its
	 * own run.
	 */
	private class HTMLHandler extends DefaultHandler
	{
		public ArrayList<StringPairing> pairings;
		private int defaultStyle;

		public HTMLHandler(int style)
		{
			pairings = new ArrayList<StringPairing>();
			defaultStyle = style;
			currentStyle = defaultStyle;
		}

		private StringBuilder currentText = null;
		private int currentStyle;

		/**
		 * Text read before a child tag opens is stored with the style of the tags around it, so an
		 * enclosing bold or italic carries over into the child's text.
		 */
		public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException
		{
			//close the current string with its style
			if(currentText != null)
			{
				pairings.add(new StringPairing(currentStyle, currentText.toString()));
				currentText = null;
			}
			//Set the style for the current string based on the child tag
			String tag = tagName(localName, qName);
			if(tag.equalsIgnoreCase("b"))
				currentStyle |= Typeface.BOLD;
			else if(tag.equalsIgnoreCase("i"))
				currentStyle |= Typeface.ITALIC;
		}

		/**
		 * The run is closed with the style still set, before this tag's bit is cleared.
		 */
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException
		{
			//End the current string
			if(currentText != null)
			{
				pairings.add(new StringPairing(currentStyle, currentText.toString()));
				currentText = null;
			}
			//Set the style back to ignoring this child tag
			String tag = tagName(localName, qName);
			if(tag.equalsIgnoreCase("b"))
				currentStyle &= ~Typeface.BOLD;
			else if(tag.equalsIgnoreCase("i"))
				currentStyle &= ~Typeface.ITALIC;
		}

		/**
		 * localName is empty when the parser is not namespace-aware, and qName is then the tag.
		 */
		private String tagName(String localName, String qName)
		{
			return localName.length() > 0 ? localName : qName;
		}

		/**
		 * SAX may deliver one text node in several calls, so the pieces are appended into one run.
		 */
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			//Append to the current string
			if(currentText == null)
				currentText = new StringBuilder(new String(ch, start, length));
			else
				currentText.append(ch, start, length);
		}

		public void endDocument() throws SAXException
		{
			//finish the last string
			if(currentText != null)
			{
				pairings.add(new StringPairing(currentStyle, currentText.toString()));
				currentText = null;
			}
		}

		@Override
		public void warning(SAXParseException e)
		{
			Debug.log("SYSTEM", "Warning parsing HTML text: " + e.getLocalizedMessage());
		}

		@Override
		public void error(SAXParseException e)
		{
			Debug.log("SYSTEM", "Error parsing HTML text: " + e.getLocalizedMessage());
		}

		@Override
		public void fatalError(SAXParseException e)
		{
			Debug.log("SYSTEM", "Fata error parsing HTML text: " + e.getLocalizedMessage());
		}
	}

	private ArrayList<StringPairing> pairings;
	private int defaultStyle;
	/**
	 * Wraps the text in a single root element and parses it as XML. If parsing throws, the
	 * fallback is the tag-stripped text as one BOLD_ITALIC run.
	 */
	public HTMLLabelFactory(String htmlString, int defaultStyle)
	{
		this.defaultStyle = defaultStyle;
		try
		{
			// Encoded ampersands are decoded and then every ampersand that starts no XML entity is
			// re-encoded. This keeps "&amp;" from becoming "&amp;amp;", keeps "&lt;" and "&#233;"
			// as the characters they stand for, and keeps bare "&" from breaking the XML parse.
			htmlString = htmlString.replace("&amp;", "&");
			htmlString = htmlString.replaceAll("&(?!(lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;");

			XMLReader xml;
			HTMLHandler myHandler = new HTMLHandler(defaultStyle);

			String xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?><String>" + htmlString + "</String>";

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			xml = sp.getXMLReader();
			xml.setContentHandler(myHandler);
			xml.setErrorHandler(myHandler);
			InputSource inStream = new InputSource(new StringReader(xmlString));
			xml.parse(inStream);

			pairings = myHandler.pairings;
		}
		catch(Exception e)
		{
			Debug.log("SYSTEM", "Unable to parse htmlString for htmlString = [" + htmlString + "] in HTMLLabelFactor constructor.");
			Debug.log("SYSTEM", "Exception is: " + e.getLocalizedMessage());
			pairings = new ArrayList<StringPairing>();
			pairings.add(new StringPairing(Typeface.BOLD_ITALIC, Jsoup.clean(htmlString, Whitelist.none())));
		}
	}

	/**
	 * Sets the joined plain text first, then places spans by running offsets. Runs in the default
	 * style get no span.
	 */
	public void applyText(TextView tv)
	{
		if(pairings != null)
		{
			StringBuilder fullString = new StringBuilder();
			for(int i = 0; i < pairings.size(); i++)
			{
				StringPairing currentPairing = pairings.get(i);
				fullString.append(currentPairing.string);
			}
			tv.setText(fullString.toString(), TextView.BufferType.SPANNABLE);
			Spannable text = (Spannable)tv.getText();
			int accumulatedLength = 0;
			for(int i = 0; i < pairings.size(); i++)
			{
				StringPairing currentPairing = pairings.get(i);
				int newLength = currentPairing.string.length() + accumulatedLength;
				if(currentPairing.style != defaultStyle)
					text.setSpan(new StyleSpan(currentPairing.style), accumulatedLength, newLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				accumulatedLength = newLength;
			}
		}
	}

	/**
	 * Cuts the text at maxLength and adds "...". For example, runs "abc" and "defgh" with
	 * maxLength 5 give "abcde...".
	 */
	public void applyTextWithMaxLength(TextView tv, int maxLength)
	{
		if(pairings != null)
		{
			StringBuilder fullString = new StringBuilder();
			int accumulatedLength = 0;
			for(int i = 0; i < pairings.size(); i++)
			{
				StringPairing currentPairing = pairings.get(i);
				int newLength = currentPairing.string.length() + accumulatedLength;
				if(newLength <= maxLength)
				{
					fullString.append(currentPairing.string);
					accumulatedLength = newLength;
				}
				else
				{
					// Only part of the run that crosses the limit is kept. The loop then stops, so
					// later runs are dropped.
					int charactersLeftToAdd = maxLength - accumulatedLength;
					fullString.append(currentPairing.string.substring(0, charactersLeftToAdd));
					fullString.append("...");
					accumulatedLength += charactersLeftToAdd;
					break;
				}
			}
			tv.setText(fullString.toString(), TextView.BufferType.SPANNABLE);
			Spannable text = (Spannable)tv.getText();
			// Styles are only applied up to the truncated length; the "..." stays unstyled
			int truncatedLength = accumulatedLength;
			accumulatedLength = 0;
			for(int i = 0; i < pairings.size(); i++)
			{
				StringPairing currentPairing = pairings.get(i);
				int newLength = currentPairing.string.length() + accumulatedLength;
				int spanEnd = newLength;
				// Spans are clamped to the kept length; runs that start past the cut get no span.
				if(spanEnd > truncatedLength)
					spanEnd = truncatedLength;

				if(currentPairing.style != defaultStyle && accumulatedLength < spanEnd)
					text.setSpan(new StyleSpan(currentPairing.style), accumulatedLength, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				accumulatedLength = newLength;
			}
		}
	}
}
