// Stand-in for the ACPL FM220 fingerprint scanner SDK (a USB device not available here): the outcome of
// opening the scanner.
package com.acpl.access_computech_fm220_sdk;

public class fm220_Init_Result {
    private final boolean result;
    private final String serialNo, error;

    fm220_Init_Result(boolean result, String serialNo, String error) {
        this.result = result;
        this.serialNo = serialNo;
        this.error = error;
    }

    public boolean getResult() {
        return result;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getError() {
        return error;
    }
}
