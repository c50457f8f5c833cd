/*
 * Handles the two broadcasts of the capture flow. SHOW_STATUS_BAR posts an ongoing notification
 * with a capture button. SCREENSHOT, sent by that button, removes the notification, closes the
 * status bar panel and captures the screen after the configured delay. Each broadcast first
 * reloads the delay and save path from ConfigUtils into fields read by the notification text and
 * the delayed tasks. After a capture the notification is posted again if the stay setting is on;
 * otherwise the app exits a second later.
 */
package com.elviria.screenshot;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenShotBoardcase extends BroadcastReceiver
{

	public final static int notificationId = 2543;

	private int time = 5;

	private String path = "/sdcard/screenshot";

	/**
	 * Tied to the looper of the thread that creates the receiver; the toast, the capture and the
	 * exit all run there in the order posted.
	 */
	private Handler handler = new Handler();

	public static final String SHOW_STATUS_BAR = "com.elviria.screenshot.SHOW_STATUS_BAR";
	public static final String SCREENSHOT = "com.elviria.screenshot.SCREENSHOT";

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		Log.i("qfyh", "onReceive called!");
		final ConfigUtils config = new ConfigUtils(context);
		time = config.getTime();
		path = config.getPath();

		if (intent.getAction().equals(SHOW_STATUS_BAR))
		{
			initNoticeMsg(context);
		} else if (intent.getAction().equals(SCREENSHOT))
		{
			// The notification is removed and the panel collapsed at once, before the delay, so
			// both are done before the capture runs.
			cancelNotice(context);
			
			StatusBarManager statusBarManager = (StatusBarManager) context.getSystemService("statusbar");
			statusBarManager.collapsePanels();

			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(context, time + "秒截屏", Toast.LENGTH_SHORT).show();
				}
			});

			// The capture runs time * 1000 ms later, e.g. 5000 ms for the default delay of 5, and
			// the file is named from the current time plus .jpg.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd-HH-mm-ss");
					String filename = sdf.format(new Date().getTime());
					String toastMsg;
					if (ScreenShotUtils.shot(context, filename + ".jpg"))
					{
						toastMsg = "截屏成功";
					} else
					{
						toastMsg = "截屏失败";
					}
					Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
					
					// Stay type is read again at capture time, so a change made during the delay
					// takes effect.
					if (config.getStayType())
					{
						initNoticeMsg(context);
					} else
					{
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								((AppContext) context.getApplicationContext())
										.exitApp();
							}
						}, 1000);
					}
				}
			}, time * 1000);
		}
	}

	private void initNoticeMsg(Context context)
	{
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.tickerText = time + "秒截屏";
		notification.icon = R.drawable.ic_launcher;
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		// Ongoing and no-clear flags keep the user from dismissing it; it goes away only through
		// cancel calls with notificationId.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;

		
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_screenshot);
		notification.contentView = contentView;

		contentView.setImageViewResource(R.id.screenshot_image,
				R.drawable.ic_launcher);
		contentView.setImageViewResource(R.id.screenshot_btn, R.drawable.off);
		contentView.setTextViewText(R.id.screenshot_text, time + "秒截屏");

		Intent screenshotIntent = new Intent(SCREENSHOT);
		// The button in the custom layout sends SCREENSHOT back to this receiver;
		// FLAG_UPDATE_CURRENT reuses one pending intent for request code 0.
		contentView.setOnClickPendingIntent(
				R.id.screenshot_btn,
				PendingIntent.getBroadcast(context, 0, screenshotIntent,
						PendingIntent.FLAG_UPDATE_CURRENT));

		// Before API 15 a tap on the notification itself sends the capture broadcast; from API 15
		// on it opens MainActivity.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			notification.setLatestEventInfo(context, "点击" + time + "秒截屏",
					"需要root权限", PendingIntent.getBroadcast(context, 0, screenshotIntent,
							PendingIntent.FLAG_UPDATE_CURRENT));
		} else
		{
			Intent settingIntent = new Intent(context, MainActivity.class);
			notification.contentIntent = PendingIntent.getActivity(context, 0, settingIntent, 0);
		}

		// The fixed id lets a later notify replace this notification and lets both cancel paths
		// remove it.
		mNotificationManager.notify(notificationId, notification);
		Log.i("qfyh", "notification called");
	}

	private void cancelNotice(Context context)
	{
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notificationId);
	}

}
