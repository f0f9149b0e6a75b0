/*
 * Stand-in for Google Play services' Place (the places library is not served here): only the
 * member that the app calls.
 */
package com.google.android.gms.location.places;

public interface Place {

    CharSequence getName();
}
