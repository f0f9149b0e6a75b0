package com.example.pepat.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that both tasks use to pick the weather and wind icons.
 */
@RunWith(RobolectricTestRunner.class)
public class IconRulesTest {

    private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
    private final GetCurrentWeather current = new GetCurrentWeather(null, null, null, null, null, null, "metric");
    private final GetForecastWeather forecast = new GetForecastWeather(null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null, null, null, "metric", null);

    private static int icon(ImageView imageView) {
        return shadowOf(imageView.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void weatherIconFollowsDescriptionAndNight() {
        // description, device hour (current), entry time (forecast), icon
        Object[][] cases = {
                {"light rain", "12", "12:00", R.drawable.sade1},
                {"moderate rain", "12", "12:00", R.drawable.sade2},
                {"clear sky", "05", "03:00", R.drawable.kuu},
                {"clear sky", "06", "06:00", R.drawable.aurinko},
                {"few clouds", "00", "00:00", R.drawable.puolipilvinen_yo},
                {"few clouds", "23", "21:00", R.drawable.puolipilvinen},
                {"broken clouds", "03", "03:00", R.drawable.pilvi},
                {"light snow", "12", "12:00", R.drawable.pilvi},
        };
        for (Object[] c : cases) {
            current.setIcon(view, (String) c[0], (String) c[1]);
            assertEquals(c[0] + " at " + c[1], c[3], icon(view));
            forecast.setIcon(view, (String) c[0], (String) c[2]);
            assertEquals(c[0] + " at " + c[2], c[3], icon(view));
        }
    }

    @Test
    public void windIconFollowsSectors() {
        int[][] cases = {
                {0, R.drawable.tuuli0}, {45, R.drawable.tuuli0}, {46, R.drawable.tuuli90},
                {135, R.drawable.tuuli90}, {136, R.drawable.tuuli180}, {225, R.drawable.tuuli180},
                {226, R.drawable.tuuli270}, {314, R.drawable.tuuli270}, {315, R.drawable.tuuli0},
                {360, R.drawable.tuuli0},
        };
        for (int[] c : cases) {
            current.setWindIcon(view, String.valueOf(c[0]));
            assertEquals("current " + c[0], c[1], icon(view));
            forecast.setWindIcon(view, String.valueOf(c[0]));
            assertEquals("forecast " + c[0], c[1], icon(view));
        }
    }
}
