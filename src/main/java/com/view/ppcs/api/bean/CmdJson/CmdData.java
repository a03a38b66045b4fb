/*
 * Defines the JSON command vocabulary exchanged with a device: a table of command-name strings
 * plus plain holder classes, one per message shape, carrying request parameters or reply fields.
 * Every holder has a String cmd field meant to carry one of those command names. Response carries
 * a result code and a list of WifiInfo, and DevTFVideoList carries a list of VideoFile. The
 * holders do no validation or conversion: each getter returns the stored field and each setter
 * overwrites it. All holders are non-static inner classes, so code outside CmdData needs an
 * enclosing instance to build one, as in new CmdData().new Request().
 */
package com.view.ppcs.api.bean.CmdJson;

import com.google.gson.annotations.SerializedName;
import com.view.ppcs.api.bean.VideoFile;
import com.view.ppcs.api.bean.WifiInfo;

import java.util.List;

public class CmdData {
    /**
     * These fields are public and not final, so any code can reassign one and change the value
     * every later reader sees. Names and values do not always agree: CMD_H_FLIP holds "LevelFlip"
     * and CMD_UPDATE_ACC_PWD holds "ModifyPwd", so search by the string value rather than the
     * constant name.
     */
    public static String CMD_LOGIN="LoginDev";
    public static String CMD_APPOINTDEV="AppointDev";
    public static String CMD_PTZ="SetPtz";
    public static String CMD_GETDEVINFO="GetDevInfo";
    public static String CMD_GETDEVTF="GetDevTfParam";
    public static String CMD_SETDEVTF="SetDevTfParam";
    public static String CMD_OPENVIDEO="OpenVideo";
    public static String CMD_H_FLIP="LevelFlip";
    public static String CMD_V_FLIP="VerticalFlip";
    /**
     * Two values start with a lowercase letter, searchWiFiList here and updateLockPwd below. Keep
     * the exact spelling when sending or comparing, since Java String equality is case-sensitive
     * and "SearchWiFiList" would not match.
     */
    public static String CMD_SEARCHWIFI="searchWiFiList";
    public static String CMD_OPENWIFI="OpenWifi";
    public static String CMD_Light="SetLight";
    public static String CMD_Led="SetLed";
    public static String CMD_GET_DEV_VIDEOINFO="GetDevVideoInfo";
    public static String CMD_SET_DEV_VIDEOINFO="SetDevVideoInfo";
    public static String CMD_GET_DEVSTREAM="GetDevStream";
    public static String CMD_SET_LEDINFO="SetLedInfo";
    public static String CMD_GET_LEDINFO="GetLedInfo";
    public static String CMD_OPEN_LOCK_VIDEO="OpenLockVideo";
    public static String CMD_OPEN_AUDIO="OpenAudio";
    public static String CMD_UPDATE_LOCK_PWD="updateLockPwd";
    public static String CMD_OPEN_LOCK="OpenLock";
    public static String CMD_UPDATE_ACC_PWD="ModifyPwd";
    public static String CMD_PLAYBACK_FILE="PlaybackFile";
    public static String CMD_DOWNLOAD_FILE="DownloadFile";
    public static String CMD_SET_ALARMINFO="SetAlarmInfo";
    public static String CMD_GET_ALARMINFO="GetAlarmInfo";
    public static String CMD_GET_DEV_TFVIDEO_LIST="GetTfVideoList";
    public static String CMD_FORMAT_CARD="FormatCard";
    public static String CMD_DELETE_FILE="DeleteTfFile";
    /**
     * One outgoing parameter bag serves every command. Fields a command does not use keep their
     * defaults, 0 for int and null for String, so inside the object an unset int cannot be told
     * apart from an explicit 0.
     */
    public class Request{
        private String cmd;
        private String pwd;
        /**
         * value, time, patch, pos, zone, userid, state, wifiPwd, lightstatus and ledstatus have no
         * access modifier. Other classes in this package can therefore read and write them
         * directly without going through the setters.
         */
        int value;
        int time;
        String patch;
        private int stream;
        int pos;
        private String sid;
        int zone;
        int userid;
        int state;
        String wifiPwd;
        /**
         * lightstatus and ledstatus are int here but String in Response, so copying a reply value
         * into a request needs a conversion; for example, Integer.parseInt("1") gives 1.
         */
        int lightstatus;
        int ledstatus;

        public String getWifiPwd() {
            return wifiPwd;
        }

        public void setWifiPwd(String wifiPwd) {
            this.wifiPwd = wifiPwd;
        }

        public int getZone() {
            return zone;
        }

        public void setZone(int zone) {
            this.zone = zone;
        }

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public int getStream() {
            return stream;
        }

        public void setStream(int stream) {
            this.stream = stream;
        }

        public String getPatch() {
            return patch;
        }

        public void setPatch(String patch) {
            this.patch = patch;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public String getCmd() {
            return cmd;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public String getPwd() {
            return pwd;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getLightstatus() {
            return lightstatus;
        }

        public void setLightstatus(int lightstatus) {
            this.lightstatus = lightstatus;
        }

        public int getLedstatus() {
            return ledstatus;
        }

        public void setLedstatus(int ledstatus) {
            this.ledstatus = ledstatus;
        }
    }
    /**
     * A single reply holder with fields for device identity, result and password flags, Wi-Fi and
     * 4G details, light state and connection count. Any field the reply does not set stays null or
     * 0.
     */
    public class Response{
        private String did;
        private String devtype;
        private String ver;
        private String ip;
        /**
         * result and haspwd are plain ints stored as given, with no range check, so any value the
         * reply carries is kept.
         */
        private int result;
        private int haspwd;
        private int state;
        private String wifissid;
        private String wifipwd;
        private String wifisig;
        private String cmd;
        /**
         * Here the light and LED states are Strings, unlike the int fields of the same names in
         * Request.
         */
        private String lightstatus;
        private String ledstatus;
        private int connectNum;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * id and time are declared after getId and setId. Field order inside a class does not
         * affect access in Java, so those methods work as usual.
         */
        private String id;
        private int time;
        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public int getHaspwd() {
            return haspwd;
        }

        public void setHaspwd(int haspwd) {
            this.haspwd = haspwd;
        }

        /**
         * The same member name "value" holds different types across holders: an int in Request and
         * Lock, a list of WifiInfo here, and a list of VideoFile in DevTFVideoList.
         */
        private List<WifiInfo> value;
        @SerializedName("4G")
        private String i4G;
        @SerializedName("4Gssid")
        private String i4Gssid;
        @SerializedName("4Gpwd")
        private String i4Gpwd;
        @SerializedName("4Gsig")
        private String i4Gsig;
        /**
         * The wire key "4GCallAddr" maps to callAddr, a name that shares no prefix with it, so
         * search by the key string when tracing this field.
         */
        @SerializedName("4GCallAddr")
        private String callAddr;

        public String getCmd() {
            return cmd;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public String getWifipwd() {
            return wifipwd;
        }

        public void setWifipwd(String wifipwd) {
            this.wifipwd = wifipwd;
        }

        public String getWifisig() {
            return wifisig;
        }

        public void setWifisig(String wifisig) {
            this.wifisig = wifisig;
        }

        public int getConnectNum() {
            return connectNum;
        }

        public void setConnectNum(int connectNum) {
            this.connectNum = connectNum;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public String getI4G() {
            return i4G;
        }

        /**
         * The parameter i4g differs from the field i4G only by case. Java treats them as distinct
         * names, so this assignment sets the field even without "this.".
         */
        public void setI4G(String i4g) {
            i4G = i4g;
        }

        public String getI4Gssid() {
            return i4Gssid;
        }

        public void setI4Gssid(String i4Gssid) {
            this.i4Gssid = i4Gssid;
        }

        public String getI4Gpwd() {
            return i4Gpwd;
        }

        public void setI4Gpwd(String i4Gpwd) {
            this.i4Gpwd = i4Gpwd;
        }

        public String getI4Gsig() {
            return i4Gsig;
        }

        public void setI4Gsig(String i4Gsig) {
            this.i4Gsig = i4Gsig;
        }

        public String getCallAddr() {
            return callAddr;
        }

        public void setCallAddr(String callAddr) {
            this.callAddr = callAddr;
        }

        public String getWifissid() {
            return wifissid;
        }

        public void setWifissid(String wifissid) {
            this.wifissid = wifissid;
        }

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public String getDevtype() {
            return devtype;
        }

        public void setDevtype(String devtype) {
            this.devtype = devtype;
        }

        public String getVer() {
            return ver;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        /**
         * Returns the stored list reference itself, not a copy, so changes made through the result
         * are seen by this object. It is null if the list was never set.
         */
        public List<WifiInfo> getValue() {
            return value;
        }

        public void setValue(List<WifiInfo> value) {
            this.value = value;
        }

        public String getLightstatus() {
            return lightstatus;
        }

        public void setLightstatus(String lightstatus) {
            this.lightstatus = lightstatus;
        }

        public String getLedstatus() {
            return ledstatus;
        }

        public void setLedstatus(String ledstatus) {
            this.ledstatus = ledstatus;
        }
    }

    //current dvr's video resolution information
    public class DevStream{
        /**
         * The three stream descriptors are kept as raw Strings and are never parsed here, so their
         * format is whatever the sender supplies.
         */
        String cmd;
        String mainstream;
        String substream;
        String threestream;

        public String getCmd() {
            return cmd;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public String getMainstream() {
            return mainstream;
        }

        public void setMainstream(String mainstream) {
            this.mainstream = mainstream;
        }

        public String getSubstream() {
            return substream;
        }

        public void setSubstream(String substream) {
            this.substream = substream;
        }

        public String getThreestream() {
            return threestream;
        }

        public void setThreestream(String threestream) {
            this.threestream = threestream;
        }
    }

    //Motion detection alarm information
    public class AlarmInfo{
      /**
       * The two time windows are String pairs, starttime to endtime and twotime to twoend. They
       * are stored without parsing or an order check, so an end earlier than its start is kept as
       * is.
       */
      String cmd;
      String starttime;
      String endtime;
      String twotime;
      String twoend;
      /**
       * flag, putalarm, time, goptime, osd, audio and sensitivity are ints with no range check.
       * For example, setSensitivity(-5) stores -5 unchanged.
       */
      int flag;
      int putalarm;
      int time;
      int goptime;
      int osd;
      int audio;
      int sensitivity;

        public String getCmd() {
            return cmd;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getTwotime() {
            return twotime;
        }

        public void setTwotime(String twotime) {
            this.twotime = twotime;
        }

        public String getTwoend() {
            return twoend;
        }

        public void setTwoend(String twoend) {
            this.twoend = twoend;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public int getPutalarm() {
            return putalarm;
        }

        public void setPutalarm(int putalarm) {
            this.putalarm = putalarm;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public int getGoptime() {
            return goptime;
        }

        public void setGoptime(int goptime) {
            this.goptime = goptime;
        }

        public int getOsd() {
            return osd;
        }

        public void setOsd(int osd) {
            this.osd = osd;
        }

        public int getAudio() {
            return audio;
        }

        public void setAudio(int audio) {
            this.audio = audio;
        }

        public int getSensitivity() {
            return sensitivity;
        }

        public void setSensitivity(int sensitivity) {
            this.sensitivity = sensitivity;
        }
    }

    //ordinary light information
    public class LedInfo{
        String cmd;
        int control;
        String starttime;
        String endtime;
        String twotime;
        String twoend;
        /**
         * The explicit 0 matches the Java default for int, so a new LedInfo starts with flag 0
         * exactly as AlarmInfo does, until setFlag runs.
         */
        int flag=0;

        public String getCmd() {
            return cmd;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public int getControl() {
            return control;
        }

        public void setControl(int control) {
            this.control = control;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getTwotime() {
            return twotime;
        }

        public void setTwotime(String twotime) {
            this.twotime = twotime;
        }

        public String getTwoend() {
            return twoend;
        }

        public void setTwoend(String twoend) {
            this.twoend = twoend;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }
    }

    //video information of current device
    public class DevVideoInfo{
       /**
        * contrast, brightness, saturation, hue and rate are stored without clamping. A caller that
        * needs a bounded range must enforce it before calling the setters.
        */
       int contrast;
       int brightness;
       int saturation;
       int hue;
       int rate;
       int state;
       int stream;
       String cmd;

        public String getCmd() {
            return cmd;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getStream() {
            return stream;
        }

        public void setStream(int stream) {
            this.stream = stream;
        }

        public int getContrast() {
            return contrast;
        }

        public void setContrast(int contrast) {
            this.contrast = contrast;
        }

        public int getBrightness() {
            return brightness;
        }

        public void setBrightness(int brightness) {
            this.brightness = brightness;
        }

        public int getSaturation() {
            return saturation;
        }

        public void setSaturation(int saturation) {
            this.saturation = saturation;
        }

        public int getHue() {
            return hue;
        }

        public void setHue(int hue) {
            this.hue = hue;
        }

        public int getRate() {
            return rate;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }
    }

    //lock information
    public class Lock{
       /**
        * lockpwd, oldpwd, newpwd and pwd are plain Strings kept exactly as set, with no
        * transformation in this class. value, state and result are ints with no range check.
        */
       String lockpwd;
       String oldpwd;
       String newpwd;
       int value;
       int state;
       int result;
       String cmd;
       String pwd;

        public String getPwd() {
            return pwd;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        public String getCmd() {
            return cmd;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public String getLockpwd() {
            return lockpwd;
        }

        public void setLockpwd(String lockpwd) {
            this.lockpwd = lockpwd;
        }

        public String getOldpwd() {
            return oldpwd;
        }

        public void setOldpwd(String oldpwd) {
            this.oldpwd = oldpwd;
        }

        public String getNewpwd() {
            return newpwd;
        }

        public void setNewpwd(String newpwd) {
            this.newpwd = newpwd;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }
    }

    //Read the video list in the DVR
    public class DevTFVideoList{
        int state;
        int result;
        /**
         * allCount, page and count are independent ints, and nothing keeps count equal to the size
         * of value. For example, count 10 stored alongside a list of 3 entries stays that way.
         */
        int allCount;
        int page;
        int count;
        String cmd;
        String pwd;
        /**
         * This list is returned and replaced by reference through getValue and setValue, and it is
         * null until set.
         */
        List<VideoFile> value;

        public int getAllCount() {
            return allCount;
        }

        public void setAllCount(int allCount) {
            this.allCount = allCount;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getPwd() {
            return pwd;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        public String getCmd() {
            return cmd;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public List<VideoFile> getValue() {
            return value;
        }

        public void setValue(List<VideoFile> value) {
            this.value = value;
        }
    }

    public class DevTfInfo{
       int state;
       String cmd;
       /**
        * videoCycle, videoRes, loopRes, audio, alarmRes and openRes are ints stored without
        * validation. Their meaning comes only from the device reply.
        */
       int videoCycle;
       int videoRes;
       int loopRes;
       int audio;
       int alarmRes;
       int openRes;
       /**
        * totalSpace and freeSpace are ints, so each can hold at most 2147483647 in whatever unit
        * the sender uses. Nothing checks that freeSpace is no greater than totalSpace.
        */
       int totalSpace;
       int freeSpace;

        public int getTotalSpace() {
            return totalSpace;
        }

        public void setTotalSpace(int totalSpace) {
            this.totalSpace = totalSpace;
        }

        public int getFreeSpace() {
            return freeSpace;
        }

        public void setFreeSpace(int freeSpace) {
            this.freeSpace = freeSpace;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getCmd() {
            return cmd;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public int getVideoCycle() {
            return videoCycle;
        }

        public void setVideoCycle(int videoCycle) {
            this.videoCycle = videoCycle;
        }

        public int getVideoRes() {
            return videoRes;
        }

        public void setVideoRes(int videoRes) {
            this.videoRes = videoRes;
        }

        public int getLoopRes() {
            return loopRes;
        }

        public void setLoopRes(int loopRes) {
            this.loopRes = loopRes;
        }

        public int getAudio() {
            return audio;
        }

        public void setAudio(int audio) {
            this.audio = audio;
        }

        public int getAlarmRes() {
            return alarmRes;
        }

        public void setAlarmRes(int alarmRes) {
            this.alarmRes = alarmRes;
        }

        public int getOpenRes() {
            return openRes;
        }

        public void setOpenRes(int openRes) {
            this.openRes = openRes;
        }
    }
}
