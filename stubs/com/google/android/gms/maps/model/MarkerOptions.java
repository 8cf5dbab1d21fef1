// Stand-in for Google Play services Maps (not served): what a marker shows.
package com.google.android.gms.maps.model;

/**
 * Holds only position, title and snippet, unlike the Maps class.
 */
public class MarkerOptions {
    private LatLng position;
    private String title, snippet;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String text) {
        title = text;
        return this;
    }

    public MarkerOptions snippet(String text) {
        snippet = text;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
