package com.elviria.screenshot;

import android.app.Application;
import android.os.Process;

/**
 * The app's Application, which the settings screen and the receiver reach to end the app.
 */
public class AppContext extends Application {

    /**
     * Ends the app's process, and with it every screen it holds.
     */
    public void exitApp() {
        Process.killProcess(Process.myPid());
    }
}
