/*
 * Logs in against the server with a username and password, either typed in or saved earlier in
 * Config. On start, if either saved value is empty the login form is shown; otherwise Reg runs at
 * once with the saved pair. Reg disables the form and posts an AUTH request. A "Welcome" reply
 * saves the credentials and the Packages string and opens Register. Any other reply, a JSON error
 * or a network error goes through rollback, which clears the saved credentials and shows the form.
 */
package com.jalriren.eg.points;

import Helpers.Config;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    Toolbar toolbar;
    Context context=this;
    Button register;
    EditText users, pass;
    LinearLayout login, splash;
    ProgressBar RegProgress;
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        RegProgress=findViewById(R.id.RegProgress);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        login = findViewById(R.id.login);
        splash = findViewById(R.id.splash);

        register = findViewById(R.id.register);
        users = findViewById(R.id.user_name);
        pass = findViewById(R.id.password);

        register.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                // Stops at the first empty field with an error on it; Reg runs only when both
                // fields have text.
                if (users.getText().length() < 1) {
                    users.setError("من فضلك أدخل اسم المستخدم");
                } else if (pass.getText().length() < 1) {
                    pass.setError("من فضلك ادخل كلمة المرور");
                } else {
                    Reg(users.getText().toString(), pass.getText().toString());
                }
            }
        });

        // Saved values are non-empty only after an earlier Welcome, because rollback writes empty
        // strings on every failure.
        String OldUsername = Config.GetUserName(context);
        String OldPassword = Config.GetPassword(context);

        if (OldUsername.isEmpty() || OldPassword.isEmpty()) {
            login.setVisibility(View.VISIBLE);
            splash.setVisibility(View.GONE);

        } else {
            Reg(OldUsername, OldPassword);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Shared by manual login and auto-login. The form is locked until rollback runs, and rollback
     * is called on every path handled below.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void Reg(final String User,final String Password)
    {
        users.setEnabled(false);
        pass.setEnabled(false);
        RegProgress.setVisibility(View.VISIBLE);
        register.setVisibility(View.GONE);

        // The request body is a JSON array holding one object with the credentials and the AUTH
        // transaction type.
        ArrayList<Map<String, Object>> jsonParams = new ArrayList<Map<String, Object>>();
        Map<String, Object> jParams = new ArrayMap<>();
        jParams.put("Username", User);
        jParams.put("Password",Password);
        jParams.put("TransactionType","AUTH");

        jsonParams.add(jParams);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, Config.URL, new JSONArray(jsonParams), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // Only the first element is read. An empty array throws JSONException, which
                    // is handled by rollback.
                    JSONObject jsonObject=response.getJSONObject(0);
                    if (jsonObject.has("Welcome"))
                    {
                        // Credentials are stored only after a "Welcome" reply, and after rollback,
                        // which gives the form back for when the user comes back to this screen.
                        // The Packages string is kept in Config for the package spinners.
                        rollback();
                        Config.SetUserAndPassword(context,User,Password);
                        Config.Packages=jsonObject.getString("Packages");
                        Intent intent=new Intent(context,Register.class);
                        startActivity(intent);
                    }
                    else
                    {
                        // On rejected credentials, the password is cleared and rollback wipes the
                        // saved pair.
                        pass.setText("");
                        rollback();
                        Toast.makeText(context, "من فضلك تاكد من بيانات الدخول", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    rollback();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rollback();
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(request);
    }

    /**
     * Wiping the saved pair means a failed auto-login shows the form on the next start instead of
     * retrying. On success it runs before the new pair is saved, so the stored pair is not lost.
     */
    public void rollback()
    {
        Config.SetUserAndPassword(context,"","");
        users.setEnabled(true);
        pass.setEnabled(true);
        RegProgress.setVisibility(View.GONE);
        register.setVisibility(View.VISIBLE);
        login.setVisibility(View.VISIBLE);
        splash.setVisibility(View.GONE);
    }
}
