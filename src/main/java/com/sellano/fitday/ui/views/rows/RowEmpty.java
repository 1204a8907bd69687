/*
 * A placeholder row for the home list when there is nothing to show; it inflates a new view on
 * every call, ignoring convertView, and reports date 0.
 */
package com.sellano.fitday.ui.views.rows;

import android.view.LayoutInflater;
import android.view.View;

import com.sellano.fitday.R;
import com.sellano.fitday.ui.adapter.HomeItemAdapter;
import com.sellano.fitday.ui.views.Row;

public class RowEmpty implements Row {

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        return inflater.inflate(R.layout.row_home_empty, null);
    }

    @Override
    public int getViewType() {
        return HomeItemAdapter.RowType.EMPTY.ordinal();
    }

    @Override
    public double getDate() {
        return 0;
    }
}
