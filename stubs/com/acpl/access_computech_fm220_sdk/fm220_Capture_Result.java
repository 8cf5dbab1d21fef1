// Stand-in for the ACPL FM220 fingerprint scanner SDK (a USB device not available here): one capture,
// with its image and ISO template.
package com.acpl.access_computech_fm220_sdk;

import android.graphics.Bitmap;

public class fm220_Capture_Result {
    private final boolean result;
    private final Bitmap scanImage;
    private final byte[] template;
    private final String serialNo, error;

    fm220_Capture_Result(boolean result, Bitmap scanImage, byte[] template, String serialNo, String error) {
        this.result = result;
        this.scanImage = scanImage;
        this.template = template;
        this.serialNo = serialNo;
        this.error = error;
    }

    public boolean getResult() {
        return result;
    }

    public Bitmap getScanImage() {
        return scanImage;
    }

    public byte[] getISO_Template() {
        return template;
    }

    public int getNFIQ() {
        return result ? 1 : 0;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getError() {
        return error;
    }
}
