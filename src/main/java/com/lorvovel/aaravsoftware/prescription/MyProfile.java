/*
 * Loads a clinic owner's stored profile into an edit form, checks the edited values and sends them
 * to the server. onCreate binds the views and calls Getprofile. Its response reaches profileInfo,
 * which fills the fields and records the saved country, state and specialisation. Only then does
 * it request the country list (which in turn requests that country's states) and the
 * specialisation list, so those saved values exist before the list responses select against them.
 * Save runs sendtoDB, which validates in a fixed order and passes the accepted fields to invokeWS;
 * a success response opens Home. The list-building helpers share the json, jsonObject and
 * resultcon fields, so each must run right after the response it reads has been stored.
 */
package com.lorvovel.aaravsoftware.prescription;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity screen; all network callbacks arrive on the main thread and write straight into the
 * shared fields below, so no locking is used.
 */
public class MyProfile extends AppCompatActivity {
    /**
     * Form fields filled by profileInfo and read back by sendtoDB.
     */
    EditText firstname,middlename,lastname,clinicname,qualificatn,registerednum,countrycode,
            email,mobilenum,landline;
    /**
     * Version is filled only from PackageType and is not sent on save.
     */
    EditText Version, intime,outtime,clinicaddress,pincode,city;
    /**
     * Country and state pick-lists; their items come from setcountry and setstate.
     */
    Spinner country,state;
    private Spinner specialisation;
    Button save;
    private String cityId;
    String emailPattern = "[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+";
    private int specialisatnId;
    /**
     * The name lists carry a placeholder that the id lists lack. For countries it sits at index 0,
     * so name index = id index + 1. For states and cities it ends up last, so name index = id
     * index.
     */
    private ArrayList<String> specialisation_name,country_name,country_id,city_id,city_name,state_name,state_id,
            country_code;
    private String stateId;
    /**
     * Rejected by filter on the three name fields; digits are included, so names cannot contain
     * numbers.
     */
    private String blockCharacterSet = "!@#$%^&*1234567890_+-=:;,?/|()[].{}'><";
    /**
     * Rejected by filter1 on the pin code field; unlike blockCharacterSet it leaves digits and
     * letters allowed.
     */
    private String pinCodeCharacterSet = "!@#$%^&*_+-=:;,?/|()[].{}'";
    private String pcountry, pstate, pcity,resultcon,stateids="",cityids="",countryids="";
    /**
     * Country-load state: callstateapi stays true until the first country list arrives, and
     * countrySelected is then set so that the programmatic selection is not taken as a user pick.
     */
    private boolean  firsttimeincountry = true, firsttimeinstate= true;
    private boolean callatstarttostate = false, callatstarttocity = false, callatstarttocountry = false,
            callapi = true, callcityapi = true, callstateapi = true, callcountryapi = true,
            setDataToSpinner = true;
    /**
     * One-shot flags: when set, the next onItemSelected on that spinner is ignored and the flag is
     * cleared.
     */
    private boolean countrySelected = false;
    private boolean stateSelected = false;
    private boolean citySelected = false;
    /**
     * True until the getProfileInfo branch of HttpAsyncTask has filled the form once.
     */
    private boolean profile = true;
    /**
     * Becomes "true" once the user picks a state.
     */
    private String noCityState="false";
    /**
     * Set when the user picks a state; after that, reloaded state lists no longer reselect the
     * saved stateids.
     */
    Boolean Clicked=false;
    /**
     * Names the time field ("fromtime" or "totime") that the next picked time is written to; empty
     * means neither.
     */
    private String selectededittext = "";
    private ProgressDialog progressDialog;
    /**
     * Shared parse buffers: the last array or object received, read by setcountry, setstate and
     * setcity according to resultcon.
     */
    private JSONArray json;
    private JSONObject jsonObject;
    private String Specilization1;


    /**
     * Binds views, starts the profile request, primes the time picker with the current time and
     * wires the listeners; the lists themselves load only after the profile response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        firstname = (EditText)findViewById(R.id.fname);
        // filter rejects an inserted chunk that is itself a run inside blockCharacterSet, so
        // typing "5" is refused but pasting "a5" is accepted.
        firstname.setFilters(new InputFilter[] { filter });
        middlename = (EditText)findViewById(R.id.mname);
        middlename.setFilters(new InputFilter[] { filter });
        lastname = (EditText)findViewById(R.id.lname);
        lastname.setFilters(new InputFilter[] { filter });
        clinicname = (EditText)findViewById(R.id.clinicname);
        qualificatn = (EditText)findViewById(R.id.qualification);
        registerednum = (EditText)findViewById(R.id.regnum);
        email = (EditText)findViewById(R.id.email);
        mobilenum = (EditText)findViewById(R.id.mobnum);
        countrycode = (EditText)findViewById(R.id.countrycode);
        landline = (EditText)findViewById(R.id.landline);
        intime = (EditText)findViewById(R.id.fromtime);
        outtime = (EditText)findViewById(R.id.totime);
        clinicaddress = (EditText)findViewById(R.id.clinicaddress);
        pincode = (EditText)findViewById(R.id.pincode);
        pincode.setFilters(new InputFilter[] { filter1 });
        country = (Spinner) findViewById(R.id.country);
        state = (Spinner)findViewById(R.id.state);
        city = (EditText) findViewById(R.id.city);
        save = (Button)findViewById(R.id.save);
        Version = (EditText)findViewById(R.id.Version);

        specialisation = (Spinner)findViewById(R.id.specialisation);

        // One dialog shared by Getprofile, invokeWS and HttpAsyncTask, each of which hides it when
        // it finishes.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.Please_Wait));
        // Asynchronous; the form stays empty until the response reaches profileInfo.
        Getprofile();

        // Seeds hour and minute, which onCreateDialog uses as the picker's starting time.
        final Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        // selectededittext is still empty here, so this call writes to no field; only the picker's
        // starting values are set.
        updateTime(hour,minute);

        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips the single selection made by callcountryapi after it fills the list, so
                // the saved state choice survives.
                if(countrySelected){
                    countrySelected = false;
                }else if (position > 0) {
                    countryids = country_id.get(position - 1);

                    // country_code is aligned with country_id, so the dial code follows the chosen
                    // country.
                    countrycode.setText(country_code.get(position - 1));
                    System.out.println("Item Selected Id" + position);
                    // The request body uses the countryids field just set, so the state list
                    // fetched is the one for this country.
                    callstateapi(countryids);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each state pick becomes the StateID sent on save.
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(stateSelected){
                    stateSelected = false;
                }else if (position < state_id.size()) {
                    stateids = state_id.get(position);
                    // Marks the choice as the user's own, so a later state-list reload will not
                    // overwrite it with the saved state.
                    Clicked=true;
                    noCityState="true";
                    System.out.println("Item Selected Id" + position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The spinner position itself, not a server id, is what sendtoDB sends as Specilization; 0
        // is the placeholder.
        specialisation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                specialisatnId=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both time fields open the same dialog; the tag set first decides which field the picked
        // time lands in.
        intime.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectededittext = "fromtime";
                showDialog(TIME_DIALOG_ID);
                // Returning false lets the field handle the touch as usual as well.
                return false;
            }
        });

        outtime.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectededittext = "totime";
                showDialog(TIME_DIALOG_ID);

                return false;
            }
        });



     // Every tap reruns the full validation; a request is sent only when all checks pass.
     save.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

             sendtoDB();
         }
     });


    }
    /**
     * Validates in a fixed order and shows only the first failing message. When every check
     * passes, it builds the update request; only part of the form is sent.
     */
    private void sendtoDB(){
        String fname = firstname.getText().toString();
        String mname = middlename.getText().toString();
        String lname = lastname.getText().toString();
        String clinicsname = clinicname.getText().toString().trim();
        String qualification = qualificatn.getText().toString();
        String registerationnum = registerednum.getText().toString();
        String emailid = email.getText().toString().trim();
        String clinicadd = clinicaddress.getText().toString().trim();
        String mobilenumber = mobilenum.getText().toString().trim();
        String landlineno = landline.getText().toString().trim();
        String clinictimefrom = intime.getText().toString();
        String clinictimetill = outtime.getText().toString();
        // Before the lists load, or after their requests fail, nothing is selected: that counts as
        // the placeholder.
        String countryname = country.getSelectedItem() == null ? "Country" : country.getSelectedItem().toString();
        // The state placeholder can also be a real selection, because it stays in the list after
        // the states.
        String statename = state.getSelectedItem() == null ? "State" : state.getSelectedItem().toString();
        String cityname = city.getText().toString();
        String pin = pincode.getText().toString();
        // Spinner position, e.g. "2" for the second specialisation record; "0" when the
        // placeholder is chosen.
        String SpecilizationID = String.valueOf(specialisatnId);

        // These lengths are untrimmed, while the emptiness checks trim, so " A " (length 3) passes
        // the first-name check.
        int firstlenth = fname.length();
        int middlelenth = mname.length();
        int lastlenth = lname.length();
        int qualigicationlenth = qualification.length();
        int Clinicaddreslenth = clinicadd.length();
        int clinicnamelenth = clinicsname.length();
        int ragistrationno = registerationnum.length();
        int citylenth = cityname.length();

        RequestParams params = new RequestParams();

        // Middle name is never validated and may be empty.
        if(fname.trim().equalsIgnoreCase("") || lname.trim().equalsIgnoreCase("")){

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Enter_Correct_FirstName_MiddleName_LastName_Information), Toast.LENGTH_SHORT).show();

        }else if(firstlenth < 2 || firstlenth >= 50 ){
            // First and last names must be 2 to 49 characters long.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Enter_Valid_First_Name), Toast.LENGTH_LONG).show();
        }
        else if(lastlenth < 2 || lastlenth >= 50 ){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Enter_Valid_Last_Name), Toast.LENGTH_LONG).show();
        }
        else if(clinicsname.trim().equalsIgnoreCase("")){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Enter_Valid_Clinic_Name), Toast.LENGTH_SHORT).show();

        }else if(clinicnamelenth < 10){
            // Clinic name must be at least 10 characters after trimming.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Enter_Valid_Clinic_Name), Toast.LENGTH_SHORT).show();

        }
        else if(qualification.trim().equalsIgnoreCase("")){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Enter_Valid_Qualification_Name), Toast.LENGTH_SHORT).show();

        }else if(qualigicationlenth < 3 || qualigicationlenth >= 50 ){
            // Qualification must be 3 to 49 characters long.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Enter_Valid_Qualification_Name), Toast.LENGTH_SHORT).show();

        }
        else if(registerationnum.trim().equalsIgnoreCase("")){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Enter_Valid_Dr_Ragistration_No), Toast.LENGTH_SHORT).show();

        }else if(ragistrationno < 4){
            // Registration number must be at least 4 characters long.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Enter_Valid_Dr_Ragistration_No), Toast.LENGTH_SHORT).show();

        }
        else if(emailid.trim().equalsIgnoreCase("") || !(emailid.matches(emailPattern))){
            // The whole address must match emailPattern.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Valid_EmailID), Toast.LENGTH_SHORT).show();

        }else if(mobilenumber.trim().equalsIgnoreCase("") || mobilenumber.length() != 10){
            // Exactly 10 characters after trimming; the characters themselves are not checked.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Valid_MobileNo), Toast.LENGTH_SHORT).show();

        }
        else if(countryname.trim().equalsIgnoreCase("Country")){
            // Rejects the "Country" placeholder, including when no list has loaded and the spinner
            // has no item.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Select_Valid_Country), Toast.LENGTH_SHORT).show();

        }else if(statename.trim().equalsIgnoreCase("State")){
            // Rejects the "State" placeholder or a spinner with no item.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Select_Valid_State), Toast.LENGTH_SHORT).show();

        }
        else if(cityname.trim().equalsIgnoreCase("")){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Select_Valid_City_Name), Toast.LENGTH_SHORT).show();

        }else if(citylenth < 2){
            // City is free text and must be at least 2 characters long.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Select_Valid_City_Name), Toast.LENGTH_SHORT).show();

        }
        else if(pincode.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Enter_Valid_Pin_Code), Toast.LENGTH_SHORT).show();

        }else if(pincode.getText().length() < 5 || pincode.getText().length() > 6 ){
            // Pin code must be 5 or 6 characters long, counting untrimmed text.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Enter_Valid_Pin_Code), Toast.LENGTH_SHORT).show();

        }
        else if(clinicadd.trim().equalsIgnoreCase("")){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Enter_Valid_Address), Toast.LENGTH_SHORT).show();

        }else if(Clinicaddreslenth < 15){
            // Clinic address must be at least 15 characters after trimming.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Enter_minimum_15_character_in_Address), Toast.LENGTH_SHORT).show();

        }
        else {
            // Names, clinic name, registration number and email are checked above but are not put
            // into params.
            params.put("store_id",Login.store_id);
            params.put("Qualification",qualification);
            params.put("Landline_no",landlineno);
            params.put("Specilization",SpecilizationID);
            params.put("mobile",mobilenumber);
            params.put("INTime",clinictimefrom);
            params.put("OUTTime",clinictimetill);
            // countryids and stateids hold either the saved ids from profileInfo or the user's
            // latest spinner picks.
            params.put("CountryID",countryids);
            params.put("StateID",stateids);
            params.put("City",cityname);
            params.put("PinCode",pin);
            params.put("ClinicAddress",clinicadd);

            // Sent as a GET, so params go in the query string.
            invokeWS(params);
            System.out.println(params.toString());

        }
    }

    /**
     * Sends the update and reports the outcome. On success ("status" = "1") it moves to Home;
     * otherwise it shows an error message. The nested catches only log exceptions thrown while the
     * request is being started.
     */
    public void invokeWS(RequestParams params) {
        try {
            progressDialog.show();
            AsyncHttpClient client = new AsyncHttpClient();
            try {
                // Each save creates a new AsyncHttpClient, so concurrent saves are not merged.
                client.get(Login.serverIp + "updateprofileuser", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        progressDialog.hide();
                        System.out.println(response);
                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            // Any status other than "1", including a missing one (which throws and
                            // is only logged), leaves the user on the form.
                            if (obj.getString("status").equals("1")) {
                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.Profile_Updated_Successfully),
                                        Toast.LENGTH_SHORT).show();

                                // Launch Home After Success
                                navigatetoHome();
                            } else {
                                // The form keeps its values, so the user can edit and save again.
                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.Failed_To_Submit),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error,
                                          String content) {
                        progressDialog.hide();
                        // 404 and 500 get their own messages; every other failure, including no
                        // response, is reported as a network problem.
                        if (statusCode == 404) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    getResources().getString(
                                            R.string.statuscode404),
                                    Toast.LENGTH_LONG).show();
                        } else if (statusCode == 500) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    getResources().getString(
                                            R.string.statuscode500),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(
                                    getApplicationContext(),
                                    getResources().getString(
                                            R.string.pleasechecknetwork),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts Home on top of this activity without finishing it.
     */
    private void navigatetoHome(){
        Intent intent = new Intent(this , Home.class);
        startActivity(intent);
    }

    /**
     * Background GET whose text response is routed by the key names it contains. getCountry fills
     * the country list and chains a state request; getState fills the state list; getProfileInfo
     * fills the form once.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {

            // Only the first URL is used.
            return GET(urls[0]);
        }

        // Several records arrive as an array ("},"), a single record as an object.
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so it can update spinners directly.
            try {
                progressDialog.hide();
                // Any response containing "null" is skipped without parsing. An empty response
                // from a failed GET is not caught here; it fails in the JSONObject constructor and
                // is only logged.
                if (result.contains("null")) {
                    if (noCityState.equalsIgnoreCase("true")) {
                    }
                } else {
                    // jsonObject is replaced here and again inside the branches, so the helpers
                    // below read whatever the branch left there.
                    jsonObject = new JSONObject(result);
                    if (result.contains("getCountry")) {
                        // A "}," appears only between array elements, so its absence is taken to
                        // mean a single object.
                        if (result.contains("},")) {
                            json = jsonObject.getJSONArray("getCountry");
                            resultcon = "json";
                            setcountry();
                            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MyProfile.this, android.R.layout.simple_spinner_item, country_name);
                            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            country.setAdapter(spinnerAdapter);
                            // Treats the country id as the spinner position. With the placeholder
                            // at 0, id "3" selects position 3, the third record, and the code
                            // comes from index 2.
                            country.setSelection(Integer.parseInt(countryids));
                            countrycode.setText(country_code.get(Integer.parseInt(countryids) - 1));
                            // The first country load chains one state request; later loads build
                            // city lists from the same buffers instead.
                            if (callstateapi) {
                                countrySelected = true;
                                new HttpAsyncTask().execute(Login.serverIp + "state");
                                callstateapi = false;
                            } else {
                                // Reads json or jsonObject with the country-shaped data still in
                                // them, through resultcon.
                                setcity();
                            }
                        } else {
                            // The single-object form uses other keys (countryName, countryid,
                            // coutrycode), which setcountry handles through resultcon = "jobject".
                            jsonObject = jsonObject.getJSONObject("getCountry");
                            resultcon = "jobject";
                            setcountry();
                            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MyProfile.this, android.R.layout.simple_spinner_item, country_name);
                            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            country.setAdapter(spinnerAdapter);
                            country.setSelection(Integer.parseInt(countryids));
                            countrycode.setText(country_code.get(Integer.parseInt(countryids) - 1));
                            if (callstateapi) {
                                countrySelected = true;
                                new HttpAsyncTask().execute(Login.serverIp + "state");
                                callstateapi = false;
                            } else {
                                setcity();
                            }
                        }
                    } else if (result.contains("getState")) {
                        // States follow the same array-or-object split as countries; the selection
                        // is left to the spinner default.
                        if (result.contains("},")) {
                            resultcon = "json";
                            json = jsonObject.getJSONArray("getState");
                            setstate();
                            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MyProfile.this, android.R.layout.simple_spinner_item, state_name);
                            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            state.setAdapter(spinnerAdapter);
                        } else {
                            resultcon = "jobject";
                            jsonObject = jsonObject.getJSONObject("getState");
                            setstate();
                            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MyProfile.this, android.R.layout.simple_spinner_item, state_name);
                            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            state.setAdapter(spinnerAdapter);
                        }
                    } else if (!result.contains("getCity") && result.contains("getProfileInfo")) {
                        // resultcon is not set on this path, so setcountry uses whatever value the
                        // last list response left behind.
                        jsonObject = jsonObject.getJSONObject("getProfileInfo");
                        setcountry();
                        // profile makes the form fill happen at most once, even if several profile
                        // responses arrive.
                        if (profile) {
                            profileInfo();
                            profile = false;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocking GET; call it only off the main thread, as doInBackground does. On any exception it
     * logs and returns an empty string rather than throwing.
     */
    public static String GET(String url) {
        InputStream inputStream = null;
        // Stays "" when the request throws, which callers must treat as no data.
        String result = "";
        try {
            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();
            // make GET request to the given URL
            HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();
            // convert inputstream to string
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            // The returned text may be empty here; callers get no other signal of failure.
            Log.d("InputStream", e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Joins lines with no separator, so "a\nb" becomes "ab". This does not break JSON parsing or
     * the substring checks above.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        // String concatenation in a loop copies the text on each line, which is fine for the small
        // responses used here.
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }
    /**
     * Fills the form from jsonObject and records the saved ids, then starts the country and
     * specialisation requests. The requests come last so that countryids, stateids and
     * specialisatnId are set before their responses use them.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void profileInfo() {

        // Runs exactly once; a getString on a missing key throws, skipping every later field and
        // both list requests.
        for(int i = 0; i<1; i++){
            try {
                // A JSON null value comes back as the text "null" and is shown as is.
                String firstName = jsonObject.getString("Name");
                String middleName = jsonObject.getString("Middle_Name");
                String lastName = jsonObject.getString("Last_Name");
                String clinicName = jsonObject.getString("ClinicName");
                String qualification = jsonObject.getString("Qualification");
                String registerationnum = jsonObject.getString("Registration_no");
                String emailid = jsonObject.getString("Email");
                String mobilenumber = jsonObject.getString("mobile");
                String landlinenum = jsonObject.getString("Landline_no");
                String clinicintime = jsonObject.getString("INTime");
                String clinicouttime = jsonObject.getString("OUTTime");
                pcountry = jsonObject.getString("Country");
                countryids = jsonObject.getString("CountryID");
                pstate = jsonObject.getString("State");
                stateids = jsonObject.getString("StateID");
                pcity = jsonObject.getString("City");
                String ppincode = jsonObject.getString("PinCode");
                String pclinicaddress = jsonObject.getString("ClinicAddress");
                Specilization1 = jsonObject.getString("Specilization");
                // The stored Specilization value is treated as a spinner position, matching what
                // sendtoDB sends back from specialisatnId. A value that is not a number selects the
                // placeholder.
                specialisatnId = Specilization1.matches("\\d+") ? Integer.parseInt(Specilization1) : 0;
                // Only "T" maps to Standard; any other value, including an empty one, shows
                // Premium.
                String Version1 = jsonObject.getString("PackageType");
                String Version2;
                if (Version1.equals("T")){
                  Version2="Standard";
                }else{
                    Version2="Premium";
                }
                Version.setText(Version2);
                firstname.setText(firstName);
                middlename.setText(middleName);
                lastname.setText(lastName);
                clinicname.setText(clinicName);
                qualificatn.setText(qualification);
                registerednum.setText(registerationnum);
                email.setText(emailid);
                mobilenum.setText(mobilenumber);
                landline.setText(landlinenum);
                intime.setText(clinicintime);
                outtime.setText(clinicouttime);
                pincode.setText(ppincode);
                clinicaddress.setText(pclinicaddress);
                city.setText(pcity);
                // Country response leads on to the state request; specialisation loads in
                // parallel.
                callcountryapi();
                getspecialisation();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Rebuilds the country lists from json (resultcon "json") or jsonObject (resultcon "jobject").
     * Any other resultcon leaves only the placeholder. A missing key stops the loop and keeps the
     * entries read so far.
     */
    private void setcountry(){

        try{
            country_name = new ArrayList<String>();
            country_id = new ArrayList<String>();
            country_code = new ArrayList<String>();
            // Only the name list gets the placeholder, which is why selection code subtracts 1
            // from the spinner position.
            country_name.add(0, "Country");

            // resultcon must be set before the call; a null value here throws
            // NullPointerException, which this catch does not handle.
            if(resultcon.equalsIgnoreCase("json")) {
                for (int i = 0; i < json.length(); i++) {
                    JSONObject obj = json.getJSONObject(i);
                    String countryName = obj.getString("name");
                    String countryId = obj.getString("id");
                    String countryCode = obj.getString("countrycode");
                    country_name.add(countryName);
                    country_id.add(countryId);
                    country_code.add(countryCode);

                }
            }else if(resultcon.equalsIgnoreCase("jobject")){

                // Single-pass loop over the one object form.
                for(int i = 0;i < 1;i++){

                    String countryName = jsonObject.getString("countryName");
                    String countryId = jsonObject.getString("countryid");
                    // The key is spelled "coutrycode" in the single-object form and "countrycode"
                    // in the array form.
                    String countryCode = jsonObject.getString("coutrycode");
                    country_name.add(countryName);
                    country_id.add(countryId);
                    country_code.add(countryCode);

                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Builds city names and ids the same way setstate builds states; the city field on screen is
     * free text and is not filled from these lists.
     */
    private void setcity(){

        try{
            city_name = new ArrayList<String>();
            city_id = new ArrayList<String>();
            // Inserting at i pushes this placeholder back, so for two cities the list ends as [c1,
            // c2, "City"].
            city_name.add(0, "City");

            if(resultcon.equalsIgnoreCase("json")) {
                for (int i = 0; i < json.length(); i++) {
                    JSONObject obj = json.getJSONObject(i);
                    String cityName = obj.getString("cityName");
                    cityId = obj.getString("cityId");

                    // cityId keeps the last id read, not a selected one.
                    city_name.add(i , cityName);
                    city_id.add(i,cityId);

                }
            }else if(resultcon.equalsIgnoreCase("jobject")){

                for(int i = 0;i < 1;i++){

                    String cityName = jsonObject.getString("cityName");
                    cityId = jsonObject.getString("cityId");
                    city_name.add(i, cityName);
                    city_id.add(i , cityId);

                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds state_name and state_id. The indexed inserts leave the "State" placeholder last, so
     * name and id indexes line up, which the state listener and callstateapi depend on.
     */
    private void setstate(){

        try {
            state_name = new ArrayList<>();
            state_id = new ArrayList<>();
            // Trace for two states A, B: ["State"] → add(0,A) → [A,"State"] → add(1,B) →
            // [A,B,"State"].
            state_name.add(0,"State");


            if(resultcon.equalsIgnoreCase("json")) {

                for (int i = 0; i < json.length(); i++) {
                    JSONObject obj = json.getJSONObject(i);
                    String stateName = obj.getString("name");
                     stateId = obj.getString("id");
                    // stateId ends as the last state read.
                    state_name.add( i ,stateName);
                    state_id.add(i,stateId);

                }
            }else if(resultcon.equalsIgnoreCase("jobject")){

                for(int i = 0;i < 1;i++){

                    String stateName = jsonObject.getString("state");
                    stateId = jsonObject.getString("stateId");
                    state_name.add( i,stateName);
                    state_id.add(i,stateId);

                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Posts store_id to fetch the profile; the response goes straight to profileInfo. A failure
     * only shows a network message and leaves the form and lists empty.
     */
    private void Getprofile(){
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Login.serverIp + "getuserdeatilbyid/" ,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Hidden before parsing, so a parse failure does not leave the dialog on
                        // screen.
                        progressDialog.hide();
                        System.out.println(response.toString());
                        try{
                            jsonObject = new JSONObject(response);
                            // profileInfo chains the remaining list requests, so nothing else
                            // loads if this parse fails.
                            profileInfo();

                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No retry is attempted; reopening the screen is the way to reload.
                        progressDialog.hide();
                        Toast.makeText(MyProfile.this, getResources().getString(R.string.pleasechecknetwork),Toast.LENGTH_LONG).show();

                    }
                }) {

            // Volley calls this when it builds the body; checkParams turns a null store_id into
            // "".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("store_id", Login.store_id);

                return checkParams(params);
            }
        };

        // Waits up to 50 seconds and never retries: retry rethrows the error, which Volley takes
        // as a final failure. The count value returned below is only reported.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        // AppController (not shown here) provides the shared queue; the tag groups requests for
        // cancellation.
        AppController.getInstance().addToRequestQueue(stringRequest, "string_req");
    }

    /**
     * Replaces null values with "" in place and returns the same map. Setting a value for a key
     * already present does not change the map's structure, so iterating while doing so is allowed.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = it.next();
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Returning "" drops the inserted text and null keeps it. The test is whether the whole chunk
     * occurs inside the block set, so "12" is blocked but "a1" passes.
     */
    private InputFilter filter = new InputFilter() { public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { if (source != null && blockCharacterSet.contains(("" + source))) { return ""; } return null; } };

    /**
     * Same rule for the pin code: "#" is blocked, "4" and "a" pass.
     */
    private InputFilter filter1 = new InputFilter() { public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { if (source != null && pinCodeCharacterSet.contains(("" + source))) { return ""; } return null; } };

    /**
     * Fetches the country array, fills the spinner and selects the saved country, then always
     * requests its states.
     */
    private void callcountryapi(){
        String tag_json_arry = "json_array_req";

        String url = Login.serverIp + "getcuntery/" ;

        // Creating volley request obj
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    // Runs on the main thread after profileInfo has set countryids.
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Demo Array", response.toString());
                        // Sets json and resultcon together so that setcountry reads this array.
                        json = response;
                        resultcon = "json";
                        setcountry();
                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MyProfile.this, android.R.layout.simple_spinner_item, country_name);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        country.setAdapter(spinnerAdapter);
                        // Integer.parseInt throws on a non-numeric countryids, which would stop
                        // this callback before the state request.
                        country.setSelection(Integer.parseInt(countryids));
                        // Country id "1" reads country_code index 0, the first record's code.
                        countrycode.setText(country_code.get(Integer.parseInt(countryids) - 1));

                        // First load only: flags the next country callback to be ignored, so the
                        // selection made above does not count as a user pick.
                        if(callstateapi) {
                            countrySelected = true;
                            callstateapi(countryids);
                            callstateapi = false;
                        }else{
                            callstateapi(countryids);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Demo Array", "Error: " + error.getMessage());
                Toast.makeText(MyProfile.this, getResources().getString(R.string.pleasechecknetwork),Toast.LENGTH_LONG).show();

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, tag_json_arry);
    }

    /**
     * Posts the current countryids as "sate_id" and fills the state spinner. Until the user picks
     * a state, it reselects the saved stateids. The position argument is not read; the field value
     * at send time is used.
     */
    private void callstateapi(final String position){

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                Login.serverIp + "getsatelist/" ,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        System.out.println("Statelist" +response);
                        try {
                            // On a parse failure json keeps its previous contents, so setstate
                            // rebuilds from whatever list was there.
                            json = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // setstate still depends on resultcon being "json", which callcountryapi
                        // sets before this request runs.
                        setstate();

                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MyProfile.this, android.R.layout.simple_spinner_item, state_name);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        state.setAdapter(spinnerAdapter);
                        // Once the user has chosen a state, a reloaded list keeps the spinner's
                        // default item instead.
                        if (!Clicked)
                        {
                            // Because ids and names share indexes, the id's index is also the
                            // spinner position; a saved id that is absent gives -1.
                            int indexstate =state_id.indexOf(stateids);
                            state.setSelection(indexstate);
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                       Toast.makeText(MyProfile.this, getResources().getString(R.string.pleasechecknetwork),Toast.LENGTH_LONG).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Read when the request is built, so a country changed before that goes into the
                // body.
                String pos = String.valueOf(countryids);
                Map<String, String> params = new HashMap<String, String>();
                params.put("sate_id", pos);

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "string_req");


    }

    /**
     * Loads specialisations with an empty body and selects specialisatnId. That value was set by
     * profileInfo before this request was sent.
     */
    private void getspecialisation()  {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Login.serverIp + "getspilization/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        System.out.println(response);
                        // Builds specialisation_name with the placeholder at position 0.
                        setspecialisation(response);
                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MyProfile.this, android.R.layout.simple_spinner_item, specialisation_name);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // Replacing the adapter resets the selection, so the saved position is
                        // applied below.
                        specialisation.setAdapter(spinnerAdapter);

                        // The stored Specilization is used as the spinner position. With the
                        // placeholder at 0, the value 2 selects the second server record.
                        specialisation.setSelection(specialisatnId);





                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MyProfile.this, getResources().getString(R.string.pleasechecknetwork),Toast.LENGTH_LONG).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                // The endpoint needs no parameters; an empty map sends an empty form body.
                Map<String, String> params = new HashMap<String, String>();


                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "string_req");
    }


   //time picker

    static final int TIME_DIALOG_ID = 1111;
    /**
     * The last picked time; it is used only if the dialog is being created for the first time.
     */
    private int hour,minute;
    /**
     * Called by showDialog. The dialog is created once and then reused, so later openings show the
     * last picked time in 12-hour view.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Any other id gets null, which shows no dialog.
        switch (id) {
            case TIME_DIALOG_ID:
                // set time picker
                return new TimePickerDialog(this,
                        timePickerListener, hour, minute,false);
        }
        return null;
    }

    /**
     * Saves the picked time and writes it, formatted, to the field named by selectededittext.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener =
            new TimePickerDialog.OnTimeSetListener() {
                // Times arrive in 24-hour form (0 to 23); updateTime converts them.
                public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                    hour = selectedHour;
                    minute = selectedMinute;

                    // set current time into texview
                    updateTime(hour,minute);
                }
            };

    // method to set the spinner data
    private void setspecialisation(String Responce) {

        // Rebuilds the names only; the ids are printed but not kept, so the spinner position is
        // the only value sendtoDB can send.
        try {
            specialisation_name = new ArrayList<String>();
            specialisation_name.add(0, "--Specialisation--");
            // Also overwrites the shared json buffer used by the other list helpers.
            json = new JSONArray(Responce);
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                String specialisationName = obj.getString("SpecialisationName");
                String specialisation_id = obj.getString("SpecialisationID");
                System.out.println("Specialisation Id :" +specialisation_id);

                specialisation_name.add(specialisationName);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Formats a 24-hour time as 12-hour text: 0:07 becomes "12:07 AM", 12:30 "12:30 PM", 13:05
     * "1:05 PM" and 9:45 "9:45 AM".
     */
    private void updateTime(int hours, int mins) {

        String timeSet = "";
        // Hours 13 to 23 become 1 to 11 PM; 0 becomes 12 AM and 12 stays 12 PM.
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12){
            timeSet = "PM";
        }else{
            timeSet = "AM";
        }


        // Minutes below 10 get a leading zero, so 5 becomes "05"; hours are not padded.
        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        String aTime = hours + ":" +  minutes + " " + timeSet;

        // With an empty tag, as at startup, the text is built but not shown.
        if(selectededittext.equalsIgnoreCase("fromtime")) {
            intime.setText(aTime);
        }else if(selectededittext.equalsIgnoreCase("totime")){
            outtime.setText(aTime);
        }
    }


}
