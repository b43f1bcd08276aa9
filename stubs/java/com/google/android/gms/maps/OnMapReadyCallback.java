// Stand-in for Google Maps: told when a map is ready to draw on.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
