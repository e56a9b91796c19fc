/*
 * Runs a registration screen where a doctor enters personal and clinic details and must confirm a
 * one-time code before the account is created on the server. On start it loads specialisations,
 * then countries, then states, as a chain of Volley requests, and each reply fills its spinner.
 * Save runs a fixed series of field and captcha checks, then asks the server whether the email or
 * registration number is already taken, and only then makes a code that is sent by SMS and by
 * mail. A correct code entered in the popup posts the form. A success reply starts two mails in
 * sequence and opens Login, and all callbacks share the form widgets, selected ids, current code
 * and one popup reference held in fields.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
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
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns every widget and request callback; the nested tasks and anonymous listeners read and write
 * its fields directly, so they all act on this one instance's state.
 */
public class ClinicMaster extends AppCompatActivity {
    /**
     * Form inputs bound in onCreate; otp is bound only when the OTP popup is built, so it is null
     * before the first popupotpwindow call.
     */
    EditText firstname,middlename,lastname,regnum,qualificatn,clinicname,city,clinicaddress,email,mobnum, landline,fromtime,totime,pincode,otp,captchatext,countrycode;
    /**
     * Country, state and specialisation are filled from server replies, while packtype's entries
     * come from the layout.
     */
    Spinner packtype,country,state,specialisation;
    Button refresh,save,ok;
    private Button Clear;
    /**
     * generateOtp, like otp and ok, belongs to the OTP popup and is rebound each time that popup
     * is inflated.
     */
    TextView subscription, generateOtp;
    ImageView captchadata;
    private ImageView help;
    /**
     * One PopupWindow reference serves the subscription, help and OTP popups; it points at
     * whichever opened last, and generatePIN reads it to decide whether a popup is on screen.
     */
    private PopupWindow popupWindow;
    /**
     * Shared progress dialog shown by the network calls and hidden in each of their callbacks; it
     * cannot be cancelled, so the user waits for a reply or an error.
     */
    private ProgressDialog progressDialog;
    /**
     * captcha_ans is the answer of the captcha now shown and changes on every generateCaptcha
     * call; sendmail selects which mail MyAsyncClass sends, beforeotp or afterotp.
     */
    private String captcha_ans = "",sendmail="";
    /**
     * formattedDate, currendate and Addeddate are computed once in onCreate; OTP holds the trimmed
     * code the user typed in the popup.
     */
    private String packagetype,formattedDate,OTP,currendate,Addeddate;
    GMailSender sender;
    private JSONObject jsonObject;
    private JSONArray json;
    /**
     * Spinner backing lists rebuilt by the set methods; a name list and its id list are meant to
     * be read at the same position.
     */
    private ArrayList<String> city_name,city_id,state_name,state_id,country_name,country_id,country_code,specialisation_name;
    /**
     * countryid is a spinner position as text and StateID comes from state_id; both are sent in
     * the registration body.
     */
    private String StateID,cityId,CityID,countryid,resultcon="",docsname,doctornumber,msgbody1,msgbody2,docfullname;
    private int intstate,intcountry,specialisatnId;
    /**
     * Mail fields copied in MyAsyncClass.onPreExecute so the worker thread does not touch the
     * widgets.
     */
    private String clinicName, adminemail, userName, userClinicAddress, userPhoneNumber,clinicContry,clinicState,clinicCity,packType,noCityState="false",expiryyear,stateId;
    private int hour, minute;
    private ImageButton Closedialog1;
    /**
     * Sent to the user in the after-OTP mail as the login password.
     */
    String password = "YOUR_DEFAULT_PASSWORD";
    /**
     * Needs letters, digits, dot, underscore or hyphen before @, then one or more labels each
     * ending in a dot, then a final run of letters; String.matches requires the whole text to fit.
     */
    String emailPattern = "[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+";
    /**
     * Characters filter2 rejects on the qualification and clinic name fields; it includes all ten
     * digits, so typed numbers are dropped there.
     */
    private String blockCharacterSet = "~`!@#$%^&*1234567890_+-=:;?/|()[].{}'><";
    /**
     * Characters filter1 rejects on the pin code field; it holds no letters or digits, so those
     * pass.
     */
    private String pinCodeCharacterSet="!@#$%^&*_+-=:;,?/|()[].{}'";
    LinearLayout linearCountry, linearState,linearCity,linearSpecialization;
    /**
     * Id passed to showDialog; onCreateDialog builds the time picker for it.
     */
    static final int TIME_DIALOG_ID = 1111;
    /**
     * Current code as text; generatePIN replaces it, so after a resend only the newest code is
     * accepted.
     */
    private String PINString;
    /**
     * Records which time field opened the picker; updateTime writes only to that field, and while
     * this is empty, as at startup, the time is written nowhere.
     */
    private String selectededittext = "";
    /**
     * Saves the picked time in hour and minute, then writes it to the field that selectededittext
     * names.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener(){
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minutes){
            hour = hourOfDay;
            minute = minutes;
            updateTime(hour, minute);
        }
    };
    /**
     * Letter-only filter: any non-letter in the inserted text drops the whole insertion and shows
     * a toast, unless the inserted text as a whole is one space; returning null keeps the text as
     * typed.
     */
    private InputFilter filter = new InputFilter() {
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Only the inserted range start to end is checked, not text already in the field.
            for (int i = start; i < end; i++) {
                if (!Character.isAlphabetic(source.charAt(i)) && !source.equals(" ")) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Enter_Only_Text), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();return "";
                }
            }return null;
        }
    };

    /**
     * Drops an insertion when the whole inserted text occurs as a contiguous run inside
     * pinCodeCharacterSet; typing # alone is dropped, while pasting 1# is kept because that pair
     * is not in the set.
     */
    private InputFilter filter1 = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
            if(src!=null && pinCodeCharacterSet.contains(""+src)){
                return "";
            }return null;
        }
    };

    /**
     * Same rule as filter1 against blockCharacterSet: typing 5 or % alone is dropped, while pasted
     * text is dropped only when it matches a contiguous run of the set, such as 123.
     */
    private InputFilter filter2 = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
            if(src!=null && blockCharacterSet.contains(""+src)){
                return "";
            }return null;
        }
    };
    /**
     * Binds widgets, computes dates, wires listeners and starts the chained loads; later steps use
     * widgets bound earlier, so the binding must come first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_master);
        // Any exception during setup is only printed, which leaves the listeners after the failing
        // step unset.
        try {
            linearSpecialization = (LinearLayout) findViewById(R.id.linerspecialisation);
            linearCountry = (LinearLayout) findViewById(R.id.linearcountry);
            linearState = (LinearLayout) findViewById(R.id.linearstate);
            linearCity = (LinearLayout) findViewById(R.id.linearcity);
            firstname = (EditText) findViewById(R.id.fname);
            middlename = (EditText) findViewById(R.id.mname);
            lastname = (EditText) findViewById(R.id.lname);
            regnum = (EditText) findViewById(R.id.regnum);
            qualificatn = (EditText) findViewById(R.id.qualification);
            // setFilters replaces whatever filters the field already had, including any length
            // limit set in the layout.
            qualificatn.setFilters(new InputFilter[]{filter2});
            clinicname = (EditText) findViewById(R.id.clinicname);
            clinicname.setFilters(new InputFilter[]{filter2});
            email = (EditText) findViewById(R.id.email);
            mobnum = (EditText) findViewById(R.id.mobnum);
            countrycode = (EditText) findViewById(R.id.countrycode);
            landline = (EditText) findViewById(R.id.landline);
            pincode = (EditText) findViewById(R.id.pincode);
            pincode.setFilters(new InputFilter[]{filter1});
            clinicaddress = (EditText) findViewById(R.id.clinicaddress);
            fromtime = (EditText) findViewById(R.id.fromtime);
            totime = (EditText) findViewById(R.id.totime);
            captchatext = (EditText) findViewById(R.id.editcaptcha);
            captchadata = (ImageView) findViewById(R.id.captchadata);
            subscription = (TextView) findViewById(R.id.subscription);
            packtype = (Spinner) findViewById(R.id.packagetype);
            state = (Spinner) findViewById(R.id.state);
            city = (EditText)findViewById(R.id.city);
            country = (Spinner) findViewById(R.id.country);
            specialisation = (Spinner) findViewById(R.id.specialisation);
            refresh = (Button) findViewById(R.id.refresh);
            save = (Button) findViewById(R.id.save);
            help = (ImageView) findViewById(R.id.help1);
            Clear = (Button) findViewById(R.id.Clear);
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);

            // currendate and formattedDate both hold today's date as yyyy-MM-dd; formattedDate
            // adds a midnight time part.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

            currendate = df.format(c.getTime());

            String formattedDate1 = df.format(c.getTime());
            formattedDate = formattedDate1+" 00:00:00.000";

            // Calendar.add clamps the day when the next month is shorter, so the 31st becomes the
            // 30th before a 30-day month; Addeddate is later sent as ExpiryDate.
            c.add(Calendar.MONTH, 1);
            Addeddate = df.format(c.getTime());
            System.out.println("Formatted Date"+formattedDate);

            // The picker starts at the current time; selectededittext is still empty, so this
            // updateTime call changes no field.
            final Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            updateTime(hour, minute);
            // getspecialisation's reply starts the country load and that starts the state load, so
            // all three spinners fill in sequence from this one call.
            generateCaptcha();
            getspecialisation();
            // Position 1 is also where the packtype listener returns the spinner when Premium is
            // chosen.
            packtype.setSelection(1);

            subscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupSubscriptionDetail();
                }
            });

            // Returning false lets the field still handle the touch; showDialog reuses the one
            // managed instance made by onCreateDialog, so repeated touches show the same picker.
            fromtime.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v,MotionEvent event){
                    selectededittext = "fromtime";
                    showDialog(TIME_DIALOG_ID);
                    return false;
                }
            });

            // Resets the form by finishing this activity and starting a fresh one, which repeats
            // every load and makes a new captcha.
            Clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                            finish();
                            Intent intent = new Intent(ClinicMaster.this,ClinicMaster.class);
                            startActivity(intent);
                }
            });

            totime.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    selectededittext = "totime";
                    showDialog(TIME_DIALOG_ID);
                    return false;
                }
            });

            SpannableString content = new SpannableString(getResources().getString(R.string.Know_more_about_subscription));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            subscription.setText(content);

            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupTextHelp();
                }
            });

            // Standard sets packagetype to 1; Premium is refused and the spinner moves back to
            // position 1. Any other item leaves packagetype as it was, which is null until one of
            // these two is chosen.
            packtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (adapterView.getSelectedItem().toString().equalsIgnoreCase("Standard")) {
                        packagetype = "1";
                    } else if (adapterView.getSelectedItem().toString().equalsIgnoreCase("Premium")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.You_Cannot_Select_Premium_Package_Type_In_Trial_Version), Toast.LENGTH_SHORT).show();
                        packtype.setSelection(1);
                        packagetype = "1";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Runs the checks in a fixed order and stops at the first failure with a toast, a red
            // field background or both; only when every check passes does it start the server
            // duplicate check.
            save.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onClick(View v) {
                    String Emailname = email.getText().toString().trim();
                    String Regno = regnum.getText().toString().trim();
                    // Both names must be non-blank after trimming; otherwise both fields are
                    // marked and nothing else is checked.
                    if ((!firstname.getText().toString().trim().equalsIgnoreCase("")) && (!lastname.getText().toString().trim().equalsIgnoreCase(""))
                            && (!firstname.getText().toString().equalsIgnoreCase(" ") && (!lastname.getText().toString().equalsIgnoreCase(" ")))) {
                        
                        int firstlenth=firstname.getText().toString().trim().length();
                        int lastlenth=lastname.getText().toString().trim().length();
                        int qualigicationlenth=qualificatn.getText().toString().trim().length();
                        int Clinicaddreslenth=clinicaddress.getText().toString().trim().length();
                        int clinicnamelenth=clinicname.getText().toString().trim().length();
                        int vitylenth=city.getText().toString().trim().length();
                        int ragistrationno=regnum.getText().toString().trim().length();

                        // Trimmed length must be 2 to 49, so a 50-character first name fails with
                        // the first-name toast.
                        if (firstlenth >= 2 && firstlenth <50) {
                            
                            if (lastlenth >=2 && lastlenth <50) {
                            
                                // This emptiness test uses untrimmed text, so a clinic name of two
                                // spaces passes here and then fails the trimmed length check
                                // below.
                                if ((!clinicname.getText().toString().equalsIgnoreCase("")) && (!clinicname.getText().toString().equalsIgnoreCase(" "))) {
                                    
                                    // At least 10 characters after trimming, with no upper bound.
                                    if (clinicnamelenth>= 10) {
                                        
                                        if ((!qualificatn.getText().toString().equalsIgnoreCase(""))&& (!qualificatn.getText().toString().equalsIgnoreCase(" ")) ){
                                            
                                            // Qualification must be 3 to 49 characters after
                                            // trimming.
                                            if ((qualigicationlenth >= 3) &&(qualigicationlenth < 50)){
                                                
                                                // The spinner has no items until the specialisation
                                                // reply arrives; a null selection then counts as
                                                // invalid instead of throwing.
                                                if (specialisation.getSelectedItem() != null && !specialisation.getSelectedItem().toString().equalsIgnoreCase("--Specialisation--")) {
                                                    
                                                    if ((!regnum.getText().toString().equalsIgnoreCase("")) && (!regnum.getText().toString().equalsIgnoreCase(" "))) {
                                                        
                                                        // At least 4 trimmed characters; the format is not
                                                        // checked.
                                                        if (ragistrationno >= 4) {
                                                            
                                                            if ((!email.getText().toString().equalsIgnoreCase("")) && email.getText().toString().trim().matches(emailPattern)) {
                                                                
                                                                // Placeholders are recognised by their text, Country
                                                                // and State, not by position; setstate leaves the
                                                                // State entry last, and it is still rejected here.
                                                                if (country.getSelectedItem() != null && !country.getSelectedItem().toString().equalsIgnoreCase("Country")) {
                                                                    
                                                                    if (state.getSelectedItem() != null && !state.getSelectedItem().toString().equalsIgnoreCase("State")) {
                                                                        
                                                                        if ((!city.getText().toString().equalsIgnoreCase("")) && (!city.getText().toString().equalsIgnoreCase(" ")))  {
                                                                            
                                                                            // City is free text of 3 to 34 trimmed characters.
                                                                            if (vitylenth >= 3 && vitylenth < 35) {
                                                                                
                                                                                if (!pincode.getText().toString().trim().equalsIgnoreCase("")) {
                                                                                    
                                                                                    // Pin length uses the raw text, so spaces count; 5
                                                                                    // or 6 characters pass.
                                                                                    if (pincode.getText().length() >= 5 && pincode.getText().length() <= 6) {
                                                                                        
                                                                                        // Mobile must be exactly 10 raw characters; this
                                                                                        // check does not test that they are digits.
                                                                                        if ((!mobnum.getText().toString().equalsIgnoreCase("")) && mobnum.getText().length() == 10) {
                                                                                            
                                                                                            if (!clinicaddress.getText().toString().equalsIgnoreCase("")) {
                                                                                                
                                                                                                if (Clinicaddreslenth >= 15) {
                                                                                                    
                                                                                                    // Rejects the packtype placeholder text Subscription
                                                                                                    // Type.
                                                                                                    if (!packtype.getSelectedItem().toString().equalsIgnoreCase("Subscription Type")) {
                                                                                                        
                                                                                                        // Exact, case-sensitive match of the untrimmed input
                                                                                                        // with captcha_ans; an empty input fails on its own.
                                                                                                        if (captchatext.getText().toString().equals(captcha_ans) && !captchatext.getText().toString().trim().equalsIgnoreCase("")) {
                                                                                                            
                                                                                                                // When sent, the duplicate-check request builds its
                                                                                                                // own body from the email and registration fields.
                                                                                                                RequestParams params = new RequestParams();
                                                                                                                params.put("Email", Emailname);
                                                                                                                params.put("RegNo", Regno);
                                                                                                                invokeWSformailcheck(params);
                                                                                                                
                                                                                                        } else {
                                                                                                            // A wrong answer also replaces the captcha, so each
                                                                                                            // image allows one attempt.
                                                                                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Invalid_Captcha), Toast.LENGTH_SHORT).show();
                                                                                                            captchatext.setText("");
                                                                                                            generateCaptcha();
                                                                                                            captchatext.setBackgroundResource(R.drawable.error_rounded_corner);
                                                                                                        }
                                                                                                        
                                                                                                    } else {
                                                                                                        Toast toast=Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Select_Valid_Subscription_Type), Toast.LENGTH_SHORT);
                                                                                                        toast.setGravity(Gravity.CENTER,0,0);
                                                                                                        toast.show();
                                                                                                    }
                                                                                                    
                                                                                                }else {
                                                                                                    Toast.makeText(ClinicMaster.this, getResources().getString(R.string.Please_Enter_minimum_15_character_in_Address), Toast.LENGTH_LONG).show();
                                                                                                }
                                                                                            
                                                                                            }else {
                                                                                                // In these failure branches the failing field gets
                                                                                                // the error background and some others are reset to
                                                                                                // normal; fields not listed keep any error
                                                                                                // background from an earlier failed attempt.
                                                                                                firstname.setBackgroundResource(R.drawable.normal_edittext);
                                                                                                middlename.setBackgroundResource(R.drawable.normal_edittext);
                                                                                                lastname.setBackgroundResource(R.drawable.normal_edittext);
                                                                                                pincode.setBackgroundResource(R.drawable.normal_edittext);
                                                                                                mobnum.setBackgroundResource(R.drawable.normal_edittext);
                                                                                                fromtime.setBackgroundResource(R.drawable.normal_edittext);
                                                                                                totime.setBackgroundResource(R.drawable.normal_edittext);
                                                                                                captchatext.setBackgroundResource(R.drawable.normal_edittext);
                                                                                                clinicaddress.setBackgroundResource(R.drawable.error_rounded_corner);

                                                                                            }
                                                                                        } else {
                                                                                            Toast toast=Toast.makeText(getApplicationContext(), getResources().getString(R.string.Valid_MobileNo), Toast.LENGTH_SHORT);
                                                                                            toast.setGravity(Gravity.CENTER,0,0);
                                                                                            toast.show();
                                                                                            pincode.setBackgroundResource(R.drawable.normal_edittext);
                                                                                            fromtime.setBackgroundResource(R.drawable.normal_edittext);
                                                                                            totime.setBackgroundResource(R.drawable.normal_edittext);
                                                                                            clinicaddress.setBackgroundResource(R.drawable.normal_edittext);
                                                                                            captchatext.setBackgroundResource(R.drawable.normal_edittext);
                                                                                            firstname.setBackgroundResource(R.drawable.normal_edittext);
                                                                                            middlename.setBackgroundResource(R.drawable.normal_edittext);
                                                                                            lastname.setBackgroundResource(R.drawable.normal_edittext);
                                                                                            mobnum.setBackgroundResource(R.drawable.error_rounded_corner);
                                                                                        }
                                                                                    }else {
                                                                                        Toast.makeText(ClinicMaster.this, getResources().getString(R.string.Please_Enter_Valid_Pin_Code), Toast.LENGTH_LONG).show();
                                                                                    }
                                                                                } else {
                                                                                    // An empty pin code only marks the field; no toast
                                                                                    // is shown.
                                                                                    pincode.setBackgroundResource(R.drawable.error_rounded_corner);
                                                                                    mobnum.setBackgroundResource(R.drawable.normal_edittext);
                                                                                    fromtime.setBackgroundResource(R.drawable.normal_edittext);
                                                                                    totime.setBackgroundResource(R.drawable.normal_edittext);
                                                                                    city.setBackgroundResource(R.drawable.normal_edittext);
                                                                                    clinicaddress.setBackgroundResource(R.drawable.normal_edittext);
                                                                                    captchatext.setBackgroundResource(R.drawable.normal_edittext);
                                                                                    firstname.setBackgroundResource(R.drawable.normal_edittext);
                                                                                    middlename.setBackgroundResource(R.drawable.normal_edittext);
                                                                                    lastname.setBackgroundResource(R.drawable.normal_edittext);
                                                                                }
                                                                            }else {
                                                                                Toast.makeText(ClinicMaster.this, getResources().getString(R.string.Please_Select_Valid_City_Name), Toast.LENGTH_LONG).show();
                                                                            }
                                                                        } else {
                                                                            // An empty city likewise only marks the field, with
                                                                            // no toast.
                                                                            firstname.setBackgroundResource(R.drawable.normal_edittext);
                                                                            middlename.setBackgroundResource(R.drawable.normal_edittext);
                                                                            lastname.setBackgroundResource(R.drawable.normal_edittext);
                                                                            pincode.setBackgroundResource(R.drawable.normal_edittext);
                                                                            mobnum.setBackgroundResource(R.drawable.normal_edittext);
                                                                            fromtime.setBackgroundResource(R.drawable.normal_edittext);
                                                                            totime.setBackgroundResource(R.drawable.normal_edittext);
                                                                            clinicaddress.setBackgroundResource(R.drawable.normal_edittext);
                                                                            captchatext.setBackgroundResource(R.drawable.normal_edittext);
                                                                            email.setBackgroundResource(R.drawable.normal_edittext);
                                                                            clinicaddress.setBackgroundResource(R.drawable.normal_edittext);
                                                                            regnum.setBackgroundResource(R.drawable.normal_edittext);
                                                                            city.setBackgroundResource(R.drawable.error_rounded_corner);
                                                                        }
                                                                    } else {
                                                                        Toast toast=Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Select_Valid_State), Toast.LENGTH_SHORT);
                                                                        toast.setGravity(Gravity.CENTER,0,0);
                                                                        toast.show();
                                                                    }
                                                                } else {
                                                                    Toast toast=Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Select_Valid_Country), Toast.LENGTH_SHORT);
                                                                    toast.setGravity(Gravity.CENTER,0,0);
                                                                    toast.show();
                                                                }
                                                            } else {
                                                                Toast toast=Toast.makeText(getApplicationContext(), getResources().getString(R.string.Valid_EmailID), Toast.LENGTH_SHORT);
                                                                toast.setGravity(Gravity.CENTER,0,0);
                                                                toast.show();
                                                                firstname.setBackgroundResource(R.drawable.normal_edittext);
                                                                middlename.setBackgroundResource(R.drawable.normal_edittext);
                                                                lastname.setBackgroundResource(R.drawable.normal_edittext);
                                                                clinicname.setBackgroundResource(R.drawable.normal_edittext);
                                                                qualificatn.setBackgroundResource(R.drawable.normal_edittext);
                                                                linearSpecialization.setBackgroundResource(R.drawable.normal_edittext);
                                                                regnum.setBackgroundResource(R.drawable.normal_edittext);
                                                                email.setBackgroundResource(R.drawable.error_rounded_corner);
                                                            }
                                                        } else {
                                                            Toast toast=Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Enter_Valid_Dr_Ragistration_No), Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER,0,0);
                                                            toast.show();
                                                        }
                                                    } else {
                                                        firstname.setBackgroundResource(R.drawable.normal_edittext);
                                                        middlename.setBackgroundResource(R.drawable.normal_edittext);
                                                        lastname.setBackgroundResource(R.drawable.normal_edittext);
                                                        clinicname.setBackgroundResource(R.drawable.normal_edittext);
                                                        qualificatn.setBackgroundResource(R.drawable.normal_edittext);
                                                        linearSpecialization.setBackgroundResource(R.drawable.normal_edittext);
                                                        regnum.setBackgroundResource(R.drawable.error_rounded_corner);
                                                    }
                                                } else {
                                                    Toast toast=Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Select_Valid_Specialisation), Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER,0,0);
                                                    toast.show();
                                                    firstname.setBackgroundResource(R.drawable.normal_edittext);
                                                    middlename.setBackgroundResource(R.drawable.normal_edittext);
                                                    lastname.setBackgroundResource(R.drawable.normal_edittext);
                                                    clinicname.setBackgroundResource(R.drawable.normal_edittext);
                                                    qualificatn.setBackgroundResource(R.drawable.normal_edittext);
                                                    linearSpecialization.setBackgroundResource(R.drawable.error_rounded_corner);

                                                }
                                            }else {
                                                firstname.setBackgroundResource(R.drawable.normal_edittext);
                                                middlename.setBackgroundResource(R.drawable.normal_edittext);
                                                lastname.setBackgroundResource(R.drawable.normal_edittext);
                                                clinicname.setBackgroundResource(R.drawable.normal_edittext);
                                                qualificatn.setBackgroundResource(R.drawable.error_rounded_corner);
                                            }
                                        }else {
                                            firstname.setBackgroundResource(R.drawable.normal_edittext);
                                            middlename.setBackgroundResource(R.drawable.normal_edittext);
                                            lastname.setBackgroundResource(R.drawable.normal_edittext);
                                            clinicname.setBackgroundResource(R.drawable.normal_edittext);
                                            qualificatn.setBackgroundResource(R.drawable.error_rounded_corner);
                                        }
                                    }else {
                                        Toast.makeText(ClinicMaster.this, getResources().getString(R.string.Please_Enter_Valid_Clinic_Name), Toast.LENGTH_LONG).show();
                                    }
                                }else {
                                    firstname.setBackgroundResource(R.drawable.normal_edittext);
                                    middlename.setBackgroundResource(R.drawable.normal_edittext);
                                    lastname.setBackgroundResource(R.drawable.normal_edittext);
                                    clinicname.setBackgroundResource(R.drawable.error_rounded_corner);
                                }
                            }else {
                                Toast.makeText(ClinicMaster.this, getResources().getString(R.string.Please_Enter_Valid_Last_Name), Toast.LENGTH_LONG).show();
                            }
                        }else {
                            Toast.makeText(ClinicMaster.this, getResources().getString(R.string.Please_Enter_Valid_First_Name), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        firstname.setBackgroundResource(R.drawable.error_rounded_corner);
                        lastname.setBackgroundResource(R.drawable.error_rounded_corner);
                    }
                }
            });

            // Gives a new image and clears the answer; captcha_ans is replaced, so the old answer
            // stops working.
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    generateCaptcha();
                    captchatext.setText("");
                }
            });

            // On the placeholder the state list is reset to a single State entry with id 0;
            // otherwise the states for the chosen position are requested.
            country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i1, long l) {
                    if (country.getSelectedItem().toString().trim().equalsIgnoreCase("Country")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Select_Valid_Country), Toast.LENGTH_SHORT).show();
                        state_name = new ArrayList<>();
                        state_id = new ArrayList<>();
                        state_name.add(0, "State");
                        state_id.add(0, "0");
                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(ClinicMaster.this,
                                android.R.layout.simple_spinner_item, state_name);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        state.setAdapter(spinnerAdapter);
                        state.setSelection(0);
                    } else {
                        // countryid is the spinner position as text, not a value from country_id;
                        // callstateapi posts the same position.
                        countryid = String.valueOf(i1);
                        intcountry = i1;
                        // country_name has the placeholder at index 0 and country_code has none,
                        // so position i1 maps to country_code index i1-1; position 1 shows the
                        // first reply row's code.
                        countrycode.setText(country_code.get(i1-1));
                        System.out.println("Country Item Selected Id" + i1);
                        callstateapi(i1);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i2, long l) {
                    // Choosing the placeholder only warns, and StateID keeps its previous value.
                    if (state.getSelectedItem().toString().trim().equalsIgnoreCase("State")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Select_Valid_State), Toast.LENGTH_SHORT).show();
                    } else {
                        // state_id is built in the same order as state_name, so this position
                        // yields the id of the name shown.
                        StateID=state_id.get(i2);
                        intstate = i2;
                        noCityState="true";
                        System.out.println("State Item Selected Id" + StateID);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            specialisation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i3, long l) {
                    // Stores the position, where 0 is the placeholder; this position is what is
                    // later sent as Specilization.
                    specialisatnId = i3;
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inflates the subscription popup at full width, centred, into popupWindow; exit only
     * dismisses it and leaves the reference set.
     */
    private void popupSubscriptionDetail(){
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.subscription_popup, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        ImageView view1 = (ImageView) popupView.findViewById(R.id.subtable);
        ImageView exit = (ImageView) popupView.findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Builds the OTP texts from PINString and sends the code twice, by SMS through invokeWS1 and
     * by mail through MyAsyncClassOtpSend; generatePIN sets PINString before any call reaches
     * here.
     */
    private void sendMessage(){
        // This docsname is a local that hides the field of the same name; the parts are trimmed
        // and joined with single spaces, so an empty middle name leaves two spaces.
        String docsname = firstname.getText().toString().trim() + " " + middlename.getText().toString().trim() + " " +lastname.getText().toString().trim();
        doctornumber = mobnum.getText().toString().trim();
        String msgbody = "Dear " + docsname+ "," ;
        // msgbody1 goes into the SMS query string and starts with a percent-encoded line break;
        // msgbody2 is the plain form used as the mail body.
        msgbody1 = "%0D%0AOTP Of Medora's PW is : " + PINString ;
        msgbody2 = " OTP Of Medora's PW is : " + PINString ;
        System.out.println("\n Doctor's Number is" + doctornumber);
        System.out.println("\n Message Body is" + msgbody);
        // invokeWS1 reads msgbody1, so msgbody1 must be assigned before this call.
        invokeWS1(doctornumber,msgbody);
        new MyAsyncClassOtpSend().execute();
    }

    /**
     * Sends one SMS by HTTP GET with a query built by plain string concatenation; the base address
     * comes from the sms.url system property with a built-in default, and the text is msgbody
     * followed by msgbody1.
     */
    public void invokeWS1(String number,String msgbody){
        try{
                progressDialog.show();
                AsyncHttpClient client = new AsyncHttpClient();
                try {
                    client.get(System.getProperty("sms.url", "http://thinksms.net/pushsms.php") + "?username=YOUR_SMS_USERNAME&password=YOUR_SMS_PASSWORD&sender=YOUR_SENDER_ID&to=" + number + "&message="+ msgbody + msgbody1 + "&priority=11", new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            progressDialog.hide();
                        }
                        @Override
                        public void onFailure(int statusCode,Throwable error,String content) {
                            progressDialog.hide();
                            // 404 and 500 get their own messages; any other failure, including no
                            // status from a lost connection, shows the network message.
                            if(statusCode == 404){
                                Toast.makeText(getApplicationContext(),getResources().getString(R.string.statuscode404),Toast.LENGTH_LONG).show();
                            }else if(statusCode == 500){
                                Toast.makeText(getApplicationContext(),getResources().getString(R.string.statuscode500),Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(getApplicationContext(),getResources().getString(R.string.pleasechecknetwork),Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Posts the country spinner position i under the key sate_id and refills the state spinner
     * from the reply.
     */
    private void callstateapi(final int i){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,Login.serverIp+"getsatelist/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("Statelist" + response);
                        setstate(response);
                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(ClinicMaster.this,
                                android.R.layout.simple_spinner_item, state_name);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        state.setAdapter(spinnerAdapter);
                        // For country position 101 the spinner is preset to position 21 and
                        // StateID to 22 directly. Other countries start at position 0, which after
                        // setstate is the first real state, or the placeholder when the reply is
                        // empty.
                        if(intcountry == 101){
                            state.setSelection(21);
                            StateID="22";
                        }else{
                            state.setSelection(0);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On error the state spinner keeps its previous list.
                        Toast.makeText(ClinicMaster.this,getResources().getString(R.string.pleasechecknetwork), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            // Volley calls getParams when it builds the form body; i was captured when the request
            // was created.
            @Override
            protected Map<String, String> getParams() {
                String countryId = String.valueOf(i);
                Map<String, String> params = new HashMap<String, String>(); // Provide the parameters
                params.put("sate_id", countryId);
                return params;
            }
        };
        // Queued through AppController with the tag string_req, which most requests here share.
        AppController.getInstance().addToRequestQueue(stringRequest, "string_req");
    }

    /**
     * Starts the mail chain: the before-OTP mail goes first, and MyAsyncClass.onPostExecute then
     * starts the after-OTP mail through sendmailafter.
     */
    private void sendmail(){
        sendmail = "beforeotp";
        new MyAsyncClass().execute();
    }
    private void sendmailafter(){
        sendmail = "afterotp";
        new MyAsyncClass().execute();
    }
    /**
     * Makes a new captcha, shows its image and keeps its answer; called at startup, on refresh and
     * after a wrong answer.
     */
    private void generateCaptcha(){
        Captcha c = new TextCaptcha(300, 100, 5, TextCaptcha.TextOptions.NUMBERS_AND_LETTERS);
        captchadata.setImageBitmap(c.image);
        captcha_ans = c.answer;
    }

    /**
     * Builds the OTP popup, rebinds otp, generateOtp, ok and Closedialog1 to its views, and sends
     * the current code as the popup appears.
     */
    private void popupotpwindow(){
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.otp_popup_window, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        otp = (EditText) popupView.findViewById(R.id.otp);
        generateOtp = (TextView) popupView.findViewById(R.id.generateotp);
        ok = (Button) popupView.findViewById(R.id.ok);
        Closedialog1 = (ImageButton)popupView.findViewById(R.id.closebutton);
        SpannableString content1 = new SpannableString(getResources().getString(R.string.Generate_New_OTP));
        content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
        generateOtp.setText(content1);
        // The first code is sent here, so opening the popup and sending the code happen together.
        sendMessage();

        // Setting popupWindow to null makes the next generatePIN open a fresh popup instead of
        // only resending.
        Closedialog1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    OTP = otp.getText().toString().trim();
                    // Compares the untrimmed input with PINString ignoring case, while OTP keeps
                    // the trimmed copy; a stray space therefore makes the comparison fail.
                    if (otp.getText().toString().equalsIgnoreCase(PINString)) {
                        popupWindow.dismiss();
                        popupWindow = null;
                        // Only a matching code leads on to the registration request.
                        sendDataToDB();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Incorrect_OTP), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Clears the input and makes a new code; this popup is showing, so generatePIN only
        // resends and opens no second popup.
        generateOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otp.setText("");
                generatePIN();
            }
        });
    }

    /**
     * Called after a clean duplicate check and from the new-code link; each call replaces
     * PINString, so older codes stop matching.
     */
    public void generatePIN() {
        // four-digit OTP in the range 1000..9999
        int PINint = new SecureRandom().nextInt(9000) + 1000;
        PINString = String.valueOf(PINint);
        // The help and subscription popups share popupWindow and leave it set once closed.
        if(popupWindow == null || !popupWindow.isShowing()){
            // Opening the popup sends the new code itself; the else branch covers a popup already
            // on screen, normally the OTP popup after the new-code link, where only a resend is
            // needed.
            popupotpwindow();
        }else {
            sendMessage();
        }
    }

    /**
     * Checks the email format, then the required fields, then calls invokeWS; the email toast wins
     * when both fail, and invokeWS builds its request body in its own getParams from the live
     * fields.
     */
    private void sendDataToDB() {
        // docfullname is read later by the after-OTP mail; here the name parts are untrimmed and
        // joined with spaces.
        docfullname = firstname.getText().toString() + " " + middlename.getText().toString() + " " + lastname.getText().toString();
        String fname = firstname.getText().toString();
        String mname = middlename.getText().toString();
        String lname = lastname.getText().toString();
        String clinicsname = clinicname.getText().toString().trim();
        String qualification = qualificatn.getText().toString();
        String registerationnum = regnum.getText().toString();
        String emailid = email.getText().toString().trim();
        String mobilenum = mobnum.getText().toString().trim();
        String landlineno = landline.getText().toString().trim();
        String clinictimefrom=fromtime.getText().toString();
        String clinictimetill=totime.getText().toString();
        String countryname=country.getSelectedItem().toString();
        String statename=state.getSelectedItem().toString();
        String cityname=city.getText().toString();
        String pin=pincode.getText().toString();
        String clinicadd=clinicaddress.getText().toString().trim();
        String packtype=packagetype;
        String sysdate=formattedDate;
        String expiryyr="1";
        String specialisation_Id = String.valueOf(specialisatnId);
        String flag="1";
        RequestParams params = new RequestParams();
        // Tests the trimmed email against emailPattern, as the save check did.
        if (emailid.matches(emailPattern)) {
            if ((!fname.equalsIgnoreCase("")) && (!lname.equalsIgnoreCase("")) && (!clinicsname.equalsIgnoreCase(""))
                    && (!emailid.equalsIgnoreCase("")) && (!mobilenum.equalsIgnoreCase("")) && (!clinicadd.equalsIgnoreCase(""))) {
                params.put("Name", fname);
                params.put("Middle_Name", mname);
                params.put("Last_Name", lname);
                params.put("ClinicName", clinicsname);
                params.put("Qualification", qualification);
                params.put("Registration_no", registerationnum);
                params.put("Email", emailid);
                params.put("mobile", mobilenum);
                params.put("Landline_no", landlineno);
                params.put("INTime", clinictimefrom);
                params.put("OUTTime", clinictimetill);
                params.put("Country", countryname);
                params.put("CountryID", countryid);
                params.put("State", statename);
                params.put("StateID", StateID);
                params.put("City", cityname);
                params.put("CityID",CityID);
                params.put( "PinCode",pin);
                params.put("ClinicAddress",clinicadd);
                params.put("PackageType",packtype);
                params.put("SystemDate",sysdate);
                params.put("ExpiryYear",expiryyr);
                params.put("otp",OTP);
                params.put("Specilization", specialisation_Id);
                params.put("Flag",flag);
                invokeWS(params);

            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Fill_All_The_Information), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Valid_EmailID), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Asks the server whether the email or registration number is already registered; only a reply
     * where both values equal 0 moves on to generatePIN.
     */
    public void invokeWSformailcheck(final RequestParams params){
        try{
            progressDialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST,Login.serverIp+"checkemailreg/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println(response);
                            progressDialog.hide();
                            try {
                                JSONObject obj = new JSONObject(response);
                                // email is tested before registration_no, so when both are taken
                                // only the email message appears; a missing key throws, and the
                                // catch shows a toast.
                                if(!obj.getString("email").equals("0")){
                                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.Email_Id_Already_Exists),Toast.LENGTH_SHORT).show();
                                }else if(!obj.getString("registration_no").equals("0")){
                                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.Dr_Ragister_No_Already_exists),Toast.LENGTH_SHORT).show();
                                }else{
                                    generatePIN();
                                }
                            }catch (Exception e){
                               Toast.makeText(getApplicationContext(), "Error Occured [Server's JSON response might be invalid]!", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            progressDialog.hide();
                            Toast.makeText(ClinicMaster.this,getResources().getString(R.string.pleasechecknetwork), Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                // Reads the body from the form at send time, under the keys Email and
                // Registration_no.
                @Override
                protected Map<String, String> getParams() {
                    String Emailname = email.getText().toString().trim();
                    String Regno = regnum.getText().toString().trim();
                    Map<String, String> params = new HashMap<String, String>(); // Provide the parameters
                    params.put("Email", Emailname);
                    params.put("Registration_no", Regno);
                    return params;
                }
            };
            // Timeout is 50000 ms; retry rethrows the error, so Volley makes no second attempt and
            // the error listener runs whatever the count.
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
                public void retry(VolleyError volleyError) throws VolleyError {
                    throw volleyError;
                }
            });

            AppController.getInstance().addToRequestQueue(stringRequest, "string_req");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the registration; status 1 shows success, starts the mail chain and opens Login, and
     * any other status is reported as an existing email.
     */
    public void invokeWS(final RequestParams params){
        try{
            progressDialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST,Login.serverIp+"registermobileapp/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.hide();
                            try {
                                System.out.println(response);
                                JSONObject results = new JSONObject(response);
                                String status = results.getString("status");
                                if(status.equals("1")){
                                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.Registration_SuccessfulCheck_Your_Email_For_Login_Details),Toast.LENGTH_LONG).show();
                                    // sendmail starts an AsyncTask and returns at once, so Login
                                    // opens while the mails are still being sent; this activity is
                                    // not finished, so those tasks keep running.
                                    sendmail();
                                    navigatetoLogin();
                                }else{
                                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.Email_Id_Already_Exists),Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON or has no status key lands here.
                                Toast.makeText(getApplicationContext(),getResources().getString(R.string.Error_Occured),Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            System.out.println(response.toString());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            progressDialog.hide();
                            System.out.println(volleyError.toString());
                            Toast.makeText(ClinicMaster.this,getResources().getString(R.string.pleasechecknetwork), Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                // Read when Volley builds the body, so the values sent are the form as it stands
                // then; docfullname is also set here for the after-OTP mail.
                @Override
                protected Map<String, String> getParams() {

                   docfullname = firstname.getText().toString() + " " + middlename.getText().toString() + " " + lastname.getText().toString();
                   String fname = firstname.getText().toString();
                   String mname = middlename.getText().toString();
                   String lname = lastname.getText().toString();
                   String clinicsname = clinicname.getText().toString().trim();
                   String qualification = qualificatn.getText().toString();
                   String registerationnum = regnum.getText().toString();
                   String emailid = email.getText().toString().trim();
                   String mobilenum = mobnum.getText().toString().trim();
                   String landlineno = landline.getText().toString().trim();
                   String clinictimefrom=fromtime.getText().toString();
                   String clinictimetill=totime.getText().toString();
                   String countryname=country.getSelectedItem().toString();
                   String statename=state.getSelectedItem().toString();
                   String cityname=city.getText().toString();
                   String pin=pincode.getText().toString();
                   String clinicadd=clinicaddress.getText().toString().trim();
                   String packtype=packagetype;
                   // ExpiryYear carries today's yyyy-MM-dd date and ExpiryDate the date one month
                   // later, while PackageType is fixed at 0 and the chosen package goes under
                   // Version.
                   String sysdate=currendate;
                   String expiryyr= Addeddate ;
                   String specialisation_Id = String.valueOf(specialisatnId);

                    Map<String, String> params = new HashMap<String, String>(); // Provide the parameters
                    params.put("Name", fname);
                    params.put("Middle_Name", mname);
                    params.put("Last_Name", lname);
                    params.put("ClinicName", clinicsname);
                    params.put("Qualification", qualification);
                    params.put("Registration_no", registerationnum);
                    params.put("Email", emailid);
                    params.put("Landline_no", landlineno);
                    params.put("mobile", mobilenum);
                    params.put("INTime", clinictimefrom);
                    params.put("OUTTime", clinictimetill);
                    params.put("CountryID", countryid);
                    params.put("PackageType","0");
                    params.put("StateID", StateID);
                    params.put("City", cityname);
                    params.put( "PinCode",pin);
                    params.put("ClinicAddress",clinicadd);
                    params.put("Version",packtype);
                    params.put("ExpiryYear",sysdate);
                    params.put("ExpiryDate",expiryyr);
                    params.put("Specilization", specialisation_Id);
                    params.put("db_size","10");
                    System.out.println(params.toString());
                // StateID, countryid and packagetype can still be null when no choice was made, so
                // checkParams turns nulls into empty strings before encoding.
                return checkParams(params);}
            };
            // Same no-retry policy as the duplicate check, but with a 200000 ms timeout.
            stringRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 200000;
                }
                @Override
                public int getCurrentRetryCount() {
                    return 200000;
                }
                @Override
                public void retry(VolleyError volleyError) throws VolleyError {
                    throw volleyError;
                }
            });

            AppController.getInstance().addToRequestQueue(stringRequest, "string_req");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces null values with empty strings in place and returns the same map; changing the
     * value of an existing key is not a structural change, so doing it while iterating the entry
     * set raises no concurrent-modification error.
     */
    private Map<String, String> checkParams(Map<String, String> map){
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String, String> pairs = it.next();
            if(pairs.getValue() == null){
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Starts Login on top of this activity without finishing it, so Back from Login returns to the
     * form.
     */
    public void navigatetoLogin(){
        try {
            Intent homeIntent = new Intent(this, Login.class);
            startActivity(homeIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The managed-dialog mechanism calls this once per id; the picker opens at hour and minute as
     * they were when first built, in 12-hour mode.
     */
    @Override
    protected Dialog onCreateDialog(int id){
        switch (id)
        {
            case TIME_DIALOG_ID:
                return new TimePickerDialog(this,
                        timePickerListener, hour, minute,false);
        }
        return null;
    }

    /**
     * Pads to two digits: 7 becomes 07 and 12 stays 12.
     */
    private static String utilTime(int value) {
        if (value < 10)
            return "0" + String.valueOf(value);
        else
            return String.valueOf(value);
    }

    /**
     * Turns 24-hour time into a 12-hour label: 0 becomes 12 AM, 12 stays 12 PM, 13 becomes 1 PM
     * and 9 stays 9 AM; minutes are padded and hours are not, so 9 and 5 give 9:05 AM.
     */
    private  void updateTime(int hours, int mins){
        String timeSet="";
        String aTime;

        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12) {
            timeSet = "PM";
        } else{
            timeSet = "AM";
        }

        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        aTime = hours + ":" + minutes + " " + timeSet;
        // Nothing is written unless a time field opened the picker.
        if(selectededittext.equalsIgnoreCase("fromtime")){
            fromtime.setText(aTime);
        }else if(selectededittext.equalsIgnoreCase("totime")){
            totime.setText(aTime);
        }
    }

    /**
     * Blocking GET that returns the body as one string, or an empty string if the request throws;
     * it has to run off the main thread, as HttpAsyncTask does.
     */
    public static String GET(String url){
        InputStream inputStream = null;
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
            inputStream = httpResponse.getEntity().getContent();
            // A null content stream gives the literal text Did not work! in place of a body.
            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Reads every line and joins them with no separator, so a body of lines a and b comes back as
     * ab; the stream is closed only when reading ends without an exception.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        return result;
    }

    /**
     * GETs the country list, fills the spinner, selects position 101 and requests that position's
     * states; it runs only after the specialisation reply succeeds.
     */
    private void callcountryapi() {
        String tag_json_arry = "json_array_req";
        String url = Login.serverIp+"getcuntery/";
        // Creating volley request obj
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Kiran Array", response.toString());
                        setcountry(response);
                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(ClinicMaster.this,
                                android.R.layout.simple_spinner_item, country_name);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        country.setAdapter(spinnerAdapter);
                        // callstateapi is called directly with 101 and does not wait for the
                        // country listener.
                        country.setSelection(101);
                        callstateapi(101);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Kiran Array", "Error: " + error.getMessage());
                Toast.makeText(ClinicMaster.this, getResources().getString(R.string.pleasechecknetwork), Toast.LENGTH_LONG).show();
            }
        });
        AppController.getInstance().addToRequestQueue(req, tag_json_arry);
    }

    /**
     * Rebuilds specialisation_name with the placeholder at index 0, then each SpecialisationName
     * in reply order; SpecialisationID is only printed, so positions stand for specialisations
     * elsewhere. Malformed JSON leaves just the placeholder or a partial list.
     */
    private  void setspecialisation(String Responce){
        try {
            specialisation_name = new ArrayList<String>();
            specialisation_name.add(0,"--Specialisation--");
            json =new JSONArray(Responce);
                for(int i=0;i<json.length();i++){
                    JSONObject object = json.getJSONObject(i);
                    String specialisationName = object.getString("SpecialisationName");
                    String specialisation_id = object.getString("SpecialisationID");
                    System.out.println("Specialisation Id :"+specialisation_id);
                    specialisation_name.add(specialisationName);
                }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the three country lists; country_name starts with a placeholder and the other two
     * do not, so name position k matches code index k-1. A row without name, id or countrycode
     * stops the loop, cutting the lists off at that row.
     */
    private  void setcountry(JSONArray json){
        try {
            country_name = new ArrayList<String>();
            country_id = new ArrayList<String>();
            country_code = new ArrayList<String>();
            country_name.add(0,"Country");
                for(int i=0;i<json.length();i++){
                    JSONObject object = json.getJSONObject(i);
                    String countryName = object.getString("name");
                    String countryId = object.getString("id");
                    String countryCode = object.getString("countrycode");
                    country_name.add(countryName);
                    country_id.add(countryId);
                    country_code.add(i,countryCode);
                }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the city lists from json or jsonObject as resultcon selects; with any other resultcon
     * value they hold only the placeholder.
     */
    private  void setcity(){
        try {
            city_name = new ArrayList<String>();
            city_id = new ArrayList<String>();
            city_name.add(0,"City");
            if(resultcon.equalsIgnoreCase("json")){
                for(int i=0;i<json.length();i++){
                    JSONObject object = json.getJSONObject(i);
                    String cityName = object.getString("cityName");
                    cityId = object.getString("cityId");
                    // Inserting at index i moves the City placeholder forward each time, so it
                    // ends last, as in A, B, City; city_id has no placeholder, so real cities
                    // share positions in both lists.
                    city_name.add(i,cityName);
                    city_id.add(i,cityId);
                }
            }else if(resultcon.equalsIgnoreCase("jobject")){
                // The single-object case reads one city from jsonObject.
                for(int i=0;i<1;i++){
                    String cityName = jsonObject.getString("cityName");
                  cityId = jsonObject.getString("cityId");
                    city_name.add(i,cityName);
                    city_id.add(i,cityId);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Parses the reply array into state names and ids, both seeded with a placeholder at index 0.
     */
    private  void setstate(String responce){
        try {
            state_name = new ArrayList<String>();
            state_id = new ArrayList<String>();
            state_name.add(0,"State");
            state_id.add(0,"0");
            json =new JSONArray(responce);
            for(int i=0;i<json.length();i++){
                JSONObject object = json.getJSONObject(i);
                String stateName = object.getString("name");
                stateId = object.getString("id");
                // Each insert at index i lands before the placeholder, so rows A and B give names
                // A, B, State and ids idA, idB, 0: the placeholder ends last and names and ids
                // stay aligned.
                state_name.add(i,stateName);
                state_id.add(i,stateId);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the help text popup in the shared popupWindow; exit only dismisses it and leaves the
     * reference set.
     */
    private  void popupTextHelp(){
        try {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getSystemService(ClinicMaster.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popup_text_help, null);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            ImageView exit = (ImageView) popupView.findViewById(R.id.exit);
            TextView text = (TextView) popupView.findViewById(R.id.text);
            text.setText(getResources().getString(R.string.Clinicmastertext));
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts an empty form to fetch specialisations, fills that spinner, then starts the country
     * load; on error only a toast appears and the country and state lists are never requested.
     */
    private  void getspecialisation() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Login.serverIp + "getspilization/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        setspecialisation(response);
                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(ClinicMaster.this,
                                android.R.layout.simple_spinner_item, specialisation_name);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        specialisation.setAdapter(spinnerAdapter);
                        callcountryapi();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(ClinicMaster.this, getResources().getString(R.string.pleasechecknetwork), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>(); // Provide the parameters
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "string_req");
    }

    /**
     * Runs GET on the first URL in the background, then on the main thread parses the reply and
     * refills the specialisation, country or state spinner, chosen by which key name the reply
     * text contains.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... urls) {
            return GET(urls[0]);
        }
        @Override
        protected void onPostExecute(String result){
            try {
                progressDialog.hide();
                // A reply whose text contains null anywhere is skipped entirely, once the dialog
                // has been hidden.
                if(!result.contains("null")) {
                jsonObject = new JSONObject(result);
                if(result.contains("getSpecialisation")){
                    // The sequence }, occurs between objects in an array of two or more, so its
                    // presence picks the array reading; resultcon records the shape for setcity.
                    if(result.contains("},")){
                        json = jsonObject.getJSONArray("getSpecialisation");
                        resultcon = "json";
                    }else{
                        jsonObject = jsonObject.getJSONObject("getSpecialisation");
                        resultcon = "jobject";
                    }
                    setspecialisation(String.valueOf(json));
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(ClinicMaster.this,
                            android.R.layout.simple_spinner_item, specialisation_name);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    specialisation.setAdapter(spinnerAdapter);
                    callcountryapi();
                }else if(result.contains("getCountry")){
                    if(result.contains("},")){
                        json = jsonObject.getJSONArray("getCountry");
                        resultcon = "json";
                    }else{
                        jsonObject = jsonObject.getJSONObject("getCountry");
                        resultcon = "jobject";
                    }
                    setcountry(json);
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(ClinicMaster.this,
                            android.R.layout.simple_spinner_item, specialisation_name);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    country.setAdapter(spinnerAdapter);
                    country.setSelection(101);
                    callcountryapi();

                }else if(result.contains("getState")){
                    if(result.contains("},")){
                        json = jsonObject.getJSONArray("getState");
                        resultcon = "json";
                    }else{
                        jsonObject = jsonObject.getJSONObject("getState");
                        resultcon = "jobject";
                    }
                    setstate(String.valueOf(json));
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(ClinicMaster.this,
                            android.R.layout.simple_spinner_item, state_id);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    state.setAdapter(spinnerAdapter);
                    // Same preset as in callstateapi: position 21 and StateID 22 for country
                    // position 101.
                    if(intcountry == 101){
                        state.setSelection(21);
                        StateID="22";
                    }else{
                        state.setSelection(0);
                    }
                }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one of two mails in the background, chosen by sendmail; when the before-OTP mail
     * finishes it starts the after-OTP one.
     */
    class MyAsyncClass extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ClinicMaster.this);
            pDialog.setMessage("Please wait...");
            pDialog.show();
            // Form values are copied here on the main thread, so doInBackground reads only these
            // fields and never the widgets.
            userName = email.getText().toString();
            clinicName = clinicname.getText().toString();
            packType = packtype.getSelectedItem().toString();
            userClinicAddress = clinicaddress.getText().toString().trim();
            userPhoneNumber = mobnum.getText().toString().trim();
            docsname = firstname.getText().toString()+" "+middlename.getText().toString()+" "+lastname.getText().toString();
            clinicContry=country.getSelectedItem().toString().trim();
            clinicState=state.getSelectedItem().toString().trim();
            clinicCity=city.getText().toString().trim();
            adminemail="admin@medora.example";
            // A new sender is made for each task and stored in the shared sender field.
            sender = new GMailSender("support@medora.example", "YOUR_MAIL_PASSWORD");
        }

        @Override
        protected Void doInBackground(Void... mApi) {
            try {
                // The after-OTP mail goes to the entered email with name, clinic, package, start
                // date and the password field; it relies on docfullname being set by invokeWS or
                // sendDataToDB.
                if(sendmail.equalsIgnoreCase("afterotp")){
                    sender.sendMail("Registration Details of Medora's PW Application",
                            "\n\n Registration done successfully with PW app...\n\n  Dear Dr."+docsname+",\n\n\t\t   ---------User Details-------\n\n  Name : " + docfullname +
                                    "\n\n Clinic Name : " + clinicName + "\n\n Subscription Type : " +packType + "\n\n Subscription Start Date : "  + currendate +
                                    "\n\n\t\t ---------Login Details-------\n\n Email ID : " +userName + "\n\n Password : " + password +
                                    "\n\n Thanks & Regards, \n\n Medora Health Team", "support@medora.example", userName);
                }else if(sendmail.equalsIgnoreCase("beforeotp")) {
                    // The before-OTP mail sends the client's details to adminemail.
                    sender.sendMail("PW Registration (Trial Version)", "\t\t----Client's Detail----\n\n"
                            + " Doctor's Name : " +docsname + "\n\n Client's Clinic Name : " + clinicName + "\n\n Client's Package : " + packType +"\n\n Client's Package Startup Date : " + currendate +
                            "\n\n Client's Email : " + userName + "\n\n Client's Clinic Address : " + userClinicAddress
                            + "\n\n Country : " + clinicContry + "\n\n State : " + clinicState + "\n\n City : " + clinicCity +"\n\n Client's Mobile Number : "  + userPhoneNumber,
                            "support@medora.example", adminemail);
                }
            } catch (Exception ex) {
                // A failed send is only printed; onPostExecute still runs, so the second mail is
                // tried even when the first fails.
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialog.cancel();
            // sendmailafter sets sendmail to afterotp before starting the task, so the second
            // task's onPostExecute ends the chain.
            if (sendmail.equalsIgnoreCase("beforeotp")){
                sendmailafter();
            }
        }
    }

    /**
     * Mails msgbody2 to the entered email in the background, alongside the SMS request from
     * invokeWS1.
     */
    class MyAsyncClassOtpSend extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ClinicMaster.this);
            pDialog.setMessage("Please wait...");
            pDialog.show();
            // userName is refreshed from the email field and is the same field MyAsyncClass uses.
            userName = email.getText().toString();
            adminemail="admin@medora.example";
            sender = new GMailSender("support@medora.example", "YOUR_MAIL_PASSWORD");
        }

        @Override
        protected Void doInBackground(Void... mApi) {
            try {
                        sender.sendMail(" OTP for Medora's PW Application",msgbody2,
                                 "support@medora.example", userName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialog.cancel();
        }
    }
}
