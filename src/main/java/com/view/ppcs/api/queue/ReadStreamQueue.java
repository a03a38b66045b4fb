package com.view.ppcs.api.queue;

import java.util.LinkedList;

/**
 * A thread-safe queue of media frames. pull waits up to 10 ms for a frame, so the threads that
 * drain it do not spin.
 */
public class ReadStreamQueue {
    private final LinkedList<ReadBuff> buffs = new LinkedList<>();

    public synchronized void add(ReadBuff buff) {
        buffs.add(buff);
        notifyAll();
    }

    /** The oldest frame, or null when none comes within 10 ms. */
    public synchronized ReadBuff pull() {
        if (buffs.isEmpty()) {
            try {
                wait(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return buffs.poll();
    }

    public synchronized int size() {
        return buffs.size();
    }

    public synchronized void removeAll() {
        buffs.clear();
    }

    /**
     * One frame. frameType 1 is a video key frame and 10 audio; for audio, allTime carries the
     * codec. timestamp is the local arrival time in microseconds.
     */
    public class ReadBuff {
        public byte[] bytes;
        public int size;
        public int frameType;
        public int fps;
        public int time;
        public int allTime;
        public int userId;
        public boolean isVideo;
        public long timestamp;

        public ReadBuff() {
        }

        public ReadBuff(int size, byte[] data, int frameType, int fps, int time, int allTime, int userId) {
            this.size = size;
            this.bytes = new byte[size];
            System.arraycopy(data, 0, bytes, 0, size);
            this.frameType = frameType;
            this.fps = fps;
            this.time = time;
            this.allTime = allTime;
            this.userId = userId;
        }

        public void copyReadBuff(ReadBuff other) {
            size = other.size;
            bytes = other.bytes.clone();
            frameType = other.frameType;
            fps = other.fps;
            time = other.time;
            allTime = other.allTime;
            userId = other.userId;
            isVideo = other.isVideo;
            timestamp = other.timestamp;
        }

        public boolean isKeyFrame() {
            return frameType == 1;
        }
    }
}
