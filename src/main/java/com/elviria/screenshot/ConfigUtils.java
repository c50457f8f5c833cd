/*
 * Keeps the app's settings as strings in a private preferences file and turns them into a path,
 * numbers and flags on read. Each getter reads through get(); when a key holds no value it stores
 * its default (a folder chosen by storage state, delay 5, quality 5, both flags true) and returns
 * it, so the first read also writes. Setters turn values into text and go through set().
 */
package com.elviria.screenshot;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class ConfigUtils
{

	private Context mContext;

	private String preferencesName = "screenshot";

	public ConfigUtils(Context context)
	{
		mContext = context;
	}

	/**
	 * The default is the external storage folder plus "screenshot" when external storage is
	 * mounted, otherwise a folder under the data directory.
	 */
	public String getPath()
	{
		String path = "";
		String default_path;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			default_path = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + "screenshot";
		} else
		{
			default_path = Environment.getDataDirectory().getPath()
					+ File.separator + "local/screenshot";
		}

		path = get("img_path");

		if (path.equals(""))
		{
			setPath(default_path);
			path = default_path;
		}

		return path;
	}

	public void setPath(String path)
	{
		set("img_path", path);
	}

	public int getTime()
	{
		int tmp_time = 5;
		String time = get("per_time");
		if (time == null || time.equals(""))
		{
			setTime(tmp_time);
		} else
		{
			// Stored text that is not a whole number makes parseInt throw NumberFormatException.
			tmp_time = Integer.parseInt(time);
		}
		return tmp_time;
	}

	public void setTime(int time)
	{
		set("per_time", time + "");
	}

	public int getPicQ()
	{
		// Quality is kept on a small scale that the callers in this document multiply by ten, so
		// the default 5 means JPEG quality 50.
		int tmp_pic_q = 5;
		String pic_q = get("pic_q");
		if (pic_q == null || pic_q.equals(""))
		{
			setPicQ(tmp_pic_q);
		} else
		{
			tmp_pic_q = Integer.parseInt(pic_q);
		}
		return tmp_pic_q;
	}

	public void setPicQ(int pic_q)
	{
		set("pic_q", pic_q + "");
	}

	public boolean getColorType()
	{
		boolean defaultType = true;
		String color_type = get("color_type");
		if (color_type == null || color_type.equals(""))
		{
			setColorType(defaultType);
		} else
		{
			defaultType = Boolean.parseBoolean(color_type);
		}
		return defaultType;
	}

	public void setColorType(boolean color_type)
	{
		set("color_type", color_type + "");
	}
	
	public boolean getStayType()
	{
		boolean defaultType = true;
		String stay_type = get("stay_type");
		if (stay_type == null || stay_type.equals(""))
		{
			setStayType(defaultType);
		} else
		{
			defaultType = Boolean.parseBoolean(stay_type);
		}
		return defaultType;
	}
	
	public void setStayType(boolean stay_type)
	{
		set("stay_type", stay_type + "");
	}

	/**
	 * Never returns null: a missing key reads as "" and is stored as "" so later reads find it,
	 * and a null or empty key returns "" without touching the file.
	 */
	private String get(String key)
	{
		String value = "";
		if (key == null || key.equals(""))
		{
			return value;
		}
		value = readPreferences(key);
		if (value == null)
		{
			value = "";
			writePreferences(key, value);
		}
		return value;
	}

	private void set(String key, String value)
	{
		if (key == null || key.equals(""))
		{
			return;
		}
		writePreferences(key, value == null ? "" : value);
	}

	protected String readPreferences(String key)
	{
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(preferencesName,
				Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, null);
	}

	/**
	 * commit() writes before returning, so a read right after sees the new value.
	 */
	protected void writePreferences(String key, String value)
	{
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(preferencesName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

}
