/*
 * Collects invoice details for redeeming a code and posts them to the server. The redemption code,
 * customer name and amount arrive as intent extras. The amount is subtracted from the typed
 * invoice total into Net, which prefills the paid field and acts as its floor. Redemption locks
 * the form and sends one POST with stored credentials, the chosen package and the fields. A
 * success reply shows the done panel and sets Done, which makes back navigation go to Register. An
 * Error reply, a parse exception or a network error each call rollback to unlock the form.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONObject;

public class Exchange_confirm extends AppCompatActivity {
    Toolbar toolbar;
    Context context = this;
    LinearLayout Ex_back, confirmed,confirm,done;
    TextView operation_confirm, exchange_id, Customer, amount, exNumber;
    EditText invoiceNu, invoiceTotal, code,amountTotal;
    TextView invNumber,TotalPaidAmount,totalInvoice,amount_paid;
    String RedemptionCode, CustomerName, RedemptionAmount;
    ProgressBar ConProgress;
    NiceSpinner nice_spinner;
    /**
     * Set only after a "Redemption Success" reply; onBackPressed reads it to decide where back
     * goes.
     */
    Boolean Done =false;
    /**
     * Invoice total minus redemption amount, recomputed on each invoice-total edit. It is negative
     * when the redemption exceeds the invoice, and it is the value the paid field is pushed back
     * to.
     */
    Integer Net = 0;
    /**
     * Package IDs, added in the same order as the names given to the spinner, so a spinner
     * position indexes this list.
     */
    public ArrayList<String> packages = new ArrayList<String>();
    /**
     * Last spinner position picked by the user; starts at 0.
     */
    public int SelectedPackage = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_confirm);

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
        nice_spinner = findViewById(R.id.nice_spinner);
        List<String> dataset = new LinkedList<>();
        // Config.Packages holds a JSON array string of objects with ID and name. If it is empty or
        // not a valid array, the spinner gets no data and packages stays empty, so Redemption
        // sends no PackageID.
        if (Config.Packages.length()>0)
        {
            try
            {
                JSONArray jsonArray=new JSONArray(Config.Packages);
                if (jsonArray.length()>0)
                {
                    for (int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        packages.add(jsonObject.getString("ID"));
                        dataset.add(jsonObject.getString("name"));
                    }
                    nice_spinner.attachDataSource(dataset);
                }
            }
            catch (Exception e)
            {
            }
        }
        nice_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SelectedPackage=i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ConProgress = findViewById(R.id.ConProgress);
        confirm = findViewById(R.id.confirm);
        done = findViewById(R.id.done);
        TotalPaidAmount = findViewById(R.id.TotalPaidAmount);
        Customer = findViewById(R.id.Customer);
        operation_confirm = findViewById(R.id.operation_confirm);
        amount = findViewById(R.id.amount);
        invNumber = findViewById(R.id.invNumber);
        totalInvoice = findViewById(R.id.totalInvoice);
        amount_paid = findViewById(R.id.amount_paid);
        exNumber = findViewById(R.id.exNumber);
        exchange_id = findViewById(R.id.exchange_id);
        Ex_back = findViewById(R.id.Ex_back);
        confirmed = findViewById(R.id.confirmed);

        // Opens Register on top of this activity without finishing it.
        Ex_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myintent = new Intent(Exchange_confirm.this,Register.class);
                startActivity(myintent);
            }
        });

        operation_confirm.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                // Stops at the first empty field and marks it with an error. Redemption is sent
                // only when invoice number, total and paid amount are all non-empty.
                if (invNumber.getText().length()<1)
                {
                    invNumber.setError("من فضلك ادخل رقم الفاتوره");
                }
                else if (totalInvoice.getText().length()<1)
                {
                    totalInvoice.setError("من فضلك ادخل أجمالي قيمة الفاتورة");
                }
                else if (amount_paid.getText().length()<1)
                {
                    amount_paid.setError("من فضلك ادخل المبلغ المدفوع");
                }
                else
                {
                    Redemption();
                }
            }
        });

        // RedemptionAmount is later parsed with Integer.parseInt by both text watchers, and
        // RedemptionCode is sent back unchanged in the request.
        Intent intent = getIntent();
        RedemptionCode = intent.getStringExtra("RedemptionCode");
        CustomerName = intent.getStringExtra("CustomerName");
        RedemptionAmount = intent.getStringExtra("RedemptionAmount");

        exchange_id.setText(" " + RedemptionCode);
        Customer.setText(" " + CustomerName);
        amount.setText(" " + RedemptionAmount + " جنية ");

        totalInvoice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Example: a total of 150 with a redemption of 50 gives Net 100, so paid shows
                // 100. A total of 40 gives Net -10; paid shows 0 while Net keeps -10.
                if (totalInvoice.getText().toString().length()>0)
                {
                    int TotalInvoice=Integer.parseInt(totalInvoice.getText().toString());
                    int RedemptionAmountInt=Integer.parseInt(RedemptionAmount);
                    Net=TotalInvoice-RedemptionAmountInt;
                    if (TotalInvoice>RedemptionAmountInt)
                    {
                        amount_paid.setText(Net.toString());
                    }
                    else
                    {
                        amount_paid.setText("0");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        amount_paid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // When the field loses focus, an empty value or one below Net is reset to Net.
                // With Net 100, a typed 80 becomes 100 while 120 stays. With a negative Net, an
                // empty field becomes that negative number.
                if (!b) {
                    if (amount_paid.getText().toString().length()>0)
                    {
                        Integer PaidAmount=Integer.parseInt(amount_paid.getText().toString());
                        if (PaidAmount<Net)
                        {
                            amount_paid.setText(Net.toString());
                        }
                    }
                    else
                    {
                        amount_paid.setText(Net.toString());
                    }
                }
            }
        });

        amount_paid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows paid amount plus redemption amount, so paid 100 with a redemption of 50
                // shows 150. It also runs when the other listeners call setText on this field.
                if (amount_paid.getText().toString().length()>0)
                {
                    Integer PaidAmount= Integer.parseInt(amount_paid.getText().toString());
                    Integer SubTotal=PaidAmount+Integer.parseInt(RedemptionAmount);
                    TotalPaidAmount.setText("  اجمالى المبلغ المدفوع " + SubTotal.toString() + " جنية ");
                }
            }
        });

        // Unlike operation_confirm, this calls Redemption with no empty-field checks.
        confirm.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                Redemption();
            }
        });

    }
    /**
     * Locks the form before sending the request. Errors on the invoice number and paid fields are
     * cleared here, and rollback restores everything else these steps change.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void Redemption()
    {
        ConProgress.setVisibility(View.VISIBLE);
        confirmed.setVisibility(View.GONE);
        nice_spinner.setVisibility(View.GONE);
        invNumber.setEnabled(false);
        invNumber.setError(null);
        totalInvoice.setEnabled(false);
        amount_paid.setEnabled(false);
        amount_paid.setError(null);

        // The request body is a JSON array holding one object. Credentials come from Config, not
        // from this form.
        ArrayList<Map<String, Object>> jsonParams = new ArrayList<Map<String, Object>>();
        Map<String, Object> jParams = new ArrayMap<>();
        jParams.put("Username", Config.GetUserName(context));
        jParams.put("Password", Config.GetPassword(context));
        jParams.put("TransactionType", "Redemption");
        jParams.put("InvoiceID", invNumber.getText().toString());
        jParams.put("InvoiceAmount", totalInvoice.getText().toString());
        jParams.put("PaidAmount", amount_paid.getText().toString());
        // PackageID is sent only when packages were loaded, using the spinner position as the
        // index.
        if (packages.size() > 0) {
            jParams.put("PackageID", packages.get(SelectedPackage));
        }
        jParams.put("Confirmed", "1");
        jParams.put("RedemptionCode",RedemptionCode);

        jsonParams.add(jParams);

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, Config.URL, new JSONArray(jsonParams), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("555555",response.toString());

                try {
                    // Only the first element is read. An empty array still prints as "[]", so
                    // getJSONObject(0) throws, and the catch calls rollback.
                    if (response.toString().length() > 0) {
                        JSONObject jsonObject = response.getJSONObject(0);
                        // Three Error strings are matched exactly, and each one adjusts a single
                        // field. rollback runs after any Error, matched or not.
                        if (jsonObject.has("Error"))
                        {
                            if (jsonObject.getString("Error").equals("The RedemptionCode is invalid"))
                            {
                                Toast.makeText(context, "كود ااستبدال غير صالح", Toast.LENGTH_SHORT).show();
                                Intent myintent = new Intent(Exchange_confirm.this,Register.class);
                                startActivity(myintent);
                            }
                            else if (jsonObject.getString("Error").equals("Paid amount is less than the invoice value"))
                            {
                                // The paid field is reset to Net, focused, and the keyboard is
                                // forced open for correction.
                                amount_paid.setError("برجاء كتابة المبلغ المدفوع بطريقة صحيحة");
                                amount_paid.setText(Net.toString());
                                amount_paid.requestFocus();
                                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                            }
                            else if (jsonObject.getString("Error").equals("Invoice number already exists"))
                            {
                                // The used invoice number is cleared and focused, with the
                                // keyboard forced open.
                                invNumber.setError("رقم الفاتورة مستخدم مسبقا");
                                invNumber.setText("");
                                invNumber.requestFocus();
                                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                            }
                            rollback();
                        }
                        else if (jsonObject.has("Success"))
                        {
                            // No rollback happens here, so the fields stay disabled and the
                            // spinner stays hidden while the done panel shows.
                            if (jsonObject.getString("Success").equals("Redemption Success"))
                            {
                                ConProgress.setVisibility(View.GONE);
                                confirmed.setVisibility(View.GONE);
                                done.setVisibility(View.VISIBLE);
                                Done=true;
                            }
                        }
                    }
                } catch (Exception e) {
                    rollback();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rollback();
            }
        });

        // A new request queue is created on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(request);
    }

    /**
     * Undoes Redemption's locking: shows the confirm panel and spinner again and re-enables the
     * three fields so the user can correct them and resend.
     */
    public void rollback()
    {
        ConProgress.setVisibility(View.GONE);
        confirmed.setVisibility(View.VISIBLE);
        nice_spinner.setVisibility(View.VISIBLE);
        invNumber.setEnabled(true);
        totalInvoice.setEnabled(true);
        amount_paid.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // After a successful redemption, back opens Register instead of returning to the previous
        // screen.
        if (Done)
        {
            Intent intent=new Intent(context,Register.class);
            startActivity(intent);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes through onBackPressed, so the Done rule applies to it too.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
