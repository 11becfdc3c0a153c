/*
 * Stand-in for the NiceSpinner view of the org.angmarch.views library, which no reachable registry
 * serves. It is a plain Spinner that shows the list it is given; the selection is reported through
 * Spinner's own setOnItemSelectedListener.
 */
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

public class NiceSpinner extends Spinner {

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachDataSource(List<String> dataset) {
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, dataset));
    }
}
