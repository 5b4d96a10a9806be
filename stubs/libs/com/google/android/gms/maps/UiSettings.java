/*
 * Stand-in for Google Maps (not served here, and a renderer): only the members the activities
 * call. Nothing is drawn.
 */
package com.google.android.gms.maps;

public class UiSettings {
    public boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
