/*
 * Partner home screen. onCreate shows the layout and makes the toolbar the action bar with an Up
 * arrow. It then wires the sales, exchange and cancle buttons so that each click starts the
 * matching screen on top of this one.
 */
package com.jalriren.eg.points;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

/**
 * The partner's home screen, opened after login. It opens the three operations: Sales, Exchange
 * and Cancle.
 */
public class Register extends AppCompatActivity {
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        open(R.id.sales, Sales.class);
        open(R.id.exchange, Exchange.class);
        open(R.id.cancle, Cancle.class);
    }

    /**
     * Attaches a listener to the view with id button that starts a new instance of screen on every
     * click. screen is final so the anonymous listener can read it.
     */
    void open(int button, final Class<?> screen) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Register.this, screen));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up is handled as Back, so it returns to whatever started this screen.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
