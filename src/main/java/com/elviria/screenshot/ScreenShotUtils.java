/*
 * Takes a screen capture on a rooted device by reading the raw framebuffer through a su shell,
 * packing its bytes into ARGB pixels and saving them as a JPEG in the configured folder. Root is
 * checked first by listing /data/ through su. Each failure, including no root, puts a short
 * message on the clipboard and makes shot() return false.
 */
package com.elviria.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ScreenShotUtils
{

	public static boolean shot(Context context, String filename)
	{
		boolean isOk = false;
		if (!isRooted())
		{
			clipString(context, "Your phone don't root!!");
			isOk = false;
		} else
		{
			DisplayMetrics metr = context.getResources().getDisplayMetrics();
			// Each pixel takes 4 bytes, so a 1080x1920 screen needs 8,294,400 bytes and 2,073,600
			// ints.
			int depth = 4;
			byte[] pixelBytes = new byte[metr.heightPixels * metr.widthPixels * depth];
			int[] data = new int[metr.heightPixels * metr.widthPixels * depth
					/ 4];

			try
			{
				Process fbProcess = openFramebuffer();
				InputStream buf = fbProcess.getInputStream();

				ConfigUtils config = new ConfigUtils(context);
				String path = config.getPath();
				boolean color = config.getColorType();

				DataInputStream dStream = new DataInputStream(buf);
				try
				{
					// readFully blocks until the buffer is full; a stream that ends early throws
					// EOFException, an IOException, so shot() returns false. The shell is
					// destroyed in either case.
					dStream.readFully(pixelBytes);
				} finally
				{
					fbProcess.destroy();
				}
				// Pack the framebuffer bytes into ARGB pixels, swapping red and blue if needed
				for (int i = 0; i < data.length; i++)
				{
					if (color)
					{
						// With color on, bytes 10 20 30 FF give FF102030; with it off they give
						// FF302010. Byte 3 needs no mask because shifting by 24 drops its sign
						// bits.
						data[i] = (pixelBytes[i * 4 + 2] & 0x000000FF)
								| ((pixelBytes[i * 4 + 1] << 8) & 0x0000FF00)
								| ((pixelBytes[i * 4] << 16) & 0x00FF0000) | (pixelBytes[i * 4 + 3] << 24);
					} else
					{
						data[i] = (pixelBytes[i * 4] & 0x000000FF)
								| ((pixelBytes[i * 4 + 1] << 8) & 0x0000FF00)
								| ((pixelBytes[i * 4 + 2] << 16) & 0x00FF0000)
								| (pixelBytes[i * 4 + 3] << 24);
					}
				}
				Bitmap screen = Bitmap.createBitmap(data, metr.widthPixels,
						metr.heightPixels, Bitmap.Config.ARGB_8888);

				// Stored quality is multiplied by ten, e.g. 5 gives JPEG quality 50.
				isOk = savePic(context, screen, path, filename,
						config.getPicQ() * 10);

			} catch (FileNotFoundException e)
			{
				clipString(context, "fb0 FileNotFound!!");
				e.printStackTrace();
			} catch (IOException e)
			{
				clipString(context, "IOException!!");
				e.printStackTrace();
			}
		}
		return isOk;
	}

	private static boolean savePic(Context context, Bitmap b, String filePath,
			String fileName, int q)
	{
		boolean flag = false;
		File f = new File(filePath);
		if (!f.exists())
		{
			// mkdir makes only the last level; if a parent is missing, opening the stream throws
			// FileNotFoundException and false is returned.
			f.mkdir();
		}
		try {
			FileOutputStream fos = new FileOutputStream(filePath
					+ File.separator + fileName);
			if (null != fos) {
				b.compress(Bitmap.CompressFormat.JPEG, q, fos);
				fos.flush();
				fos.close();
				flag = true;
			}
		} catch (FileNotFoundException e) {
			clipString(context, filePath + File.separator + fileName
					+ " FileNotFound!!");
			e.printStackTrace();
		} catch (IOException e) {
			clipString(context, filePath + File.separator + fileName
					+ " IOException!!");
			e.printStackTrace();
		}
		return flag;
	}

	public static boolean isRooted()
	{
		boolean flag = false;
		try
		{
			DataInputStream stream = Terminal("ls /data/");
			// Any output line from listing /data/ counts as root; if su cannot start, the
			// exception leaves the result false.
			if (stream.readLine() != null)
				flag = true;
			stream.close();
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
		return flag;
	}

	public static void modFilePower()
	{
		try
		{
			// Gives the framebuffer to this app's user alone, not to every app.
			Terminal("chown " + android.os.Process.myUid() + " /dev/graphics/fb0").close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static Process openFramebuffer() throws IOException
	{
		// Returned without waiting, so the caller can stream cat's output while it runs; the
		// caller destroys it afterwards.
		Process process = Runtime.getRuntime().exec("su");
		DataOutputStream DOPS = new DataOutputStream(process.getOutputStream());
		DOPS.writeBytes("cat /dev/graphics/fb0\n");
		DOPS.writeBytes("exit\n");
		DOPS.flush();
		return process;
	}

	private static DataInputStream Terminal(String command) throws Exception
	{
		Process process = Runtime.getRuntime().exec("su");
		DataOutputStream DOPS = new DataOutputStream(process.getOutputStream());
		DataInputStream DIPS = new DataInputStream(process.getInputStream());
		DOPS.writeBytes(command + "\n");
		DOPS.flush();
		DOPS.writeBytes("exit\n");
		DOPS.flush();
		// Waits for the shell to exit, so the command has finished when the stream is returned.
		process.waitFor();
		DOPS.close();
		process.getErrorStream().close();
		return DIPS;
	}

	public static void clipString(Context mContext, String text)
	{
		ClipboardManager clipboard = (ClipboardManager) mContext
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces whatever text the clipboard held before.
		clipboard.setText(text);
	}
}
