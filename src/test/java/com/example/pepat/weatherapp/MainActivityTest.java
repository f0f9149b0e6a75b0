/*
 * Drives the whole activity under Robolectric against a local WeatherService. Before each launch,
 * the base_url preference is pointed at that service. Each test then types a place into the search
 * box, confirms it and idles the main looper so that the tasks' results reach the views.
 * Assertions read view texts and the resource names of drawables, so the expected values follow
 * the service's data for each place. The last test swaps in a raw socket that answers 404 and
 * counts how many connections the app closes.
 */
package com.example.pepat.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.FutureTask;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import weather.WeatherService;

/**
 * The app as Android starts it, against the weather service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A single service is started on a free port for the whole class and shared by every test
     * until stopService.
     */
    private static WeatherService service;
    private MainActivity activity;

    @BeforeClass
    public static void startService() throws IOException {
        // Port 0 lets the system choose a free port; base() reports the port that was chosen.
        service = new WeatherService(0);
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    @Before
    public void launch() {
        // The tasks run as soon as they are started; their results still come through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("base_url", service.base()).commit();
        // setupActivity takes the activity through create, start and resume, so the listeners in
        // onCreate are in place before any test types.
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private void choose(String place) {
        // The view found under the fragment's id is the search field itself, which is why the cast
        // to EditText holds.
        EditText searchBox = activity.findViewById(R.id.place_autocomplete_fragment);
        searchBox.setText(place);
        searchBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Idling runs the queued main-looper messages, which deliver both tasks' results to the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String icon(int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        // Gives null when no drawable was set, otherwise the entry name, such as "sade1".
        return drawable == null ? null
                : activity.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }

    /**
     * One forecast slot as "time temperature icon wind wind-icon", for example "15:00 -4°C pilvi
     * 4m/s tuuli90".
     */
    private String row(int time, int temp, int image, int wind, int windImage) {
        return text(time) + " " + text(temp) + " " + icon(image) + " " + text(wind) + " " + icon(windImage);
    }

    @Test
    public void choosingPlaceShowsCurrentWeather() {
        // The service matches q without regard to case; the later assertion shows the search box
        // then holding the name from the response, "Helsinki".
        choose("helsinki");

        assertEquals("-2°C", text(R.id.tempButton));
        assertEquals("Helsinki", text(R.id.place_autocomplete_fragment));
        assertEquals("(60.2N , 24.9E)", text(R.id.textViewLocation));
        assertEquals("sade1", icon(R.id.imageView));
        assertEquals("5m/s", text(R.id.textIcon));
        assertEquals("tuuli180", icon(R.id.imageWindIcon));
    }

    @Test
    public void choosingPlaceShowsForecastAndUnknownPlaceShowsToast() {
        choose("Helsinki");

        assertEquals("15:00 -4°C pilvi 4m/s tuuli90", row(R.id.textView3, R.id.textView4, R.id.imageView1, R.id.textWind2, R.id.imageWind2));
        assertEquals("18:00 -5°C aurinko 3m/s tuuli0", row(R.id.textView5, R.id.textView6, R.id.imageView2, R.id.textWind3, R.id.imageWind3));
        assertEquals("21:00 -6°C puolipilvinen 3m/s tuuli180", row(R.id.textView7, R.id.textView8, R.id.imageView3, R.id.textWind4, R.id.imageWind4));
        assertEquals("00:00 -7°C kuu 2m/s tuuli270", row(R.id.textView9, R.id.textView10, R.id.imageView4, R.id.textWind5, R.id.imageWind5));
        // No toast has been shown yet, so the later toast check can only see the one from the
        // failed lookup.
        assertNull(ShadowToast.getTextOfLatestToast());

        choose("Atlantis");

        assertEquals("No information available", ShadowToast.getTextOfLatestToast());
        // After the 404, the earlier weather is expected to stay on screen unchanged.
        assertEquals("-2°C", text(R.id.tempButton));
        assertEquals("15:00 -4°C pilvi 4m/s tuuli90", row(R.id.textView3, R.id.textView4, R.id.imageView1, R.id.textWind2, R.id.imageWind2));
    }

    @Test
    public void tappingTemperatureSwitchesToImperial() {
        choose("Helsinki");
        // The click starts fresh requests with units=imperial, and the extra idle delivers their
        // results.
        activity.findViewById(R.id.tempButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("28°F", text(R.id.tempButton));
        assertEquals("12mi/h", text(R.id.textIcon));
        assertEquals("15:00 26°F pilvi 10mi/h tuuli90", row(R.id.textView3, R.id.textView4, R.id.imageView1, R.id.textWind2, R.id.imageWind2));
    }

    @Test
    public void currentWeatherWithoutWindDegreeLeavesWindIconUnset() {
        // The expectation depends on Oulu's current entry having no wind degree, so the response
        // carries no "deg".
        choose("Oulu");

        assertEquals("2m/s", text(R.id.textIcon));
        assertNull(icon(R.id.imageWindIcon));
    }

    @Test
    public void unknownPlaceClosesBothConnections() throws Exception {
        // Loopback only, on a free port, with a backlog of 2 for the two requests.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            // Changing base_url after launch still works because getWeather reads the setting for
            // each request.
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("base_url", "http://127.0.0.1:" + server.getLocalPort() + "/").commit();
            // Answers both requests with 404 and counts the connections that the app then closes.
            FutureTask<Integer> closed = new FutureTask<>(() -> {
                int count = 0;
                // Two accepts, one for the weather request and one for the forecast request.
                for (int i = 0; i < 2; i++) {
                    try (Socket socket = server.accept()) {
                        socket.setSoTimeout(3000);
                        // The 404 is sent without reading the request first; Content-Length 2
                        // covers the body "{}".
                        socket.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 2\r\n\r\n{}".getBytes());
                        // The loop reads until the client closes its end. If it stays open for 3
                        // seconds, the timeout skips count++, so only closed connections are
                        // counted.
                        while (socket.getInputStream().read() != -1) {
                        }
                        count++;
                    } catch (SocketTimeoutException e) {
                    }
                }
                return count;
            });
            // The server loop runs on its own thread because choose blocks the test thread while
            // both tasks run.
            new Thread(closed).start();
            choose("Atlantis");

            // get waits until both accepts have finished.
            assertEquals(2, (int) closed.get());
        }
    }
}
