/*
 * Shows the saved devices and adds new ones found on the LAN. onCreate registers this screen for
 * device-state and LAN-search callbacks and then starts connecting each device in
 * DeviceManger.deviceList. Replies arrive through onCmdResponseToUI and onLanDeviceData, which
 * only post MSG_DEVICES or MSG_LAN to the handler. The handler then refreshes the matching adapter
 * on the thread that created it. Adding a device runs in order: searchLan shows the LAN list in
 * dialog, a row click replaces it with the password prompt from askPassword, and OK calls
 * addDevice. The other two tabs show a device's video files and this phone's own pictures and
 * recordings.
 */
package com.view.ppcs.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.torbemex.ppcs_api.PushManager;
import com.view.aiboxcam.R;
import com.view.ppcs.activity.base.BaseActivity;
import com.view.ppcs.activity.settings.SettingsActivity;
import com.view.ppcs.api.Device;
import com.view.ppcs.api.DeviceAPI;
import com.view.ppcs.api.DeviceManger;
import com.view.ppcs.api.InterfaceManager.ICmdResponse;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerDeviceStateCallback;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerSearchLanDeviceCallback;
import com.view.ppcs.api.bean.CmdJson.CmdData;
import com.view.ppcs.api.db.DeviceDB;
import com.view.ppcs.api.util.DeviceUtil;
import com.view.ppcs.push.PushNotifier;
import com.view.ppcs.util.FileUtil;
import com.view.ppcs.videofiles.VideoListFragment;
import com.view.ppcs.widget.DeviceListAdapter;
import com.view.ppcs.widget.LanAdapter;
import com.view.ppcs.widget.PhotoListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The main screen, in three tabs: the devices (with their status, and adding one found by a LAN
 * search), the videos on a device's card, and the pictures and recordings on this phone.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity implements ICmdResponse, InterfaceManagerSearchLanDeviceCallback.ILanDevice {
    /**
     * What codes for the handler: MSG_DEVICES redraws the device rows, and MSG_LAN redraws the LAN
     * search list.
     */
    private static final int MSG_DEVICES = 0;
    private static final int MSG_LAN = 1;

    private DeviceListAdapter deviceAdapter;
    /**
     * Null until the first search. The handler checks for this so that a LAN reply arriving
     * earlier is dropped.
     */
    private LanAdapter lanAdapter;
    private PhotoListAdapter photoAdapter;
    /**
     * Written by onLanDeviceData and read by the handler, always under its own lock.
     */
    private final List<String> lanIds = new ArrayList<>();
    /**
     * The same list instance is given to photoAdapter, so a grid position indexes it directly.
     */
    private final List<File> photoFiles = new ArrayList<>();
    private VideoListFragment videoListFragment;
    /**
     * Holds whichever dialog is showing: the LAN list or the password prompt. The click handlers
     * dismiss it through this field, so each new dialog must be stored here before it is shown.
     */
    private AlertDialog dialog;

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_DEVICES) {
                deviceAdapter.setData(DeviceManger.deviceList);
            } else if (msg.what == MSG_LAN && lanAdapter != null) {
                synchronized (lanIds) {
                    // Hands the adapter a copy taken under the lock, so ids added later by
                    // onLanDeviceData don't change the list the adapter is drawing.
                    lanAdapter.setData(new ArrayList<>(lanIds));
                }
            }
            return false;
        }
    });

    /** The settings icon of a row: its tag is the row's index in the device list. */
    private View.OnClickListener settingsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            // The cast unboxes the tag, so a row whose icon has no Integer tag would throw here.
            intent.putExtra("index", (Integer) view.getTag());
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        // Cleared again in onDestroy, so the flag is true only while this screen exists.
        PushNotifier.isAppLaunched = true;

        setTitleText(getString(R.string.tabbar_devices));
        findViewById(R.id.back_image).setVisibility(View.GONE);
        // The add icon in the title bar is the only way into the LAN search.
        showRightImage(R.mipmap.icon_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchLan();
            }
        });

        ListView deviceLv = (ListView) findViewById(R.id.device_lv);
        deviceAdapter = new DeviceListAdapter(this, settingsListener);
        deviceLv.setAdapter(deviceAdapter);
        deviceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, VideoActivity.class);
                // The row position is passed unchanged, and VideoActivity resolves it to a device.
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

        RecyclerView photoRv = (RecyclerView) findViewById(R.id.photo_rv);
        // Three files per row.
        photoRv.setLayoutManager(new GridLayoutManager(this, 3));
        photoAdapter = new PhotoListAdapter(this);
        photoRv.setAdapter(photoAdapter);
        photoAdapter.setOnRecyclerViewListener(new PhotoListAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // photoFiles holds the same order as the grid, since loadPhotos sorts it before
                // handing it over.
                openFile(photoFiles.get(position));
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });

        ((RadioGroup) findViewById(R.id.tab_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });

        // Both callbacks are registered before any connect starts, so the first replies already
        // find this screen.
        InterfaceManagerDeviceStateCallback.getInstance().setDeviceStateCallback(this);
        InterfaceManagerSearchLanDeviceCallback.getInstance().setSearchLanDeviceCallback(this);
        for (Device device : DeviceManger.deviceList) {
            // The outcome of each connect comes back later through onCmdResponseToUI.
            device.startConnect();
        }
        // A launch from a notification goes straight on to that device's video screen.
        openFromNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification tapped while this screen already exists is handled here instead of by
        // onCreate.
        openFromNotification(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every return to the front, picking up any change made to
        // DeviceManger.deviceList meanwhile.
        deviceAdapter.setData(DeviceManger.deviceList);
    }

    @Override
    protected void onDestroy() {
        PushNotifier.isAppLaunched = false;
        super.onDestroy();
    }

    /** A notification names the device to show. */
    private void openFromNotification(Intent intent) {
        // A plain launch lacks this extra, so getBooleanExtra returns its default of false and
        // nothing opens.
        if (intent.getBooleanExtra("NotificationManager", false)) {
            Intent video = new Intent(this, VideoActivity.class);
            video.putExtra("did", intent.getStringExtra("did"));
            startActivity(video);
        }
    }

    private void showTab(int tabId) {
        // Exactly one of the three pages is visible: the one whose tab id matches.
        findViewById(R.id.devices_page).setVisibility(tabId == R.id.tab_devices ? View.VISIBLE : View.GONE);
        findViewById(R.id.videos_page).setVisibility(tabId == R.id.tab_videos ? View.VISIBLE : View.GONE);
        findViewById(R.id.photos_page).setVisibility(tabId == R.id.tab_photos ? View.VISIBLE : View.GONE);
        // The videos page is attached while its tab is shown and detached otherwise, so that its
        // view (device picker, first load) is made anew on each entry.
        if (tabId == R.id.tab_videos && videoListFragment == null) {
            // The first entry to the videos tab adds the fragment. Later entries re-attach it and
            // leaving detaches it, which rebuilds its view each time.
            videoListFragment = new VideoListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.videos_page, videoListFragment).commit();
        } else if (tabId == R.id.tab_videos) {
            getSupportFragmentManager().beginTransaction().attach(videoListFragment).commit();
        } else if (videoListFragment != null) {
            getSupportFragmentManager().beginTransaction().detach(videoListFragment).commit();
        }
        if (tabId == R.id.tab_photos) {
            // Rescans the folders on every entry to this tab, so newly saved files appear.
            loadPhotos();
        }
    }

    /** The pictures and recordings of this phone, newest first. */
    private void loadPhotos() {
        photoFiles.clear();
        for (File dir : new File[]{FileUtil.getPhotoDir(this), FileUtil.getVideoDir(this)}) {
            // listFiles returns null for a folder that is missing or unreadable, and that folder
            // is skipped.
            File[] files = dir.listFiles();
            if (files != null) {
                photoFiles.addAll(Arrays.asList(files));
            }
        }
        Collections.sort(photoFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Sorts descending by time: for a file changed at 100 and another at 200, the
                // comparison is positive, so the 200 file comes first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        photoAdapter.setData(photoFiles);
    }

    private void openFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Only names ending in lowercase ".jpg" open as images. Every other file, including every
        // recording, is offered as video.
        intent.setDataAndType(Uri.fromFile(file), file.getName().endsWith(".jpg") ? "image/*" : "video/*");
        startActivity(intent);
    }

    /** Asks the LAN for devices: the broadcast address of the network the phone is on. */
    private void searchLan() {
        synchronized (lanIds) {
            // Clears ids from any earlier search so the new dialog starts empty.
            lanIds.clear();
        }
        lanAdapter = new LanAdapter(this);
        View view = View.inflate(this, R.layout.dialog_lan_search, null);
        ListView lanLv = (ListView) view.findViewById(R.id.lan_lv);
        lanLv.setAdapter(lanAdapter);
        lanLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String did = lanAdapter.idList.get(position);
                // A device that is already added only gets a toast, and the LAN dialog stays open.
                if (DeviceUtil.isExist(did)) {
                    showToast(MainActivity.this, getString(R.string.device_add_lan_exist));
                    return;
                }
                // The LAN dialog is dismissed first, because askPassword replaces the dialog field
                // with the password prompt.
                dialog.dismiss();
                askPassword(did);
            }
        });
        dialog = new AlertDialog.Builder(this).setTitle(R.string.device_add_lan).setView(view).create();
        dialog.show();

        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        // DhcpInfo keeps the first octet in the lowest byte. With ip 0x0100007f and mask
        // 0x00ffffff: ip & mask = 0x0000007f, ~mask = 0xff000000, and their OR is 0xff00007f,
        // which prints as 127.0.0.255. With a zero netmask the result is 255.255.255.255.
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        // The top octet uses >>> so it needs no mask: 0xff000000 >>> 24 is 255, where >> would
        // give -1.
        final String address = String.format(Locale.US, "%d.%d.%d.%d", broadcast & 0xff, (broadcast >> 8) & 0xff,
                (broadcast >> 16) & 0xff, broadcast >>> 24);
        // The search runs on its own thread, and each device found is reported through
        // onLanDeviceData.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceAPI.getInstance().getLanDid(address);
            }
        }).start();
    }

    @Override
    public void onLanDeviceData(String did) {
        synchronized (lanIds) {
            // A device that answers more than once is listed only once.
            if (!lanIds.contains(did)) {
                lanIds.add(did);
            }
        }
        // Only posts a message, since the list adapter may only be touched on the handler's
        // thread.
        handler.sendEmptyMessage(MSG_LAN);
    }

    private void askPassword(final String did) {
        // The prompt's cancel button only closes it and adds nothing.
        View view = View.inflate(this, R.layout.dialog_pwd_error, null);
        final EditText passwordEt = (EditText) view.findViewById(R.id.password_et);
        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Whatever was typed is used as the password, even an empty string.
                addDevice(did, passwordEt.getText().toString());
            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(this).setTitle(did).setView(view).create();
        dialog.show();
    }

    /** Saves the device, connects it and subscribes it to push. */
    private void addDevice(String did, String pwd) {
        Device device = DeviceDB.getInstance(this).addDevice(did, getString(R.string.device_default_name), pwd);
        // When the database returns no device, nothing is connected or subscribed and the list
        // stays as it was.
        if (device == null) {
            return;
        }
        // Added to the in-memory list before connecting, so that onCmdResponseToUI can find it by
        // did when the reply comes.
        DeviceManger.deviceList.add(device);
        device.startConnect();
        PushManager.getInstance(this).subscribe(did);
        deviceAdapter.setData(DeviceManger.deviceList);
    }

    /** A login reply or a failed connect: it becomes the device's state shown in its row. */
    @Override
    public void onCmdResponseToUI(String did, String json) {
        CmdData.Response response = new Gson().fromJson(json, CmdData.Response.class);
        // A reply for a did that is no longer in the list updates nothing, but it still triggers a
        // redraw.
        Device device = DeviceManger.getDevice(did);
        if (device != null) {
            device.setCmdResponse(response);
        }
        handler.sendEmptyMessage(MSG_DEVICES);
    }
}
