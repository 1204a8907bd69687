/*
 * Searches the local activities table as the user types, showing each match's name, an optional
 * description and the calories burned in an hour. CursorAdapter's filter passes the typed text to
 * runQueryOnBackgroundThread, and the cursor returned there feeds newView and bindView for each
 * row.
 */
package com.sellano.fitday.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.utils.CaloriesUtils;
import com.sellano.fitday.utils.TextUtils;

/**
 * The activities (local table) whose name holds the text typed in the search, filtered through
 * getFilter(). Each row shows name, description and the calories of one hour.
 */
public class ActivitySearchAdapter extends CursorAdapter {

    private final LayoutInflater mInflater;

    public ActivitySearchAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // Empty or blank text returns null instead of querying, which leaves the list with no
        // rows.
        if (constraint == null || constraint.toString().trim().length() == 0) {
            return null;
        }
        // The trimmed text is a bound argument wrapped in % wildcards, so "run " matches any name
        // containing "run"; results are ordered by name.
        return mContext.getContentResolver().query(MetaData.ActivitiesTable.CONTENT_URI, null, "name LIKE ?",
                new String[]{"%" + constraint.toString().trim() + "%"}, "name");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.list_item_activity_expand, parent, false);
    }

    /**
     * The calories shown are for 60 minutes at the row's MET rate, formatted to two decimals with
     * a leading minus.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Columns are looked up by name on each bind; the query's null projection selects all
        // columns, so name, sub_text and met_rate are present.
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String desc = cursor.getString(cursor.getColumnIndex("sub_text"));
        ((TextView) view.findViewById(R.id.item_name)).setText(TextUtils.capitalize(name));
        TextView textDesc = (TextView) view.findViewById(R.id.item_description);
        // The description is hidden when it is missing, empty or just the name again, and made
        // visible otherwise, because row views are reused.
        if (desc == null || desc.isEmpty() || desc.equals(name)) {
            textDesc.setVisibility(View.GONE);
        } else {
            textDesc.setText(TextUtils.capitalize(desc));
            textDesc.setVisibility(View.VISIBLE);
        }
        ((TextView) view.findViewById(R.id.item_calories)).setText("-" + String.format("%.2f",
                CaloriesUtils.calculateBurnedCalories(60.0, cursor.getFloat(cursor.getColumnIndex("met_rate")))));
    }
}
