/*
 * Wraps a native P2P library and a native helper library so the app can open sessions to devices,
 * send them JSON commands, and pass device data back to the UI. Most command methods fill a
 * CmdData bean, turn it into JSON with Gson, and hand it to write, which frames it with
 * Packet.writeDataPackage and writes it to channel 1 of the session. The Callback methods send
 * incoming device data on to InterfaceManager singletons. initializeAPI must run before connect,
 * because connect reads the static strings it fills in. getInstance keeps one shared instance
 * whose constructor runs the native setup.
 */
package com.view.ppcs.api;

import android.content.Context;
import android.util.Log;

import com.common.config.util.ConfigUtil;
import com.google.gson.Gson;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.Packet;
import com.view.ppcs.api.InterfaceManager.IVideoData;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerDeviceStateCallback;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerDownloadDataCallback;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerSearchLanDeviceCallback;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerSettingsCallback;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerVideoDataCallback;
import com.view.ppcs.api.bean.CmdJson.CmdData;
import com.view.ppcs.api.bean.CmdJson.CmdData.AlarmInfo;
import com.view.ppcs.api.bean.CmdJson.CmdData.DevStream;
import com.view.ppcs.api.bean.CmdJson.CmdData.DevTFVideoList;
import com.view.ppcs.api.bean.CmdJson.CmdData.DevTfInfo;
import com.view.ppcs.api.bean.CmdJson.CmdData.DevVideoInfo;
import com.view.ppcs.api.bean.CmdJson.CmdData.LedInfo;
import com.view.ppcs.api.bean.CmdJson.CmdData.Lock;
import com.view.ppcs.api.bean.CmdJson.CmdData.Request;
import com.view.ppcs.api.bean.VideoFile;
import com.view.ppcs.api.util.NetUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class DeviceAPI {
	public String TAG = "guo..DeviceAPI";
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	public static DeviceAPI deviceAPI;
	/**
	 * Negative, so callers that treat a negative session id as failure also treat a refused
	 * connect as a failure.
	 */
	public static final int ERROR_PPCS_DENIED_ID = -10010;
	/**
	 * Set by initializeAPI to the configured init string with a NUL appended; it is the value
	 * passed to PPCS_Initialize.
	 */
	public static String strPara = "";
	/**
	 * Also filled by initializeAPI. connect passes it to PPCS_ConnectByServer for devices whose
	 * UID prefix is listed in device_us.
	 */
	public static String strPara_us = "";
	/**
	 * Searched with contains for a UID's prefix, so any substring of this text counts as a match.
	 */
	public static String device_us = "";
	private Context context;

	public native int sccInitSystem();

	public native int sccSendVideoData(String jstrUid, byte[] data, int length, int intType);

	public native int sccYuv2Rgb(byte[] pY, byte[] pRgbOut, int nWidth, int nHeight);

	public native int sccInitCmdParam();

	public native int InitAviInfo(int width, int height, int fps, int audioBit, int samplesPerBit, String s, String path);

	public native int sccAviRecordVideo(byte videoframe[], int size);

	public native int sccAviRecordAudio(byte audioframe[], int size);

	public native int sccRecordClose();

	public native int sccInitVideoCallback();

	public native int sccInitIdCallback();

	public native int sccCleanVideoCach(String jstrDid);

	public native int sccInitDownVideoCallback();

	public native int sccDownVideoData(String jstrDid, byte[] data, int length, int intType);

	public native int sccSetCmdParam(String jstrUid, byte[] jstrwCmdParam, int jintyCmd, int type, int jintsMode, int intChannel);

	public native int sccBroadcastIp(String strIp);
	public native int G711XDecode(byte[] jcaSrc,int jiSrcLen,byte[] jcaDst,int jilen);
	public native int PCM2G711a(byte[] pcmData, int len, byte[] g711, int g711len,int decodetype);
	static {
		try {
			// Both loads share one try, so if sy_scc fails, denoise is never attempted. The error
			// is only printed, and later native calls throw UnsatisfiedLinkError.
			System.loadLibrary("sy_scc");
			System.loadLibrary("denoise");
		} catch (UnsatisfiedLinkError e) {
			System.out.println("loadLibrary sy_scc lib," + e.getMessage());
		}
	}

	/**
	 * Each new instance runs all five native setup calls again. getInstance avoids this by reusing
	 * one instance.
	 */
	public DeviceAPI() {
		sccInitSystem();
		sccInitCmdParam();
		sccInitVideoCallback();
		sccInitIdCallback();
		sccInitDownVideoCallback();
	}

	/**
	 * Closes each listed device's session before shutting the P2P library down, so no session is
	 * still open when the library is deinitialized.
	 */
	public static void destroy() {
		for (Device device : DeviceManger.deviceList) {
			device.disconnect();
		}
		deInitializeAPI();
	}

	public static DeviceAPI getInstance() {
		if (deviceAPI == null) {
			deviceAPI = new DeviceAPI();
		}
		return deviceAPI;
	}

	/**
	 * 注册初始化
	 * 
	 * @param context
	 * @return
	 */
	public static int initializeAPI(Context context) {

		strPara = ConfigUtil.getString(context, "InitStringCN");
		strPara_us = ConfigUtil.getString(context, "InitStringUS");
		device_us = ConfigUtil.getString(context, "DeviceUs");
		// Appends a NUL so the byte array given to PPCS_Initialize ends in a zero byte. For
		// example, "ABC" becomes the bytes A, B, C, 0.
		strPara = String.format(strPara + "\0");
		strPara_us = String.format(strPara_us + "\0");
		// Returns the library's result code unchanged. getBytes uses the platform default charset.
		return PPCS_APIs.PPCS_Initialize(strPara.getBytes());
	}

	/**
	 * P2P签权注销
	 * 
	 * @return
	 */
	public static int deInitializeAPI() {

		return PPCS_APIs.PPCS_DeInitialize();
	}

	/**
	 * 版本号
	 * 
	 * @return
	 */
	private String showApi() {
		int version = PPCS_APIs.ms_verAPI;
		String apiVer = String.format("API ver: %d.%d.%d.%d\n", (version >> 24) & 0xFF, (version >> 16) & 0xFF, (version >> 8) & 0xFF, (version >> 0) & 0xFF);
		Log.d("guo..", "apiver=" + apiVer);
		return apiVer;
	}

	/**
	 * 连接
	 * 
	 * @param uid
	 * @param mode
	 * @return
	 */
	public int connect(String uid, int mode) {
		int sessionID = -1;

		// Takes the text before the first '-'. "ABCD-1234-XY" gives "ABCD", and a UID with no '-'
		// is used whole.
		String uidH = uid.split("-")[0];
		if (device_us.contains(uidH)) {
			Log.d(TAG, " 连接线程......222222222");
			// In warning mode the call returns ERROR_PPCS_DENIED_ID without contacting
			// PPCS. Callers see it as a negative session id, like a connect failure.
			if (isWarningMode()) {
				sessionID = ERROR_PPCS_DENIED_ID;
				Log.d(TAG, "非法连接！非法连接！非法连接！！！");
				return sessionID;
			} else {
				// Devices listed in device_us connect through the server with the US init string.
				sessionID = PPCS_APIs.PPCS_ConnectByServer(uid, (byte) mode, 0, strPara_us);
				Log.d(TAG, " 连接线程......33333333333");
			}
		} else {
			Log.d(TAG, " 连接线程......44444444444444");
			// All other devices use the plain connect. It takes no init string, so it relies on
			// the PPCS_Initialize call made in initializeAPI.
			sessionID = PPCS_APIs.PPCS_Connect(uid, (byte) mode, 0);
			Log.d(TAG, " 连接线程......55555555555555");
		}
		return sessionID;
	}

	public int disconnect(int intSessionID) {
		return PPCS_APIs.PPCS_Close(intSessionID);
	}

	public int ppcs_Read(int sessionID, int channelNum, byte[] buffer, int[] length) {

		// The channel number is narrowed to a byte, so values above 127 wrap to negative. The
		// library's result code is returned as is.
		return PPCS_APIs.PPCS_Read(sessionID, (byte) channelNum, buffer, length, 10);
	}

	/**
	 * 打包命令并写入通道1
	 *
	 * @param sessionID
	 * @param cmd
	 * @return
	 */
	private int write(int sessionID, String cmd) {

		byte[] packet = Packet.writeDataPackage(cmd);
		// Every framed command goes to channel 1. sendAudio writes raw bytes to the same channel
		// without framing.
		return PPCS_APIs.PPCS_Write(sessionID, (byte) 1, packet, packet.length);
	}

	/**
	 * 登录
	 * 
	 * @param sessionID
	 * @param pwd
	 */
	public void loginDev(int sessionID, String pwd) {
		// Request is an inner class, so a throwaway CmdData instance is needed to create it. Every
		// command method follows this pattern.
		Request request = (new CmdData()).new Request();
		request.setCmd(CmdData.CMD_LOGIN);
		request.setPwd(pwd);
		String json = new Gson().toJson(request);
		Log.d(TAG, "sessionId=:" + sessionID + "...cmd:" + request.getCmd());
		write(sessionID, json);
	}

	/**
	 * 画面翻转
	 * 
	 * @param sessionID
	 * @param direction
	 */
	public void flip(int sessionID, int direction) {
		Request request = (new CmdData()).new Request();
		// 0 selects a vertical flip, and any other value selects a horizontal flip.
		if (direction == 0) {
			request.setCmd(CmdData.CMD_V_FLIP);
		} else {
			request.setCmd(CmdData.CMD_H_FLIP);
		}

		String json = new Gson().toJson(request);
		Log.d(TAG, "sessionId=:" + sessionID + "...json:" + json);
		write(sessionID, json);
	}

	/**
	 * 打开视频
	 * 
	 * @param sessionID
	 * @param status
	 * @param stream
	 * @param pwd
	 */
	public void openVideo(int sessionID, int status, int stream, String pwd) {
		Request request = (new CmdData()).new Request();
		request.setCmd(CmdData.CMD_OPENVIDEO);
		request.setPwd(pwd); // 密码
		request.setStream(stream); // 码流控制
		request.setState(status); // 摄像头开关控制
		String json = new Gson().toJson(request);
		Log.d(TAG, "open video: " + stream);
		write(sessionID, json);
	}

	/**
	 * 关闭视频
	 * 
	 * @param sessionID
	 * @param pwd
	 */
	public void closeVideo(int sessionID, String pwd) {
		Request request = (new CmdData()).new Request();
		// Uses the same command as openVideo, with state 0 to turn the camera off. No stream value
		// is set.
		request.setCmd(CmdData.CMD_OPENVIDEO);
		request.setPwd(pwd);
		request.setState(0);
		String json = new Gson().toJson(request);
		write(sessionID, json);
	}

	/**
	 * 重启设备
	 * 
	 * @param state
	 */
	public void reboot(int sessionID, int state) {
		Request request = (new CmdData()).new Request();
		request.setCmd(CmdData.CMD_APPOINTDEV);
		request.setState(state);
		// The zone is always sent as 8, whatever the phone's own time zone is.
		request.setZone(8);
		// The current time is sent in seconds. For example, 1,700,000,000,123 ms becomes
		// 1,700,000,000.
		request.setTime((int) (System.currentTimeMillis() / 1000));
		String json = new Gson().toJson(request);

		Log.d(TAG, "json:" + json);
		write(sessionID, json);

	}

	/**
	 * 打开音频
	 * 
	 * @param state
	 */
	public void openAudio(int sessionID, int state) {
		Request request = (new CmdData()).new Request();
		request.setCmd(CmdData.CMD_OPEN_AUDIO);
		request.setState(state);
		String json = new Gson().toJson(request);
		write(sessionID, json);
	}

	/**
	 * 开锁
	 * 
	 * @param sessionID
	 */
	public void openLockVideo(int sessionID) {
		Lock request = (new CmdData()).new Lock();
		request.setCmd(CmdData.CMD_OPEN_LOCK_VIDEO);
		// The value is fixed at 101 for this command. openLock sends 103 instead.
		request.setValue(101);
		String json = new Gson().toJson(request);
		write(sessionID, json);
	}

	/**
	 * 修改开锁密码
	 * 
	 * @param sessionID
	 * @param oldpwd
	 * @param newpwd
	 */
	public void updateLockPwd(int sessionID, String oldpwd, String newpwd) {
		Lock request = (new CmdData()).new Lock();
		request.setCmd(CmdData.CMD_UPDATE_LOCK_PWD);
		request.setOldpwd(oldpwd);
		request.setNewpwd(newpwd);
		String json = new Gson().toJson(request);
		write(sessionID, json);
		Log.d(TAG, "sessionId=:" + sessionID + "...cmd:" + request.getCmd());
	}

	/**
	 * 修改登录密码
	 * 
	 * @param sessionID
	 * @param oldpwd
	 * @param newPwd
	 */
	public void modifyAccPwd(int sessionID, String oldpwd, String newPwd) {
		Lock request = (new CmdData()).new Lock();
		request.setCmd(CmdData.CMD_UPDATE_ACC_PWD);
		// The old account password goes in the pwd field, unlike updateLockPwd, which uses
		// oldpwd.
		request.setPwd(oldpwd);
		request.setNewpwd(newPwd);
		String json = new Gson().toJson(request);
		write(sessionID, json);
		Log.d(TAG, "sessionId=:" + sessionID + "...cmd:" + request.getCmd());
	}

	/**
	 * 使用开锁密码开锁
	 * 
	 * @param sessionID
	 * @param password
	 */
	public void openLock(int sessionID, String password) {
		Lock request = (new CmdData()).new Lock();
		request.setCmd(CmdData.CMD_OPEN_LOCK);
		request.setLockpwd(password);
		request.setValue(103);
		String json = new Gson().toJson(request);
		write(sessionID, json);
	}

	/**
	 * 设置led参数
	 * 
	 * @param sessionID
	 * @param status
	 */
	public void setLed(int sessionID, int status) {
		Request request = (new CmdData()).new Request();
		request.setCmd(CmdData.CMD_Led);
		request.setLedstatus(status);
		String json = new Gson().toJson(request);
		write(sessionID, json);
		Log.d(TAG, "json:" + json);
	}

	/**
	 * Playback视频播放文件
	 * 
	 * @param sessionID
	 * @param state
	 * @param pos
	 * @param patch
	 */
	public void playBackFile(int sessionID, int state, int pos, String patch, int userid) {
		Request request = (new CmdData()).new Request();
		request.setCmd(CmdData.CMD_PLAYBACK_FILE);
		request.setState(state);
		request.setPos(pos);
		request.setPatch(patch);
		request.setUserid(userid);
		String json = new Gson().toJson(request);
		Log.d(TAG, "sessionId=:" + sessionID + "...json:" + json);
		write(sessionID, json);
	}

	/**
	 * 设置灯光状态
	 * 
	 * @param sessionID
	 * @param status
	 */
	public void setLight(int sessionID, int status) {
		Request request = (new CmdData()).new Request();
		request.setCmd(CmdData.CMD_Light);
		request.setLightstatus(status);
		String json = new Gson().toJson(request);
		write(sessionID, json);
		Log.d(TAG, "json:" + json);
	}

	/**
	 * 云台控制
	 * 
	 * @param sessionID
	 * @param command
	 */
	public void setPtz(int sessionID, int command) {
		Request request = (new CmdData()).new Request();
		request.setCmd(CmdData.CMD_PTZ);
		// The PTZ command code travels in the generic value field.
		request.setValue(command);
		String json = new Gson().toJson(request);
		write(sessionID, json);
	}

	/**
	 * 格式化内存卡
	 * 
	 * @param sessionID
	 */
	public void formatCard(int sessionID) {
		Request request = (new CmdData()).new Request();
		request.setCmd(CmdData.CMD_FORMAT_CARD);
		String json = new Gson().toJson(request);
		write(sessionID, json);
	}

	/**
	 * 下载文件
	 * 
	 * @param sessionID
	 * @param state
	 * @param pos
	 * @param patch
	 */
	public void downloadFile(int sessionID, int state, int pos, String patch, int userid) {
		Log.d(TAG, "downloadFile:userId:" + userid);
		Request request = (new CmdData()).new Request();
		request.setCmd(CmdData.CMD_DOWNLOAD_FILE);
		request.setState(state);
		request.setPos(pos);
		request.setPatch(patch);
		request.setUserid(userid);
		String json = new Gson().toJson(request);
		Log.d(TAG, "userId=:" + userid + "...json:" + json);
		write(sessionID, json);
	}

	/**
	 * 连接wifi
	 * 
	 * @param sessionID
	 * @param pwd 设备密码
	 * @param ssid
	 * @param wifiPwd
	 * @param authenMode
	 */
	public void openWifi(int sessionID, String pwd, String ssid, String wifiPwd, int authenMode) {
		Request request = (new CmdData()).new Request();
		request.setCmd(CmdData.CMD_OPENWIFI);
		request.setPwd(pwd);
		request.setSid(ssid);
		request.setWifiPwd(wifiPwd);
		// The Wi-Fi authentication mode also travels in the value field.
		request.setValue(authenMode);
		String json = new Gson().toJson(request);
		Log.d(TAG, "cmd:" + request.getCmd());
		write(sessionID, json);
	}

	/**
	 * 搜索wifi
	 * 
	 * @param sessionID
	 */
	public void searchWifi(int sessionID) {
		Request request = (new CmdData()).new Request();
		request.setCmd(CmdData.CMD_SEARCHWIFI);
		String json = new Gson().toJson(request);
		Log.d(TAG, "json:" + json);
		write(sessionID, json);
	}

	/**
	 * 设置存储卡参数
	 * 
	 * @param sessionID
	 * @param tfInfo
	 */
	public void setTfInfo(int sessionID, DevTfInfo tfInfo) {
		// Sends the caller's bean as it is, so the caller must already have set its cmd field.
		// setDevVideoInfo works the same way.
		String json = new Gson().toJson(tfInfo);
		Log.d(TAG, "json:" + json);
		write(sessionID, json);
	}

	/**
	 * 获取存储卡信息
	 * 
	 * @param sessionID
	 */
	public void getTfInfo(int sessionID) {
		DevTfInfo devTf = (new CmdData()).new DevTfInfo();
		devTf.setCmd(CmdData.CMD_GETDEVTF);
		String json = new Gson().toJson(devTf);
		Log.d(TAG, "json:" + json);
		write(sessionID, json);
	}

	/**
	 * Adds the listener without checking for duplicates, so registering it twice stores it twice.
	 * cleanVideoCallBackData removes every entry.
	 */
	public void setVideoDataCallback(IVideoData videoData) {
		Log.d(TAG, "setVideoData，videoData" + videoData);
		videoDataCallbacks.add(videoData);
	}

	public void cleanVideoCallBackData() {
		videoDataCallbacks.clear();
	}

	List<IVideoData> videoDataCallbacks = new ArrayList<IVideoData>();

	public void CallbackFunForVideoData(String jstrUid, byte[] buffer, int intLen, int jiFrameCount, int intType, int intstream, int intUseless, int intOnLine) {

		// Passes every argument unchanged to the shared video-data singleton.
		InterfaceManagerVideoDataCallback.getInstance().onVideoData(jstrUid, buffer, intLen, jiFrameCount, intType, intstream, intUseless, intOnLine);
	}

	public void CallbackFunForIdData(String jstrDid, int intType, int intData) {
		InterfaceManagerSearchLanDeviceCallback.getInstance().onLanDeviceData(jstrDid);
		Log.d(TAG, "CallbackFunForIdData 收到回调:" + jstrDid);
	}

	public void CallbackFunForDownVideoData(String jstrDid, byte[] jdaVideoData, int dataLen, int jiframeCount, int jichannel, int joffsettime, int jiMode, int jIPCamId) {
		// Forwards only some fields, and in a different order: mode comes before frame count.
		InterfaceManagerDownloadDataCallback.getInstance().onDownloadData(jstrDid, jdaVideoData, dataLen, jiMode, jiframeCount);
	}

	public void CallbackcmdParam(String jstrUid, String jstrwCmdParam, int jintyCmd, int jintsEvent, int jintsConfig, int jintChannel) {
		Log.d(TAG, "收到回调:" + jstrwCmdParam);
		// Routes by substring. Any response whose JSON text contains CMD_LOGIN anywhere goes to
		// the device-state callback, and all others go to the settings callback.
		if (jstrwCmdParam.contains(CmdData.CMD_LOGIN) ) {
			InterfaceManagerDeviceStateCallback.getInstance().onCmdResponseToUI(jstrUid, jstrwCmdParam);
		} else {
			InterfaceManagerSettingsCallback.getInstance().onCmdResponseToUI(jstrUid, jstrwCmdParam);
		}

	}

	/**
	 * 获取存储卡视频文件列表
	 * 
	 * @param sessionID
	 * @param page
	 * @param count
	 * @param pwd
	 */
	public void getDevVideoList(int sessionID, int page, int count, String pwd) {
		DevTFVideoList request = (new CmdData()).new DevTFVideoList();
		request.setCmd(CmdData.CMD_GET_DEV_TFVIDEO_LIST);
		request.setPage(page);
		request.setCount(count);
		request.setPwd(pwd);
		String json = new Gson().toJson(request);
		Log.d(TAG, "cmd:" + request.getCmd() + " page:" + page);
		write(sessionID, json);
	}

	/**
	 * 删除文件
	 * 
	 * @param sessionID
	 * @param files
	 */
	public void deleteFile(int sessionID, List<VideoFile> files) {
		DevTFVideoList request = (new CmdData()).new DevTFVideoList();
		request.setCmd(CmdData.CMD_DELETE_FILE);
		// Gson writes the whole file list into the value field as a JSON array.
		request.setValue(files);
		String json = new Gson().toJson(request);
		Log.d(TAG, "json:" + json);
		write(sessionID, json);
	}

	/**
	 * 设置设备报警参数
	 * 
	 * @param sessionID
	 * @param alarmInfo
	 */
	public void setAlarmInfo(int sessionID, AlarmInfo alarmInfo) {
		// Sets the command on the caller's own object, so the passed AlarmInfo is changed as a
		// side effect.
		alarmInfo.setCmd(CmdData.CMD_SET_ALARMINFO);
		String json = new Gson().toJson(alarmInfo);
		Log.d(TAG, "sessionId=:" + sessionID + "...json:" + json);
		write(sessionID, json);
	}

	/**
	 * 获取设备视频参数信息
	 * 
	 * @param sessionID
	 */
	public void getDevVideoInfo(int sessionID) {
		Request request = (new CmdData()).new Request();
		request.setCmd(CmdData.CMD_GET_DEV_VIDEOINFO);
		String json = new Gson().toJson(request);
		write(sessionID, json);
	}

	/**
	 * 设置设备视频参数信息
	 * 
	 * @param sessionID
	 * @param devVideoInfo
	 */
	public void setDevVideoInfo(int sessionID, DevVideoInfo devVideoInfo) {
		String json = new Gson().toJson(devVideoInfo);
		Log.d(TAG, "sessionId=:" + sessionID + "...json:" + json);
		write(sessionID, json);
	}

	/**
	 * 获取设备基本信息
	 * 
	 * @param sessionID
	 */
	public void getDevInfo(int sessionID) {
		Request request = (new CmdData()).new Request();
		request.setCmd(CmdData.CMD_GETDEVINFO);
		String json = new Gson().toJson(request);
		write(sessionID, json);

	}

	/**
	 * 获取设备音视频流配置信息
	 * 
	 * @param sessionID
	 */
	public void getDevStream(int sessionID) {
		DevStream devstream = (new CmdData()).new DevStream();
		devstream.setCmd(CmdData.CMD_GET_DEVSTREAM);
		String json = new Gson().toJson(devstream);
		Log.d(TAG, "sessionId=:" + sessionID + "...json:" + json);
		write(sessionID, json);
	}

	/**
	 * 获取设备报警参数信息
	 * 
	 * @param sessionID
	 */
	public void getAlarmInfo(int sessionID) {
		Request request = (new CmdData()).new Request();
		request.setCmd(CmdData.CMD_GET_ALARMINFO);
		String json = new Gson().toJson(request);
		write(sessionID, json);
	}

	/**
	 * 获取局域网的did
	 * 
	 * @param broadcastIp
	 */
	public void getLanDid(String broadcastIp) {
		// Returns nothing, and the native call's result code is dropped.
		sccBroadcastIp(broadcastIp);
	}

	/**
	 * 获取补光灯策略
	 * 
	 * @param sessionID
	 */
	public void getLedInfo(int sessionID) {
		Request request = (new CmdData()).new Request();
		request.setCmd(CmdData.CMD_GET_LEDINFO);
		String json = new Gson().toJson(request);
		write(sessionID, json);
	}

	/**
	 * 设置补光灯策略
	 * 
	 * @param sessionID
	 */
	public void setLedInfo(int sessionID, int control, String starttime, String endtime, String twotime, String twoend) {
		LedInfo request = (new CmdData()).new LedInfo();
		request.setCmd(CmdData.CMD_SET_LEDINFO);
		request.setControl(control);
		request.setStarttime(starttime);
		request.setEndtime(endtime);
		request.setTwotime(twotime);
		request.setTwoend(twoend);
		String json = new Gson().toJson(request);
		Log.d(TAG, "sessionId=:" + sessionID + "...json:" + json);
		write(sessionID, json);
	}

	public void sendAudio(int sessionID, byte[] audioBuffer, int length) {

		// Sends the first length bytes raw, with no Packet framing, unlike the JSON commands.
		PPCS_APIs.PPCS_Write(sessionID, (byte) 1, audioBuffer, length);
	}

	/**
	 * 发送自定义数据
	 * 
	 * @param sessionID
	 * @param userData
	 */
	public void sendUserdata(int sessionID, JSONObject userData) {
		// Sends the object's JSON text with the same framing as the other commands. optString
		// returns an empty string if there is no cmd key, so that case only affects the log.
		write(sessionID, userData.toString());
		Log.d(TAG, "send user data " + userData.optString("cmd"));
	}

	/**
	 * 判断是不是在中国地区
	 * 
	 * @return
	 */
	public boolean isWarningMode() {

		// 获取时区
		TimeZone tz = TimeZone.getDefault();
		// The offset includes daylight saving time. For example, UTC+8 gives 28,800,000 ms, which
		// is 8.0 hours.
		int offset = tz.getOffset(new Date().getTime());
		float timeZone = offset / 3600000.0f;
		Log.d("timezone", "timezone = " + timeZone);

		// 获取语言
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String country = locale.getCountry();
		Log.d("timezone", "language = " + language + " country = " + country);
		// Returns true only when all four checks pass: not in AP mode, offset exactly 8 hours,
		// language starting with "zh", and country "CN". Failing any one of them returns false.
		if (NetUtil.isAP() || timeZone != 8 || !language.startsWith("zh") || !country.equals("CN")) {
			return false;
		} else {
			return true;
		}
	}

}
