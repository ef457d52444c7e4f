/*
 * Shows the url layout and keeps its URLFragment, found by id, in the inherited fragment field.
 */
package trc.common;

import android.os.Bundle;

import trc.common.xmlmenusystem.ContentFragmentActivity;

public class URLActivity extends ContentFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.url);
        fragment = (URLFragment) this.getSupportFragmentManager().findFragmentById(R.id.url_fragment);
    }
}
