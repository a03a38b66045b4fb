/*
 * Backs a device list, one row per Device, showing its name, its ID, a snapshot thumbnail and a
 * status line worked out from the device's last command response. setData replaces the adapter's
 * own copy of the list and redraws it, and getView reuses row views through a ViewHolder stored in
 * the view tag. The three settings views in each row share one click listener supplied by the
 * caller. Each of them carries its row position as an Integer tag, so that listener can tell which
 * row was tapped.
 */
package com.view.ppcs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.aiboxcam.R;
import com.view.ppcs.api.Device;
import com.view.ppcs.api.DeviceAPI;
import com.view.ppcs.api.bean.CmdJson.CmdData;
import com.view.ppcs.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Device> deviceList = new ArrayList<>();
    /**
     * Shared by the settings icon, the settings area and the time settings area of every row. It
     * receives the tapped view, whose tag holds the row position.
     */
    private View.OnClickListener settingsOnClickListener;
    private ImageLoader imageLoader = null;

    public DeviceListAdapter(Context context, View.OnClickListener editListener) {
        mContext = context;
        settingsOnClickListener = editListener;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int i) {
        return deviceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the ID, so IDs change whenever setData reorders or resizes the
        // list.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A row is built only when there is no view to reuse. The listeners and the tint are set
        // once here because they are the same for every row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_list_device_small, null);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
            viewHolder.idTv = (TextView) convertView.findViewById(R.id.id_tv);
            viewHolder.thumbnailIv = (ImageView) convertView.findViewById(R.id.thumbnail_iv);
            viewHolder.settingIv = (ImageView) convertView.findViewById(R.id.setting_iv);
            viewHolder.settingRl = (RelativeLayout) convertView.findViewById(R.id.setting_rl);
            viewHolder.settingTimeRl = (RelativeLayout) convertView.findViewById(R.id.setting_time_rl);
            viewHolder.settingIv.setOnClickListener(settingsOnClickListener);
            viewHolder.settingRl.setOnClickListener(settingsOnClickListener);
            viewHolder.settingTimeRl.setOnClickListener(settingsOnClickListener);
            CommonUtil.applyTintList(viewHolder.settingIv,
                    mContext.getResources().getColor(R.color.line_color),
                    mContext.getResources().getColor(R.color.translucent_black));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Device device = deviceList.get(i);
        // Positions are set on every bind, not at inflation, because a reused row may now show a
        // different device.
        viewHolder.settingIv.setTag(Integer.valueOf(i));
        viewHolder.settingRl.setTag(Integer.valueOf(i));
        viewHolder.settingTimeRl.setTag(Integer.valueOf(i));
        viewHolder.nameTv.setText(device.getName());
        // The status text set here is replaced by whichever branch of the response check below
        // runs.
        viewHolder.statusTv.setText(device.getStatus());
        viewHolder.idTv.setText(device.getLid());
        CmdData.Response response = device.getCmdResponse();
        Bitmap snapshot = CommonUtil.loadSnapshot(mContext, device);
        // Both branches set the image, so a reused row never keeps the previous device's
        // thumbnail.
        if (snapshot != null) {
            viewHolder.thumbnailIv.setImageBitmap(snapshot);
        } else {
            viewHolder.thumbnailIv.setImageResource(R.mipmap.icon_default);
        }
        // A null response means no reply yet and is shown as connecting. With state 0 the result
        // chooses the status text. Any other state is shown as offline, refined by the result
        // code.
        if (response != null) {
            if (response.getState() == 0) {
                switch (response.getResult()) {
                    case 0: // online
                        viewHolder.statusTv.setText(mContext.getString(R.string.global_online));
                        viewHolder.statusTv.setTextColor(mContext.getResources().getColor(R.color.title_blue));
                        // The time settings area is shown only when an online response reports a
                        // time of 1. Every other branch hides it, so a reused row does not keep
                        // it.
                        viewHolder.settingTimeRl.setVisibility(response.getTime() == 1 ? View.VISIBLE : View.GONE);
                        break;
                    case -1: // 密码错误
                        viewHolder.statusTv.setText(R.string.device_password_error_tip);
                        viewHolder.statusTv.setTextColor(mContext.getResources().getColor(R.color.text_black));
                        viewHolder.settingTimeRl.setVisibility(View.GONE);
                        break;
                    case -2: // 连接设备
                        viewHolder.statusTv.setText(R.string.device_connect_tip);
                        viewHolder.statusTv.setTextColor(mContext.getResources().getColor(R.color.text_black));
                        viewHolder.settingTimeRl.setVisibility(View.GONE);
                        break;
                    default:
                        viewHolder.statusTv.setText(R.string.global_connecting);
                        viewHolder.statusTv.setTextColor(mContext.getResources().getColor(R.color.text_black));
                        viewHolder.settingTimeRl.setVisibility(View.GONE);
                        break;
                }
            } else {
                // Offline is the fallback text, and each case below overwrites it. The default
                // case shows the unknown-status text followed by the numeric result code.
                viewHolder.settingTimeRl.setVisibility(View.GONE);
                viewHolder.statusTv.setText(R.string.global_offline);
                switch (response.getResult()) {
                    // A region-denied ID is shown with a fixed message rather than a string
                    // resource.
                    case DeviceAPI.ERROR_PPCS_DENIED_ID:
                        viewHolder.statusTv.setText("不支持此地区访问");
                        break;
                    // -8 shares the invalid-ID text with -4.
                    case -8:
                    case -4: // ID不存在
                        viewHolder.statusTv.setText(R.string.global_invalid_id);
                        break;
                    case -6:
                        viewHolder.statusTv.setText(R.string.global_offline);
                        break;
                    case -3: // 设备超时
                        viewHolder.statusTv.setText(R.string.device_timeout);
                        break;
                    default:
                        viewHolder.statusTv.setText("未知状态：" + response.getResult());
                        break;
                }
                viewHolder.statusTv.setTextColor(mContext.getResources().getColor(R.color.text_black));
            }
        } else {
            viewHolder.statusTv.setText(R.string.global_connecting);
            viewHolder.statusTv.setTextColor(mContext.getResources().getColor(R.color.text_black));
            viewHolder.settingTimeRl.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * A null list is ignored, so the old rows stay and no redraw happens. Otherwise the items are
     * copied into the adapter's own list, and later changes to the caller's list don't show until
     * setData runs again.
     */
    public void setData(List<Device> data) {
        if (data != null) {
            deviceList.clear();
            deviceList.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is inflated.
     */
    class ViewHolder {
        public TextView nameTv;
        public TextView statusTv;
        public TextView idTv;
        public ImageView thumbnailIv;
        public ImageView settingIv;
        public ImageView deleteIv;
        public ImageView playbackIv;
        public RelativeLayout settingTimeRl;
        public RelativeLayout settingRl;
    }
}
