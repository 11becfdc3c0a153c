/*
 * Shows the values of a sale previewed in Sales and, on confirmation, sends the same fields again
 * with Confirmed set to "1". onCreate copies the intent extras into String fields, and AddPoints
 * builds the request from those fields rather than from the TextViews. A Success reply forwards
 * TransactionID, Points and the sale values to Make_Sure. An Error reply goes back to the previous
 * screen and shows a toast. Addprogress and AddedConfirme are swapped by AddPoints and by
 * rollback.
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

public class SalesAdd extends AppCompatActivity {
    Context context = this ;
    /**
     * Values copied from the intent extras in onCreate. They are the request body, so only these
     * fields, not the displayed text, decide what is sent.
     */
    String Points,CustomerKey,CustomerName,InvoiceID,InvoiceAmount,Paid;
    /* Add Sales Item */
    ProgressBar Addprogress;
    TextView points,Cancellation,code,number,invoiceTotal,paid_total,make_sure;
    LinearLayout addConfirme,AddCancle,AddedConfirme ;
    TextView nameClint;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_add);

/* Add Sales Item */
        Addprogress = findViewById(R.id.Addprogress);
        points = findViewById(R.id.points);
        code = findViewById(R.id.code);
        number = findViewById(R.id.number);
        invoiceTotal = findViewById(R.id.invoiceTotal);
        paid_total = findViewById(R.id.paid_total);

        addConfirme = findViewById(R.id.addConfirme);
        AddCancle = findViewById(R.id.AddCancle);
        AddedConfirme = findViewById(R.id.AddedConfirme);

        toolbar = findViewById(R.id.toolbar);

        nameClint = findViewById(R.id.nameClint);
        Cancellation = findViewById(R.id.Cancellation);
        // Opens Register on top of this screen without finishing it, so back returns here.
        Cancellation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myintent = new Intent(SalesAdd.this,Register.class);
                startActivity(myintent);
            }
        });
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // The keys match the extras that Sales puts. A missing extra yields null, which the
        // concatenations below print as "null".
        Intent intent = getIntent();
        Points = intent.getStringExtra("Points");
        CustomerName = intent.getStringExtra("CustomerName");
        CustomerKey = intent.getStringExtra("CustomerKey");
        InvoiceID = intent.getStringExtra("InvoiceID");
        InvoiceAmount = intent.getStringExtra("InvoiceAmount");
        Paid = intent.getStringExtra("Paid");

        // The displayed texts are padded with spaces around the values.
        points.setText(Points+" نقطة");
        code.setText(" "+CustomerKey+" ");
        number.setText(InvoiceID+" ");
        invoiceTotal.setText(" "+InvoiceAmount+" ");
        paid_total.setText(Paid+" ");
        nameClint.setText(CustomerName+" ");




        make_sure = findViewById(R.id.sure);
        make_sure.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
            // Every checked text was set in onCreate with at least one padding space. For example,
            // an empty CustomerKey still shows as two spaces, so these length checks pass for text
            // set there.
            if (code.getText().length()<1){
                code.setError("من فضلك ادخل كود العميل");
            }else if (number.getText().length()<1){
                number.setError("من فضلك ادخل رقم الفاتوره");
            }else if (invoiceTotal.getText().length()<1){
                invoiceTotal.setError("من فضلك ادخل قيمة الفاتوره");
            }else if (paid_total.getText().length()<1){
                paid_total.setError("من فضلك ادخل اجمالي المبلغ المدفوع");
            }else {
                AddPoints();
            }
            }
        });

    }
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void AddPoints() {
        // Swaps the confirm row for the progress bar before sending; rollback swaps them back.
        Addprogress.setVisibility(View.VISIBLE);
        AddedConfirme.setVisibility(View.GONE);

        ArrayList<Map<String,Object>> jsonParams = new ArrayList<>();
        Map<String,Object> jParams = new ArrayMap<>();
        jParams.put("Username",Config.GetUserName(context));
        jParams.put("Password",Config.GetPassword(context));
        jParams.put("CustomerKey",CustomerKey);
        jParams.put("InvoiceID",InvoiceID);
        jParams.put("InvoiceAmount",InvoiceAmount);

        jParams.put("PaidAmount",Paid);
        // Confirmed is added to the fields Sales sent. PackageID, which Sales included when
        // packages were loaded, is not sent here.
        jParams.put("Confirmed","1");
        jParams.put("TransactionType","AddPoints");
        jsonParams.add(jParams);

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST,Config.URL, new JSONArray(jsonParams),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response){
                        Log.d("555555",response.toString());
                        if (response.toString().length() >0) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(0);
                                // Any error returns to the previous screen through the superclass
                                // back handling, then shows a generic retry message.
                                if (jsonObject.has("Error")) {
                                        SalesAdd.super.onBackPressed();
                                    Toast.makeText(SalesAdd.this, "يوجد مشكلة برجاء المحاولة مرة اخرى", Toast.LENGTH_SHORT).show();
                                }else if (jsonObject.has("Success")) {
                                    String TransactionID = jsonObject.getString("TransactionID");
                                    String Points = jsonObject.getString("Points");
                                    String CustomerName = jsonObject.getString("CustomerName");
                                    Intent myintent = new Intent(SalesAdd.this,Make_Sure.class);
                                    myintent.putExtra("TransactionID",TransactionID);
                                    myintent.putExtra("Points",Points);
                                    myintent.putExtra("InvoiceAmount",InvoiceAmount);
                                    myintent.putExtra("CustomerKey",CustomerKey);
                                    myintent.putExtra("Paid",Paid);
                                    myintent.putExtra("CustomerName",CustomerName);
                                    startActivity(myintent);
                                }
                                Log.d("JsonObjectRequest",  response.getJSONObject(0).toString());

                            }catch (Exception e){
                            }
                        }
                        // Restores the confirm row after every handled reply, including after
                        // Make_Sure was started.
                        rollback();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs only when an HTTP response exists; in every case the confirm row is shown
                // again.
                if (error.networkResponse != null) {
                    Log.d("JsonObjectRequest", error.toString());
                }
                rollback();
            }
        });

        // A new request queue is created for each confirmation.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(request);
    }
    /**
     * Sets the same progress state that AddPoints sets before sending.
     */
    public void Added(){
        Addprogress.setVisibility(View.VISIBLE);
        AddedConfirme.setVisibility(View.GONE);
    }
    /**
     * Reverses the state set by AddPoints or Added: hides the progress bar and shows the confirm
     * row.
     */
    public void rollback(){
        Addprogress.setVisibility(View.GONE);
        AddedConfirme.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The up arrow acts as back; other items fall through to the default handling.
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
