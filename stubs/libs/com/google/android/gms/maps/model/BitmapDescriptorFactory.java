/*
 * Stand-in for Google Maps (not served here, and a renderer): only the members the activities
 * call. Nothing is drawn.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static final float HUE_VIOLET = 270.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
