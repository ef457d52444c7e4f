package trc.common;

import android.os.Bundle;
import android.view.View;

import trc.common.xmlmenusystem.ContentFragmentActivity;

/**
 * Activity that hosts a menu fragment and forwards logout and click handling to it.
 */
public class MenuActivity extends ContentFragmentActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set the layout containing the Menu fragment as the content view for this activity.
        
        setContentView(R.layout.menu);
        
        // Hold onto a reference to the Menu fragment instance in this activity's fragment instance variable.
        
        fragment = (MenuFragment)getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
    }

    /**
     * Relies on onCreate having stored the menu fragment in fragment; calling it earlier would
     * fail on a null fragment.
     */
    public void logoutAndShowLoginScreen() {
        ((MenuFragment)fragment).logoutAndShowLoginScreen();
    }

    @Override
    public void onClick (View v) {
        ((MenuFragment)fragment).onClick(v);
    }
}
