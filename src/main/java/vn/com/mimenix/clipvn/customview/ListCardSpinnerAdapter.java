/*
 * Shows a list of strings in a spinner through one shared row builder, used both for the selected
 * item and for each drop-down row. Every row comes from R.layout.native_item_list_card, whose root
 * must be a TextView for the casts to hold.
 */
package vn.com.mimenix.clipvn.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.com.mimenix.clipvn.R;

/**
 * Spinner adapter for the card types; it inflates its own row layout for the shown item and the
 * drop-down.
 */
public class ListCardSpinnerAdapter extends ArrayAdapter<String> {

    private LayoutInflater mInflater;

    public ListCardSpinnerAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
        // The inflater is taken once here and reused for every row the spinner asks for.
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    private View createView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the cast assumes every row handed back was built by
        // this adapter.
        TextView view = (TextView) convertView;
        if (view == null) {
            // Passing parent with attachToRoot false gives the row the parent's layout params and
            // leaves adding it to the spinner.
            view = (TextView) mInflater.inflate(R.layout.native_item_list_card, parent, false);
        }
        view.setText(getItem(position));
        return view;
    }
}
