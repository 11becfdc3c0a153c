/*
 * Starts a code redemption. The user enters a redemption code, and Redemption posts it with the
 * stored credentials and Confirmed set to "0". A successful reply's customer name and amount are
 * passed, with the code, to Exchange_confirm. The button is hidden and the field disabled during
 * the request, and rollback restores them after any response or network error.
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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Exchange extends AppCompatActivity {
    Toolbar toolbar;
    Button enquiry;
    EditText exchange;
    Context context=this;
    ProgressBar ExProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);

        ExProgress=findViewById(R.id.ExProgress);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        exchange=findViewById(R.id.exchange_number);
        enquiry=findViewById(R.id.enquiry);
        enquiry.setOnClickListener(new View.OnClickListener() {
            // Redemption builds its body with android.util.ArrayMap, which needs API 19, so the
            // caller carries the same annotation.
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Codes shorter than three characters are rejected locally. For example, "12"
                // fails and "123" is sent.
                if(exchange.getText().length()<3){

                    exchange.setError("من فضلك ادخل كود الاستبدال");

                }else {


                    Redemption();

                }
            }
        });
    }
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public  void Redemption(){

        ExProgress.setVisibility(View.VISIBLE);
        enquiry.setVisibility(View.GONE);
        exchange.setEnabled(false);


        // The body is a one-object array, for example
        // [{"Username":"u","Password":"p","TransactionType":"Redemption","Confirmed":"0","RedemptionCode":"ABC"}].
        ArrayList<Map<String, Object>> JsonParams = new ArrayList<>();
        Map<String, Object> jParams = new ArrayMap<>();
        jParams.put("Username", Config.GetUserName(context));
        jParams.put("Password", Config.GetPassword(context));
        jParams.put("TransactionType", "Redemption");
        jParams.put("Confirmed", "0");
        jParams.put("RedemptionCode", exchange.getText().toString());
        JsonParams.add(jParams);




        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, Config.URL, new JSONArray(JsonParams),new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("555555", response.toString());

                // The printed array is never empty, so an empty reply fails at getJSONObject(0),
                // is swallowed by the catch, and ends in the rollback below.
                if (response.toString().length() > 0) {
                    try {

                        JSONObject jsonObject = response.getJSONObject(0);

                        if (jsonObject.has("Error")) {
                            // Only the invalid-code message gets a field error. Any other error
                            // only restores the form.
                            if(jsonObject.getString("Error").equals("The RedemptionCode is invalid")){

                                exchange.setError("كود ااستبدال غير صالح");
                            }
                            rollback();

                        } else {

                            String CustomerName=jsonObject.getString("CustomerName");
                            String RedemptionAmount=jsonObject.getString("RedemptionAmount");

                            // The entered code is passed along, so the next screen can send its
                            // own request for the same code.
                            Intent myintent=new Intent(context,Exchange_confirm.class);
                            myintent.putExtra("RedemptionCode",exchange.getText().toString());
                            myintent.putExtra("CustomerName",CustomerName);
                            myintent.putExtra("RedemptionAmount",RedemptionAmount);
                            startActivity(myintent);

                        }
                        Log.d("JsonObjectRequest", response.getJSONObject(0).toString());


                    } catch (Exception e) {

                    }


                }
                // Runs on every response path, so the form is usable again when the user returns
                // from Exchange_confirm.
                rollback();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only replies that arrived from the server are logged. Every failure still
                // restores the form.
                if (error.networkResponse != null) {
                    Log.d("JsonObjectRequest", error.toString());
                }
                rollback();
            }
        });
        // A new request queue is built for each enquiry.
        RequestQueue requestQueue = Volley.newRequestQueue(context);

        requestQueue.add(request);







    }

    /**
     * Reverses the busy state set at the top of Redemption.
     */
    public void rollback() {
        ExProgress.setVisibility(View.GONE);
        enquiry.setVisibility(View.VISIBLE);
        exchange.setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow behaves like the Back key.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
