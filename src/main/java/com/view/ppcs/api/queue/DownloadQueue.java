package com.view.ppcs.api.queue;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.view.ppcs.api.Device;
import com.view.ppcs.api.bean.VideoFile;

import java.util.LinkedList;

/**
 * Downloads waiting their turn, each with the row views that show its progress.
 */
public class DownloadQueue {
    private final LinkedList<ReadBuff> buffs = new LinkedList<>();

    public synchronized void add(ReadBuff buff) {
        buffs.add(buff);
    }

    /** The next download, or null when none waits. */
    public synchronized ReadBuff pull() {
        return buffs.poll();
    }

    public synchronized void removeAll() {
        buffs.clear();
    }

    public class ReadBuff {
        public Device device;
        public VideoFile videoFile;
        public TextView stateTv;
        public ProgressBar progressBar;

        public ReadBuff(Device device, VideoFile videoFile, TextView stateTv, ProgressBar progressBar) {
            this.device = device;
            this.videoFile = videoFile;
            this.stateTv = stateTv;
            this.progressBar = progressBar;
        }
    }
}
