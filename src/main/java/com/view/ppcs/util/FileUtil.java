/*
 * Builds the app's storage paths under external storage, in a folder named after the app name
 * resource, and supplies size formatting, timestamped file names, directory creation and file
 * copying. saveToGallery copies a file into the public DCIM folder with copyFile and then asks the
 * media scanner to index the copy. Of the path getters, only getVideoDir creates its folder; the
 * others only build the File.
 */
package com.view.ppcs.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import com.view.aiboxcam.R;
import com.view.ppcs.api.util.DateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Date;

public class FileUtil {

  public static File getPhotoDir(Context context) {
    return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/Photo");
  }

  public static File getVideoDir(Context context) {
    String videoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/Video";
    makeDirs(videoDir);
    return new File(videoDir);
  }

  public static String formatSize(long len) {
    // "#.00" prints two decimals but no leading zero below 1, so 0 would show as ".00", hence the
    // "0B" case; 1536 gives "1.50KB".
    DecimalFormat df = new DecimalFormat("#.00");
    if (len == 0) return "0B";
    if (len < 1024) {
      return df.format((double) len) + "B";
    } else if (len < 1024 * 1024) {
      return df.format((double) len / 1024) + "KB";
    } else if (len < 1024 * 1024 * 1024) {
      return df.format((double) len / 1024 / 1024) + "MB";
    } else {
      return df.format((double) len / 1024 / 1024 / 1024) + "GB";
    }
  }

  public static String buildPhotoName(String devicePrefix) {
    // Names have one-second resolution, so two names built in the same second for one prefix are
    // equal.
    return devicePrefix + "-" + DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyyMMddHHmmss") + ".jpg";
  }

  public static String buildVideoName(String devicePrefix) {
    return devicePrefix + "-" + DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyyMMddHHmmss") + ".mov";
  }

  public static void makeDirs(String filePath) {
    File file = new File(filePath);
    if (!file.exists()) {
      try {
        // The result of mkdirs is not checked, and an existing path, whether file or folder, is
        // left as it is.
        file.mkdirs();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public static void saveToGallery(Context context, File file) {
    String pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    Log.d("FileUtil", pictureDir);
    makeDirs(pictureDir);

    String cameraDir = pictureDir + "/Camera";
    Log.d("FileUtil", cameraDir);
    File cameraDirFile = new File(cameraDir);
    // fall back to the DCIM root when there is no Camera folder
    String picturePath = cameraDirFile.exists() ? cameraDir : pictureDir;
    File photo = new File(picturePath + "/" + file.getName());
    // A failed copy returns before scanning; an existing file of the same name is overwritten.
    if (!copyFile(file, photo)) {
      return;
    }
    MediaScannerConnection.scanFile(context, new String[]{ photo.getPath() }, //加入被扫描文件
      null,
      null);
  }

  public static boolean copyFile(File srcFile, File destFile) {
    // Copying a file onto itself would truncate it when the output opens, so identical paths count
    // as success and the file is not touched.
    if (srcFile.getAbsolutePath().equals(destFile.getAbsolutePath())){
      return true;
    }
    try (InputStream reader = new FileInputStream(srcFile);
         FileOutputStream writer = new FileOutputStream(destFile)) {
      byte[] buff = new byte[1024];
      int read;
      // read returns -1 at end of stream; try-with-resources closes both streams on every path.
      while ((read = reader.read(buff)) >= 0) {
        writer.write(buff, 0, read);
      }
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  public static File getThumbnailDir(Context context) {
    return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/thumbnail");
  }

  /**
   * 存储识别标记，不能删除
   */
  public static File getMarkerFile(Context context) {
    return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/.donotdelete.acme");
  }

}
