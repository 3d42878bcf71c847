/*
 * Exposes a list of strings through ArrayAdapter, passing the row layout, text view id and list
 * unchanged.
 */
package com.lanlatra.him.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class MarkAdapterAdded extends ArrayAdapter<String> {
    public MarkAdapterAdded(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }

}
