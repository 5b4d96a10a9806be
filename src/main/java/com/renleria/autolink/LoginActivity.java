/*
 * Signs the user in. A click on the login button reads both fields and posts them as form
 * parameters through the shared Volley queue, with a non-cancelable progress dialog shown
 * meanwhile. The session cookie is taken from the reply's headers while the reply is parsed, so it
 * is kept before onResponse runs. The JSON body then decides between a toast that keeps the user
 * here and storing the session details before switching to OverViewActivity. Both the success and
 * the error listener close the dialog.
 */
package com.renleria.autolink;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renleria.autolink.app.AppConfig;
import com.renleria.autolink.app.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher screen: posts the user's credentials to URL_LOGIN, keeps the session cookie and the
 * device name and expiry of the reply, then opens the overview.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText txtUsername;
    private EditText txtPassword;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        txtUsername = (EditText) findViewById(R.id.txt_username);
        txtPassword = (EditText) findViewById(R.id.txt_password);
        Button btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        // One dialog is reused for every attempt; since it cannot be cancelled, only hideDialog in
        // a listener closes it.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // Fields are read at click time and sent as they are, so empty input still goes to the
        // server and the server's reply decides the outcome.
        checkLogin(txtUsername.getText().toString(), txtPassword.getText().toString());
    }

    /**
     * A JSON reply with code "401" shows its message; any other code stores the device name and
     * expiry in "share_pref" and opens OverViewActivity.
     */
    private void checkLogin(final String username, final String password) {
        // AppController uses this as the request's tag and falls back to its own TAG only when the
        // string is empty.
        String tag_string_req = "req_login";
        pDialog.setMessage("Logging in ...");
        showDialog();

        // Volley runs parseNetworkResponse on a network thread but delivers both listeners on the
        // main thread, which is why they can touch the dialog, show toasts and start activities.
        StringRequest strReq = new StringRequest(Method.POST, AppConfig.URL_LOGIN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response);
                // The dialog is hidden before parsing, so it also closes when the body is not
                // valid JSON and the catch below runs.
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Only the exact code "401" counts as refused; any other code takes the
                    // success branch. A reply without "code" throws JSONException and ends in the
                    // "Json error" toast.
                    if (jObj.getString("code").equals("401")) {
                        Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        // If "deviceName" or "expire" is missing, getString throws before apply,
                        // so nothing is stored and the overview is not opened.
                        SharedPreferences.Editor editor = getSharedPreferences("share_pref", MODE_PRIVATE).edit();
                        editor.putString("device_name_pref", jObj.getString("deviceName"));
                        editor.putString("expire_pref", jObj.getString("expire"));
                        // apply writes to disk later, but it updates the in-memory preferences at
                        // once, so the activity started next already reads the new values.
                        editor.apply();
                        startActivity(new Intent(LoginActivity.this, OverViewActivity.class));
                        // finish removes the login screen from the back stack, so Back from the
                        // overview does not return here.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Login Error: " + error.getMessage());
                // Concatenating with "" turns a null error message into the text "null" instead of
                // passing null to the toast.
                Toast.makeText(getApplicationContext(), "" + error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body, so the keys must be the field
                // names the login endpoint reads.
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The reply's Set-Cookie header carries the session for every later request.
                AppController.get().checkSessionCookie(response.headers);
                // The cookie has already been kept by this point; super decodes the body into a
                // String using the reply's charset.
                return super.parseNetworkResponse(response);
            }
        };

        // The queue is created lazily on this first use.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    private void showDialog() {
        // The isShowing guards make repeated show or hide calls harmless, for example a second
        // click while a request is still pending.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
