/*
 * Lists video files with their name, recording time, formatted size and a download state read from
 * FileStateDB by file name. While binding a row, getView also writes that state back into the
 * VideoFile: -1000 for downloaded and -1 otherwise. A VideoFile's state is therefore current only
 * once its row has been drawn. setData replaces the rows and redraws them, and rows are reused
 * through a ViewHolder.
 */
package com.view.ppcs.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.view.aiboxcam.R;
import com.view.ppcs.api.bean.VideoFile;
import com.view.ppcs.api.db.FileStateDB;
import com.view.ppcs.api.util.DateUtil;
import com.view.ppcs.util.FileUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoDeviceListAdapter extends BaseAdapter {

    private Context mContext;
    private FileStateDB fileStateDB;

    private List<VideoFile> videoList = new ArrayList<>();

    public VideoDeviceListAdapter(Context context) {
        mContext = context;
        // One database helper per adapter, queried on every bind.
        fileStateDB = new FileStateDB(context);
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public Object getItem(int i) {
        return videoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_list_device_video, null);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            viewHolder.sizeTv = (TextView) convertView.findViewById(R.id.size_tv);
            viewHolder.stateTv = (TextView) convertView.findViewById(R.id.state_tv);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.state_progress);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        VideoFile video = videoList.get(i);
        viewHolder.nameTv.setText(video.getName());
        // The time is shifted by the zone difference in seconds, then converted to milliseconds.
        // The cast widens the difference to long before the multiplication by 1000, so large
        // second counts do not overflow int. For example, a time of 100000 and an offset of 3600
        // give 96400 seconds, or 96400000 ms.
        int timeOffset = DateUtil.getTimeZoneDiffSec();
        Log.d("dbg..", "timeOffset:" + timeOffset + " video.getTime:" + video.getTime());
        viewHolder.timeTv.setText(DateUtil.parseDateToStr(new Date((long) (video.getTime() - timeOffset) * 1000),
                "yyyy-MM-dd HH:mm:ss"));
        viewHolder.sizeTv.setText(FileUtil.formatSize(video.getSize()));
        // Looked up on every bind, so a change in the database shows the next time the row is
        // drawn.
        int filestate = fileStateDB.getFileState(video.getName());
        // Only -1000 counts as downloaded. Any other value is reported as not downloaded and
        // stored as -1.
        if (filestate == -1000) {
            viewHolder.stateTv.setText(R.string.lu_download_state_downloaded);
            video.setState(-1000);
        } else {
            video.setState(-1);
            viewHolder.stateTv.setText(R.string.lu_download_state_not_download);
        }
        return convertView;
    }

    public void setData(List<VideoFile> data) {
        // A null list is ignored. Otherwise the items are copied and the list is redrawn.
        if (data != null) {
            videoList.clear();
            videoList.addAll(data);
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        public TextView nameTv;
        public TextView timeTv;
        public TextView sizeTv;
        public TextView stateTv;
        public ProgressBar progressBar;

    }
}
