/*
 * Fetches a JSON list of medicines from the server in the background and draws each entry as a
 * three-column row (medicine name, company, balance) inside mainlinear. onCreate builds the
 * request URL from static values on Login and starts HttpAsyncTask. The task's doInBackground
 * calls GET, which reads the whole response body as one string through convertInputStreamToString.
 * onPostExecute runs back on the UI thread: for a literal null body it shows a toast; otherwise it
 * parses the body into the json field and calls AllData to rebuild the rows. Network and parsing
 * errors are only logged or printed, so a failure leaves the list empty or partly filled.
 */
package com.lorvovel.aaravsoftware.prescription;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpiredMedicine extends AppCompatActivity {

    /**
     * mainlinear is the container every row goes into. linear and the three TextView fields start
     * out bound to views from the layout, but AllData reassigns them to each newly built row, so
     * after a refresh they refer to the last row only.
     */
    private LinearLayout mainlinear,linear;
    TextView mediname, compname, quantity;
    /**
     * Holds the parsed response array. onPostExecute sets it just before calling AllData, which
     * reads it.
     */
    private JSONArray json;
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expired_medicine);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mainlinear = (LinearLayout) findViewById(R.id.mainlinear);
        linear = (LinearLayout) findViewById(R.id.linear);
        mediname = (TextView) findViewById(R.id.mname);
        compname = (TextView) findViewById(R.id.cname);
        quantity = (TextView) findViewById(R.id.qty);

        // The URL is Login.serverIp, then the endpoint path, then the database name as a query
        // parameter, so both static values must be set before this screen opens. execute moves the
        // request off the main thread, since Android refuses network calls on the UI thread.
        new HttpAsyncTask().execute(Login.serverIp+"expiremediciname/?db_name="+Login.db_name);

    }

    /**
     * Performs a blocking HTTP GET and returns the response body as text, so it must only be
     * called from a background thread such as doInBackground. Any exception, including connection
     * and read failures, is logged under the tag InputStream and leaves the result as an empty
     * string, which then fails JSON parsing in onPostExecute.
     */
    public static String GET(String url) {
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

            InputStream inputStream = httpResponse.getEntity().getContent();

            // If the entity has no content stream, the fixed message replaces the body. It isn't
            // JSON, so the later parse throws and is caught.
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", "" + e.getLocalizedMessage());
        }

        return result;
    }

    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {

            // Only the first URL passed to execute is fetched; any extra arguments are ignored.
            return GET(urls[0]);
        }

        /**
         * Runs on the UI thread after doInBackground returns, which is why it can show a toast and
         * change views directly.
         */
        @Override
        protected void onPostExecute(String result) {

            try {
                // A body that is the word null, in any letter case, means there are no rows: a
                // toast is shown and the existing rows stay as they are. GET never returns a null
                // reference, so this call can't throw a NullPointerException.
                if (result.equalsIgnoreCase("null")) {
                    Toast.makeText(getApplicationContext(), "No Medicine's In Stock", Toast.LENGTH_SHORT).show();
                } else {
                    System.out.println("Result" + result);
                    // Throws JSONException for anything that isn't a JSON array, such as an empty
                    // body after a failed request. The catch below only prints the trace, so no
                    // rows are drawn.
                    json = new JSONArray(result);
                    AllData();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Clears mainlinear and builds one horizontal row per element of json, so calling it twice
     * doesn't duplicate rows. Rows alternate background colour by index: even rows get
     * light_blue_bg and odd rows get light_blue. For three items, rows 0 and 2 share one colour
     * and row 1 gets the other.
     */
    private void AllData() {
        mainlinear.removeAllViews();
        try {
            for (int i = 0; i < json.length(); i++) {

                JSONObject jObj = json.getJSONObject(i);
                // Each element must have the keys Balance, MedicineName and CompanyName; getString
                // also turns numeric values into text. A missing key throws JSONException, which
                // ends the loop and leaves the rows already added in place.
                String qty = jObj.getString("Balance");
                String mname = jObj.getString("MedicineName");
                String cname = jObj.getString("CompanyName");
                if (i % 2 == 0) {
                    linear = new LinearLayout(ExpiredMedicine.this);
                    linear.setBackgroundResource(R.color.light_blue_bg);
                    linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    // A weight sum of 3 with three children of weight 1 splits the row width into
                    // equal thirds, one per column.
                    linear.setWeightSum(3);

                    mediname = new TextView(ExpiredMedicine.this);
                    mediname.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    mediname.setGravity(Gravity.CENTER);
                    mediname.setPadding(5, 5, 5, 5);
                    mediname.setText(mname);
                    mediname.setTextColor(Color.BLACK);


                    compname = new TextView(ExpiredMedicine.this);
                    compname.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    compname.setGravity(Gravity.CENTER);
                    compname.setPadding(5, 5, 5, 5);
                    compname.setText(cname);
                    compname.setTextColor(Color.BLACK);


                    quantity = new TextView(ExpiredMedicine.this);
                    quantity.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    quantity.setGravity(Gravity.CENTER);
                    quantity.setPadding(5, 5, 5, 5);
                    quantity.setText(qty);
                    quantity.setTextColor(Color.BLACK);

                    // The order of these calls sets the column order: name, then company, then
                    // balance.
                    linear.addView(mediname);
                    linear.addView(compname);
                    linear.addView(quantity);

                    // Each row spans the full width but only the height of its content; these
                    // params replace the MATCH_PARENT height set on linear earlier.
                    mainlinear.addView(linear, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                } else {
                    // Built the same way as the even branch; only the background colour differs.
                    linear = new LinearLayout(ExpiredMedicine.this);
                    linear.setBackgroundResource(R.color.light_blue);
                    linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    linear.setWeightSum(3);

                    mediname = new TextView(ExpiredMedicine.this);
                    mediname.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    mediname.setGravity(Gravity.CENTER);
                    mediname.setPadding(5, 5, 5, 5);
                    mediname.setText(mname);
                    mediname.setTextColor(Color.BLACK);


                    compname = new TextView(ExpiredMedicine.this);
                    compname.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    compname.setGravity(Gravity.CENTER);
                    compname.setPadding(5, 5, 5, 5);
                    compname.setText(cname);
                    compname.setTextColor(Color.BLACK);


                    quantity = new TextView(ExpiredMedicine.this);
                    quantity.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    quantity.setGravity(Gravity.CENTER);
                    quantity.setPadding(5, 5, 5, 5);
                    quantity.setText(qty);
                    quantity.setTextColor(Color.BLACK);


                    linear.addView(mediname);
                    linear.addView(compname);
                    linear.addView(quantity);
                    mainlinear.addView(linear, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void SpecificData() {
        mainlinear.removeAllViews();
        try {
            for (int i = 0; i < 1; i++) {

                String qty = jsonObject.getString("quantity");
                String mname = jsonObject.getString("medicinename");
                String cname = jsonObject.getString("companyName");
                if (i % 2 == 0) {
                    linear = new LinearLayout(ExpiredMedicine.this);
                    linear.setBackgroundResource(R.color.light_blue_bg);
                    linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    linear.setWeightSum(3);

                    mediname = new TextView(ExpiredMedicine.this);
                    mediname.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    mediname.setGravity(Gravity.CENTER);
                    mediname.setPadding(5, 5, 5, 5);
                    mediname.setText(mname);
                    mediname.setTextColor(Color.BLACK);


                    compname = new TextView(ExpiredMedicine.this);
                    compname.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    compname.setGravity(Gravity.CENTER);
                    compname.setPadding(5, 5, 5, 5);
                    compname.setText(cname);
                    compname.setTextColor(Color.BLACK);


                    quantity = new TextView(ExpiredMedicine.this);
                    quantity.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    quantity.setGravity(Gravity.CENTER);
                    quantity.setPadding(5, 5, 5, 5);
                    quantity.setText(qty);
                    quantity.setTextColor(Color.BLACK);


                    linear.addView(mediname);
                    linear.addView(compname);
                    linear.addView(quantity);

                    mainlinear.addView(linear, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                } else {
                    linear = new LinearLayout(ExpiredMedicine.this);
                    linear.setBackgroundResource(R.color.light_blue);
                    linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    linear.setWeightSum(3);

                    mediname = new TextView(ExpiredMedicine.this);
                    mediname.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    mediname.setGravity(Gravity.CENTER);
                    mediname.setPadding(5, 5, 5, 5);
                    mediname.setText(mname);
                    mediname.setTextColor(Color.BLACK);


                    compname = new TextView(ExpiredMedicine.this);
                    compname.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    compname.setGravity(Gravity.CENTER);
                    compname.setPadding(5, 5, 5, 5);
                    compname.setText(cname);
                    compname.setTextColor(Color.BLACK);


                    quantity = new TextView(ExpiredMedicine.this);
                    quantity.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    quantity.setGravity(Gravity.CENTER);
                    quantity.setPadding(5, 5, 5, 5);
                    quantity.setText(qty);
                    quantity.setTextColor(Color.BLACK);

                    linear.addView(mediname);
                    linear.addView(compname);
                    linear.addView(quantity);
                    mainlinear.addView(linear, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the stream line by line and joins the lines with no separator, because readLine strips
     * line endings. For example, the lines "[{" and "\"a\":1}]" join to "[{\"a\":1}]", which is
     * still valid JSON. Bytes are decoded with the platform default charset, which is UTF-8 on
     * Android. An IOException from reading propagates to GET, which logs it.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        inputStream.close();
        return result;

    }

}
