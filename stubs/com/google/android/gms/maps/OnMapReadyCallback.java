// Stand-in for Google Play services Maps (not served): the callback SupportMapFragment hands its map to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
