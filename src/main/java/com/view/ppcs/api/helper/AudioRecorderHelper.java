/*
 * start launches one capture thread. It reads microphone PCM in 640-byte pieces, encodes each
 * piece with PCM2G711a, sends the result on the given session and posts its level. stop clears the
 * volatile flag; the thread then leaves its loop once the current read returns, and stops and
 * releases the recorder. A start while recording is ignored.
 */
package com.view.ppcs.api.helper;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.view.ppcs.api.DeviceAPI;

/**
 * Talk: records the microphone (8 kHz, mono, 16 bit), encodes it to G.711 A-law and sends it to the
 * device. The level of each piece (0-10000, a Drawable level) goes to the handler as message 2.
 */
public class AudioRecorderHelper {
    private static AudioRecorderHelper instance;
    private volatile boolean recording;

    public static synchronized AudioRecorderHelper getInstance() {
        if (instance == null) {
            instance = new AudioRecorderHelper();
        }
        return instance;
    }

    public synchronized void start(final int sessionId, final DeviceAPI deviceAPI, final Handler handler) {
        if (recording) {
            return;
        }
        recording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int minSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 640) * 2);
                byte[] pcm = new byte[640];
                // A-law takes one byte per sample, so a full 640-byte PCM piece fits in 320 bytes.
                byte[] g711 = new byte[320];
                record.startRecording();
                while (recording) {
                    int read = record.read(pcm, 0, pcm.length);
                    // A read of zero or a negative error code skips the piece and tries again
                    // while recording holds.
                    if (read <= 0) {
                        continue;
                    }
                    int encoded = deviceAPI.PCM2G711a(pcm, read, g711, g711.length, 0);
                    deviceAPI.sendAudio(sessionId, g711, encoded);
                    if (handler != null) {
                        Message msg = handler.obtainMessage(2);
                        msg.arg1 = level(pcm, read);
                        handler.sendMessage(msg);
                    }
                }
                record.stop();
                record.release();
            }
        }).start();
    }

    public synchronized void stop(Handler handler) {
        recording = false;
    }

    /** The loudest sample of the piece, scaled to 0-10000. */
    private static int level(byte[] pcm, int length) {
        int max = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            // Samples are little-endian: the low byte comes first and the sign comes from the high
            // byte.
            max = Math.max(max, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        // Example: a loudest sample of 16384 gives 16384*10000/32768 = 5000, and -32768 gives
        // 10000.
        return max * 10000 / 32768;
    }
}
