/*
 * The host that starts the app here in place of an Android device: Robolectric launches
 * MainActivity against the weather service stand-in, types each place given in -Dplaces
 * (comma-separated) into the search box and confirms it, then taps the temperature button once,
 * printing the screen after each step and saving it as target/screens/<step>.png. It asserts
 * nothing and the test command leaves it out; the README's start command runs it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.pepat.weatherapp.MainActivity;
import com.example.pepat.weatherapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import weather.WeatherService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h720dp")
public class WeatherAppHost {

    private Activity activity;
    private int step;

    @Test
    public void run() throws IOException {
        WeatherService service = new WeatherService(0);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("base_url", service.base()).commit();

        EditText searchBox = activity.findViewById(R.id.place_autocomplete_fragment);
        for (String place : System.getProperty("places", "").split(",")) {
            searchBox.setText(place.trim());
            searchBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
            show("place \"" + place.trim() + "\" typed and confirmed");
        }
        activity.findViewById(R.id.tempButton).performClick();
        show("temperature button tapped");
        service.stop();
    }

    private void show(String what) throws IOException {
        int toasts = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + ++step + ": " + what);
        System.out.println("button: " + text(R.id.tempButton));
        System.out.println("search box: " + text(R.id.place_autocomplete_fragment));
        System.out.println("weather icon: " + icon(R.id.imageView));
        System.out.println("coordinates: " + text(R.id.textViewLocation));
        System.out.println("wind: " + text(R.id.textIcon) + " " + icon(R.id.imageWindIcon));
        System.out.println("forecast: " + text(R.id.textView3) + " " + text(R.id.textView4) + " "
                + icon(R.id.imageView1) + " " + text(R.id.textWind2) + " " + icon(R.id.imageWind2));
        System.out.println("forecast: " + text(R.id.textView5) + " " + text(R.id.textView6) + " "
                + icon(R.id.imageView2) + " " + text(R.id.textWind3) + " " + icon(R.id.imageWind3));
        System.out.println("forecast: " + text(R.id.textView7) + " " + text(R.id.textView8) + " "
                + icon(R.id.imageView3) + " " + text(R.id.textWind4) + " " + icon(R.id.imageWind4));
        System.out.println("forecast: " + text(R.id.textView9) + " " + text(R.id.textView10) + " "
                + icon(R.id.imageView4) + " " + text(R.id.textWind5) + " " + icon(R.id.imageWind5));
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + step + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String icon(int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        return drawable == null ? "-"
                : activity.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }
}
