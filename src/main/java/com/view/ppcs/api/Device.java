/*
 * Drives one remote device through a native session. A connect thread retries deviceAPI.connect
 * until it gets a session id; connectSuccess then starts a command-read thread and logs the device
 * in. openVideo or playbackFile(1) start three stream threads that share
 * isRunningStreamReadThread. One reads channel 0 into the native layer, one pulls mMediaDataQueue
 * to feed the record cache and recorder, decode video and pace output, and one plays the audio
 * that decoding moves into mAudioPlayQueue. onVideoData fills mMediaDataQueue, recording under
 * mRecordLock starts from the last cached key frame, and decoded frames reach the UI only after
 * setDisplayView has set a view.
 */
package com.view.ppcs.api;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.google.gson.Gson;
import com.ubia.IOTC.FdkAACCodec;
import com.view.ppcs.api.InterfaceManager.IFrameInfo;
import com.view.ppcs.api.InterfaceManager.IVideoData;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerDeviceStateCallback;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerFrameCallback;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerVideoDataCallback;
import com.view.ppcs.api.bean.CmdJson.CmdData;
import com.view.ppcs.api.bean.FrameInfo;
import com.view.ppcs.api.bean.VideoFile;
import com.view.ppcs.api.helper.AudioRecorderHelper;
import com.view.ppcs.api.queue.ReadStreamQueue;
import com.view.ppcs.api.util.DeviceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.List;

import mykj.ppcstool.com.LuMediaDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备连接与视频控制
 */
public class Device implements IVideoData , Serializable{
	public DeviceAPI deviceAPI = DeviceAPI.getInstance(); //调用jni的方法接口
	public ConnectOneThread connectOneThread=null;//连接线程
	private ReadDataThread readDataThread=null; //读取数据线程
	
	public String did;//设备id号
	public String name; //设备名称
	private String pwd; //设备密码
	private String lid;//登录的lid
	private long dbid;//数据库id
	
	/**
	 * Guards isRecord, initRecord and the native recorder calls, so startRecord's flush of cached
	 * data and stopRecord's close cannot interleave with the per-buffer writes in
	 * handleRecordBuffer.
	 */
	private Object mRecordLock =new Object();
	
	private String status;
	//是不是在录制
	public boolean isRecord ;
	/**
	 * Wall-clock milliseconds of the last recorded video frame; 0 means none since startRecord, so
	 * the next span falls back to 1000/fps.
	 */
	private long lastRecordTime;

	//回放的序号，0 表示实时视频，用于过滤视频帧
	public int userId;
	//录制的文件名
	private String recordFilePath,recordFileName;
	private CmdData.Response cmdResponse;
	/**
	 * Stays -1 until connectSuccess stores the id; the reader threads skip their work while it is
	 * negative, and disconnect uses its sign to choose between closing a session and stopping a
	 * pending connect.
	 */
	public int handlerSessionId=-1; //连接成功返回的id
	//是否连接成功
	public boolean isConnectSuccess=false;
	
	private H264Decode decode;
	public boolean bWaitKeyframe = true; //等待关键帧
	/**
	 * Sized for one 1920x1080 frame at 1.5 bytes per pixel; decodeVideoData attaches this same
	 * array to every FrameInfo it returns.
	 */
	public byte[] yuvbuf;
	private int width,height;
	private IFrameInfo iFrameInfo;
	public String TAG="guo..Device";
	private DisplayManagerView displayManagerView;
	public boolean isMute=true; //是否静音
	
	/**
	 * Set by playbackFile(1) and cleared by openVideo; when true, the pacing in
	 * ParseDataStreamThread sleeps the full frame gap instead of shortening it by queue backlog.
	 */
	private boolean isPlaybackMode = false;
	private boolean isFirstIframe = false;
	
	private AudioRecord audioRecord;
	private AudioTrack audioTrack;          //播放
	
	//视频数据队列
	private ReadStreamQueue mMediaDataQueue = new ReadStreamQueue();
	//音频在队列，回放和实时播放为同一路径
	private ReadStreamQueue mAudioPlayQueue = new ReadStreamQueue();
	
	private boolean initRecord;
	//用于录制时从队列中保存部分视频数据
	private ReadStreamQueue mRecordCacheQueue = new ReadStreamQueue();
	
	/**
	 * Copy of the latest key frame seen by handleRecordBuffer; startRecord passes its bytes to the
	 * recorder init and does nothing while it is null.
	 */
	private ReadStreamQueue.ReadBuff mKeyFrameBuffer = null;
	private int audioSampleSize  = 240*2;
	/**
	 * Set by the first playAudio call and not cleared anywhere in this class, so every later call
	 * decodes and writes.
	 */
	private boolean isInitAudioDecoder = false;
	
	public Device(){
		
	}
	
	/**
	 * 创建设备并初始化视频和音频解码器
	 */
	public Device(Context context, long dbid, String did, String name, String pwd, String lid){
		// Each instance gets its own H264Decode, while the FdkAACCodec init calls are class-level
		// calls not tied to this instance.
		this.did=did;
		this.name=name;
		this.pwd=pwd;
		this.lid=lid;
		this.dbid=dbid;

		decode = new H264Decode();
		decode.initDecoder(context,1,did);

		FdkAACCodec.initDecoder();
		FdkAACCodec.initEncoder();

		if(yuvbuf == null)
		{
			yuvbuf = new byte[1920*1080*3/2];
		}
	}
	//连接失败
	private void connectFail(int result){
		// Reports a failed login to the UI as a JSON response carrying the connect result and
		// state -1, then stops the connect loop so it does not retry.
		CmdData cmdData = new CmdData();
		CmdData.Response response = cmdData.new Response();

		response.setResult(result);
		response.setState(-1);
		response.setDid(did);
		response.setCmd(CmdData.CMD_LOGIN);

		Gson gson = new Gson();
		String cmdJson = gson.toJson(response);

		InterfaceManagerDeviceStateCallback.getInstance().onCmdResponseToUI(did, cmdJson);
		
		connectOneThread.stopThread();
	}

	//连接成功
	private void connectSuccess(int sessionId){
		// The id and flag are set before the reader starts, because ReadDataThread loops only
		// while isConnectSuccess is true and the id is non-negative; login is sent once the
		// command reader is already polling.
		handlerSessionId=sessionId;
		isConnectSuccess=true;
		connectOneThread.stopThread();
		startReadData();//开启读数据线程
		loginDevice();
	}

	public void loginDevice(){
		deviceAPI.loginDev(handlerSessionId, getPwd());
	}

	//------------------------------设备的操作接口----------------------------------
	//开始获取视频数据
	public void openVideo(int mode){
		Log.d(TAG, lid + " 打开视频 =" + mode);
		// The previous stream's threads are stopped first. Queues and the native video cache are
		// then cleared before the new request, so frames from a previous stream cannot mix in.
		joinStreamThreads();
		mAudioPlayQueue.removeAll();
		mMediaDataQueue.removeAll();
		mRecordCacheQueue.removeAll();
		userId = 0;
		isPlaybackMode = false;

		deviceAPI.sccCleanVideoCach(did);

		// Mode 1 sends stream type 1 and any other mode sends 2; the raw mode is passed as well.
		deviceAPI.openVideo(handlerSessionId, (mode==1 ? 1 : 2), mode, getPwd());

		isRunningStreamReadThread = true;
		// Live video starts muted and waiting for a key frame, so onVideoData drops everything
		// until a frameType 1 arrives.
		isMute=true;
		bWaitKeyframe= true;

	    // Each call starts three new threads. They share isRunningStreamReadThread and exit at
	    // their next loop check after it is cleared; the next call waits for them to end.
	    startStreamThreads();

	}

	//停止上一组视频流线程并等待其退出
	private void joinStreamThreads(){
		// Clearing the shared flag first lets each loop end at its next check; join then blocks
		// the caller until every thread from the previous start has returned. The array starts
		// empty, so the first call returns at once.
		isRunningStreamReadThread = false;
		for (Thread thread : streamThreads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void startStreamThreads(){
		// The array is replaced on every start, so joinStreamThreads waits only for the latest
		// three threads.
		streamThreads = new Thread[]{new ReadDataStreamThread(), new ParseDataStreamThread(), new ParseDataAudioThread()};
		for (Thread thread : streamThreads) {
			thread.start();
		}
	}

	public void openLock(String pin){
		deviceAPI.openLock(handlerSessionId, pin);
	}
	public void openLockVideo(){
		deviceAPI.openLockVideo(handlerSessionId);
	}
	public void updateLockPwd(String oldPin,String newPin){
		deviceAPI.updateLockPwd(handlerSessionId, oldPin, newPin);
	}

	public void formatCard(){
		deviceAPI.formatCard(handlerSessionId);
	}

	public void closeVideo(){
		Log.d(TAG, did + " 停止Read视频线程 handlerSessionId=" + handlerSessionId);
		// The stream threads are only signalled here, not joined; the next openVideo or
		// playbackFile(1) waits for them.
		isRunningStreamReadThread = false;
		isFirstIframe = false;

		deviceAPI.closeVideo(handlerSessionId, getPwd());
		deviceAPI.openAudio(handlerSessionId, 0);
	}

	/**
	 * 回放
	 * @param mode 回放模式，1 为开始播放，其他值为控制或停止播放
	 * @param param 回放参数
	 * @param name 回放的文件名
	 */
	public void playbackFile(int mode,int param,String name){
		
		// Starting playback stops the current stream threads and clears all three queues and the
		// native cache. It then increments userId so updateVideoUI filters frames tagged with an
		// earlier playback id; after two starts userId is 2 and frames tagged 1 are not shown.
		if(mode==1){
			isMute=false;
			joinStreamThreads();
			mMediaDataQueue.removeAll();
			mAudioPlayQueue.removeAll();
			mRecordCacheQueue.removeAll();
			isPlaybackMode = true;
			deviceAPI.sccCleanVideoCach(did);
			userId++;

			deviceAPI.playBackFile(handlerSessionId, mode, param, name, userId);

			isRunningStreamReadThread = true;
			startStreamThreads();
		}else{
			// Any other mode signals the stream threads to stop without joining them and sends the
			// command with the current userId, so it targets the playback started last.
			isMute=true;
			isRunningStreamReadThread = false;
			isFirstIframe = false;

			deviceAPI.playBackFile(handlerSessionId, mode, param, name, userId);
		}
	}
	//删除回放的文件
	public void deleteFile(List<VideoFile> files){
		deviceAPI.deleteFile(handlerSessionId,files);
	}

	public void openAudio(int mode){
		deviceAPI.openAudio(handlerSessionId, mode);
		
	}

	/**
	 * 视频翻转
	 * @param dir 翻转方式
	 */
	public void flip(int dir){
		deviceAPI.flip(handlerSessionId, dir);
	}
	//对讲
	public void startTalk(Handler handler){
		isMute=true;
		// Device audio is muted while talking, so ParseDataAudioThread discards it; the shared
		// AudioRecorderHelper is started with this session and deviceAPI.
		AudioRecorderHelper audioRecorderHelper = AudioRecorderHelper.getInstance();
		audioRecorderHelper.start(handlerSessionId, deviceAPI, handler);
	}

	/**
	 * 停止对讲
	 */
	public void stopTalk(Handler handler) {
		// Unmutes on stop even if the stream was muted before talking began.
		isMute=false;
		AudioRecorderHelper.getInstance().stop(handler);
	}

	/**
	 * 设置 LED
	 * @param mode LED 模式
	 */
	public void setLed(int mode){
		deviceAPI.setLed(handlerSessionId, mode);
	}
	/**
	 * 设置 Light
	 * @param mode 灯光模式
	 */
	public void setLight(int mode){
		deviceAPI.setLight(handlerSessionId, mode);
	}
	/**
	 * 设置 PTZ
	 * @param mode 云台控制指令
	 */
	public void setPtz(int mode){
		deviceAPI.setPtz(handlerSessionId, mode);
	}

	/**
	 * 连接wifi
	 * @param ssid
	 * @param pwd
	 * @param authenMode
	 */
	public void openWifi(String ssid,String pwd,int authenMode){
		deviceAPI.openWifi(handlerSessionId, getPwd(), ssid, pwd, authenMode);
	}
	//搜索wifi
	public void searchWifi(){
		deviceAPI.searchWifi(handlerSessionId);
	}
	//获取设备信息
	public void getDevInfo(){
		deviceAPI.getDevInfo(handlerSessionId);
	}

	//获取设备码流
	public void getDevStream(){
		deviceAPI.getDevStream(handlerSessionId);
	}
	//读取警报配置
	public void getAlarmInfo(){
		deviceAPI.getAlarmInfo(handlerSessionId);
	}
	//设置警报配置
	public void setAlarmInfo(CmdData.AlarmInfo alarmInfo){
		deviceAPI.setAlarmInfo(handlerSessionId,alarmInfo);
	}
	//读取TF卡信息
	public void getTfInfo(){
		deviceAPI.getTfInfo(handlerSessionId);
	}
	//设置TF卡信息
	public void setTfInfo(CmdData.DevTfInfo tfInfo){
		deviceAPI.setTfInfo(handlerSessionId,tfInfo);
	}
	//读取视频设置信息
	public void getVideoInfo(){
		deviceAPI.getDevVideoInfo(handlerSessionId);
	}
	//设置视频信息
	public void setVideoInfo(CmdData.DevVideoInfo videoInfo){
		deviceAPI.setDevVideoInfo(handlerSessionId,videoInfo);
	}
	//获取指示灯信息
	public void getLedInfo(){
		deviceAPI.getLedInfo(handlerSessionId);
	}
	//设置指示灯信息
	public void setLedInfo( int  ledOpenStartTime,  String ledOpenEndTime, String ledCloseStartTime, String ledCloseEndTime, String ledDelayedOffset){
		deviceAPI.setLedInfo(handlerSessionId,ledOpenStartTime, ledOpenEndTime, ledCloseStartTime, ledCloseEndTime,ledDelayedOffset);
	}
	//回访设备录像列表
	public void getDevVideoList(int number, int pageSize){
		deviceAPI.getDevVideoList(handlerSessionId,number,pageSize, getPwd());
	}

	public void modifyAccPwd(String accName,String pwd){
		deviceAPI.modifyAccPwd(handlerSessionId, accName, pwd);
	}

	/**
	 * 设置用户自定义数据
	 * @param json json对象数据，未包含pwd时自动加入设备密码
	 * @throws JSONException
	 */
	public void sendUserData(JSONObject json) throws JSONException {
		// The caller's JSONObject is modified in place when pwd is added.
		if(!json.has("pwd"))
			json.put("pwd", getPwd());

		deviceAPI.sendUserdata(handlerSessionId, json);
	}
	/**
	 * 重启设备
	 * @param systemId
	 */
	public void reboot(int systemId) {
		deviceAPI.reboot(handlerSessionId,systemId);
	}
	
	//断开连接
	public void disconnect(){
		// A negative session id takes the else branch and only stops a pending connect. After a
		// real session is closed, the AAC codec is re-initialised.
		if(handlerSessionId>=0){
			stopConnect();
			deviceAPI.disconnect(handlerSessionId);

			FdkAACCodec.initDecoder();
			FdkAACCodec.initEncoder();
		}else if(connectOneThread!=null){
			connectOneThread.stopThread();
		}
	}
	//重新连接
	public void reConnect(){
		//判断线程是否是活动状态
		if(connectOneThread!=null){
			// A connect attempt still in progress is left alone instead of being restarted.
			if(connectOneThread.isRunning){
				return;
			}else{
				Log.d(TAG, did + " 重新连接="+connectOneThread);
			}
		}
		// When a session exists, disconnect clears isConnectSuccess through stopConnect, which
		// startConnect needs before it creates a new thread.
		disconnect();
		startConnect();
	}
	public void startConnect(){
		//判断是否连接成功
		if(!isConnectSuccess){
			// Does nothing while connected; a new thread object is made each time because a Thread
			// can only be started once.
			connectOneThread=new ConnectOneThread();
			connectOneThread.start();
		}
	}
	//开始读取设备数据线程
	public void startReadData(){
		Log.d(TAG, lid + " 开始Read线程:" + !isRunningReadThread);
		// isRunningReadThread prevents a second reader while one is flagged as running;
		// stopReadData clears it without waiting for the old thread to exit.
		if(!isRunningReadThread){
			isRunningReadThread=true;
			readDataThread=new ReadDataThread();
			readDataThread.start();
		}
	}
	//停止读取设备数据线程
	public void stopReadData(){
		Log.d(TAG, lid + " 停止Read数据线程 handlerSessionId="+handlerSessionId);
		isRunningReadThread=false;
		// Also stops the stream threads, since they loop on this flag and on isConnectSuccess.
		isRunningStreamReadThread = false;
		readDataThread=null;
	}
	
	/*断开连接*/
	public void stopConnect(){
		Log.d(TAG, lid + " 断开连接 handlerSessionId=" + handlerSessionId);
		// Only flags are cleared here; the native session is closed by disconnect.
		isConnectSuccess = false;
		stopReadData();
	}

	public void startRecord(String path,String name){
		// Path and name are stored even when the recorder then fails to start.
		recordFilePath=path;
		recordFileName=name;

		synchronized (mRecordLock) {

			// Recording starts only when a key frame has been cached and the native recorder
			// initialises with the last decoded width and height; otherwise isRecord stays false
			// and nothing is written.
			if(mKeyFrameBuffer != null && LuMediaDecoder.initVideoRecord(did, recordFilePath+"/"+recordFileName,16, 10, width, height, mKeyFrameBuffer.bytes,mKeyFrameBuffer.size, 5, 8000) == 0)
			{
				//先写入缓存中从关键帧开始的数据
				int count = mRecordCacheQueue.size();
				// The count is read once, so the flush writes the buffers cached at this point,
				// starting with the key frame, before live writes continue in handleRecordBuffer.
				for(int i = 0;i<count;i++)
				{
					ReadStreamQueue.ReadBuff prepareBuf = mRecordCacheQueue.pull();
					if(prepareBuf.isVideo)
						LuMediaDecoder.writeVideoData(did, prepareBuf.bytes, prepareBuf.size, prepareBuf.timestamp, prepareBuf.frameType);
					else
						LuMediaDecoder.writeAudioData(did, prepareBuf.bytes, prepareBuf.size, prepareBuf.timestamp);
				}

				initRecord = true;
				isRecord = true;
				// Reset so the first recorded video frame reports a span of 1000/fps.
				lastRecordTime = 0;

				Log.d(TAG,"mRecordCacheQueue count "+mRecordCacheQueue.size());
			} 
		}

	}
	/**停止录像*/
	public void stopRecord(){
		synchronized (mRecordLock) {
			// Closing only while recording keeps a recorder that was never opened, or already
			// closed, from being closed again.
			if(isRecord){
				isRecord = false;
				initRecord = false;
				LuMediaDecoder.closeVideoRecorder(did);
			}			
		}
	}

	/**
	 * 视频抓图
	 * @param context 上下文
	 * @param pathName 存储路径文件夹
	 * @param bitName 存储图片的名字
	 * @param fullScreen 为true时以较低质量保存
	 * @return 保存出错时返回false
	 */
	public boolean capturePreset(Context context,String pathName,String bitName,boolean fullScreen) {
		// The size comes from the decoder, so a frame must have been decoded before a capture can
		// succeed.
		int captureWidth = decode.getWidth();
		int captureHeight = decode.getHeight();
		// With no decoded frame size yet, this reports failure without writing a file.
		if(captureWidth<=0 || captureHeight<=0)
			return false;

		byte[] captureData = new byte[captureWidth*captureHeight*10];

		Log.d(TAG,"will capture...");

		decode.capture(captureData);

		Log.d(TAG,"will capture..222.");

		// RGB_565 uses two bytes per pixel, so copyPixelsFromBuffer reads the first width*height*2
		// bytes of the capture buffer.
		Bitmap captureResult = Bitmap.createBitmap(captureWidth, captureHeight,Bitmap.Config.RGB_565);

		captureResult.copyPixelsFromBuffer(ByteBuffer.wrap(captureData));
		Log.d(TAG,"will capture..33.");
		Bitmap temp = Bitmap.createBitmap(captureResult);
		try {
			//存储图片
			File outDir = new File(pathName);
			if(!outDir.exists()) {
				outDir.mkdirs();
			}
			Log.d(TAG,"will capture..44.");
			FileOutputStream out = new FileOutputStream(pathName + "/" + bitName);

			//写入文件
			try {
				// Quality is 30 for full screen and 100 otherwise; the stream is closed in finally
				// even if compress throws.
				if (temp.compress(Bitmap.CompressFormat.PNG, (fullScreen ? 30 : 100), out)) {
					out.flush();
				}
			} finally {
				out.close();
			}
			//构造图片信息
			long dateTaken = System.currentTimeMillis();
			long current = dateTaken / 1000;
			ContentValues values = new ContentValues();
			context.getContentResolver();
			
			//图片名
			values.put(MediaStore.Images.Media.DATA, bitName);
			values.put(MediaStore.Images.ImageColumns.TITLE, bitName);
			values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, bitName);
			//拍摄时间，与时间戳类似
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
			//添加图片时间
			values.put(MediaStore.Images.ImageColumns.DATE_ADDED, current);
			//修改图片时间
			values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, current);
			values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
			
			if(android.os.Build.VERSION.SDK_INT>=16){
				values.put(MediaStore.Images.ImageColumns.WIDTH, captureWidth);
				values.put(MediaStore.Images.ImageColumns.HEIGHT, captureHeight);
			}
			Log.d(TAG,"will capture..55.");
			Log.d(TAG,"will capture..66.");
			values.clear();
			//设置栏位
			values.put(MediaStore.Images.ImageColumns.SIZE,new File(pathName).length());

			Log.d(TAG,"拍照："+temp.getWidth()+"/"+temp.getHeight());

			// Success is reported once the file is written; any exception while creating the
			// folder or writing the file returns false.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}


	private void handleRecordBuffer(ReadStreamQueue.ReadBuff buf)
    {
        // A video key frame empties the cache and becomes its first entry; other buffers are added
        // only while the cache is non-empty. A non-empty cache therefore begins at the latest key
        // frame, and non-key buffers arriving while it is empty are skipped.
        boolean bVideoKeyFrame = buf.isVideo && buf.isKeyFrame();

        if(bVideoKeyFrame)
        {
            mRecordCacheQueue.removeAll();
        }

        boolean bNeedAdd = (buf.isVideo && mRecordCacheQueue.size() == 0 && buf.isKeyFrame());

        if (bNeedAdd || mRecordCacheQueue.size() > 0) {
			ReadStreamQueue.ReadBuff tempBuf = mRecordCacheQueue.new ReadBuff();
            tempBuf.copyReadBuff(buf);
			// The copy is stamped with local microseconds from System.nanoTime; the source buffer
			// keeps its own fields here.
			tempBuf.timestamp = (System.nanoTime() / 1000);
			//保存关键帧，用于启动录像
			if(buf.isKeyFrame())
			{
				mKeyFrameBuffer = tempBuf;
			}

            mRecordCacheQueue.add(tempBuf);
		}

		synchronized (mRecordLock) {
			if (isRecord) {
				// A zero fps is treated as 15.
				int fps = buf.fps == 0 ? 15 : buf.fps; //帧率
				// The live buffer is restamped on the same clock as the flushed cache copies, so
				// recorded timestamps stay consistent.
				buf.timestamp = (System.nanoTime() / 1000);
				if (buf.isVideo) {
					LuMediaDecoder.writeVideoData(did, buf.bytes, buf.size, buf.timestamp, buf.frameType);
					// The first frame after start reports 1000/fps, for example 66 ms at the
					// default 15; later frames report the measured milliseconds since the previous
					// recorded video frame.
					int span = lastRecordTime == 0 ? 1000 / fps : (int) (System.currentTimeMillis() - lastRecordTime);

					InterfaceManagerFrameCallback.getInstance().onVideoRecordInfo(span);
					lastRecordTime = System.currentTimeMillis();
				} else {
					LuMediaDecoder.writeAudioData(did, buf.bytes, buf.size, buf.timestamp);
				}
			}
		}
    }

	//解析数据
	private FrameInfo decodeVideoData(ReadStreamQueue.ReadBuff buf){
		// Returns a FrameInfo only for a video buffer that decodes with result 0 and a positive
		// size; audio buffers are moved to mAudioPlayQueue and yield null.
		if (buf == null) {
			Log.d(TAG, "readBuff is null");
			return null;
		}
		if (decode != null) {
			byte[] data = buf.bytes;
			int len = buf.size;
			int frameType = buf.frameType;

			int fps = buf.fps == 0 ? 15 : buf.fps; //帧率
			int frametime = buf.time;
			int allTime = buf.allTime;
			boolean isVideo = buf.isVideo;
			if(isVideo) { 
				FrameInfo frameInfo = new FrameInfo();	
				frameInfo.setH264Data(data);
				frameInfo.setSize(len);
				frameInfo.setFps(fps);
				frameInfo.setTime(frametime);
				frameInfo.setStType(frameType);
				frameInfo.setUserid(buf.userId);
				frameInfo.setAllTime(allTime);
				// frameType 1 is passed as the key frame flag, together with the current display
				// view.
				len = decode.decode(frameType == 1, data, displayManagerView);
				if (len == 0) {

					if (yuvbuf == null) {
						Log.d(TAG, "yuvbuf is null");
						return null;
					}

					int w = decode.getWidth(), h = decode.getHeight();
					// The decoded size is kept for startRecord, which sizes the recording from it.
					height = h;
					width = w;

					frameInfo.setHight(height);
					frameInfo.setWidth(width);

					if(w>0 && h>0) {
						frameInfo.setYuvData(yuvbuf);
						updateVideoUI(frameInfo);
						return frameInfo;
					}else{
						Log.d(TAG, "解码YUV失败：len=" + len);
					}
				} else {
					Log.d(TAG, "解码失败：len=" + len);
				}
				
			} else {
				// Audio is passed on unchanged for ParseDataAudioThread to play.
				mAudioPlayQueue.add(buf);
			}
		} else {
			Log.d(TAG, "h264Decoder is null");
		}
		return null;
	}

	//音频播放，首次调用只初始化AudioTrack
	private void playAudio(int sample,byte[] data,int len,int audioCodec,byte[] decodeData)
	{
		if(!isInitAudioDecoder)
		{
			// The track buffer is twice the minimum size reported for this sample rate in 16-bit
			// mono.
			int bufferSize = AudioTrack.getMinBufferSize(sample, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					sample, AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,
					bufferSize*2, AudioTrack.MODE_STREAM);
			audioTrack.play();
			samplesBuffer = new short[bufferSize/2];
			isInitAudioDecoder = true;
		}
		else
		{
			int decodeLen = len;
			// G711 and AAC decode into decodeData and write decodeLen bytes, PCM is written as
			// received, and any other codec id is dropped without playing.
			if(audioCodec == (DeviceUtil.AUDIO_G711))
			{
				decodeLen = deviceAPI.G711XDecode(data, len, decodeData,0);
				data = decodeData;
			}
			else if(audioCodec == (DeviceUtil.AUDIO_AAC))
			{
				decodeLen = FdkAACCodec.decodeFrame(decodeData, decodeData.length, data,len);
				data = decodeData;
			}
			else if(audioCodec == (DeviceUtil.AUDIO_PCM))
			{
				decodeLen = len;
				audioTrack.write(data, 0, decodeLen);
				return;
			}
			else
			{
				return;
			}
			
			audioTrack.write(data, 0, decodeLen);
		}
	}

	short[] samplesBuffer;
	//更新界面显示
	private void updateVideoUI(FrameInfo info){
		if(displayManagerView==null){
			Log.d(TAG,"displayManagerView is null");
			return;
		}
		if(info!=null){
			// userId 0 means live video and every frame is shown; during playback only frames
			// tagged with the current playback id reach the callback.
			if(userId==0 || userId==info.getUserid()) {
				InterfaceManagerFrameCallback.getInstance().onVideoFrameInfo(info);
			}
		}else{
			Log.d(TAG,"frameInfo is null");
		}
	}
	
	@Override
	public void onVideoData(String did, byte[] data, int size, int frameType, int fps, int time, int allTime, int userId) {
		// Every buffer, audio included, is dropped until the first frameType 1 after openVideo set
		// bWaitKeyframe.
		if(bWaitKeyframe && frameType == 1)
		{
			bWaitKeyframe = false;
		}

		if(bWaitKeyframe)
		{
			Log.d(TAG,"wait key frame...");
			return;
		}

		// frameType 10 is treated as audio and all other types as video; both share one queue, so
		// the parse thread handles and records them in arrival order.
		if(frameType == 10){
			ReadStreamQueue.ReadBuff readBuff = mMediaDataQueue.new ReadBuff(size, data, frameType, fps, time, allTime, userId);
			readBuff.isVideo = false;
			//将音视频在一起
			mMediaDataQueue.add(readBuff);
		}else {
			ReadStreamQueue.ReadBuff readBuff = mMediaDataQueue.new ReadBuff(size, data, frameType, fps, time, allTime, userId);
			readBuff.isVideo = true;

			//发送解码线程中进行解码
			mMediaDataQueue.add(readBuff);
		}
	}

	/**
	 * 设置容器和回调函数
	 * @param displayManagerView
	 */
	public void setDisplayView(DisplayManagerView displayManagerView){
		// Forces a single exclusive display and registers this Device, as an IVideoData, with the
		// shared video data callback instance.
		this.displayManagerView=displayManagerView;
		this.displayManagerView.setLayout(1);
		this.displayManagerView.setDisplayNum(1);
		this.displayManagerView.setExclusive(true);
		InterfaceManagerVideoDataCallback.getInstance().setVideoDataCallback(this);
		Log.d(TAG,"  Device=" + this);
		Log.d(TAG,"  displayManagerView=" + this.displayManagerView);
	}

	//连接的线程
	class ConnectOneThread extends Thread{
		public boolean isRunning=false;
		@Override
		public void run() {
			// Loops until stopped: a non-negative id leads to connectSuccess, -3 retries at once,
			// and any other negative id leads to connectFail; both end cases stop the loop, as
			// does an exception.
			if(!isRunning){
				isRunning=true;
				Log.d(TAG, lid + " 连接线程......Start");
				while (isRunning) {
					try {
						//0x7e 连接模式
						int sessionId=deviceAPI.connect(did,126);
						// A stop requested while connect was blocking discards its result.
						if(isRunning) {
							if (sessionId >= 0) {
								Log.d(TAG, lid + "  0x7e 连接成功=" + sessionId);
								connectSuccess(sessionId);
							} else if (sessionId == -3) {
								//连接超时
								Log.d(TAG, lid + "  0x7e 连接超时=" + sessionId);
							} else {
								//连接不成功
								Log.d(TAG, lid + "  0x7e 连接失败=" + sessionId);
								connectFail(sessionId);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}
		//停止线程
		public void stopThread(){
			Log.d(TAG, lid + " 连接线程......Stop");
			isRunning=false;
		}
	}

	public CmdData.Response getCmdResponse(){
		return cmdResponse;
	}

	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getLid() {
		return lid;
	}
	public void setLid(String lid) {
		this.lid = lid;
	}

	public long getDbid() {
		return dbid;
	}
	public void setDbid(long dbid) {
		this.dbid = dbid;
	}


	public void setStatus(String status) {
		this.status = status;
	}
	public String getStatus() {
		return status;
	}


	public void setCmdResponse(CmdData.Response cmdResponse) {
		this.cmdResponse = cmdResponse;
	}

	public boolean isRunningReadThread = false;
	public volatile boolean isRunningStreamReadThread = false;
	private Thread[] streamThreads = new Thread[0];
	//读数据线程
	class ReadDataThread extends Thread {
		@Override
		public void run() {
			while (isRunningReadThread && isConnectSuccess) {
				if (handlerSessionId >= 0) {
					//读取命令通道数据
					ReadSize[0] = 65536;
					int ret = deviceAPI.ppcs_Read(handlerSessionId,1,
							pReadBuffer, ReadSize);

					int readSize = ReadSize[0];

					if (isRunningReadThread) {
						if (readSize > 0) {
							Log.d(TAG, lid + " 读到数据 ，调用jni..." + "size=" + readSize);
							if (isRunningReadThread) {
								//通过jni传递cmd指令数据
								deviceAPI.sccSetCmdParam(did, pReadBuffer, readSize, 0, 0, 0);
							}
						} else {
							//既不是成功也不是超时，则断线重连
							if ((ret != 0 && ret != -3)) {
								Log.d(TAG, did + " 断线重连:" + ret);
								reConnect();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Used only by the stream reader; a later ReadDataStreamThread reuses it after openVideo or
	 * playbackFile(1) has joined the old one.
	 */
	final byte[] pReadStreamBuffer = new byte[32768];
	int[] ReadStreamSize = new int[1];

	//读取媒体数据线程
	class ReadDataStreamThread extends Thread {
		@Override
		public void run() {
			while (isRunningStreamReadThread && isConnectSuccess) {
				if (handlerSessionId >= 0) {
					// Reset on each pass for the same in-out reason as ReadSize; only the returned
					// size is checked, not the read result.
					ReadStreamSize[0] = 32768;
					deviceAPI.ppcs_Read(handlerSessionId,0,
							pReadStreamBuffer, ReadStreamSize);
					int readSize = ReadStreamSize[0];
					if (isRunningStreamReadThread) {
						if (readSize > 0) {
							//交给jni层处理
							if (isRunningStreamReadThread) {
								deviceAPI.sccSendVideoData(did, pReadStreamBuffer, readSize, handlerSessionId);
							}
						}

					}
				}

			}
		}
	}

	/**
	 * Both stay -1 until the first video frame is paced; after that they hold the local time and
	 * stream time of the previous video frame.
	 */
	long mLastLocalTime = -1;
	long mLastFrameTime = -1;

	class ParseDataStreamThread extends Thread
	{
		@Override
		public void run() {

			while(isRunningStreamReadThread && isConnectSuccess)
			{
				if(handlerSessionId < 0){
					continue;
				}

				// A null pull is skipped and the loop tries again.
				final ReadStreamQueue.ReadBuff readBuff = mMediaDataQueue.pull();

				if(isRunningStreamReadThread == false || readBuff == null) continue;
				try {
					// Recording errors are caught separately, so a failed write does not stop
					// decoding of the same buffer.
					handleRecordBuffer(readBuff);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					//解码数据
					decodeVideoData(readBuff);

					//休眠
					if(readBuff.isVideo) {
						if(mLastLocalTime != -1) {

							int queueSize = mMediaDataQueue.size();

							// Room is the stream gap between frames minus the local time already
							// spent. Frames 66 ms apart with 10 ms spent give 56, so live video
							// with 4 queued sleeps 28 ms and playback sleeps 56; gaps of 150 ms or
							// more, or not positive, skip the sleep.
							long room = readBuff.time - mLastFrameTime - (System.currentTimeMillis() - mLastLocalTime);

							if(room > 0 && room < 150)
							{
								long sleepTime = room;

								//实时视频按队列积压程度缩短休眠时间
								if(isPlaybackMode == false)
								{
									// Live video shortens the wait as the queue backs up, and
									// stops sleeping at 10 or more queued buffers so it can catch
									// up.
									if(queueSize < 3)
									{
										sleepTime *= 0.7;
									}
									else if(queueSize < 6)
									{
										sleepTime *= 0.5;
									}
									else if(queueSize < 10)
									{
										sleepTime *= 0.2;
									}
									else
									{
										sleepTime *= 0;
									}
								}

								if(sleepTime > 0) {
									Thread.sleep(sleepTime);
								}
							}
						}

						mLastLocalTime = System.currentTimeMillis();
						mLastFrameTime = readBuff.time;
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG,"did exception....");
				}
			}
		}
	}

	/**
	 * Used by ReadDataThread for the command channel.
	 */
	final byte[] pReadBuffer = new byte[65536];
	int[] ReadSize = new int[1];
	//音频播放线程
	class ParseDataAudioThread extends Thread
	{
		@Override
		public void run()
		{
			// Decode scratch buffer reused for every audio buffer this thread plays.
			byte[] tempData = new byte[2048];
			while(isRunningStreamReadThread && isConnectSuccess)
			{
				if(handlerSessionId < 0){
					continue;
				}

				final ReadStreamQueue.ReadBuff readBuff = mAudioPlayQueue.pull();
				if(isRunningStreamReadThread && readBuff != null)
				{
					try {
						// While muted, each buffer is discarded after a 5 ms sleep, so the queue
						// drains without playing.
						if(!isMute) {
							// The sample rate is fixed at 8000, and the buffer's allTime field is
							// passed as the codec id.
							playAudio(8000, readBuff.bytes, readBuff.size, readBuff.allTime, tempData);

						} else {
							sleep(5);
						}
					}catch (Exception e){e.printStackTrace();}

				}
			}
		}
	}
}
