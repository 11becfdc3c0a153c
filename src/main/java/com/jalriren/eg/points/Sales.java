/*
 * Collects a customer code, invoice number, invoice total, paid amount and a package picked from a
 * spinner, then posts them to Config.URL with TransactionType AddPoints. onCreate fills the
 * spinner from the JSON text in Config.Packages and keeps the package IDs in a list parallel to
 * the spinner names. After validation, AddPoints sends a one-object JSON array through Volley and
 * locks the form. Both response callbacks call rollback to unlock it. A Success reply hands the
 * entered values, plus the returned Points and CustomerName, to SalesAdd. Known Error texts are
 * shown on the matching field.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONObject;

public class Sales extends AppCompatActivity {
    /**
     * The activity itself, passed to Config for the stored credentials and to Volley for the
     * request queue.
     */
    Context context = this ;
    EditText code,invoiceNu,invoiceTotal,amountTotal ;
    Button add ;
    /**
     * Spinner position used to index packages; it starts at 0, so the first package is sent if the
     * user never changes the selection.
     */
    public int SelectedPackage=0;
    NiceSpinner nice_spinner;

    /**
     * Package IDs in the same order as the names attached to the spinner, so position i of the
     * spinner maps to packages.get(i).
     */
    public ArrayList<String> packages=new ArrayList<String>();

    /* Sales For The Shop Details */
    Toolbar toolbar;
    public Button added ;
    ProgressBar SalesProgress;
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);

        toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        nice_spinner = findViewById(R.id.nice_spinner);
        List<String> dataset = new LinkedList<>();
        // An empty Config.Packages skips parsing, and the spinner gets no data. The text is read
        // as an array of objects, each with an "ID" and a "name". attachDataSource runs only after
        // the loop finishes, so any exception leaves the spinner without data.
        if (Config.Packages.length() >0) {
            try {
                JSONArray jsonArray= new JSONArray(Config.Packages);
                if (jsonArray.length() >0) {
                    for (int i = 0 ; i < jsonArray.length();i++) {
                        JSONObject jsonObject =jsonArray.getJSONObject(i);
                        packages.add(jsonObject.getString("ID"));
                        dataset.add(jsonObject.getString("name"));
                    }
                    nice_spinner.attachDataSource(dataset);
                }
            }catch (Exception e){
            }
        }

        nice_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SelectedPackage = position ;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



                    /* Sales For The Shop Details */
        added = findViewById(R.id.added);
        code = findViewById(R.id.code_client);
        invoiceNu = findViewById(R.id.invoice_num);
        invoiceTotal = findViewById(R.id.invoice_total);
        amountTotal = findViewById(R.id.amount_total);
        SalesProgress = findViewById(R.id.SalesProgress);
        invoiceTotal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies the invoice total into the paid field on every change, so the paid amount
                // defaults to the invoice total; the user can still edit the paid field
                // afterwards.
                amountTotal.setText(invoiceTotal.getText());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        added.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, so only one field shows an
                // error per click; the invoice number needs at least 3 characters.
                if (code.getText().length()<1) {
                    code.setError("من مضلك ادخل الكود");
                }else if (invoiceNu.getText().length()<3){
                    invoiceNu.setError("من فضلك ادخل رقم الفاتوره");
                }else if (invoiceTotal.getText().length()<1){
                    invoiceTotal.setError("من فضلك ادخل أجمالي قيمة الفاتوره");
                }else if (amountTotal.getText().length()<1){
                    amountTotal.setError("من فضلك ادخل اجمالي المبلغ المدفوع");
                }
                else if (Integer.parseInt(amountTotal.getText().toString()) < Integer.parseInt(invoiceTotal.getText().toString())){
                    amountTotal.setError("يجب ان يكون المبلغ المدفوع اكبر من قيمة الفاتوره ");
                }else {
                    AddPoints();
                }
            }
        });
    }
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void AddPoints() {
        // The body is a JSON array holding a single object built from this map.
        ArrayList<Map<String,Object>> jsonParams = new ArrayList<>();
        Map<String,Object> jParams = new ArrayMap<>();
        jParams.put("Username",Config.GetUserName(context));
        jParams.put("Password",Config.GetPassword(context));
        jParams.put("CustomerKey",code.getText().toString());
        jParams.put("InvoiceID",invoiceNu.getText().toString());
        jParams.put("InvoiceAmount",invoiceTotal.getText().toString());

        jParams.put("PaidAmount",amountTotal.getText().toString());
        // PackageID is added only when the package list was loaded; otherwise the key is left out
        // of the request.
        if (packages.size() >0) {
            jParams.put("PackageID",packages.get(SelectedPackage));
        }
        jParams.put("TransactionType","AddPoints");
        jsonParams.add(jParams);

        // POST to Config.URL with the array body; the reply is expected to be a JSON array.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST,Config.URL, new JSONArray(jsonParams),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response){
                        if (response.toString().length() >0) {
                            try {
                                // Only the first element of the reply is read; any JSON exception
                                // from here on is caught below and skips to rollback.
                                JSONObject jsonObject = response.getJSONObject(0);
                                // Error texts are matched exactly. An unmatched error sets no
                                // field error, and the user sees only the form unlocking again.
                                if (jsonObject.has("Error")) {
                                    if (jsonObject.getString("Error").equals("Customer key not found")) {
                                        code.setError("كود العميل غير صحيح");
                                    }else if (jsonObject.getString("Error").equals("Invoice number already exists")){
                                        invoiceNu.setError("رقم الفاتورة مستخدم مسبقا");
                                    }else if (jsonObject.getString("Error").equals("The invoice amount is less than the minimum purchases")){
                                        invoiceTotal.setError("قيمة الفاتورة اقل من الحد الادنى للمشتريات");
                                    }
                                }else if (jsonObject.has("Success")) {
                                    String Points = jsonObject.getString("Points");
                                    String CustomerName = jsonObject.getString("CustomerName");
                                    Intent myintent = new Intent(Sales.this,SalesAdd.class);
                                    myintent.putExtra("Points",Points);
                                    myintent.putExtra("CustomerName",CustomerName);
                                    myintent.putExtra("CustomerKey",code.getText().toString());
                                    myintent.putExtra("InvoiceID",invoiceNu.getText().toString());
                                    myintent.putExtra("InvoiceAmount",invoiceTotal.getText().toString());
                                    myintent.putExtra("Paid",amountTotal.getText().toString());
                                    startActivity(myintent);
                                }

                                Log.d("JsonObjectRequest",  response.getJSONObject(0).toString());

                            }catch (Exception e){

                            }
                        }
                        // Runs after every reply, success or not, so the form is usable again when
                        // the user comes back from SalesAdd.
                        rollback();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Logs only when the server actually answered; a timeout or missing connection
                // just unlocks the form.
                if (error.networkResponse != null) {
                    Log.d("JsonObjectRequest", error.toString());
                }
                rollback();
            }
        });

        // A new request queue is created on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(request);

        // Volley delivers callbacks on the main thread, so they run only after this method
        // returns, and rollback cannot run before these locking steps.
        SalesProgress.setVisibility(View.VISIBLE);
        added.setVisibility(View.GONE);
        nice_spinner.setVisibility(View.GONE);
        code.setEnabled(false);
        amountTotal.setEnabled(false);
        invoiceNu.setEnabled (false);
        invoiceTotal.setEnabled (false);
    }
    /**
     * Undoes exactly the visibility and enabled changes made at the end of AddPoints.
     */
    public void rollback(){
        SalesProgress.setVisibility(View.GONE);
        added.setVisibility(View.VISIBLE);
        nice_spinner.setVisibility(View.VISIBLE);
        code.setEnabled(true);
        amountTotal.setEnabled(true);
        invoiceNu.setEnabled (true);
        invoiceTotal.setEnabled (true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar's up arrow behaves like the back button; other items go to the default
        // handling.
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
