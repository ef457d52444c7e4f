package trc.common;

import android.os.Bundle;

import trc.common.xmlmenusystem.ContentFragmentActivity;

public class OtherContentActivity extends ContentFragmentActivity
{
	/**
	 * The layout must be set first, because the fragment is found by its id in that layout and
	 * stored in the inherited fragment field.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.other_content);
		this.fragment = (OtherContentFragment) this.getSupportFragmentManager().findFragmentById(R.id.other_content_fragment);
	}
}
