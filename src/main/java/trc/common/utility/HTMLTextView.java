/*
 * A TextView that shows simple HTML with bold and italic runs by handing the text to
 * HTMLLabelFactory, which sets the styled text on this view.
 */
package trc.common.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HTMLTextView extends TextView
{
	public HTMLTextView(Context context)
	{
		super(context);
	}

	public HTMLTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public HTMLTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setHTMLText(String htmlText)
	{
		HTMLLabelFactory factory;
		// The view's own typeface style is the factory's default, so only runs that differ from it
		// get a span; with no typeface set, the default typeface's style is used.
		if(getTypeface() == null)
			factory = new HTMLLabelFactory(htmlText, Typeface.DEFAULT.getStyle());
		else
			factory = new HTMLLabelFactory(htmlText, getTypeface().getStyle());
		factory.applyText(this);
	}

	public void setHTMLTextWithMaxLength(String htmlText, int maxLength)
	{
		HTMLLabelFactory factory;
		if(getTypeface() == null)
			factory = new HTMLLabelFactory(htmlText, Typeface.DEFAULT.getStyle());
		else
			factory = new HTMLLabelFactory(htmlText, getTypeface().getStyle());
		factory.applyTextWithMaxLength(this, maxLength);
	}
}
