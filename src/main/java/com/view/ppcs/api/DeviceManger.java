/*
 * Keeps the app's devices in one static list shared by all callers, with lookups by index or by
 * did. Removal deletes the device from DeviceDB as well as from the list.
 */
package com.view.ppcs.api;

import android.content.Context;
import android.util.Log;

import com.view.ppcs.api.db.DeviceDB;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理所有设备
 */
public class DeviceManger {

	private static String TAG = "DeviceManger";
	public static List<Device> deviceList = new ArrayList<>();

	public DeviceManger() {
	}

	public Device getDevice(int position) {
		return deviceList.get(position);
	}

	/**
	 * Searches in list order and returns the first device whose did matches, or null if none does.
	 */
	public static Device getDevice(String deviceUid) {
		for (Device dev : deviceList) {
			if (dev.getDid().equals(deviceUid)) {
				return dev;
			}
		}
		return null;
	}

	public static List<Device> getDeviceList() {
		Log.d(TAG, "getDeviceList");
		return deviceList;
	}

	public static void removeDevice(Context context, Device dev) {
		DeviceDB deviceDB = new DeviceDB(context);
		deviceDB.removeDeviceByUID(dev.getDid());
		deviceList.remove(dev);
	}

	public static void removeDevice(Context context, int position) {
		DeviceDB deviceDB = new DeviceDB(context);
		// An out-of-range position throws here, before anything is removed from either the
		// database or the list.
		deviceDB.removeDeviceByUID(deviceList.get(position).getDid());
		deviceList.remove(position);
	}

	public static void setDeviceList(List<Device> mdeviceList) {
		Log.d(TAG, "setDeviceList");
		// Stores the caller's list itself, not a copy, so later changes to that list show up here.
		deviceList = mdeviceList;
	}

}
