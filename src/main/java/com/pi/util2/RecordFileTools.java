/*
 * Helpers for recording: a version log line, the time stored on the installed APK's classes.dex
 * entry, and the next file name for a sliced recording.
 */
package com.pi.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pi.log.Logger;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class RecordFileTools {

    public RecordFileTools() {
        super();
    }

    /**
     * 输出版本信息日志
     * @return		固定返回0
     */
	public static long getVersionCode() {
		int CODE = -1;
		Logger.d("Tools",
				"VERSION_NAME:" + "  " + "  VERSION_CODE:" + CODE + "    "
						+ "com.pi.encode" + "  release    " + false);
		return 0;
	}


	/**
	 * Opens the installed APK as a zip and returns the classes.dex entry time in ms since the
	 * epoch. A missing package or an unreadable file gives 0, and the zip is closed either way.
	 */
	public static long getApkTimestamp(Context context) {

		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();

		ZipFile zf = null;
		try {
			PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
			zf = new ZipFile(pkgInfo.applicationInfo.sourceDir);
			ZipEntry ze = zf.getEntry("classes.dex");
			return ze.getTime();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zf != null) {
				try {
					zf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return 0;
	}

    /**
     * 创建录制的时候下一个文件名
     * @param str1 原来的文件名
     * @param RecoredCounter	保存当前最后那个文件的计数器
     * @return				新的文件名
     */
    public static String buildRecordFilename(String str1,int RecoredCounter)
    {
        // Assumes str1 is the previous output, with a 4-character extension and a suffix one lower
        // than RecoredCounter, so the cut grows with the old suffix's digits. For example, counter
        // 2 cuts 6 from a-1.mp4, leaving a, which gives a-2.mp4; counter 11 cuts 7 from a-10.mp4.
        String str2="-"+Long.toString(RecoredCounter);
        String strIns="";
        String filename="";

        // 去掉上一个文件名的 "-N" 后缀和扩展名
        if (RecoredCounter == 1)
        {
            filename = str1.substring(0, str1.length()- 4);
        } else if (RecoredCounter <= 10)
        {
            filename = str1.substring(0, str1.length()- 6);
        } else if (RecoredCounter > 10 && RecoredCounter <= 100)
        {
            filename = str1.substring(0, str1.length()- 7);
        } else if (RecoredCounter > 100 && RecoredCounter <= 1000)
        {
            filename = str1.substring(0, str1.length()- 8);
        } else if (RecoredCounter > 1000 && RecoredCounter <= 10000)
        {
            filename = str1.substring(0, str1.length()- 9);
        } else
        {
            // Past 10000 the base name is dropped, so counter 10001 on x.mp4 gives
            // max10000-10001.mp4.
            filename = "max10000";
        }

        strIns = str1.substring( str1.length()-4);

        String filenameOut= filename+str2+strIns;

        Logger.d("Tools","record filename :"+filenameOut+"  str2:"+strIns+"  str1:"+filename+"  strIns:"+str2);
        return filenameOut;
    }
}
