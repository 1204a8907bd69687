/*
 * Shows activity categories as an expandable list backed by a content provider, and loads every
 * cursor asynchronously. onActivityCreated builds the adapter and a QueryHandler, then starts the
 * group query; when that query completes, QueryHandler hands the cursor to the adapter with
 * setGroupCursor. Expanding a group makes getChildrenCursor start a child query and return null,
 * and the rows arrive later through setChildrenCursor, keyed by the group position passed as the
 * cookie. Tapping a child passes its "pkey" value to the SelectionListener.
 */
package com.sellano.fitday.ui.fragments;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.services.SelectionListener;
import com.sellano.fitday.utils.ActivitiesPhotos;
import com.sellano.fitday.utils.CaloriesUtils;
import com.sellano.fitday.utils.TextUtils;

public class ActivityListFragment extends BaseFragment {
    private ExpandableListView expandableListView;
    private CursorTreeAdapter mAdapter;
    /**
     * Set through setSelectionListener, and it must be set before a child is tapped, since the
     * click listener calls it without a null check.
     */
    private SelectionListener selectionListener;

    /**
     * Query tokens that let onQueryComplete tell the single group query apart from the per-group
     * child queries.
     */
    private static final int ITEM_GROUP = 0;
    private static final int ITEM_CHILD = 1;

    private QueryHandler mQueryHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_activity_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Context context = getActivity();

        expandableListView = (ExpandableListView) getView().findViewById(R.id.expandable_list_view);
        mAdapter = new ExpandableActivityAdapter(context);
        expandableListView.setAdapter(mAdapter);

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // getChild returns the child cursor already moved to the tapped row, so "pkey" is
                // read from that row; the child query uses a null projection, so every column is
                // available.
                Cursor childCursor = mAdapter.getChild(groupPosition, childPosition);
                String pkey = childCursor.getString(childCursor.getColumnIndex("pkey"));
                selectionListener.onItemClick(pkey, null);
                // Returning false leaves the click unconsumed, so the list's default handling
                // still runs.
                return false;
            }
        });

        // Created after mAdapter because the handler keeps a reference to it for delivering
        // results.
        mQueryHandler = new QueryHandler(context, mAdapter);

        String[] projection = {
                "_id",
                "parent_category"
        };

        // Token ITEM_GROUP is sent with no cookie. The result, one row per non-empty category, is
        // handled in QueryHandler.onQueryComplete.
        mQueryHandler.startQuery(ITEM_GROUP, null, MetaData.ActivitiesTable.CONTENT_URI,
                projection,
                "_id IN (SELECT MIN(_id) FROM activities WHERE parent_category <> '' GROUP BY parent_category)",
                null,
                "parent_category");
    }

    /**
     * Binds category rows as groups and activity rows as children; its cursors are supplied only
     * by QueryHandler.
     */
    public class ExpandableActivityAdapter extends CursorTreeAdapter {
        private final LayoutInflater mInflater;
        private final UserProfile profile;

        public ExpandableActivityAdapter(Context context) {
            super(null, context, true);
            mInflater = LayoutInflater.from(context);
            profile = UserProfile.getProfile();
        }

        @Override
        protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
            ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
            TextView textName = (TextView) view.findViewById(R.id.item_name);
            ImageView imageExpanded = (ImageView) view.findViewById(R.id.item_expand);

            String categoryName = cursor.getString(cursor.getColumnIndex("parent_category"));
            textName.setText(TextUtils.capitalize(categoryName));

            // The icon is looked up from the raw category name, before capitalization.
            icon.setImageResource(ActivitiesPhotos.getPhoto(categoryName));

            if (isExpanded) {
                imageExpanded.setImageResource(R.drawable.ic_expand_minus);
            } else {
                imageExpanded.setImageResource(R.drawable.ic_expand_plus);
            }
        }

        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor) {
            String categoryName = groupCursor.getString(groupCursor.getColumnIndex("parent_category"));
            // category name is quoted and escaped for the selection
            String where = ("parent_category" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(categoryName)));
            // The group's position becomes the cookie so the result can be attached to the right
            // group; returning null leaves the children empty until the query completes.
            mQueryHandler.startQuery(ITEM_CHILD, groupCursor.getPosition(), MetaData.ActivitiesTable.CONTENT_URI, null, where, null, null);
            return null;
        }

        @Override
        protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
            TextView textName = (TextView) view.findViewById(R.id.item_name);
            TextView textDesc = (TextView) view.findViewById(R.id.item_description);
            TextView textCalories = (TextView) view.findViewById(R.id.item_calories);

            String name = cursor.getString(cursor.getColumnIndex("name"));
            String desc = cursor.getString(cursor.getColumnIndex("sub_text"));

            textName.setText(TextUtils.capitalize(name));

            // When the description only repeats the name, it is hidden and the name may use two
            // lines instead of one.
            if (isSameText(name, desc)) {
                textDesc.setVisibility(View.GONE);
                textName.setMaxLines(2);
            } else {
                textDesc.setText(TextUtils.capitalize(desc));
                textDesc.setVisibility(View.VISIBLE);
                textName.setMaxLines(1);
            }

            // Shows the calories burned by 60 minutes of this activity at the row's met_rate, with
            // a leading minus and two decimals, for example "-123.45".
            String cals = "-" + String.format("%.2f", CaloriesUtils.calculateBurnedCalories(60.0, cursor.getFloat(cursor.getColumnIndex("met_rate"))));

            textCalories.setText(cals);
        }

        private boolean isSameText(String name, String description) {
            return name.equals(description);
        }

        @Override
        protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
            return mInflater.inflate(R.layout.list_item_activity_expand, null);
        }

        @Override
        protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
            return mInflater.inflate(R.layout.list_item_activity_group, null);
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it routes each completed query by its
     * token.
     */
    private static final class QueryHandler extends AsyncQueryHandler {
        private final CursorTreeAdapter treeAdapter;

        public QueryHandler(Context context, CursorTreeAdapter adapter) {
            super(context.getContentResolver());
            this.treeAdapter = adapter;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case ITEM_GROUP:
                    treeAdapter.setGroupCursor(cursor);
                    break;
                case ITEM_CHILD:
                    // For child queries the cookie is the Integer group position set in
                    // getChildrenCursor.
                    int groupPosition = (Integer) cookie;
                    treeAdapter.setChildrenCursor(groupPosition, cursor);
                    break;
            }
        }
    }


    @Override
    public void onDestroy() {
        // Changing to a null cursor closes the current group cursor before the adapter is dropped.
        mAdapter.changeCursor(null);
        mAdapter = null;
        super.onDestroy();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
