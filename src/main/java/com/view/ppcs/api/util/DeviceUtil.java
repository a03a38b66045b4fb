package com.view.ppcs.api.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.view.ppcs.api.DeviceManger;

/**
 * Audio codec ids the device tags its audio frames with, and device helpers.
 */
public class DeviceUtil {
    public static final int AUDIO_AAC = 136;
    public static final int AUDIO_G711 = 138;
    public static final int AUDIO_PCM = 140;

    /** Whether a device with this id is already in the list. */
    public static boolean isExist(String did) {
        return DeviceManger.getDevice(did) != null;
    }

    /** A QR code of the text, 400 pixels square, or null when it cannot be encoded. */
    public static Bitmap createQrcode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            int width = matrix.getWidth(), height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
