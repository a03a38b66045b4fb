/*
 * Downloads video files from devices one at a time into the app's video folder, showing state and
 * progress in the views passed with each request. download() queues a request and, when idle,
 * starts it along with a reader thread that polls the device session and hands each chunk to the
 * device API. Data arrives through onDownloadData, registered as the download callback in the
 * constructor, is written to the cache file and is posted to the handler. On completion or cancel,
 * the handler starts the next queued file, or stops the reader when the queue is empty.
 */
package com.view.ppcs.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.view.aiboxcam.R;
import com.view.ppcs.AppApplication;
import com.view.ppcs.api.Device;
import com.view.ppcs.api.InterfaceManager.IDownloadData;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerDownloadDataCallback;
import com.view.ppcs.api.bean.VideoFile;
import com.view.ppcs.api.db.FileStateDB;
import com.view.ppcs.api.queue.DownloadQueue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class DownloadHelper implements IDownloadData {
  private static DownloadHelper instance = null;

  private FileOutputStream fileOutput = null;
  private BufferedOutputStream bufferedOutput = null;

  private DownloadQueue queue = new DownloadQueue();
  String tag = "dev..DownloadHelper";
  private volatile boolean running = false;
  private ReadDownloadThread readThread;
  /**
   * Incremented for each started file and sent with its request; onDownloadData drops data whose
   * tag differs, so data from an earlier request is ignored.
   */
  private int requestId;

  private TextView mTv;

  private ProgressBar mProgressbar;
  /**
   * Running byte total for the current file, reset to 0 per file; the bar's max is the file size,
   * so three 131072-byte chunks show 393216 of it.
   */
  private int downloadedBytes;

  private FileStateDB fileStateDb = new FileStateDB(AppApplication.context);

  private VideoFile mFile;

  /**
   * what 1 is a chunk of arg1 bytes and only moves the bar; -1 (cancel) and -1000 (complete) end
   * the file and go on to startNextDownload, while other codes do nothing.
   */
  Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          mTv.setText(R.string.lu_download_state_waiting);
          downloadedBytes += msg.arg1;
          mProgressbar.setProgress(downloadedBytes);
          return false;
        case -1:
          mTv.setText(R.string.lu_download_state_not_download);
          mProgressbar.setVisibility(View.GONE);
          mFile.setState(-1);

          closeStreams();
          Log.d( "dev..","删除文件");
          cacheFile.delete();
          break;
        case -1000: {
          mFile.setState(-1000);
          mProgressbar.setVisibility(View.GONE);
          fileStateDb.addFile(mFile.getName(), -1000);
          mTv.setText(R.string.lu_download_state_downloaded);
          break;
        }
        default:
          return false;
      }
      //下载一个文件结束后，启动下一个下载，
      startNextDownload();
      return false;
    }
  });

  public DownloadHelper() {
    InterfaceManagerDownloadDataCallback.getInstance().setDownloadCallback(this);
  }

  /**
   * Passed to ppcs_Read as an in/out length: set to the buffer capacity before each read, holding
   * the number of bytes read after it.
   */
  private int[] readLength = new int[1];
  private final byte[] readBuffer = new byte[1024 * 128];

  private void writeData(byte[] data, int cmd) {
    try {
      if (bufferedOutput != null) {
      bufferedOutput.write(data);
      // Closing on the final chunk puts the whole file on disk before the handler shows it as
      // downloaded.
      if (cmd == -1000) {
        closeStreams();
      }
      }
    } catch (Exception e) {
      closeStreams();
      e.printStackTrace();
    }
  }

  private void startNextDownload() {
    // An empty queue ends the run by stopping the reader loop; otherwise the next file gets a new
    // cache file, fresh view state and a new request id.
    DownloadQueue.ReadBuff next = queue.pull();
    if (null != next) {
      try {
        downloadedBytes = 0;
        this.device = next.device;
        this.mFile = next.videoFile;

        int startPos = this.mFile.getPos();
        String videoPath = this.mFile.getPath();
        // For example, lid ABC and name clip.mov give Video/ABC-clip.mov; an existing file of that
        // name is overwritten.
        cacheFile = new File(FileUtil.getVideoDir(AppApplication.context) + "/" + device.getLid() + "-" + next.videoFile.getName());
        fileOutput = new FileOutputStream(cacheFile);
        bufferedOutput = new BufferedOutputStream(fileOutput);
        mFile.setState(1);
        mTv = next.stateTv;
        mTv.setText(R.string.lu_download_state_waiting);
        mProgressbar = next.progressBar;
        mProgressbar.setVisibility(View.VISIBLE);
        mProgressbar.setMax(next.videoFile.getSize());
        mProgressbar.setProgress(0);
        requestId += 1;
        Log.d( tag, "开始下载  :" + videoPath+"..userid:"+requestId);

        device.deviceAPI.sccCleanVideoCach(device.did);

        // 调用下载接口
        device.deviceAPI.downloadFile(device.handlerSessionId, 1, startPos, videoPath, requestId);

      } catch (Exception e) {
      }
    } else {
      readThread.stopReading();
    }
  }

  public static DownloadHelper getInstance() {
    if (null == instance) {
      instance = new DownloadHelper();
    }
    return instance;
  }

  class ReadDownloadThread extends Thread {
    @Override
    public void run() {
      // running was set by download() before this thread started; setting it again here would
      // undo a stop that came first.
      Log.d( tag, "开启 ReadDownloadThread...");
      while(running){
        // With a negative session handle no read is made, and the loop keeps checking until the
        // handle is valid or running is cleared.
        if (device.handlerSessionId >= 0) {
          readLength[0] = readBuffer.length;
          device.deviceAPI.ppcs_Read(device.handlerSessionId, 3, readBuffer, readLength);
          if (running && readLength[0] > 0) {
            // 处理媒体数据回调
            device.deviceAPI.sccDownVideoData(device.did, readBuffer, readLength[0], device.handlerSessionId);
          }
        }

      }
    }

    private void stopReading() {
      running = false;
    }
  }

  private void closeStreams() {
    try {
      bufferedOutput.flush();
      bufferedOutput.close();
      fileOutput.close();
      bufferedOutput = null;
      fileOutput = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private Device device;
  private File cacheFile;

  public void download(Device device, VideoFile file, TextView progressTv, ProgressBar progressBar) {
    DownloadQueue.ReadBuff readBuff = this.queue.new ReadBuff(device, file, progressTv, progressBar);
    this.queue.add(readBuff);
    if (!running) {
      // startNextDownload runs before running is set, so the entry just queued is started rather
      // than left waiting.
      startNextDownload();
      running = true;
      readThread = new ReadDownloadThread();
      readThread.start();
    } else {
      progressTv.setText(R.string.lu_download_state_wait);
    }

  }

  public void cancelAll() {
    // The queue is emptied first so that the cancel message's startNextDownload finds nothing and
    // stops the reader.
    queue.removeAll();
    stopDownload();
  }

  public void stopDownload() {
    // Only a download in progress is stopped: once the queue has run dry the reader has stopped,
    // and the last file is complete.
    if (readThread != null && running) {
      Log.d(tag, "停止下载  :");
      // Sent with the current requestId; the -1 message posted next deletes the partial file and
      // moves on.
      device.deviceAPI.downloadFile(device.handlerSessionId, -1, 0, "", requestId);
      handler.sendEmptyMessage(-1);
    }
  }

  @Override
  public void onDownloadData(String did, byte[] data, int size, int userData, int cmd) {
    // cmd -1000 marks the last chunk; any other value counts as progress.
    if (userData == requestId) {
      writeData(data, cmd);

      if (-1000 == cmd) {
        handler.sendEmptyMessage(-1000);
        Log.d(tag, "下载数据  完成:");
      } else {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = size;
        handler.sendMessage(msg);
      }
    }
  }

}
