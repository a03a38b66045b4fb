/*
 * Declares static native entry points for decoding video into YUV buffers and for recording video
 * and audio, and every call takes a String id as its first argument.
 */
package mykj.ppcstool.com;

public class LuMediaDecoder {
	static {
	    try {
	        // This runs once, when the class is first initialized, so the native methods below can
	        // be linked to this library.
	        System.loadLibrary("LuMediaDecoder");  
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	public static native int initDecoder(String id, int channel);
	public static native int decodeVideo(String id, byte[] videoData, int dataLen, int frameNo);
	public static native byte[] getYUVBuffer(String id, int[] params, int[] frameNo);
	public static native void deinitDecoder(String id);
	
	public static native int initVideoRecord(String id, String videoType, int chnID, int videoWidth, int videoFps, int videoBitRate, byte[] extData, int extDataSize, int audioChn, int audioSample);
	public static native int writeVideoData(String id, byte[] videoData, int dataLen, long videoTime, int videoType);
	public static native int writeAudioData(String id, byte[] audioData, int dataLen, long audioTime);
	public static native int closeVideoRecorder(String id);
}
