// Stand-in for the ACPL FM220 fingerprint scanner SDK (a USB device not available here): a plain scanner
// that opens any device handed to it, whose capture returns the template of the finger on it (FINGER,
// a fixed one unless set) and whose match compares two templates byte for byte.
package com.acpl.access_computech_fm220_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class acpl_FM220_SDK {
    /** The template of the finger lying on the scanner. */
    public static byte[] FINGER = "ISO-FMR finger 1".getBytes(StandardCharsets.US_ASCII);
    private final FM220_Scanner_Interface listener;
    private final boolean telecom;
    private boolean initialized;

    public acpl_FM220_SDK(Context context, FM220_Scanner_Interface listener, boolean isTelecom) {
        this.listener = listener;
        this.telecom = isTelecom;
    }

    public fm220_Init_Result InitScannerFM220(UsbManager manager, UsbDevice device, String deviceKey) {
        initialized = device != null;
        return initialized ? new fm220_Init_Result(true, "FM220-0001", "") : new fm220_Init_Result(false, "", "No device");
    }

    public boolean FM220Initialized() {
        return initialized;
    }

    public boolean FM220isTelecom() {
        return telecom;
    }

    public void CaptureFM220(int timeout) {
        if (!initialized) {
            listener.ScanCompleteFM220(new fm220_Capture_Result(false, null, null, "", "Scanner not initialized"));
            return;
        }
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        listener.ScannerProgressFM220(true, image, true, "Place finger");
        listener.ScanCompleteFM220(new fm220_Capture_Result(true, image, FINGER.clone(), "FM220-0001", ""));
    }

    public boolean MatchFM220(byte[] live, byte[] stored) {
        return Arrays.equals(live, stored);
    }

    public void stopCaptureFM220() {
    }

    public void unInitFM220() {
        initialized = false;
    }
}
