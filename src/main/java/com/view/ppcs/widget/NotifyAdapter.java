/*
 * Shows notification messages with their time and a check image on each row. While isEditing is
 * true, tapping the check image toggles that row's position in selectedPositions and shows the
 * check or uncheck image. While it is false, the row shows the ic_right image and ignores taps.
 * selectTotal fills or empties the whole selection at once. Rows are reused through a ViewHolder,
 * and the click listener is rebuilt on each bind so it carries the current position.
 */
package com.view.ppcs.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.view.aiboxcam.R;
import com.view.ppcs.api.bean.NotifyGson;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Notification list with multi-select for deletion. selectedPositions holds selected row
 * positions, not items, so it matches only the current list order. setData does not clear it.
 */
public class NotifyAdapter extends BaseAdapter {

    private Context mContext;

    private List<NotifyGson> notifyList = new ArrayList<>();
    public String DATE_TO_STRING_DETAIL_PATTERN = "HHmm";

    /**
     * Holds boxed Integers, which contains and removePosition compare by value. onClick adds a
     * position only when it is absent, so each position appears at most once.
     */
    public List<Integer> selectedPositions = new ArrayList<>();

    /**
     * Starts true, so rows show check images and accept taps until a caller sets it to false and
     * refreshes the list.
     */
    public boolean isEditing = true;

    public NotifyAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return notifyList.size();
    }

    @Override
    public Object getItem(int i) {
        return notifyList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_list_notify, null);
            viewHolder.msg_txt = (TextView) convertView.findViewById(R.id.msg_txt);
            viewHolder.time_txt = (TextView) convertView.findViewById(R.id.time_txt);
            viewHolder.check_img = (ImageView) convertView.findViewById(R.id.select_cb);
            // This listener is always replaced later in the same call, either by a new listener or
            // by null.
            viewHolder.check_img.setOnClickListener(new SelectOnClickListener(i, viewHolder));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        NotifyGson notify = notifyList.get(i);
        viewHolder.time_txt.setText(notify.getTime());
        viewHolder.msg_txt.setText(notify.getMsg());
        if (isEditing) {
            // Selection is looked up by position, so the check state follows the row index rather
            // than the notification.
            if (selectedPositions.contains(i)) {
                viewHolder.check_img.setBackgroundResource(R.mipmap.check);

            } else {
                viewHolder.check_img.setBackgroundResource(R.mipmap.uncheck);
            }
            // A new listener is created on each bind because a reused holder may last have been
            // bound to another position.
            viewHolder.check_img.setOnClickListener(new SelectOnClickListener(i, viewHolder));
        } else {
            // Clearing the listener stops taps from changing the selection while not editing.
            viewHolder.check_img.setOnClickListener(null);
            viewHolder.check_img.setBackgroundResource(R.mipmap.ic_right);
        }
        return convertView;
    }

    /**
     * @param isSelectTotal 当前全选状态
     */
    public void selectTotal(boolean isSelectTotal) {
        // The argument is the current state: true empties the selection, and false selects
        // positions 0 to size minus 1. For example, three notifications give [0, 1, 2]. No redraw
        // is triggered here, so the caller must refresh the list to show the change.
        if (isSelectTotal) {
            selectedPositions.clear();
        } else {
            selectedPositions.clear();
            for (int i = 0; i < notifyList.size(); i++) {
                selectedPositions.add(i);
            }
        }

    }

    /**
     * A null list is ignored. Otherwise the items are copied and the list is redrawn.
     */
    public void setData(List<NotifyGson> data) {
        if (data != null) {
            notifyList.clear();
            notifyList.addAll(data);
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        public TextView time_txt;
        public TextView msg_txt;
        public ImageView check_img;
    }

    /**
     * Removes the first entry equal to position, by value. Calling remove with an int would
     * remove by index instead.
     */
    private void removePosition(Integer position) {
        // Only the first match is removed, and since onClick never adds a duplicate, that is the
        // only match.
        int selectedCount = selectedPositions.size();
        for (int i = 0; i < selectedCount; i++) {
            if (position.equals(selectedPositions.get(i))) {
                selectedPositions.remove(i);
                return;
            }
        }
    }

    class SelectOnClickListener implements View.OnClickListener {
        ViewHolder mViewHolder;
        int position;

        public SelectOnClickListener(int position, ViewHolder viewHolder) {
            this.position = position;
            this.mViewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            // Toggles the position: it is added if absent, otherwise removed by value.
            if (!selectedPositions.contains(position)) {
                Log.d("tag", "onItemClick VISIBLE position =" + position);
                selectedPositions.add(position);
            } else {
                Log.d("tag", "onItemClick GONE position =" + position);
                removePosition(position);
            }
            // The image is then set from the resulting selection, on the holder captured at bind
            // time.
            if (selectedPositions.contains(position)) {
                mViewHolder.check_img.setBackgroundResource(R.mipmap.check);

            } else {
                mViewHolder.check_img.setBackgroundResource(R.mipmap.uncheck);
            }
        }
    }

    private String strToDate(String strDate) {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_TO_STRING_DETAIL_PATTERN);
        Date strtodate = formatter.parse(strDate, pos);
        SimpleDateFormat new_formatter = new SimpleDateFormat("HH:mm");
        return new_formatter.format(strtodate);
    }
}
