/*
 * Starts an invoice cancellation. The user types an invoice number, and Cancel posts it with the
 * stored credentials and Confirmed set to "0". A successful reply's figures are handed to
 * Confirm_deletion, which sends the same request with Confirmed set to "1". While a request is in
 * flight the button is hidden and the field disabled, and rollback restores both after any
 * response or network error. Known server error strings become messages on the input field.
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

public class Cancle extends AppCompatActivity {

    ProgressBar cancleProgress;
    Toolbar toolbar;
    EditText invoiceNuCancle;
    String InvoiceID;
    Button confirm;
    /**
     * Kept so that the anonymous listeners can pass this activity to Config, Volley and Intent.
     */
    Context context=this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancle);




        cancleProgress=findViewById(R.id.cancleProgress);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        invoiceNuCancle=findViewById(R.id.invoice_Ncancle);


        confirm=findViewById(R.id.cancel_point);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected, so whitespace or any other text is sent as
                // typed.
                if(invoiceNuCancle.getText().toString().length()<1){

                    invoiceNuCancle.setError("من فضلك ادخل رقم الفاتوره");

                }else {


                    Cancel();

                }
            }
        });


    }


    /**
     * Puts the form in its busy state, builds the request body and queues the POST. The result is
     * handled later in the listeners, on the main thread.
     */
    public  void Cancel(){
        cancleProgress.setVisibility(View.VISIBLE);
        confirm.setVisibility(View.GONE);
        invoiceNuCancle.setEnabled(false);

        // The server expects a JSON array holding one object, for example
        // [{"Username":"u","Password":"p","TransactionType":"Cancellation","Confirmed":"0","InvoiceID":"123"}].
        ArrayList<Map<String, Object>> JsonParams = new ArrayList<>();
        Map<String, Object> jParams = new ArrayMap<>();
        jParams.put("Username", Config.GetUserName(context));
        jParams.put("Password", Config.GetPassword(context));
        jParams.put("TransactionType", "Cancellation");
        jParams.put("Confirmed", "0");
        jParams.put("InvoiceID", invoiceNuCancle.getText().toString());
        JsonParams.add(jParams);




        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, Config.URL, new JSONArray(JsonParams),new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("555555", response.toString());

                // A JSONArray prints as at least "[]", so this test always passes. For an empty
                // array, getJSONObject(0) throws, the catch swallows it, and the rollback after
                // the block still restores the form.
                if (response.toString().length() > 0) {
                    try {

                        JSONObject jsonObject = response.getJSONObject(0);

                        // An error string that matches none of the three cases sets no field
                        // error, but the form is still restored.
                        if (jsonObject.has("Error")) {
                            if(jsonObject.getString("Error").equals("The invoice was canceled before")){

                                invoiceNuCancle.setError("تم الغاء هذة الفاتورة مسبقا");
                            }else if(jsonObject.getString("Error").equals("Please enter your invoice number")){

                                invoiceNuCancle.setError("رقم الفاتورة غير صحيح");
                            }else if(jsonObject.getString("Error").equals("This invoice has expired")){

                                invoiceNuCancle.setError("انتهت المهلة المتاحة للاستبدال");
                            }
                            rollback();

                        } else {

                            String Client=jsonObject.getString("Client");
                            String InvoiceValue=jsonObject.getString("Invoice value");
                            String Canceled=jsonObject.getString("Canceled");

                            String ExchangeValue="";
                            String Returned="";
                            // A second object appears when the invoice also has an exchange part.
                            // Otherwise ExchangeValue and Returned go out as empty strings.
                            if(response.length()==2) {
                                JSONObject jsonObject2 = response.getJSONObject(1);
                                ExchangeValue = jsonObject2.getString("Exchange value");
                                Returned = jsonObject2.getString("Returned");
                            }
                            Intent myintent=new Intent(Cancle.this,Confirm_deletion.class);
                            myintent.putExtra("Client",Client);
                            myintent.putExtra("InvoiceValue",InvoiceValue);
                            myintent.putExtra("Canceled",Canceled);
                            myintent.putExtra("InvoiceID",invoiceNuCancle.getText().toString());
                            myintent.putExtra("ExchangeValue",ExchangeValue);
                            myintent.putExtra("Returned",Returned);
                            // Sends the array length as text, so a two-object reply sends "2".
                            // Confirm_deletion tests for that value to show its exchange rows.
                            myintent.putExtra("Exchange",""+response.length());

                                // This activity is not finished, so the user can come back to it,
                                // and the rollback after the try block re-enables the form.
                                startActivity(myintent);



                        }
                        Log.d("JsonObjectRequest", response.getJSONObject(0).toString());


                    } catch (Exception e) {

                    }


                }
                // Runs on every path through onResponse, including after the error branch has
                // already called rollback. A second call only sets the same visibility again.
                rollback();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a reply that came back from the server gets logged; timeouts and connection
                // failures only restore the form.
                if (error.networkResponse != null) {
                    Log.d("JsonObjectRequest", error.toString());
                }
                rollback();
            }
        });
        // A new queue is created for each request instead of one shared queue.
        RequestQueue requestQueue = Volley.newRequestQueue(context);

        requestQueue.add(request);







    }

    /**
     * Reverses the three changes made at the top of Cancel.
     */
    public void rollback() {
        cancleProgress.setVisibility(View.GONE);
        confirm.setVisibility(View.VISIBLE);
        invoiceNuCancle.setEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow does the same as the Back key.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
