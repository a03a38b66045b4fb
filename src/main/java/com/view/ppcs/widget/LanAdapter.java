/*
 * Lists device IDs as plain strings, one per row. Each row's status line says whether the ID is
 * already known, according to DeviceUtil.isExist. The check runs on every bind, so the status
 * reflects the state when the row is drawn. setData replaces the rows and redraws them.
 */
package com.view.ppcs.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.view.aiboxcam.R;
import com.view.ppcs.api.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class LanAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Public list of IDs. getItem returns the String at the given position.
     */
    public List<String> idList = new ArrayList<String>();

    public LanAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return idList.size();
    }

    @Override
    public Object getItem(int i) {
        return idList.get(i);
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
            convertView = View.inflate(mContext, R.layout.item_list_lan_device, null);
            viewHolder.idTv = (TextView) convertView.findViewById(R.id.id_tv);
            viewHolder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String id = idList.get(i);
        viewHolder.idTv.setText(id);
        // Both branches set the text, so a reused row shows the status of its new ID.
        if (DeviceUtil.isExist(id)) {
            viewHolder.statusTv.setText(R.string.device_add_lan_exist);
        } else {
            viewHolder.statusTv.setText(R.string.device_add_lan_new);
        }

        return convertView;
    }

    public void setData(List<String> data) {
        // A null list is ignored, which keeps the current rows and skips the redraw.
        if (data != null) {
            idList.clear();
            idList.addAll(data);
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        public TextView idTv;
        public TextView statusTv;
    }
}
