/*
 * Stand-in for Google Maps (not served here, and a renderer): only the members the activities
 * call. Nothing is drawn.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
