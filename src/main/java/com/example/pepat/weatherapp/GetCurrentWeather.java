/*
 * Fetches one current-weather JSON response on a background thread, copies temperature, place
 * name, coordinates, description, wind speed and an optional wind degree into a list of strings,
 * then writes them into the views on the UI thread. The list is the only thing the two phases
 * share, and its positions form the contract between them: 0 temperature, 1 name, 2 latitude, 3
 * longitude, 4 description, 5 wind speed, and 6 degree when present. The views and unit system
 * come from the constructor and are used only after the request finishes. setIcon picks a weather
 * drawable from the description and the current hour, and setWindIcon picks an arrow drawable from
 * the degree.
 */
package com.example.pepat.weatherapp;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task takes the request URL as a String, reports no progress and yields the ordered string
 * list.
 */
public class GetCurrentWeather extends AsyncTask<String, Void, ArrayList<String>> {



    private Button tempButton;
    private PlaceAutocompleteFragment autocompleteFragment;
    private ImageView imageView;
    private TextView textViewLocation;
    private TextView textIcon;
    private ImageView imageWindIcon;
    /**
     * "metric" selects °C and m/s labels; any other value, null included, selects °F and mi/h.
     */
    private String units;

    /**
     * Constructor for currentweather layout
     * @param tempButton receied from mainactivity
     * @param autocompleteFragment received from mainactivity
     * @param imageView received from mainactivity
     * @param textViewLocation received from mainactivity
     * @param textIcon received from mainactivity
     * @param imageWindIcon received from mainactivity
     * @param units received from mainactivity
     */
    public GetCurrentWeather(Button tempButton,
                             PlaceAutocompleteFragment autocompleteFragment,
                             ImageView imageView,
                             TextView textViewLocation,
                             TextView textIcon,
                             ImageView imageWindIcon, String units){
        this.tempButton = tempButton;
        this.autocompleteFragment = autocompleteFragment;
        this.imageView = imageView;
        this.textViewLocation = textViewLocation;
        this.textIcon = textIcon;
        this.imageWindIcon = imageWindIcon;
        this.units = units;
    }

    /**
     * This method opens httpURLConneection in order to get data from openweather api.
     * We received MAIN temperature, city name and LAT&LON value from API
     * @param params which opens httpURLConneection
     * @return ArrayList<String> which includes all needed data for currentweather layout
     */
    @Override
    protected ArrayList<String> doInBackground(String... params) {


    HttpURLConnection urlConnection = null;
     ArrayList<String> data = new ArrayList<>();

        try {
            // Only the first argument is read, so execute must be given the full request URL.
            URL url = new URL(params[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            // An error status makes getInputStream throw an IOException, which the outer catch
            // swallows, so the list comes back empty.
            InputStream stream = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));

            StringBuilder builder = new StringBuilder();
            String inputString;

            // readLine drops line breaks, so the lines are joined with no separator; the JSON
            // still parses because breaks between tokens are only whitespace.
            while ((inputString = bufferedReader.readLine()) != null) {
                builder.append(inputString);
            }

            JSONObject topLevel = new JSONObject(builder.toString());
            JSONObject main = topLevel.getJSONObject("main");

            String.valueOf(main.getDouble("temp"));
            Double temp1 = main.getDouble("temp");
            // "#0" rounds to a whole number with half-even rounding, so 21.5 gives "22" and 22.5
            // also gives "22".
            NumberFormat formatter = new DecimalFormat("#0");
            String temp = formatter.format(temp1);
            Log.i("temp", temp);



            String name = topLevel.getString("name");

            JSONObject coords = topLevel.getJSONObject("coord");
            // getString hands back the numeric coordinate as text, for example "60.17", which
            // onPostExecute parses back to a double.
            String latti = coords.getString("lat");
            String longi = coords.getString("lon");


            // These four adds fix indices 0 to 3, which onPostExecute reads by position.
            data.add(temp);
            data.add(name);
            data.add(latti);
            data.add(longi);

            JSONArray weatherInfo = topLevel.getJSONArray("weather");
                Log.i("weatherInfoCurrent", weatherInfo.toString());
                // Only the first weather entry is used; an empty array throws JSONException,
                // leaving the list with just the four values above.
                JSONObject weatherInfoObject = weatherInfo.getJSONObject(0);
                weatherInfoObject.getString("main");
                String weatherDescription = weatherInfoObject.getString("description");
                data.add(weatherDescription);



            JSONObject wind = topLevel.getJSONObject("wind");
            Double speed = wind.getDouble("speed");
            // The wind speed reuses the whole-number formatter, so 3.6 becomes "4".
            String windFormat = formatter.format(speed);
            data.add(windFormat);
            // The degree is optional: if it is missing or cannot be read as an int, nothing is
            // added, the list stays at six entries and no wind icon is set.
            try {
                Integer deg = wind.getInt("deg");
                Log.i("tuuli", speed.toString());
                Log.i("kulma", deg.toString());
                data.add(deg.toString());
            } catch (Exception e) {

            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            // Also closes the stream that the reader wraps, after an error status or bad JSON too.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    // On any caught failure the list holds whatever was added before it, from nothing up to six
    // entries.
    return data;

}

    /**
     * this method displays data on the userinterface
     * @param dataList ArrayList<String> which includes all needed data for currentweather layout
     */

    @Override
    protected void onPostExecute(ArrayList<String> dataList) {
        String unitsToText;
        String unitsToWind;


        // Calling equals on the constant keeps this branch working when units is null.
        if("metric".equals(units)) {
             unitsToText = "°C";
            unitsToWind = "m/s";
        }
        else{
             unitsToText = "°F";
            unitsToWind = "mi/h";

        }
        // A short list makes a get throw IndexOutOfBoundsException; views filled before that index
        // show new values while later ones keep their old content.
        try {
            tempButton.setText(dataList.get(0)+unitsToText);
            autocompleteFragment.setText(dataList.get(1));
            String latti = dataList.get(2);
            double lattiDouble = Double.parseDouble(latti);
            String longi = dataList.get(3);
            double longiDouble = Double.parseDouble(longi);
            // One decimal place, so a latitude of 60.1699 is shown as "60.2".
            NumberFormat formatter = new DecimalFormat("#0.0");
            String lattitude = formatter.format(lattiDouble);
            Log.i("lat", lattitude);
            String longitude = formatter.format(longiDouble);
            Log.i("lon", longitude);
            // With latitude 60.17 and longitude 24.94 the label reads "(60.2N , 24.9E)"; the N and
            // E suffixes are fixed text.
            textViewLocation.setText("(" +lattitude + "N , " + longitude + "E)");


            // "HH" gives the 24-hour hour of the device clock in its default time zone, from "00"
            // to "23".
            DateFormat dateFormat = new SimpleDateFormat("HH");
            Date date = new Date();
            Log.i("aika", dateFormat.format(date));

            // The hour string lets setIcon choose night icons for hours 00 to 05.
            setIcon(imageView, dataList.get(4), dateFormat.format(date));

            textIcon.setText(dataList.get(5)+unitsToWind);


            // Seven entries appear only when doInBackground found a wind degree at index 6.
            if(dataList.size()==7) {
                Log.i("listan koko currentissa", "" + dataList.size());
                setWindIcon(imageWindIcon, dataList.get(6));
            }

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }







    }



    /**
     * Adds correct wind direction icon to the imageview based on wind degree
     * @param imageWindIcon is imageview where picture is putted
     * @param windDeg is wind degree
     */
    protected void setWindIcon(ImageView imageWindIcon, String windDeg){
        // The ranges share their edges and the first match wins, so 45 gives tuuli0, 135 gives
        // tuuli90 and 225 gives tuuli180; 300 and any value outside 0 to 360 reach the final
        // branch and give tuuli270.
        int windAngle = Integer.parseInt(windDeg);
        if((windAngle<=45 && windAngle>=0) || (windAngle>=315 && windAngle<=360)){
            imageWindIcon.setImageResource(R.drawable.tuuli0);
        }
        else if(windAngle>=45 && windAngle<=135){
            imageWindIcon.setImageResource(R.drawable.tuuli90);

        }
        else if(windAngle>=135 && windAngle<=225){
            imageWindIcon.setImageResource(R.drawable.tuuli180);
        }
        else{
            imageWindIcon.setImageResource(R.drawable.tuuli270);
        }
    }

    /**
     * Adds correct weather icon to the imageview based on weather description and time
     * @param imageViewIcon is imageview where picture is putted
     * @param weather is weather forecast description
     * @param time is time in 00-23
     */

    protected void setIcon(ImageView imageViewIcon, String weather, String time){

        String saa;
        Log.i("weatherDescription", weather);

        // Descriptions are matched exactly and case-sensitively; any text not listed below ends up
        // as "pilvi".
        if(weather.equals("light rain")){
            saa = "sade1";
        }
        else if(weather.equals("moderate rain")){
            saa = "sade2";
        }
        else if(weather.equals("heavy intensity rain")){
            saa = "sade3";
        }

        else if(weather.equals("clear sky")){
            // Hours "00" through "05" count as night, so a clear sky at "03" gives "kuu" and at
            // "14" gives "aurinko".
            if((time.equals("00")||time.equals("01")||time.equals("02")||time.equals("03")||time.equals("04")||time.equals("05"))){
                saa = "kuu";
            }
            else {
                saa = "aurinko";
            }
        }
        else if(weather.equals("few clouds")){
            if(time.equals("00")||time.equals("01")||time.equals("02")||time.equals("03")||time.equals("04")||time.equals("05")){
                saa = "puolipilvinen_yo";
            }
            else{
                saa = "puolipilvinen";
            }
        }
        else if(weather.equals("scattered clouds")){
            saa = "pilvi";
        }
        else if(weather.equals("broken clouds")){
            saa = "pilvi";
        }
        else if(weather.equals("overcast clouds")){
            saa = "pilvi";
        }
        else {
            saa = "pilvi";
        }

        Log.i("saa", saa);

        // Every value the chain above can assign has a case here, so each call sets exactly one
        // drawable.
        switch (saa){
            case "sade1":
                imageViewIcon.setImageResource(R.drawable.sade1);

                break;
            case "sade2":
                imageViewIcon.setImageResource(R.drawable.sade2);

                break;
            case "sade3":
                imageViewIcon.setImageResource(R.drawable.sade3);

                break;
            case "pilvi":
                imageViewIcon.setImageResource(R.drawable.pilvi);

                break;
            case "aurinko":
                imageViewIcon.setImageResource(R.drawable.aurinko);

                break;
            case "puolipilvinen":
                imageViewIcon.setImageResource(R.drawable.puolipilvinen);

                break;
            case "kuu":
                imageViewIcon.setImageResource(R.drawable.kuu);

                break;
            case "puolipilvinen_yo":
                imageViewIcon.setImageResource(R.drawable.puolipilvinen_yo);

                break;
        }

    }





}
