/*
 * Checks the main settings screen under Robolectric, starting it each time through the manifest's
 * launch intent rather than by class. Each test calls launch() first, then reads labels, check
 * boxes and seek bars by view id and compares them with the values stored in the "screenshot"
 * shared preferences. The tests cover the shown defaults, the saved settings, when changes get
 * saved, the folder picker and its failure cases, the back key, and the exit menu item. The prefs
 * and notification fields read the same app-wide state that the activity writes, so the checks see
 * its changes directly.
 */
package com.elviria.screenshot;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The shared preferences persist between tests within one Robolectric run only as long as the
 * application does, so each test seeds or reads them after its own setup.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("screenshot", MODE_PRIVATE);
    private final NotificationManager manager =
            (NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE);
    private MainActivity activity;

    /**
     * The activity creates its save folder on external storage, so storage is reported as mounted
     * before any test launches it.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Starts the manifest's launcher activity, as a phone's launcher does. */
    private void launch() {
        // Asserting the launch intent's target first makes the test fail if the manifest's
        // launcher entry stops pointing at MainActivity, not just if the screen changes.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Idling the main looper runs any posted work from start-up, such as posting the
        // notification, before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SeekBar seekBar(int id) {
        return (SeekBar) activity.findViewById(id);
    }

    @Test
    public void opensWithDefaultsMakesFolderAndShowsNotification() {
        launch();
        assertEquals("截屏延时(5秒)", text(R.id.main_time_text));
        assertEquals("图片质量(50%)", text(R.id.main_pic_text));
        assertTrue(((CheckBox) activity.findViewById(R.id.main_colortype)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.main_staytype)).isChecked());
        // Slider positions are zero-based, so progress 4 is shown as a 5-second delay and as 50%
        // quality.
        assertEquals(4, seekBar(R.id.main_time).getProgress());
        assertEquals(4, seekBar(R.id.main_pic).getProgress());
        File folder = new File(Environment.getExternalStorageDirectory(), "screenshot");
        assertEquals(folder.getPath(), text(R.id.main_path));
        assertTrue(folder.isDirectory());
        assertNotNull(shadowOf(manager).getNotification(ScreenShotBoardcase.notificationId));
    }

    @Test
    public void showsSavedSettings() {
        // The folder lives under the cache directory and is not created here, so the check at the
        // end proves that launching creates a saved path that is missing.
        File folder = new File(app.getCacheDir(), "a/b");
        prefs.edit().putString("per_time", "3").putString("pic_q", "8").putString("color_type", "false")
                .putString("stay_type", "false").putString("img_path", folder.getPath()).commit();
        launch();
        assertEquals("截屏延时(3秒)", text(R.id.main_time_text));
        assertEquals("图片质量(80%)", text(R.id.main_pic_text));
        assertFalse(((CheckBox) activity.findViewById(R.id.main_colortype)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.main_staytype)).isChecked());
        // Saved values map to one less on the slider: per_time "3" gives progress 2, and pic_q "8"
        // gives progress 7 and a label of 80%.
        assertEquals(2, seekBar(R.id.main_time).getProgress());
        assertEquals(7, seekBar(R.id.main_pic).getProgress());
        assertEquals(folder.getPath(), text(R.id.main_path));
        assertTrue(folder.isDirectory());
    }

    @Test
    public void checkboxesSaveAtOnce() {
        launch();
        activity.findViewById(R.id.main_colortype).performClick();
        assertEquals("false", prefs.getString("color_type", null));
        activity.findViewById(R.id.main_staytype).performClick();
        assertEquals("false", prefs.getString("stay_type", null));
    }

    @Test
    public void delayLabelFollowsAndSavesWhenDragEnds() {
        launch();
        SeekBar delay = seekBar(R.id.main_time);
        delay.setProgress(2);
        assertEquals("截屏延时(3秒)", text(R.id.main_time_text));
        // Moving the slider only updates the label; the stored delay keeps its default "5" until
        // the drag ends.
        assertEquals("5", prefs.getString("per_time", null));
        shadowOf(delay).getOnSeekBarChangeListener().onStopTrackingTouch(delay);
        assertEquals("3", prefs.getString("per_time", null));
    }

    @Test
    public void qualityLabelFollowsAndSavesWhenDragEnds() {
        launch();
        SeekBar quality = seekBar(R.id.main_pic);
        // Progress 9 is the top step here: (9 + 1) × 10 gives 100%, which is stored as "10" once
        // tracking stops.
        quality.setProgress(9);
        assertEquals("图片质量(100%)", text(R.id.main_pic_text));
        assertEquals("5", prefs.getString("pic_q", null));
        shadowOf(quality).getOnSeekBarChangeListener().onStopTrackingTouch(quality);
        assertEquals("10", prefs.getString("pic_q", null));
    }

    @Test
    public void pickedFileFolderBecomesSavePathAndCancelOrContentAddressChangesNothing() {
        launch();
        activity.findViewById(R.id.main_path_change).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("*/*", pick.getType());

        // The picked file's parent folder becomes the save path, so picking a.jpg in /sdcard/pics
        // stores "/sdcard/pics".
        shadow.receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/pics/a.jpg")));
        assertEquals("/sdcard/pics", text(R.id.main_path));
        assertEquals("/sdcard/pics", prefs.getString("img_path", null));

        // A cancelled pick comes back with no data and must leave both the label and the stored
        // path alone.
        shadow.receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("/sdcard/pics", text(R.id.main_path));
        assertEquals("/sdcard/pics", prefs.getString("img_path", null));

        // A content address has no file path, so the activity only shows a toast and keeps the
        // earlier folder.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(
                Uri.parse("content://com.android.providers.downloads.documents/document/12")));
        assertEquals("请用文件管理器选择文件", ShadowToast.getTextOfLatestToast());
        assertEquals("/sdcard/pics", text(R.id.main_path));
        assertEquals("/sdcard/pics", prefs.getString("img_path", null));
    }

    @Test
    public void withoutFileManagerToasts() {
        launch();
        // With activity checking on, starting an intent that nothing resolves throws, so this test
        // expects a toast and no crash.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.main_path_change).performClick();
        assertEquals("请安装文件管理器", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyMovesToBackgroundInsteadOfClosing() {
        launch();
        // Both the down and the up event are sent so that back handling on either edge is covered.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitRemovesNotificationThenEndsApp() {
        launch();
        // ShadowProcess records the kill instead of ending the test JVM, which lets the test
        // assert afterwards that the notification was removed.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_exit));
        assertNull(shadowOf(manager).getNotification(ScreenShotBoardcase.notificationId));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
