/*
 * Login screen that checks both fields are filled and then POSTs Email and Password as form
 * parameters to serverIp + "login/" on the shared Volley queue. A JSON answer whose status is "1"
 * fills the public static role, store_id and db_name from the answer and selectedLanguage from the
 * spinner, then starts Home. Any other status shows an invalid-login toast, an unparsable answer
 * an error toast, and a network or HTTP error a check-network toast; in each of those cases the
 * screen stays. The register link opens ClinicMaster.
 */
package com.lorvovel.aaravsoftware.prescription;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Sign-in screen and launcher: checks e-mail and password on the server, keeps the session values and opens Home. */
public class Login extends AppCompatActivity {

    /**
     * The only place these are set. serverIp must end with a slash, since callers append the
     * endpoint path to it.
     */
    public static String serverIp = System.getProperty("server.url", "http://127.0.0.1:8000/"), db_name, role, selectedLanguage, store_id;

    /**
     * Bound once in onCreate after setContentView; the click listeners and the response callback
     * read them later.
     */
    EditText email, password;
    Spinner language;
    Button login;
    TextView register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        language = (Spinner) findViewById(R.id.language);
        login = (Button) findViewById(R.id.login);
        register = (TextView) findViewById(R.id.register);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trim is used only for this blank check, so a password made only of spaces
                // counts as empty.
                if (email.getText().toString().trim().equals("") || password.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Fill_All_The_Information), Toast.LENGTH_SHORT).show();
                } else {
                    // The e-mail goes out trimmed but the password exactly as typed, so its
                    // leading or trailing spaces reach the server.
                    invokeWS(email.getText().toString().trim(), password.getText().toString());
                }
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, ClinicMaster.class);
                startActivity(intent);
            }
        });
    }

    private void invokeWS(final String emailid, final String pass) {
        // The tag is attached to the request in the queue, where Volley can cancel requests by
        // tag.
        String tag_string_req = "string_req";
        // serverIp is read when the request is built, so a test that swaps it before the click
        // sends this request to the swapped server.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, serverIp + "login/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // getString throws JSONException when status is absent, which lands in
                            // the catch below; it also turns a numeric 1 into the text "1", which
                            // then matches.
                            if (obj.getString("status").equals("1")) {
                                // These are set one after another, so if store_id or db_name is
                                // missing the JSONException comes after role has already been
                                // replaced.
                                role = obj.getString("role");
                                store_id = obj.getString("store_id");
                                db_name = obj.getString("db_name");
                                // The language is read from the spinner when the answer arrives,
                                // not when Login was clicked.
                                selectedLanguage = language.getSelectedItem().toString();
                                Intent intent = new Intent(Login.this, Home.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Invalid_Login), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error_Occured), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Volley sends both transport failures and answers with a status outside
                        // 200 to 299 here.
                        Toast.makeText(Login.this, getResources().getString(R.string.pleasechecknetwork), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Email", emailid);
                params.put("Password", pass);
                return params;
            }
        };
        // Goes on the application-wide queue, which AppController creates on its first use.
        AppController.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }
}
