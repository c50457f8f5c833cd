/*
 * Opens whatever activity the manifest marks as the launcher and prints its view tree to standard
 * output. The class is looked up by name from the launch intent, so this works whichever activity
 * is set there. print then walks the views depth-first, indenting two spaces per level.
 */
package com.elviria.screenshot;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start in its host (README): Robolectric opens the manifest's launcher activity, as a
 * phone's launcher does, and prints the screen it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void openLauncherActivity() throws ClassNotFoundException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass rejects a launcher class that is not an Activity before Robolectric tries to
        // build it.
        Class<? extends Activity> type =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        print(activity.findViewById(android.R.id.content), "");
    }

    /**
     * The checks are independent, so one view can get several parts: a checked CheckBox prints as
     * "CheckBox [x] " followed by its label, and a SeekBar prints as its progress over its
     * maximum, such as "4/9".
     */
    private static void print(View view, String indent) {
        String shown = view.getClass().getSimpleName();
        if (view instanceof CompoundButton) {
            shown += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
        }
        if (view instanceof TextView) {
            shown += " " + ((TextView) view).getText();
        }
        if (view instanceof ProgressBar) {
            shown += " " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax();
        }
        System.out.println(indent + shown);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
