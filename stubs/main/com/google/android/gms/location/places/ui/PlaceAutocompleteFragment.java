/*
 * Stand-in for Google Play services' PlaceAutocompleteFragment (the places library is not served
 * here): a single-line text field. Confirming the typed text (the keyboard's done or enter
 * action) hands a Place of that name to the listener; no place list is looked up.
 */
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;

public class PlaceAutocompleteFragment extends Fragment {

    private EditText editText;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        editText = new EditText(inflater.getContext());
        editText.setSingleLine();
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                final String name = v.getText().toString();
                if (listener != null) {
                    listener.onPlaceSelected(new Place() {
                        @Override
                        public CharSequence getName() {
                            return name;
                        }
                    });
                }
                return true;
            }
        });
        return editText;
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }
}
