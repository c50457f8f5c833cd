/*
 * Runs the capture path from end to end: the broadcasts in ScreenShotBoardcase, the delayed shot,
 * and the direct calls to ScreenShotUtils.shot and modFilePower. Before each test, rootedPhone
 * rebuilds the phone folder with a framebuffer that exactly fills the configured screen. Each test
 * then broadcasts, advances the main looper clock, and checks the toasts, the saved JPEG, the
 * clipboard text, the notification or the process kill. The tiny screen qualifier keeps the
 * framebuffer small; for example, a 6×4 screen at mdpi is 6 × 4 × 4 = 96 bytes.
 */
package com.elviria.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Plays the rooted phone through stubs/su: its folder is $SCREENSHOT_PHONE. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w6dp-h4dp-mdpi")
public class ScreenShotTest {

    /**
     * Four bytes per pixel, with the last one fixed at 0xFF; with the normal colour order the
     * first three read back as 0xE04020.
     */
    private static final byte[] PIXEL = {(byte) 0xE0, 0x40, 0x20, (byte) 0xFF};

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * SCREENSHOT_PHONE must be set, because with a null path this File constructor throws and
     * every test fails while the class is being created.
     */
    private final File phone = new File(System.getenv("SCREENSHOT_PHONE"));
    private final File framebuffer = new File(phone, "dev/graphics/fb0");
    private File folder;

    @Before
    public void rootedPhone() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(new ConfigUtils(app).getPath());
        folder.mkdirs();
        deleteTree(phone);
        new File(phone, "data/local").mkdirs();
        framebuffer.getParentFile().mkdirs();
        writeScreen(0);
    }

    /**
     * Children are deleted first, because File.delete does not remove a folder that still has
     * entries; listFiles returns null for plain files and missing paths.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            deleteTree(child);
        }
        file.delete();
    }

    /** Fills the phone's screen with PIXEL, less the given number of bytes. */
    private void writeScreen(int missing) throws IOException {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // Passing missing greater than 0 makes the framebuffer shorter than width × height × 4,
        // which is the short-read failure case.
        byte[] screen = new byte[metrics.widthPixels * metrics.heightPixels * 4 - missing];
        for (int i = 0; i < screen.length; i++) {
            screen[i] = PIXEL[i % 4];
        }
        Files.write(framebuffer.toPath(), screen);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advancing the looper clock runs delayed tasks that fall inside the window, which is how the
     * timed capture and exit fire.
     */
    private void waitSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Notification notification() {
        return shadowOf(notifications).getNotification(ScreenShotBoardcase.notificationId);
    }

    private String clipboard() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    /**
     * JPEG is lossy, so each of red, green and blue may differ by up to 11; the alpha byte (shift
     * 24) is never compared.
     */
    private static void assertColour(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            int difference = ((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF);
            assertTrue(Integer.toHexString(actual), Math.abs(difference) < 12);
        }
    }

    @Test
    public void notificationIsOngoingWithTextAndShotButton() {
        broadcast(ScreenShotBoardcase.SHOW_STATUS_BAR);
        Notification notification = notification();
        assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR,
                notification.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR));
        assertEquals(R.drawable.ic_launcher, notification.icon);
        assertEquals("5秒截屏", notification.tickerText.toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        FrameLayout shade = new FrameLayout(app);
        shade.addView(notification.contentView.apply(app, shade));
        assertEquals("5秒截屏", ((TextView) shade.findViewById(R.id.screenshot_text)).getText().toString());
        shade.findViewById(R.id.screenshot_btn).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(ScreenShotBoardcase.SCREENSHOT, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void screenshotBroadcastSavesScreenAsJpegAndBringsNotificationBack() throws IOException {
        // The notification is shown first so the test can see it hidden during the countdown and
        // then shown again.
        broadcast(ScreenShotBoardcase.SHOW_STATUS_BAR);
        broadcast(ScreenShotBoardcase.SCREENSHOT);
        assertNull(notification());
        assertEquals("5秒截屏", ShadowToast.getTextOfLatestToast());
        // With the default 5-second delay, nothing is saved after 4 seconds, and the file appears
        // in the 5th.
        waitSeconds(4);
        assertEquals(0, folder.list().length);

        waitSeconds(1);
        assertEquals("截屏成功", ShadowToast.getTextOfLatestToast());
        File[] shots = folder.listFiles();
        assertEquals(1, shots.length);
        // The name must be four digits, then five dash-separated pairs of digits, then .jpg.
        assertTrue(shots[0].getName(), shots[0].getName().matches("\\d{4}(-\\d\\d){5}\\.jpg"));
        BufferedImage image = ImageIO.read(shots[0]);
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, image.getWidth());
        assertEquals(metrics.heightPixels, image.getHeight());
        assertColour(0xE04020, image.getRGB(0, 0));
        assertNotNull(notification());
    }

    @Test
    public void appExitsOneSecondAfterResultWhenStayIsOff() {
        new ConfigUtils(app).setStayType(false);
        broadcast(ScreenShotBoardcase.SCREENSHOT);
        // The result toast comes at 5 seconds, and the process must still be alive until one more
        // second has passed.
        waitSeconds(5);
        assertEquals("截屏成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        waitSeconds(1);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void colourOrderOffSwapsRedAndBlue() throws IOException {
        new ConfigUtils(app).setColorType(false);
        // Calling shot directly skips the delay and returns success at once.
        assertTrue(ScreenShotUtils.shot(app, "swap.jpg"));
        // With colour order off, red and blue trade places: 0xE04020 is saved as 0x2040E0.
        assertColour(0x2040E0, ImageIO.read(new File(folder, "swap.jpg")).getRGB(0, 0));
    }

    @Test
    public void notRootedPhoneFailsWithReasonOnClipboard() {
        // Without data/local the shot fails, and the reason is written to the clipboard for the
        // user to paste.
        deleteTree(new File(phone, "data/local"));
        broadcast(ScreenShotBoardcase.SCREENSHOT);
        waitSeconds(5);
        assertEquals("截屏失败", ShadowToast.getTextOfLatestToast());
        assertEquals("Your phone don't root!!", clipboard());
    }

    @Test
    public void framebufferShorterThanScreenFails() throws IOException {
        // Being one byte short of the screen makes the read fail with an IOException, not an image
        // with a missing pixel.
        writeScreen(1);
        assertFalse(ScreenShotUtils.shot(app, "short.jpg"));
        assertEquals("IOException!!", clipboard());
    }

    @Test
    public void folderThatCannotBeWrittenFails() throws IOException {
        // A plain file is used as the parent, so the shots folder beneath it can never be made,
        // and opening the JPEG fails.
        File notAFolder = new File(folder, "file");
        assertTrue(notAFolder.createNewFile());
        new ConfigUtils(app).setPath(notAFolder + "/shots");
        assertFalse(ScreenShotUtils.shot(app, "x.jpg"));
        assertEquals(notAFolder + "/shots/x.jpg FileNotFound!!", clipboard());
    }

    @Test
    public void modFilePowerKeepsFramebufferFromOtherApps() throws IOException {
        // The mode is narrowed first, so any change that modFilePower makes would show in the
        // permissions read back.
        Files.setPosixFilePermissions(framebuffer.toPath(), PosixFilePermissions.fromString("rw-------"));
        ScreenShotUtils.modFilePower();
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(framebuffer.toPath())));
    }
}
