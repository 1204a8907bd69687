/*
 * Binds a list of activity items to recycled list rows. Each row shows the item's capitalized
 * name, an optional description, a category photo and the calories burned. Calories come from the
 * item's MET rate and the user profile read once at construction. getView inflates a row only when
 * no recycled view is passed and stores its child views in a ViewHolder tag, so later calls reuse
 * them without new lookups.
 */
package com.sellano.fitday.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.utils.ActivitiesPhotos;
import com.sellano.fitday.utils.TextUtils;

import java.util.List;

public class RecentActivityAdapter extends BaseAdapter {
	
	private final LayoutInflater mInflater;
	private final List<ActivityItem> mItems;
	/**
	 * Fetched once in the constructor, so a profile set later is not seen until the adapter is
	 * rebuilt; while it is null every row shows zero calories.
	 */
	private final UserProfile profile;
	
	public RecentActivityAdapter(Context context, List<ActivityItem> items) {
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItems = items;
		profile = UserProfile.getProfile();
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
		// Ids follow positions, so after an insert the same item reports a different id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_recent_activity, parent, false);
			
			holder = new ViewHolder();
			holder.name 		  = (TextView)convertView.findViewById(R.id.item_name);
			holder.description    = (TextView)convertView.findViewById(R.id.item_description);
			holder.calories       = (TextView)convertView.findViewById(R.id.item_calories);
			holder.image		  = (ImageView)convertView.findViewById(R.id.image_item);
			
			convertView.setTag(holder);
		} else {
			// A recycled row always carries the holder set when it was first inflated, so the cast
			// holds for views this adapter created.
			holder = (ViewHolder)convertView.getTag();
		}
		
		ActivityItem item = mItems.get(position);
		if(item != null) {
			holder.name.setText(TextUtils.capitalize(item.getName()));
			
			// Both branches set visibility and line count every time because a recycled row keeps
			// whatever the previous item left there.
			if(isSameText(item.getName(), item.getDescription())) {
				holder.description.setVisibility(View.GONE);
				holder.name.setMaxLines(2);
			} else {
				holder.description.setText(TextUtils.capitalize(item.getDescription()));
				holder.description.setVisibility(View.VISIBLE);
				holder.name.setMaxLines(1);
			}
			float calories = calculateBurnedCalories(item.getMetRate());
			holder.calories.setText("-"+TextUtils.formatFloat(calories));
			
			holder.image.setImageResource(ActivitiesPhotos.getPhoto(item.getCategory()));
		}
		return convertView;
	}
	
	private boolean isSameText(String name,String description) {
		// Comparison is case-insensitive; both strings must be non-null or toLowerCase throws.
		return name.toLowerCase().equals(description.toLowerCase());
	}
	
	private float calculateBurnedCalories(Float metRate) {
		float calories=0;
		if(profile != null) {
			// The rate is unboxed here, so a null rate throws; e.g. rate 5 and a BMR of 1.2 per
			// minute give 60 × 5 × 1.2 = 360, shown with a leading minus.
			float time = 60 * metRate;
			calories =  time * profile.getBmr().getBmrPerMinute();
		}
		return calories;
	}
	
	private static class ViewHolder {
		TextView name;
		TextView description;
		TextView calories;
		ImageView image;
	}

}
