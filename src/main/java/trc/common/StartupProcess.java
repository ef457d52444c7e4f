/*
 * Holds the app-wide startup stage in one static field, and setStartupProcessStage logs each
 * change before storing the new stage.
 */
package trc.common;

import trc.common.debug.Debug;

public class StartupProcess {

    /**
     * Starts out uninitialized; direct writes to this field bypass the log.
     */
    public static StartupProcessStages currentStage = StartupProcessStages.UNINITIALIZED_STARTING_STATE;

    public enum StartupProcessStages {
        UNINITIALIZED_STARTING_STATE,
        RESTORING_PREVIOUS_SCREEN,
        SHOW_LOGIN_SCREEN,
        SHOW_LOGIN_SCREEN_AUTO_LOGIN,
        SHOW_MAIN_SCREEN,
        WAITING_FOR_CHILD_ACTIVITY_RESULT,
        SHUT_DOWN
    }
    // Class only used for global information, so it's all static:

    public static void setStartupProcessStage(StartupProcessStages stage) {
        Debug.log("SYSTEM", "Set current startup process stage to = " + stage);
        currentStage = stage;
    }
}
