/*
 * Checks that GetCurrentWeather and GetForecastWeather map the same description, hour and wind
 * degree to the same drawable, identified through Robolectric by the resource it was created from.
 * Both tasks are built with null views because only their icon methods, which take the view as an
 * argument, are called. A third test feeds the forecast task's onPostExecute directly and checks
 * that an entry with degree -1 leaves its wind image empty.
 */
package com.example.pepat.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that both tasks use to pick the weather and wind icons.
 */
@RunWith(RobolectricTestRunner.class)
public class IconRulesTest {

    /**
     * One view is shared by every case; each call replaces its drawable, so each assertion reads
     * the icon from the call just made.
     */
    private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
    private final GetCurrentWeather current = new GetCurrentWeather(null, null, null, null, null, null, "metric");
    private final GetForecastWeather forecast = new GetForecastWeather(null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null, null, null, "metric", null);

    private static int icon(ImageView imageView) {
        return shadowOf(imageView.getDrawable()).getCreatedFromResId();
    }

    /**
     * The current task takes a bare hour and the forecast task an "HH:MM" time. The rows fix the
     * night edges: 05 and 03:00 are night and 06 is day, 00 is night and 23 and 21:00 are day. A
     * description with no rule, such as "light snow", falls back to pilvi.
     */
    @Test
    public void weatherIconFollowsDescriptionAndNight() {
        // description, device hour (current), entry time (forecast), icon
        Object[][] cases = {
                {"light rain", "12", "12:00", R.drawable.sade1},
                {"moderate rain", "12", "12:00", R.drawable.sade2},
                {"heavy intensity rain", "12", "12:00", R.drawable.sade3},
                {"clear sky", "05", "03:00", R.drawable.kuu},
                {"clear sky", "06", "06:00", R.drawable.aurinko},
                {"few clouds", "00", "00:00", R.drawable.puolipilvinen_yo},
                {"few clouds", "23", "21:00", R.drawable.puolipilvinen},
                {"broken clouds", "03", "03:00", R.drawable.pilvi},
                {"light snow", "12", "12:00", R.drawable.pilvi},
        };
        for (Object[] c : cases) {
            current.setIcon(view, (String) c[0], (String) c[1]);
            // The message names the row so that a failure shows which description and hour broke.
            assertEquals(c[0] + " at " + c[1], c[3], icon(view));
            forecast.setIcon(view, (String) c[0], (String) c[2]);
            assertEquals(c[0] + " at " + c[2], c[3], icon(view));
        }
    }

    @Test
    public void windIconFollowsSectors() {
        // Each pair of rows sits on both edges of a sector: 0–45 and 315–360 give tuuli0, 46–135
        // tuuli90, 136–225 tuuli180 and 226–314 tuuli270.
        int[][] cases = {
                {0, R.drawable.tuuli0}, {45, R.drawable.tuuli0}, {46, R.drawable.tuuli90},
                {135, R.drawable.tuuli90}, {136, R.drawable.tuuli180}, {225, R.drawable.tuuli180},
                {226, R.drawable.tuuli270}, {314, R.drawable.tuuli270}, {315, R.drawable.tuuli0},
                {360, R.drawable.tuuli0},
        };
        for (int[] c : cases) {
            // Degrees are passed as strings, in the form the tasks read from the response.
            current.setWindIcon(view, String.valueOf(c[0]));
            assertEquals("current " + c[0], c[1], icon(view));
            forecast.setWindIcon(view, String.valueOf(c[0]));
            assertEquals("forecast " + c[0], c[1], icon(view));
        }
    }

    @Test
    public void forecastEntryWithoutWindDegreeGetsNoWindIcon() {
        // Twelve texts and eight images match the constructor's order: texts 0–7 hold time and
        // temperature, images 0–3 the weather icons, texts 8–11 the wind speeds and images 4–7 the
        // wind icons.
        TextView[] texts = new TextView[12];
        ImageView[] images = new ImageView[8];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = new TextView(RuntimeEnvironment.getApplication());
        }
        for (int i = 0; i < images.length; i++) {
            images[i] = new ImageView(RuntimeEnvironment.getApplication());
        }
        GetForecastWeather task = new GetForecastWeather(texts[0], texts[1], texts[2], texts[3], texts[4],
                texts[5], texts[6], texts[7], images[0], images[1], images[2], images[3], texts[8], texts[9],
                texts[10], texts[11], images[4], images[5], images[6], images[7], "metric", null);

        // The network step is skipped; the list holds four entries of five strings each: time,
        // temperature, description, wind speed and wind degree.
        task.onPostExecute(new ArrayList<>(Arrays.asList(
                "15:00", "1", "light rain", "4", "60",
                "18:00", "0", "light rain", "3", "-1",
                "21:00", "0", "clear sky", "2", "150",
                "00:00", "-1", "clear sky", "2", "280")));

        assertNotNull(images[4].getDrawable());
        // Only the second entry has degree -1, so only images[5] is expected to stay without a
        // drawable.
        assertNull(images[5].getDrawable());
        assertNotNull(images[6].getDrawable());
        assertNotNull(images[7].getDrawable());
    }
}
