// Stand-in for Google Play services Maps (not served): the map's controls, kept as set.
package com.google.android.gms.maps;

public class UiSettings {
    boolean zoomControls, zoomGestures, compass;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }
}
