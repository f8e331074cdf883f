/*
 * Holds app-wide static settings and flags, plus helpers that build the download folder path on
 * external storage, pick a file extension from a download URL, and write debug logs. The flags are
 * plain mutable statics with no synchronization.
 */
package io.dravilia.hdvideodownloader.common;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class Common {


	public static int sdk = 16;
	 public static int width = 720;
	 public static int height = 1280;
	 /**
	  * Gates the log helpers at the bottom: Log.d output is written only while this is true.
	  */
	 public static boolean NOW_DEVELOP_OFF_ADS = false; 
	 public static boolean NOW_DOWNLOAD;
	 public static boolean NOW_LOADING;
	 public static boolean isAPPWALL;
	 public static String SITE = "";
	 
	 public static String TEST_DEVICE_WIIO = "08DCD4A2E8510A52FC1BA5644C4BFDA3";

		
/**
 * Creates the folder under external storage if it is absent, then returns the same path with a
 * trailing slash whether or not mkdirs succeeded; the context argument is not used.
 */
public static String getVideoDir(Context context)
	{
		File folder = new File(Environment.getExternalStorageDirectory() + "/Acme/HD Video Downloader/");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return Environment.getExternalStorageDirectory() + "/Acme/HD Video Downloader/";
	}


public static String checkVideoExtension(String url_download)
{
	// Patterns are tried in order and the first hit wins, so a URL containing both 3gp and mp4
	// yields .3gp; a URL matching none falls back to .mp4.
	if (url_download.matches(".*.3gp.*")) { return ".3gp"; }
	else if (url_download.matches(".*.mp4.*")) { return ".mp4"; }
	else if (url_download.matches(".*.flac.*")) { return ".flac"; }
	else if (url_download.matches(".*.ogg.*")) { return ".ogg"; }
	else if (url_download.matches(".*.wma.*")) { return ".wma"; }
	else if (url_download.matches(".*.ape.*")) { return ".ape"; }
	else if (url_download.matches(".*.avi.*")) { return ".avi"; }
	else if (url_download.matches(".*.mp3.*")) { return ".mp3"; }
	else if (url_download.matches(".*.wmv.*")) { return ".wmv"; }
	else if (url_download.matches(".*.wma.*")) { return ".wma"; }
	else if (url_download.matches(".*.mpg.*")) { return ".mpg"; }
	else if (url_download.matches(".*.flv.*")) { return ".flv"; }
	else if (url_download.matches(".*.mkv.*")) { return ".mkv"; }
	else if (url_download.matches(".*.swf.*")) { return ".swf"; }
	else if (url_download.matches(".*.mov.*")) { return ".mov"; }
	else {
		return ".mp4";
	}
	
}

/**
 * Uses the same ordered matching as checkVideoExtension over a shorter list, but returns the
 * string novideo instead of a default extension when nothing matches.
 */
public static String checkAvailableDownload(String url_download)
{
	   if (url_download.matches(".*.3gp.*")) { return ".3gp"; }
	   else if (url_download.matches(".*.mp4.*")) { return ".mp4"; }
	   else if (url_download.matches(".*.flac.*")) { return ".flac"; }
	   else if (url_download.matches(".*.wmv.*")) { return ".wmv"; }
	   else if (url_download.matches(".*.mpg.*")) { return ".mpg"; }
	   else if (url_download.matches(".*.flv.*")) { return ".flv"; }
	   else if (url_download.matches(".*.mkv.*")) { return ".mkv"; }
	   else if (url_download.matches(".*.swf.*")) { return ".swf"; }
	   else if (url_download.matches(".*.mov.*")) { return ".mov"; }
	  else {
			return "novideo";
	  }
	}


public static void log(String log){ if(NOW_DEVELOP_OFF_ADS) Log.d("applog str",log); }
public static void log(int log){  if(NOW_DEVELOP_OFF_ADS) Log.d("applog int","" + log); }
public static void log(long log){  if(NOW_DEVELOP_OFF_ADS) Log.d("applog long","" + log); }

}
