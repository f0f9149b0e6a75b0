/*
 * Shows the current weather and a four-slot forecast for a place the user picks. Picking a place
 * stores its name and calls getWeather; tapping the temperature button flips the units between
 * metric and imperial and fetches again only once a place is known. getWeather builds one query
 * from the shared place and units fields, reads the base URL and key through setting, and starts
 * GetCurrentWeather on base + "weather" and GetForecastWeather on base + "forecast", each with the
 * views it fills.
 */
package com.example.pepat.weatherapp;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The weather screen. Choosing a place runs GetCurrentWeather and GetForecastWeather for it, and
 * the temperature button switches between metric and imperial units and asks again.
 */
public class MainActivity extends Activity {

    /**
     * Only "metric" and "imperial" are ever assigned; the value is both the query's units
     * parameter and an argument to both tasks.
     */
    private String units = "metric";
    /**
     * Stays null until the first selection, which is why the click handler checks it before
     * fetching.
     */
    private String place;
    private Button tempButton;
    private PlaceAutocompleteFragment autocompleteFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tempButton = findViewById(R.id.tempButton);
        autocompleteFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place selected) {
                // Only the place's name is kept, and it becomes the q parameter.
                place = selected.getName().toString();
                getWeather();
            }
        });

        tempButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The units flip even when no place is chosen yet, so the first selection then
                // uses the new units.
                units = "metric".equals(units) ? "imperial" : "metric";
                if (place != null) {
                    getWeather();
                }
            }
        });
    }

    /**
     * Asks the weather service for the chosen place in the current units.
     */
    private void getWeather() {
        String query;
        try {
            // The name is URL-encoded so that spaces or commas cannot break the query, e.g. "New
            // York" is sent as "New+York".
            query = "?q=" + URLEncoder.encode(place, "UTF-8") + "&units=" + units
                    + "&appid=" + setting("api_key", R.string.api_key);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        // The path is appended to base with no separator, so base has to end with "/", as in
        // ".../data/2.5/" + "weather".
        String base = setting("base_url", R.string.base_url);

        // New task objects are built on each call because an AsyncTask can be executed only once.
        new GetCurrentWeather(tempButton,
                autocompleteFragment,
                findViewById(R.id.imageView),
                findViewById(R.id.textViewLocation),
                findViewById(R.id.textIcon),
                findViewById(R.id.imageWindIcon), units).execute(base + "weather" + query);

        // The views go in a fixed order: eight texts holding the time and temperature of four
        // slots, four weather images, four wind texts and four wind images.
        new GetForecastWeather(findViewById(R.id.textView3),
                findViewById(R.id.textView4),
                findViewById(R.id.textView5),
                findViewById(R.id.textView6),
                findViewById(R.id.textView7),
                findViewById(R.id.textView8),
                findViewById(R.id.textView9),
                findViewById(R.id.textView10),
                findViewById(R.id.imageView1),
                findViewById(R.id.imageView2),
                findViewById(R.id.imageView3),
                findViewById(R.id.imageView4),
                findViewById(R.id.textWind2),
                findViewById(R.id.textWind3),
                findViewById(R.id.textWind4),
                findViewById(R.id.textWind5),
                findViewById(R.id.imageWind2),
                findViewById(R.id.imageWind3),
                findViewById(R.id.imageWind4),
                findViewById(R.id.imageWind5), units, this).execute(base + "forecast" + query);
    }

    /**
     * A setting: the default SharedPreferences value of that name where one is stored, else the
     * string resource.
     */
    private String setting(String name, int resId) {
        // The setting is looked up on each request, so a changed preference takes effect on the
        // next fetch without a restart.
        return PreferenceManager.getDefaultSharedPreferences(this).getString(name, getString(resId));
    }
}
