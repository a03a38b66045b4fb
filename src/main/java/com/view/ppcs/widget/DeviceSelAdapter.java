/*
 * Lists devices for selection, each row showing the device name with its ID in brackets. setData
 * records whether the list is local before it replaces the rows. In local mode every row uses one
 * colour and position 0 is labelled as all devices. Otherwise the colour shows whether the
 * device's last response had state 0.
 */
package com.view.ppcs.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.view.aiboxcam.R;
import com.view.ppcs.api.Device;
import com.view.ppcs.api.bean.CmdJson.CmdData;

import java.util.ArrayList;
import java.util.List;

public class DeviceSelAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Public and read by index. getView expects a Device at every row it shows, including position
     * 0 in local mode.
     */
    public List<Device> idList = new ArrayList<Device>();
    private boolean isLocal;

    public DeviceSelAdapter(Context context) {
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
            convertView = View.inflate(mContext, R.layout.item_list_device_sel, null);
            viewHolder.idTv = (TextView) convertView.findViewById(R.id.id_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Device device = idList.get(i);
        // Position 0 in local mode returns early, so the name and ID of the Device at that index
        // are never shown.
        if (isLocal) {
            viewHolder.idTv.setTextColor(mContext.getResources().getColor(R.color.translucent_black));
            if (i == 0) {
                viewHolder.idTv.setText(R.string.global_all_devices);
                return convertView;
            }
        } else {
            CmdData.Response response = device.getCmdResponse();
            // A missing response is treated the same as a non-zero state.
            if (response != null && response.getState() == 0) {
                viewHolder.idTv.setTextColor(mContext.getResources().getColor(R.color.translucent_black));
            } else {
                viewHolder.idTv.setTextColor(mContext.getResources().getColor(R.color.line_color));
            }
        }
        viewHolder.idTv.setText(device.getName() + "(" + device.getLid() + ")");
        return convertView;
    }

    public void setData(List<Device> data, boolean local) {
        // The mode is stored even when data is null, so it then applies to the rows already held.
        isLocal = local;
        if (data != null) {
            idList.clear();
            idList.addAll(data);
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        public TextView idTv;
    }
}
