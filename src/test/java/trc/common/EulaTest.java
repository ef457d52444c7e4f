/*
 * Robolectric tests of the licence prompt on Main. On a start from the uninitialized stage, the
 * agreement dialog shows and initialization waits for acceptance. Accepting calls onEulaAgreedTo
 * once, and a later start goes straight to the loading dialog; refusing finishes the activity.
 * Each test resets the shared startup stage beforehand and pauses the activity held in started
 * afterwards, so every test has to assign started.
 */
package trc.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import trc.nmcd.Main;

@RunWith(RobolectricTestRunner.class)
public class EulaTest {

	/** Main, counting the agreement instead of initializing. */
	public static class AgreeingMain extends Main {
		/**
		 * Counts calls, so the tests can tell that accepting ran the agreement path once and
		 * refusing never ran it.
		 */
		int agreed;

		@Override
		public void onEulaAgreedTo() {
			agreed++;
		}
	}

	private ActivityController<? extends Main> started;

	@Before
	public void freshStart() {
		// The stage is shared static state, so each test starts uninitialized whatever an earlier
		// test left behind.
		StartupProcess.setStartupProcessStage(StartupProcess.StartupProcessStages.UNINITIALIZED_STARTING_STATE);
	}

	@After
	public void stop() {
		started.pause();
	}

	@Test
	public void firstStartWaitsForAcceptanceAndASecondStartSkipsIt() {
		AgreeingMain first = Robolectric.buildActivity(AgreeingMain.class).setup().get();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		assertTrue(shadowOf(eula).getMessage().toString().contains("End-User License Agreement"));
		assertEquals(0, first.agreed);
		// No initialization task exists yet while the agreement is still waiting.
		assertNull(Main.initializeTask);

		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's work is posted to the main looper; idling runs it before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, first.agreed);
		assertFalse(first.isFinishing());

		// A plain Main this time, kept in started so that stop pauses it.
		started = Robolectric.buildActivity(Main.class).setup();
		// No agreement this time: the next dialog is the loading one of the initialization.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void refusingClosesTheApp() {
		started = Robolectric.buildActivity(AgreeingMain.class).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The negative button finishes the activity without calling onEulaAgreedTo.
		assertTrue(started.get().isFinishing());
		assertEquals(0, ((AgreeingMain) started.get()).agreed);
	}
}
