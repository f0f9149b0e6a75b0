/*
 * Stand-in for Google Play services' PlaceSelectionListener (the places library is not served
 * here): only the member that the app implements.
 */
package com.google.android.gms.location.places.ui;

import com.google.android.gms.location.places.Place;

public interface PlaceSelectionListener {

    void onPlaceSelected(Place place);
}
