/*
 * A home list row for a quick food photo log that shows its time and image. Tapping the row
 * toggles it between a plus button and a delete button, and each of those passes the item, with
 * the fixed ID, to the RowClickCallback. The toggle state is kept in this row object, not in the
 * view, so it survives view recycling and is applied again on each bind.
 */
package com.sellano.fitday.ui.views.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.QuickSnapLog;
import com.sellano.fitday.ui.adapter.HomeItemAdapter;
import com.sellano.fitday.ui.callback.RowClickCallback;
import com.sellano.fitday.ui.views.Row;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RowQuickSnap implements Row {

    /**
     * Passed as the first argument of every callback call made by this row.
     */
    public static final int ID = 1001;

    /**
     * The holder of the last bound view; showDelete and showPlus change its buttons, so a toggle
     * acts on the view this row last filled.
     */
    private ViewHolder holder;
    private final QuickSnapLog item;
    private boolean isDeleteMode = false;

    private final RowClickCallback viewClickCallback;

    public RowQuickSnap(QuickSnapLog item, RowClickCallback viewClickCallback) {
        this.item = item;
        this.viewClickCallback = viewClickCallback;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_home_quick_snap, null);
            // Configure the view holder
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.text_time);
            holder.image = (ImageView) convertView.findViewById(R.id.image_row);
            holder.delete = (Button) convertView.findViewById(R.id.button_delete);
            holder.plus = (TextView) convertView.findViewById(R.id.button_plus);

            // The image view's tag holds the item id, and it is set only when the view is created
            // here.
            holder.image.setTag(Long.valueOf(item.getId()));

            convertView.setTag(holder);
        } else {
            // Get holder
            holder = (ViewHolder) convertView.getTag();
        }

        holder.time.setText(formatTime(item.getDate()));
        // The view may have shown another row, or this row on another view
        if (isDeleteMode) {
            showDelete();
        } else {
            showPlus();
        }

        ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.image);

        // Listeners are set on every bind so that taps on a reused view act on this row's item and
        // toggle state.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDeleteMode) {
                    showPlus();
                } else {
                    showDelete();
                }
            }
        });

        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewClickCallback.onRowClick(ID, item);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewClickCallback.onRowDelete(ID, item);
            }
        });

        return convertView;
    }

    private void showDelete() {
        holder.plus.setVisibility(View.GONE);
        holder.delete.setVisibility(View.VISIBLE);

        isDeleteMode = true;
    }

    private void showPlus() {
        holder.plus.setVisibility(View.VISIBLE);
        holder.delete.setVisibility(View.GONE);

        isDeleteMode = false;
    }

    @Override
    public int getViewType() {
        return HomeItemAdapter.RowType.QUICK_FOOD_SNAP.ordinal();
    }

    /**
     * Formats epoch milliseconds as a 12-hour clock with English AM/PM in the device's default
     * time zone, e.g. 14:05 becomes "02:05 PM".
     */
    private String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        return sdf.format(new Date(time));
    }

    public QuickSnapLog getItem() {
        return item;
    }

    @Override
    public double getDate() {
        return item.getDate();
    }

    // View lookup cache
    static class ViewHolder {
        TextView time;
        ImageView image;
        TextView plus;
        Button delete;
    }
}
