/*
 * Second step of an invoice cancellation. It shows the details that Cancle passed in and, when
 * Confirm is tapped, posts the same request with Confirmed set to "1". On success the done panel
 * appears and Done is set, so Back and Up then open Register. A server error shows a toast and
 * leaves through onBackPressed, which at that point still acts as a normal Back.
 */
package com.jalriren.eg.points;

import Helpers.Config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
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
import org.json.JSONObject;

public class Confirm_deletion extends AppCompatActivity {
    Toolbar toolbar;

    Context context=this;
    String InvoiceID;
    String Client;
    String InvoiceValue;
    String Canceled;
    String ExchangeValue;
    String Returned;
    String Exchange;
    TextView Exchange_value,invoice_id,Invoice_value,CanceledText,ReturnedText;
    LinearLayout Linear_exchange_value,Linear_returned,Confirm,cancel,done;
    /**
     * Starts false and becomes true only after a confirmed cancellation. onBackPressed reads it to
     * choose where Back leads.
     */
    Boolean Done=false;
    ProgressBar ProgressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_deletion);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);


        // Every value comes from Cancle's intent. Exchange must be present, because the visibility
        // check below calls equals on it.
        Intent intent=getIntent();
        Client=intent.getStringExtra("Client");
        InvoiceValue=intent.getStringExtra("InvoiceValue");
        Canceled=intent.getStringExtra("Canceled");
        InvoiceID=intent.getStringExtra("InvoiceID");
        ExchangeValue=intent.getStringExtra("ExchangeValue");
        Returned=intent.getStringExtra("Returned");
        Exchange=intent.getStringExtra("Exchange");


        ProgressBar=findViewById(R.id.ProgressBar);
        cancel=findViewById(R.id.cancel);
        done=findViewById(R.id.done);
        Confirm=findViewById(R.id.Confirm);
        Linear_returned=findViewById(R.id.Linear_returned);
        Linear_exchange_value=findViewById(R.id.Linear_exchange_value);



        invoice_id=findViewById(R.id.invoice_id);
        Invoice_value=findViewById(R.id.Invoice_value);
        CanceledText=findViewById(R.id.Canceled);
        Exchange_value=findViewById(R.id.Exchange_value);
        ReturnedText=findViewById(R.id.Returned);


        invoice_id.setText(InvoiceID);
        Invoice_value.setText(InvoiceValue);
        // The points suffix is added even to an empty value. Returned is empty unless Exchange is
        // "2", and in that case its row is not made visible here.
        CanceledText.setText(Canceled+" نقطة");
        Exchange_value.setText(ExchangeValue);
        ReturnedText.setText(Returned+" نقطة");


        // "2" means Cancle received two objects, so ExchangeValue and Returned hold real values.
        // This is the only case where their rows are made visible.
        if(Exchange.equals("2")){
            Linear_returned.setVisibility(View.VISIBLE);
            Linear_exchange_value.setVisibility(View.VISIBLE);
        }

        Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Cancel();


            }
        });

    }

    /**
     * Hides Confirm and cancel while the request runs. After a success they stay hidden, so the
     * cancellation cannot be sent twice.
     */
    public  void Cancel(){
        ProgressBar.setVisibility(View.VISIBLE);
        Confirm.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);



        ArrayList<Map<String, Object>> JsonParams = new ArrayList<>();
        Map<String, Object> jParams = new ArrayMap<>();
        jParams.put("Username", Config.GetUserName(context));
        jParams.put("Password", Config.GetPassword(context));
        jParams.put("TransactionType", "Cancellation");
        jParams.put("Confirmed", "1");
        jParams.put("InvoiceID", InvoiceID);
        JsonParams.add(jParams);



        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, Config.URL, new JSONArray(JsonParams),new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("555555", response.toString());

                // As in Cancle, this always passes. An empty array throws at getJSONObject(0) and
                // is swallowed, which leaves the progress bar showing and both buttons hidden.
                if (response.toString().length() > 0) {
                    try {

                        JSONObject jsonObject = response.getJSONObject(0);
                        String Error = "";

                        // Error starts as an empty string. A server message that matches none of
                        // the three cases therefore produces an empty toast.
                        if (jsonObject.has("Error")) {
                            if(jsonObject.getString("Error").equals("The invoice was canceled before")){

                              Error = "تم الغاء هذة الفاتورة مسبقا";
                            }else if(jsonObject.getString("Error").equals("Please enter your invoice number")){

                                Error = "رقم الفاتورة غير صحيح";
                            }else if(jsonObject.getString("Error").equals("This invoice has expired")){

                               Error = "انتهت المهلة المتاحة للاستبدال";
                            }
                            Toast.makeText(context,Error,Toast.LENGTH_SHORT).show();


                            // Done is still false here, so this returns to the screen underneath.
                            onBackPressed();

                        } else {

                            // Only the progress bar and the done panel change, so the hidden
                            // buttons stay hidden.
                            ProgressBar.setVisibility(View.GONE);
                            done.setVisibility(View.VISIBLE);

                            Done=true;



                        }


                    } catch (Exception e) {

                    }


                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure brings both buttons back so the user can try again or back
                // out.
                ProgressBar.setVisibility(View.GONE);
                Confirm.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(context);

        requestQueue.add(request);







    }

    @Override
    public void onBackPressed() {
        // After a confirmed cancellation, Back starts Register instead of returning to the
        // cancellation form. This activity is not finished here.
        if(Done){

            Intent intent=new Intent(context,Register.class);
            startActivity(intent);

        }else {

            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up goes through onBackPressed above, so it follows the same Done rule.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
