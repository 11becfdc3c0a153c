/*
 * Displays the outcome of a points transaction using values passed as intent extras: points,
 * invoice amount, customer name and customer key. Nothing is sent or saved. back_sales opens
 * Sales, and the toolbar home button does a normal back.
 */
package com.jalriren.eg.points;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Make_Sure extends AppCompatActivity {
    Toolbar toolbar;
    Context context = this;
    LinearLayout back_sales;
    TextView TotalPaid,PointNumber,Clint,NumClint,ConSuccess;
    String CustomerName,InvoiceAmount,TransactionID,CustomerKey,AddPoints,Points;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make__sure);

        toolbar = findViewById(R.id.toolbar);
        PointNumber = findViewById(R.id.PointNumber);
        back_sales = findViewById(R.id.back_sales);
        TotalPaid = findViewById(R.id.TotalPaid);
        Clint = findViewById(R.id.Clint);
        NumClint = findViewById(R.id.NumClint);
        ConSuccess = findViewById(R.id.ConSuccess);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        // An extra that was not passed comes back as null, and string concatenation then shows it
        // as the text "null".
        Intent intent = getIntent();
        CustomerName = intent.getStringExtra("CustomerName");
        InvoiceAmount = intent.getStringExtra("InvoiceAmount");
        TransactionID = intent.getStringExtra("TransactionID");
        CustomerKey = intent.getStringExtra("CustomerKey");
        Points = intent.getStringExtra("Points");

        PointNumber.setText(Points + " نقطه ");
        TotalPaid.setText("  " + InvoiceAmount + " جنية ");
        Clint.setText("  " + CustomerName + " ");
        NumClint.setText("  " + CustomerKey + " ");

        // Opens Sales on top of this activity without finishing it.
        back_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myintent = new Intent(Make_Sure.this,Sales.class);
                startActivity(myintent);
            }
        });
    }

    /**
     * The home button calls the default onBackPressed, returning to whatever screen started this
     * one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
