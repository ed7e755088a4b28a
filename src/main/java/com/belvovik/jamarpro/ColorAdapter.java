/*
 * Paints each list row's background on top of the default text binding: gray when the row's
 * position is listed in coloredItems, white otherwise.
 */
package com.belvovik.jamarpro;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

//a custom adapter for the listview
public class ColorAdapter extends ArrayAdapter {

    /**
     * Positions to highlight. The position passed to contains is autoboxed, so matching is by
     * Integer value.
     */
    private ArrayList<Integer> coloredItems = new ArrayList<Integer>();
    public ColorAdapter(Context context, int resource, int textViewResourceId, ArrayList objects) {
        super(context, resource, textViewResourceId, objects);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (coloredItems.contains(position)) {
            view.setBackgroundColor(Color.GRAY);
        } else {
            view.setBackgroundColor(Color.WHITE);
        }
        return view;
    }
}
