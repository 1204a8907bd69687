/*
 * Lists foods from a caller-owned list, showing each one's name, calories and serving, with an add
 * button in recent lists when a listener is given. The list is held by reference and grows through
 * addToList, which refreshes the view. When a Pagination is given, binding the last row requests
 * the next page once for each new list size, tracked in mRequestedCount.
 */
package com.sellano.fitday.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.Food;
import com.sellano.fitday.services.FastAddListener;
import com.sellano.fitday.utils.TextUtils;

import java.util.List;

/**
 * The recent or own foods of the user, one row per food of the caller's list, in its order. With a
 * FastAddListener each row has an add button; with a Pagination, binding the last row asks for the
 * next page (pages of 20, the first being 0), once per page.
 */
public class FoodAdapter extends BaseAdapter {

    private static final int PAGE_SIZE = 20;

    public static enum TYPE {
        RECENT,
        MY_FOOD
    }

    private final LayoutInflater mInflater;
    private final List<Food> mItems;
    /**
     * It is compared with TYPE ordinals, so callers pass TYPE.RECENT.ordinal() or
     * TYPE.MY_FOOD.ordinal().
     */
    private final int mType;
    private final FastAddListener mListener;
    private final Pagination mPagination;
    /**
     * The list size at the last page request; a page is asked for only when the list has grown
     * past it, so binding the last row again does not repeat the request.
     */
    private int mRequestedCount;

    public FoodAdapter(Context context, List<Food> items, int type, FastAddListener listener) {
        this(context, items, type, listener, null);
    }

    public FoodAdapter(Context context, List<Food> items, int type, FastAddListener listener, Pagination pagination) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
        mType = type;
        mListener = listener;
        mPagination = pagination;
    }

    public void addToList(List<Food> items) {
        // Appends to the caller's own list, since it is held by reference.
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_food_list, parent, false);
        }
        final Food food = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(food.getName());
        ((TextView) convertView.findViewById(R.id.item_calories_value)).setText(
                food.getCalories() > 0.0 ? TextUtils.formatFloat(food.getCalories()) : "0");
        ((TextView) convertView.findViewById(R.id.item_serving)).setText(" " + TextUtils.formatFloat(food.getAmount())
                + (food.getUnit() != null ? " " + food.getUnit().getAmountUnit() : ""));
        View add = convertView.findViewById(R.id.item_add);
        // The click handler captures this row's food and is replaced on every bind, so a recycled
        // row never adds the food it showed before.
        if (mListener != null && mType == TYPE.RECENT.ordinal()) {
            add.setVisibility(View.VISIBLE);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onFoodPicked(food);
                }
            });
        } else {
            add.setVisibility(View.GONE);
        }

        if (mPagination != null && position == mItems.size() - 1 && mItems.size() > mRequestedCount) {
            mRequestedCount = mItems.size();
            // The page is the size divided by 20, rounded up: with 20 items it asks for page 1,
            // with 35 items page 2.
            mPagination.loadPage((mItems.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        }
        return convertView;
    }
}
