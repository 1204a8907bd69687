/*
 * Lists the current user's saved quick snaps in a sticky-header list, sorted by QuickSnapLog's
 * natural order. Tapping a snap opens AddFoodActivity with its image URL, row id and date. An OK
 * result from that activity closes the list. When the screen is started with EXTRA_OUTSIDE set to
 * true, pressing back first launches HomeActivity.
 */
package com.sellano.fitday.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.sellano.fitday.R;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.domain.QuickSnapLog;
import com.sellano.fitday.ui.adapter.QuickSnapsAdapter;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuickSnapsListActivity extends AbstractAsyncActivity {

    /**
     * Boolean extra. When it is true, back navigation also starts HomeActivity.
     */
    public static final String EXTRA_OUTSIDE = "quick_snap_extra_outside";
    /************************************************************************
     * FIELDS
     ************************************************************************/

    private StickyListHeadersListView listSticky;

    private boolean isOutside = false;

    /************************************************************************
     * METHODS
     ************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the layout inflates with it.
        setTheme(R.style.GrayAppTheme);

        setContentView(R.layout.activity_quick_snaps_list);

        SCREEN_NAME = "Food Snaps Screen";

        initView();
        // The list is loaded only here, so it is not reloaded when returning from AddFoodActivity.
        populateView();

        getActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // A missing key reads as false.
            isOutside = extras.getBoolean(EXTRA_OUTSIDE);
        }
    }

    private void initView() {
        listSticky = (StickyListHeadersListView) findViewById(R.id.list_quci_snap);
    }

    private void populateView() {

        final List<QuickSnapLog> items = new ArrayList<QuickSnapLog>();

        // String.valueOf turns a null username into the text "null", which matches no stored user.
        final Cursor c = getContentResolver().query(MetaData.QuickSnap.CONTENT_URI, null,
        		"user=?", new String[] { String.valueOf(AppSharePreferences.getInstance().getUsername()) }, null);
        if (c != null) {
            // On an empty cursor isAfterLast is true right away, so the loop adds nothing and an
            // empty list is shown.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                items.add(new QuickSnapLog(c.getLong(c.getColumnIndex("_id")),
                        c.getLong(c.getColumnIndex("time")), c
                                .getString(c.getColumnIndex("img_url"))));
                c.moveToNext();
            }
            c.close();
        }

        // The click handler looks up the tapped snap in this same sorted list by position.
        Collections.sort(items);

        final QuickSnapsAdapter adapter = new QuickSnapsAdapter(QuickSnapsListActivity.this, items);

        listSticky.setAdapter(adapter);

        listSticky.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                    long arg3) {

                final QuickSnapLog quickSnap = items.get(position);

                final Intent actIntent = new Intent(QuickSnapsListActivity.this,
                        AddFoodActivity.class);
                actIntent
                        .putExtra("extra_quick_image", quickSnap
                                .getImageUrl());
                actIntent.putExtra("extra_quick_image_id",
                        quickSnap.getId());
                actIntent.putExtra("date", quickSnap.getDate());
                // Request code 0 is not checked by onActivityResult.
                startActivityForResult(actIntent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result closes the list, whatever the request code was.
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if(isOutside){
            // HomeActivity is started before super.onBackPressed finishes this screen.
            startActivity(new Intent(this, HomeActivity.class));
        }
        super.onBackPressed();
    }
}
