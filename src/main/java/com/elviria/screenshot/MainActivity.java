/*
 * Settings screen for the capture tool: on start it makes sure the save folder exists, asks the
 * receiver to post the capture notification, then shows the stored settings and wires each control
 * to write back through ConfigUtils. Seek bars hold a 0-based progress while settings store
 * 1-based values, so each read subtracts one and each write adds one. The folder is changed by
 * picking any file with an outside chooser and keeping the folder part of its path. Back sends the
 * task to the background instead of closing the screen.
 */
package com.elviria.screenshot;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class MainActivity extends Activity
{

	private SeekBar delaytime;
	private SeekBar picQ;
	private TextView timeText;
	private TextView picText;
	private TextView pathText;
	private CheckBox colortype;
	private CheckBox staytype;
	private ImageButton btn_choose;
	/**
	 * Label formats, filled with the delay in seconds and with the quality as a percent.
	 */
	private final String timeTextFormat = "截屏延时(%d秒)";
	private final String picTextFormat = "图片质量(%d%%)";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		ConfigUtils config = new ConfigUtils(this);
		// getPath() stores the default on first run, so the path is not empty here.
		String path = config.getPath();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			AppUtils.initFolder(path);
		} else
		{
			// Without mounted storage, the stored path is only checked; if it is absent, the
			// data-directory default is created, not the stored path.
			File file = new File(path);
			if (!file.exists())
			{
				AppUtils.initFolder(Environment.getDataDirectory().getPath()
						+ File.separator + "local/screenshot");
			}
		}

		// The receiver answers SHOW_STATUS_BAR by posting the ongoing notification with the
		// capture button.
		Intent intent = new Intent(ScreenShotBoardcase.SHOW_STATUS_BAR);
		sendBroadcast(intent);

		// initView must run first, because initAction registers listeners on the views it looks
		// up.
		initView();
		initAction();
	}

	private void initView()
	{
		colortype = (CheckBox) findViewById(R.id.main_colortype);
		staytype = (CheckBox) findViewById(R.id.main_staytype);
		ConfigUtils config = new ConfigUtils(this);
		// The boxes are checked before initAction attaches listeners, so restoring them writes
		// nothing back.
		colortype.setChecked(config.getColorType());
		staytype.setChecked(config.getStayType());

		timeText = (TextView) findViewById(R.id.main_time_text);
		picText = (TextView) findViewById(R.id.main_pic_text);
		pathText = (TextView) findViewById(R.id.main_path);
		
		delaytime = (SeekBar) findViewById(R.id.main_time);
		picQ = (SeekBar) findViewById(R.id.main_pic);
		
		// Progress is the stored value minus one, e.g. a delay of 5 seconds shows as progress 4.
		delaytime.setProgress(config.getTime()-1);
		picQ.setProgress(config.getPicQ()-1);
		
		timeText.setText(String.format(timeTextFormat, config.getTime()));
		// Quality is shown as a percent by multiplying by ten, e.g. stored 5 shows 50%.
		picText.setText(String.format(picTextFormat, config.getPicQ() * 10));
		
		pathText.setText(config.getPath());
		
		btn_choose = (ImageButton) findViewById(R.id.main_path_change);
	}

	private void initAction()
	{
		colortype
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						ConfigUtils config = new ConfigUtils(MainActivity.this);
						config.setColorType(isChecked);
					}
				});

		staytype
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						ConfigUtils config = new ConfigUtils(MainActivity.this);
						config.setStayType(isChecked);
					}
				});

		// The label follows each move, but the setting is saved only when the finger lifts, as
		// progress plus one.
		delaytime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{

					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
						ConfigUtils config = new ConfigUtils(MainActivity.this);
						config.setTime(seekBar.getProgress() + 1);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser)
					{
						timeText.setText(String.format(timeTextFormat, progress + 1));
					}
				});

		picQ.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{

					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
						ConfigUtils config = new ConfigUtils(MainActivity.this);
						config.setPicQ(seekBar.getProgress() + 1);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser)
					{
						// Progress 0 shows 10% and progress 9 shows 100%, matching the stored
						// value times ten.
						picText.setText(String.format(picTextFormat, (progress + 1) * 10));
					}
				});

		btn_choose.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View view)
					{
						showFileChooser();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The task moves behind others instead of finishing, so the activity stays alive, and
			// the key is reported as handled.
			moveTaskToBack(true);
		} else
		{
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		switch (item.getItemId())
		{
		case R.id.action_exit:
			// The ongoing notification is removed first, since its flags keep the user from
			// swiping it away.
			cancelNotice();
			((AppContext) getApplication()).exitApp();
			break;

		default:
			break;
		}
		return true;
	}

	private void cancelNotice()
	{
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(ScreenShotBoardcase.notificationId);
	}

	private void showFileChooser()
	{
		// Any openable file type is offered; only the folder of the picked file is kept, so the
		// user picks a file inside the wanted folder.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		try
		{
			startActivityForResult(
					Intent.createChooser(intent, "请选择要存放的目录里的任意文件"), 0);
		} catch (ActivityNotFoundException ex)
		{
			// With no app to handle the request, a toast asks for a file manager instead of the
			// exception escaping.
			Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			// The folder of the picked file becomes the save path
			Uri uri = data.getData();
			// A content address names no folder of the file system: the saved folder stays
			if ("content".equals(uri.getScheme()))
			{
				Toast.makeText(this, "请用文件管理器选择文件", Toast.LENGTH_SHORT).show();
				return;
			}
			// All segments but the last are joined, dropping the file name, e.g.
			// /sdcard/pics/a.jpg gives /sdcard/pics; empty segments are skipped so the result
			// starts with one separator.
			String[] segments = uri.getPath().split(File.separator);
			String folder = "";
			for (int i = 0; i < segments.length - 1; i++)
			{
				if (!segments[i].equals(""))
				{
					folder += File.separator + segments[i];
				}
			}
			Log.i("qfyh", folder);

			ConfigUtils config = new ConfigUtils(MainActivity.this);
			// The new folder is saved but not created here; savePic makes only its last level at
			// capture time.
			config.setPath(folder);
			pathText.setText(folder);
		}
	}

}
