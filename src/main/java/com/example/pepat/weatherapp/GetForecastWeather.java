package com.example.pepat.weatherapp;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a forecast list and fills four forecast slots of views. Only onPostExecute touches views
 * or shows the Toast, since AsyncTask runs it on the UI thread.
 */
public class GetForecastWeather extends AsyncTask<String, Void, ArrayList<String>> {



    private TextView textView3;
    private TextView textView4;
    private ImageView imageView1;
    private TextView textView5;
    private TextView textView6;
    private ImageView imageView2;
    private TextView textView7;
    private TextView textView8;
    private ImageView imageView3;
    private TextView textView9;
    private TextView textView10;
    private ImageView imageView4;
    private TextView textWind2;
    private TextView textWind3;
    private TextView textWind4;
    private TextView textWind5;
    private ImageView imageWind2;
    private ImageView imageWind3;
    private ImageView imageWind4;
    private ImageView imageWind5;
    private String units;
    private Context context;


    /**
     * Constructor for forecast weather layout
     * @param textView3    received from mainactivity
     * @param textView4    received from mainactivity
     * @param textView5    received from mainactivity
     * @param textView6    received from mainactivity
     * @param textView7    received from mainactivity
     * @param textView8    received from mainactivity
     * @param textView9    received from mainactivity
     * @param textView10   received from mainactivity
     * @param imageView1   received from mainactivity
     * @param imageView2   received from mainactivity
     * @param imageView3   received from mainactivity
     * @param imageView4   received from mainactivity
     * @param textWind2    received from mainactivity
     * @param textWind3    received from mainactivity
     * @param textWind4    received from mainactivity
     * @param textWind5    received from mainactivity
     * @param imageWind2   received from mainactivity
     * @param imageWind3   received from mainactivity
     * @param imageWind4   received from mainactivity
     * @param imageWind5  received from mainactivity
     * @param units received from mainactivity
     * @param context received from mainactivity, imported for Toast
     */
    public GetForecastWeather(TextView textView3,
                              TextView textView4,
                              TextView textView5,
                              TextView textView6,
                              TextView textView7,
                              TextView textView8,
                              TextView textView9,
                              TextView textView10,
                              ImageView imageView1,
                              ImageView imageView2,
                              ImageView imageView3,
                              ImageView imageView4,
                              TextView textWind2,
                              TextView textWind3,
                              TextView textWind4,
                              TextView textWind5,
                              ImageView imageWind2,
                              ImageView imageWind3,
                              ImageView imageWind4,
                              ImageView imageWind5, String units, Context context){
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.textView5 = textView5;
        this.textView6 = textView6;
        this.textView7 = textView7;
        this.textView8 = textView8;
        this.textView9 = textView9;
        this.textView10 = textView10;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.imageView4 = imageView4;
        this.textWind2 = textWind2;
        this.textWind3 = textWind3;
        this.textWind4 = textWind4;
        this.textWind5 = textWind5;
        this.imageWind2 = imageWind2;
        this.imageWind3 = imageWind3;
        this.imageWind4 = imageWind4;
        this.imageWind5 = imageWind5;
        this.units = units;
        this.context = context;
    }

    /**
     * This method opens httpURLConneection in order to get data from openweather api.
     * We received MAIN and description of the weather for each 3 hours, temperature and date
     * @param params which opens httpURLConneection
     * @return ArrayList<String> which includes all needed data for forecastweather layout
     */

   @Override
    protected ArrayList<String> doInBackground(String... params) {


    HttpURLConnection urlConnection = null;
        ArrayList<String> data = new ArrayList<>();

        // Each entry appends five strings in order: time as HH:mm, rounded temperature,
        // description, rounded wind speed, and wind degree or "-1". Entry k (0 to 3) therefore
        // starts at index 5k, e.g. the third shown entry starts at 10.
        try {
            // params[0] must be the complete request URL; any further params are ignored.
            URL url = new URL(params[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream stream = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));

            StringBuilder builder = new StringBuilder();
            String inputString;

            while ((inputString = bufferedReader.readLine()) != null) {
                builder.append(inputString);
            }

            JSONObject jsonObject = new JSONObject(builder.toString());
            Log.d("JsonObject sisältö", jsonObject.toString());

            String mainTxt = "";
            String descriptionTxt = "";
            String tempratureTxt = "";


            JSONArray list = jsonObject.getJSONArray("list");
            Log.i("list", list.toString());

            // Entries 1 to 4 of "list" are read and entry 0 is skipped. A list shorter than five
            // entries throws JSONException here, and data then keeps only the entries finished
            // before that.
            for(int i=1; i<=4; i++) {
                JSONObject listObject = list.getJSONObject(i);
                Log.i("listObject", listObject.toString());
                JSONArray weatherInfo = listObject.getJSONArray("weather");
                Log.i("weatherInfo", weatherInfo.toString());
                JSONObject weatherInfoObject = weatherInfo.getJSONObject(0);
                String weatherMain = weatherInfoObject.getString("main");
                String weatherDescription = weatherInfoObject.getString("description");



                JSONObject mainTemp = listObject.getJSONObject("main");
                Double temp1 = mainTemp.getDouble("temp");
                // "#0" rounds half-even to a whole number, so 21.6 becomes "22". The same
                // formatter rounds wind speed, so 3.4 becomes "3".
                NumberFormat formatter = new DecimalFormat("#0");
                String temp = formatter.format(temp1);
                Log.i("temp", temp);
                Log.i("main", weatherMain);
                Log.i("description", weatherDescription);
                Log.i("temp", temp);

                if(weatherMain != "") {
                    mainTxt += "Day " + i + ":  " + weatherMain + "\r\n";
                    descriptionTxt += weatherDescription + "\r\n";
                    tempratureTxt = tempratureTxt + temp + "\r\n";
                }

                String time = listObject.getString("dt_txt");
                // The "yyyy-MM-dd HH:mm:ss" text is reduced to "HH:mm", e.g. a 15:00:00 entry
                // becomes "15:00". setIcon compares against that form.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
                // A parse failure adds none of these three values, while the two wind values below
                // are still added. Every later index read in onPostExecute then shifts.
                try {

                    Date date = sdf1.parse(time);
                    String newDate = sdf2.format(date);
                   Log.i("newDate", newDate);
                    data.add(newDate);
                    data.add(temp);
                    data.add(weatherDescription);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                JSONObject mainWind = listObject.getJSONObject("wind");
                Double speed = mainWind.getDouble("speed");
               String windFormat = formatter.format(speed);
               data.add(windFormat);

               // "-1" stands in for a missing degree so that each entry still adds exactly five
               // values. onPostExecute then leaves that entry's wind text and icon unset.
               try {
                   Integer deg = mainWind.getInt("deg");
                   Log.i("tuuli", speed.toString());
                   Log.i("kulma", deg.toString());
                   data.add(deg.toString());
               } catch (Exception e) {
                   data.add("-1");
               }


            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            // Also closes the stream that the reader wraps, after an error status or bad JSON too.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

    return data;

}



    /**
     * this method displays data on the userinterface
     * @param dataList ArrayList<String> which includes all needed data for forecastweather layout
     */

    @Override
    protected void onPostExecute(ArrayList<String> dataList) {
        String unitsToText;
        String unitsToWind;


        // Any units value other than exactly "metric", null included, gets the imperial labels.
        if("metric".equals(units)) {
            unitsToText = "°C";
            unitsToWind = "m/s";
        }
        else{
            unitsToText = "°F";
            unitsToWind = "mi/h";

        }

        // Slots are read in groups of five matching the order written in doInBackground. The time
        // string of each group is passed to setIcon to pick a day or night icon.
        try {
            textView3.setText(dataList.get(0));
            textView4.setText(dataList.get(1) + unitsToText);
            setIcon(imageView1, dataList.get(2), dataList.get(0));
            if(!dataList.get(4).equals("-1")){
                textWind2.setText(dataList.get(3)+unitsToWind);
                setWindIcon(imageWind2, dataList.get(4));
            }

            textView5.setText(dataList.get(5));
            textView6.setText(dataList.get(6) + unitsToText);
            setIcon(imageView2, dataList.get(7), dataList.get(5));
            if(!dataList.get(9).equals("-1")){
                textWind3.setText(dataList.get(8)+unitsToWind);
                setWindIcon(imageWind3, dataList.get(9));
            }

            textView7.setText(dataList.get(10));
            textView8.setText(dataList.get(11) + unitsToText);
            setIcon(imageView3, dataList.get(12), dataList.get(10));
            if(!dataList.get(14).equals("-1")){
                textWind4.setText(dataList.get(13)+unitsToWind);
                setWindIcon(imageWind4, dataList.get(14));
            }

            textView9.setText(dataList.get(15));
            textView10.setText(dataList.get(16) + unitsToText);
            setIcon(imageView4, dataList.get(17), dataList.get(15));
            if(!dataList.get(19).equals("-1")){
                textWind5.setText(dataList.get(18)+unitsToWind);
                setWindIcon(imageWind5, dataList.get(19));
            }



        }catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            // Reached when fewer than 20 values came back. Views already set in the try keep their
            // new values, and the rest stay as they were.
            CharSequence text = "No information available";
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }

    }


    /**
     * Adds correct wind direction icon to the imageview based on wind degree
     * @param imageWindIcon is imageview where picture is putted
     * @param windDeg is wind degree
     */
    protected void setWindIcon(ImageView imageWindIcon, String windDeg){
        // Boundary values go to the earlier branch, so 45 gives tuuli0, 135 gives tuuli90 and 225
        // gives tuuli180. Values from 226 to 314, negatives and values above 360 give tuuli270.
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
     * @param time is time in HH:mm
     */

    protected void setIcon(ImageView imageViewIcon, String weather, String time){

        String saa;
        Log.i("weatherDescription", weather);

        // Matching is exact and case-sensitive on the description. Any text not listed falls
        // through to the pilvi icon, so the switch below always finds a case.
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
            // Only the 00:00 and 03:00 entries count as night. The time is the entry's own time
            // from the response, not the device clock.
            if((time.equals("00:00")||time.equals("03:00"))){
                saa = "kuu";
            }
            else {
                saa = "aurinko";
            }
        }
        else if(weather.equals("few clouds")){
            if(time.equals("00:00")||time.equals("03:00")){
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
