package trc.nmcd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test support: waits for the app's background work and reads what its screens show.
 */
public class Screens {

    /** The app's tasks run on background threads and report back through the main looper. */
    public static void waitFor(BooleanSupplier condition) {
        // Polls for up to 60 seconds, every 20 ms.
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            // Idling the main looper runs the posted callbacks, so background results reach the
            // screens between polls.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checked once more, so a timeout fails the run instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the activity starts another one, and returns its intent. */
    public static Intent started(Activity activity) {
        // peek leaves the intent queued. The get below removes it, so the next call waits for a
        // new start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** What each row of the list shows: its visible texts, joined by " / ". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(texts(list.getAdapter().getView(i, null, list)).replaceFirst("^ / ", ""));
        return rows;
    }

    /** The visible texts of the view and the views inside it, each after " / ". */
    public static String texts(View view) {
        String texts = "";
        // A hidden or gone view adds nothing, and neither does anything inside it.
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        // Empty text views are skipped so they leave no empty slot between separators.
        if (view instanceof TextView && ((TextView) view).length() > 0)
            texts = " / " + ((TextView) view).getText();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts += texts(((ViewGroup) view).getChildAt(i));
        return texts;
    }
}
