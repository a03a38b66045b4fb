/*
 * Lists the recorded video files held on a remote device's storage card, page by page, and lets
 * the user play, download or delete each one. A device is chosen in selectDevice, which runs at
 * view creation, from the picker and on pull-to-refresh. It clears the list, resets paging, asks
 * the device for page 1 and queues a timeout message on handler. Replies arrive in
 * onCmdResponseToUI, which appends the files and posts a message so that handler updates the
 * adapter, the label and the counters. Scrolling to the last row at rest requests the next page,
 * and tapping a row opens a menu that acts on videoFiles at selectedPosition.
 */
package com.view.ppcs.videofiles;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.view.aiboxcam.R;
import com.view.ppcs.AppApplication;
import com.view.ppcs.videofiles.base.BaseFragment;
import com.view.ppcs.activity.VideoActivity;
import com.view.ppcs.api.Device;
import com.view.ppcs.api.DeviceManger;
import com.view.ppcs.api.InterfaceManager.IDownloadState;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerDownloadStateCallback;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerSettingsCallback;
import com.view.ppcs.api.bean.CmdJson.CmdData;
import com.view.ppcs.api.bean.CmdJson.CmdData.DevTFVideoList;
import com.view.ppcs.api.bean.CmdJson.CmdData.Response;
import com.view.ppcs.api.bean.VideoFile;
import com.view.ppcs.api.db.DeviceDB;
import com.view.ppcs.api.db.FileStateDB;
import com.view.ppcs.util.CommonUtil;
import com.view.ppcs.util.DownloadHelper;
import com.view.ppcs.util.FileUtil;
import com.view.ppcs.widget.DeviceSelAdapter;
import com.view.ppcs.widget.VideoDeviceListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * registerCallbacks passes this instance to both callback managers, so command replies reach
 * onCmdResponseToUI.
 */
public class VideoListFragment extends BaseFragment implements IDownloadState {

    /**
     * Shows the current device as name(lid), or that text wrapped in the fail, no-file or
     * permission message chosen by handler.
     */
    private TextView deviceLabel;

    private View rootView;
    private ListView videoListView;

    /**
     * Built in showDeviceSelector and dismissed by selectDevice once a device is chosen.
     */
    private com.f.a.a_2 devicePopup;

    /**
     * setData is called after each change to videoFiles in this class, so the rows match the list.
     */
    VideoDeviceListAdapter videoAdapter;

    /*
     *当前设备
     */
    private Device device;
    /*
     *用于选数据加载的设备
     */
    private int deviceIndex;//默认第一个设备
    /*
     *数据被成功加载的设备
     */
    private int loadedDeviceIndex;//当前选择设备
    /**
     * Set by row click and long click before showFileMenu; the menu, the delete action and onPause
     * all read videoFiles at this index.
     */
    private int selectedPosition;//选择菜单的文件索引

    /**
     * The password dialog is kept in a field so its OK and Cancel listeners can dismiss it.
     */
    private AlertDialog dialog;

    //获取的远程录像文件列表
    List<VideoFile> videoFiles = new ArrayList<>();

    /**
     * Its spinner is stopped by handler on timeout or data, and directly when there is no device
     * to reload.
     */
    private SwipeRefreshLayout refreshLayout;

    /*
     *文件分页，默认取第一页
     */
    private int page = 1;
    /**
     * With 45 files in all, pages 1, 2 and 3 bring 20, 20 and 5 files.
     */
    private int pageSize = 20;
    private int totalCount;//所有文件数目
    private int listCount = 0;//ListView显示的文件数目
    private int scrollEnd;//可视区底下item的index
    /**
     * Cleared in handler message 1, so a second idle scroll before the page is shown does not
     * repeat the request.
     */
    private boolean pageRequested;//下一页已请求，尚未显示

    /*
     *获取列表时延时5秒发送消息0作为超时处理，收到列表响应后移除该消息。
     *消息1：列表获取成功；消息2：密码错误。
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d("dev..", "videoList:" + videoFiles.size());
            String label = device.getName() + "(" + device.getLid() + ")";
            switch (msg.what) {
                // Timeout: no list reply arrived within the delay queued by selectDevice, so the
                // spinners stop and the label reports the failure.
                case 0:
                    deviceLabel.setText(String.format(getString(R.string.file_device_fail), label));
                    refreshLayout.setRefreshing(false);
                    CommonUtil.dismissProgressDialog();
                    break;
                case 1://get data
                    CommonUtil.dismissProgressDialog();
                    refreshLayout.setRefreshing(false);
                    // videoFiles already holds every page received so far, because
                    // onCmdResponseToUI appends to it; listCount is the size the scroll listener
                    // compares with scrollEnd.
                    videoAdapter.setData(videoFiles);
                    deviceLabel.setText(label);
                    listCount = videoFiles.size();
                    // Clearing the flag lets the scroll listener ask for the next page.
                    pageRequested = false;
                    // totalCount is the total the device reported, not the size of this page, so
                    // the no-file text appears only when the device has no files at all.
                    if(totalCount == 0){
                        deviceLabel.setText(String.format(getString(R.string.file_device_nofile), label));
                    }
                    break;
                case 2://出现密码错误dialog
                    CommonUtil.dismissProgressDialog();
                    deviceLabel.setText(String.format(getString(R.string.file_device_permission), label));

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    View view = View.inflate(getActivity(), R.layout.dialog_pwd_error, null);
                    final EditText passwordEt = (EditText) view.findViewById(R.id.password_et);
                    TextView okBtn = (TextView) view.findViewById(R.id.ok_btn);
                    TextView cancelBtn = (TextView) view.findViewById(R.id.cancel_btn);

                    // The typed password is set on the device and saved through DeviceDB, then
                    // selectDevice(deviceIndex) repeats the list request from page 1 with it.
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            device.setPwd(passwordEt.getText().toString());
                            dialog.dismiss();

                            DeviceDB deviceDB = new DeviceDB(getActivity());
                            deviceDB.updateDevicePassword(device);
                            selectDevice(deviceIndex);
                        }
                    });
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    builder.setView(view);
                    dialog = builder.create();
                    dialog.show();
                    break;
            }
            // Returning false lets Handler pass the message on to its own handleMessage as well.
            return false;
        }
    });

    /**
     * The command is recognised by a substring match on the JSON text in info, so any reply that
     * mentions playback, download or delete is dropped before parsing.
     */
    @Override
    public void onCmdResponseToUI(String did, String info) {

        if (info.contains(CmdData.CMD_PLAYBACK_FILE) || info.contains(CmdData.CMD_DOWNLOAD_FILE)
                || info.contains(CmdData.CMD_DELETE_FILE)) {//屏蔽此处响应
            return;
        }
        // A login reply stores its Response on the current device; the picker and loadFirstDevice
        // treat state 0 there as online.
        if(info.contains(CmdData.CMD_LOGIN)){//登录响应，更新当前设备的命令响应值
            Response response= new Gson().fromJson(info, Response.class);
            device.setCmdResponse(response);
        }else{
            // Any other reply is parsed as a page of the video list.
            final DevTFVideoList list = new Gson().fromJson(info, DevTFVideoList.class);
            // Removing all pending messages drops the timeout queued by selectDevice, so it cannot
            // overwrite the result shown below.
            handler.removeCallbacksAndMessages(null);
            if (list != null && list.getState() == -4) { //密码错误,显示密码输入对话框
                handler.sendEmptyMessage(2);
            } else {
                device.reConnect();
                if (list != null) {
                    // Files are appended, not replaced: selectDevice clears the list for page 1
                    // and later pages add to it. Example: a total of 45 after two replies of 20
                    // leaves 40 listed, so scrolling can still fetch page 3.
                    totalCount = list.getAllCount();
                    videoFiles.addAll(list.getValue());
                }
                // Message 1 is sent even when parsing gave null, so the spinner stops either way.
                handler.sendEmptyMessage(1);//get data.
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment's view is recreated; it must
        // first be removed from its old parent, because a View can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_video_device, null);
            initViews(rootView);
        }
        // The picker and the first-device load run on every creation, so returning to this
        // fragment rebuilds the picker and reloads the list from page 1.
        showDeviceSelector();
        loadFirstDevice();
        return rootView;
    }


    /**
     * Builds the device picker from DeviceManger.deviceList and makes the right_image view open
     * it.
     */
    private void showDeviceSelector() {
        ImageView sel = (ImageView) rootView.findViewById(R.id.right_image);
        View parent = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_device_sel, null);

        ListView deviceLv = (ListView) parent.findViewById(R.id.device_sel_lv);

        DeviceSelAdapter adapter = new DeviceSelAdapter(getActivity());
        deviceLv.setAdapter(adapter);
        adapter.setData(DeviceManger.deviceList,false);
        deviceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The current device changes only when the picked one loads (selectDevice).
                Response response=DeviceManger.deviceList.get(position).getCmdResponse();
                // Only a device whose last login reply has state 0 can be picked; the others show
                // the offline toast.
                if(response !=null && response.getState()==0){
                    selectDevice(position);
                }else{
                    showToast(getActivity(),getString(R.string.device_offline_tip));
                }
            }
        });

        devicePopup = new com.f.a.a_2(getActivity())
                .b(parent)
                .a(sel)
                .a(com.f.a.a_2.a_3.BOTTOM)
                .a(true);

        sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                devicePopup.show();
            }
        });

    }

    /**
     * Switches to the device at position and requests page 1 of its files; the reply comes back
     * through onCmdResponseToUI. Clearing videoFiles first matters, because replies are appended
     * to it.
     */
    private void selectDevice(int position) {
        device = DeviceManger.deviceList.get(position);
        if (device != null) {
            this.deviceIndex = position;
            videoFiles.clear();

            videoAdapter.setData(videoFiles);
            page = 1;

            deviceLabel.setText(device.getName() + "(" + device.getLid() + ")");
            CommonUtil.showProgressDialog(getActivity(), getString(R.string.wait));
            device.getDevVideoList(page, pageSize);

            // deviceIndex and loadedDeviceIndex both become position; the latter is passed to
            // VideoActivity as the device's position in the list.
            loadedDeviceIndex = position;
            devicePopup.dismiss();
        }
        handler.sendEmptyMessageDelayed(0, 1000L * 5);
    }

    /**
     * Shows the action menu for videoFiles at selectedPosition; stateTv and progressBar are the
     * tapped row's views, handed to DownloadHelper.download along with the file.
     */
    private void showFileMenu(final TextView stateTv,final ProgressBar progressBar) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_file_menu, null);
        TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
        TextView playBtn = (TextView) view.findViewById(R.id.play_btn);
        TextView cancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
        TextView deleteBtn = (TextView) view.findViewById(R.id.delete_btn);
        final TextView downloadBtn = (TextView) view.findViewById(R.id.download_btn);

        final VideoFile videoFile = videoFiles.get(selectedPosition);

        nameTv.setText(videoFile.getName());
        // State 1 is the state in which the download button stops the download, so its label reads
        // as cancel.
        if(videoFile.getState()==1){
            downloadBtn.setText(R.string.liveview_cancel_download);
        }

        builder.setView(view);
        final AlertDialog menuDialog = builder.create();
        menuDialog.show();
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route is decided by the state that FileStateDB stores under the file name,
                // not by the state on the VideoFile.
                Intent intent;
                int filesize=videoFile.getSize();
                String path=videoFile.getPath();
                FileStateDB fsdb = new FileStateDB(getActivity());
                int state=fsdb.getFileState(videoFile.getName());
                if (state==-1000){
                    // 已下载的视频文件或已经存在的视频文件，打开本地播放器
                    File file = new File(FileUtil.getVideoDir(getActivity()).getAbsolutePath(), device.getLid() + "-" + videoFile.getName());
                    if(file.exists()){
                        AppApplication.externalPlayerOpened=true;//已经下载过，直接打开
                        Intent mIntent = new Intent(Intent.ACTION_VIEW);
                        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        mIntent.setDataAndType(Uri.fromFile(file), "video/*");
                        startActivity(mIntent);
                        menuDialog.dismiss();
                        return;
                    }else{
                        // 更新数据库中的文件状态
                        FileStateDB fileStateDB = new FileStateDB(getActivity());
                        // The local copy is gone, so the stored state is set to -1 and the file is
                        // played from the device instead.
                        fileStateDB.updateFileState(videoFile.getName(),-1);
                        intent = new Intent(getActivity(), VideoActivity.class);
                    }
                }else{
                    intent = new Intent(getActivity(), VideoActivity.class);
                }
                // VideoActivity receives the remote path, the device's index in
                // DeviceManger.deviceList and the file size.
                intent.putExtra("sdfile", path);
                intent.putExtra("position", loadedDeviceIndex);
                intent.putExtra("size", filesize);
                startActivity(intent);
                menuDialog.dismiss();
            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoFile.setPos(0);
                if (videoFile.getState() == 1) {//停止下载
                    DownloadHelper.getInstance().stopDownload();
                } else {    // 开始下载

                    Log.d("dev..download","state:"+videoFile.getState());
                    // Unlike the play button, this checks the state held on the VideoFile; with
                    // state -1000, a download starts only when no local lid-name copy exists in
                    // the video directory.
                    if(videoFile.getState()==-1000){
                        File file = new File(FileUtil.getVideoDir(getActivity()).getAbsolutePath(), device.getLid() + "-" + videoFile.getName());
                        Log.d("dev..download","file:"+file.getAbsolutePath());
                        if(file.exists()){
                            //已经下载 不在调用下载
                        }else{
                            DownloadHelper.getInstance().download(device, videoFile, stateTv, progressBar);
                        }
                    }else{
                        DownloadHelper.getInstance().download(device, videoFile, stateTv, progressBar);
                    }
                }
                menuDialog.dismiss();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single file is wrapped in a list, the form that confirmDelete and
                // device.deleteFile take.
                List<VideoFile> deleteFiles = new ArrayList<>();
                deleteFiles.add(videoFile);
                confirmDelete(deleteFiles, selectedPosition);
                menuDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
            }
        });
    }


    /**
     * Confirm and delete the given files
     */
    private void confirmDelete(final List<VideoFile> videoList, final int position) {
        // On OK the device is told to delete the files, and the row at position is removed locally
        // without waiting for a reply, since delete replies are dropped in onCmdResponseToUI;
        // listCount is updated to keep scroll paging aligned.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title uses the first file's name, so videoList must not be empty.
        builder.setTitle(videoList.get(0).getName());
        builder.setMessage(R.string.photos_delete_one_tip);
        builder.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                device.deleteFile(videoList);
                videoFiles.remove(position);
                videoAdapter.setData(videoFiles);
                listCount = videoFiles.size();

                builder.create().dismiss();
            }
        });
        builder.setNegativeButton(R.string.global_cancel, null);
        builder.create();
        builder.show();
    }

    /**
     * Selects the first device whose login reply has state 0; when none qualifies it still selects
     * device 0, so that device's list is requested anyway. With an empty device list only the
     * no-device text is shown.
     */
    private void loadFirstDevice() {
        Log.d("dev..getFirstVideoFile", "deviceList:" + DeviceManger.deviceList.size());
        if (DeviceManger.deviceList.size() != 0) {
                deviceIndex = 0;
                listCount = 0;
                boolean isSelect=false;//是否有可选设备
                for(int i=0;i<DeviceManger.deviceList.size();i++){

                    Response response=DeviceManger.deviceList.get(i).getCmdResponse();
                    if(response !=null && response.getState()==0){
                        selectDevice(i);
                        isSelect=true;
                        break;
                    }
                }
                if(!isSelect){
                    videoFiles.clear();
                    videoAdapter.setData(videoFiles);
                    selectDevice(0);
                }
        } else {
            deviceLabel.setText(R.string.file_device_nodevice);
        }
    }

    @Override
    public void onResume() {
        // Registering on every resume points both callback managers at this fragment again.
        registerCallbacks();
        super.onResume();

    }

    @Override
    public void onPause() {
        // The bounds check guards selectedPosition, which can outlive a shorter list after a
        // device switch or a delete; if the selected file is downloading (state 1), all downloads
        // are cancelled when the fragment pauses.
        if(videoFiles.size()>0 && selectedPosition < videoFiles.size()){
            VideoFile vf=videoFiles.get(selectedPosition);
            if( vf.getState()==1){
                DownloadHelper.getInstance().cancelAll();
            }
        }
        super.onPause();
    }

    /**
     * Register the callback
     */
    private void registerCallbacks() {
        InterfaceManagerDownloadStateCallback.getInstance().setDownloadStateCallback(this);
        InterfaceManagerSettingsCallback.getInstance().setSettingsCallback(this);
    }

    /**
     * Initialization controls
     *
     * @param view
     */
    private void initViews(View view) {
        initTitle(getString(R.string.tabbar_videos), rootView);
        initTitleBar(rootView);
        // This listener also opens the picker; devicePopup is created only in showDeviceSelector,
        // which onCreateView calls right after initViews.
        setRightImage(rootView, R.mipmap.image_nav_filter, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                devicePopup.show();
            }
        },getResources().getColor(R.color.title_blue));


        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimaryDark),
                getResources().getColor(R.color.title_blue),
                getResources().getColor(R.color.translucent_black));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh falls back to the device at deviceIndex when none is chosen,
                // then reloads from page 1. With no device there is nothing to reload.
                if (device == null && deviceIndex < DeviceManger.deviceList.size()) {
                    device = DeviceManger.deviceList.get(deviceIndex);
                }
                if (device != null) {
                    selectDevice(deviceIndex);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        deviceLabel = (TextView) view.findViewById(R.id.device_tv);
        videoListView = (ListView) view.findViewById(R.id.video_lv);

        videoAdapter = new VideoDeviceListAdapter(getActivity());
        videoListView.setAdapter(videoAdapter);

        // Click and long click do the same thing: remember the row and open the file menu with
        // that row's state views.
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView stateTv =  (TextView) view.findViewById(R.id.state_tv);
                ProgressBar progressBar=(ProgressBar) view.findViewById(R.id.state_progress);
                selectedPosition = position;
                showFileMenu(stateTv, progressBar);
            }
        });

        videoListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("dev..", "onLongClick");

                TextView stateTv =  (TextView) view.findViewById(R.id.state_tv);
                ProgressBar progressBar=(ProgressBar) view.findViewById(R.id.state_progress);
                selectedPosition = position;
                showFileMenu(stateTv, progressBar);
                return true;
            }
        });

        videoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A page is requested only when the last visible row is the last listed one,
                // scrolling has stopped, the device reported more files than are listed, and no
                // request is outstanding.
                if (scrollEnd == listCount && scrollState== SCROLL_STATE_IDLE && totalCount > videoFiles.size() && !pageRequested) {
                    Log.d("dev..onScroll", "SCROLL_STATE_IDLE=" + scrollState);
                    /*
                     *分页刷新
                     */
                    page++;
                    // page is advanced before the request. The reply is appended in
                    // onCmdResponseToUI; no further page is asked for until it is shown.
                    pageRequested = true;
                    device.getDevVideoList(page, pageSize);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with first visible row 12 and 8 rows visible this is 20, equal to
                // listCount after one full page, so the next page can load.
                scrollEnd = firstVisibleItem + visibleItemCount;//底部item的index
            }
        });
    }
    /*
     * 下载状态回调
     */
    @Override
    public void onDownloadState(String tag, int state, int total, int size) {

    }

}
