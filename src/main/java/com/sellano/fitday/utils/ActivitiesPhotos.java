/*
 * Maps an activity category name to a drawable, with one map for list icons and one for detail
 * images. Both maps hold the same keys, are filled once in static initializers and are only read
 * afterwards. Lookups need the exact lower-case name, such as "running"; "Running", null or any
 * unknown name falls back to the inactivity image of that map.
 */
package com.sellano.fitday.utils;

import com.sellano.fitday.R;

import java.util.HashMap;
import java.util.Map;

public class ActivitiesPhotos {

	/**
	 * Keys are category names as they come in; values are the small icons used by getPhoto.
	 */
	private static Map<String, Integer> listPhotosMap = new HashMap<String, Integer>();

	static {
		listPhotosMap.put("bicycling", R.drawable.ic_act_bicycling);
		listPhotosMap.put("conditioning exercise", R.drawable.ic_act_conditioning_exercise);
		listPhotosMap.put("dancing", R.drawable.ic_act_dancing);
		listPhotosMap.put("fishing and hunting", R.drawable.ic_act_fishing_hunting);
		listPhotosMap.put("home activities", R.drawable.ic_act_home_activities);
		listPhotosMap.put("home repair", R.drawable.ic_act_home_repair);
		listPhotosMap.put("inactivity", R.drawable.ic_act_inactivity);
		listPhotosMap.put("lawn and garden", R.drawable.ic_act_lawn_garden);
		listPhotosMap.put("miscellaneous", R.drawable.ic_act_miscellaneous);
		listPhotosMap.put("music playing", R.drawable.ic_act_music_playing);
		listPhotosMap.put("occupation", R.drawable.ic_act_occupation);
		listPhotosMap.put("running", R.drawable.ic_act_running);
		listPhotosMap.put("self care", R.drawable.ic_act_sexual_activity);
		listPhotosMap.put("sports", R.drawable.ic_act_sports);
		listPhotosMap.put("transportation", R.drawable.ic_act_transportation);
		listPhotosMap.put("walking", R.drawable.ic_act_walking);
		listPhotosMap.put("water activities", R.drawable.ic_act_water_activities);
		listPhotosMap.put("winter activities", R.drawable.ic_act_winter_activities);
	}

	/**
	 * Same keys as listPhotosMap, pointing at the detail-screen images used by getDetailsPhoto.
	 */
	private static Map<String, Integer> detailsPhotosMap = new HashMap<String, Integer>();

	static {
		detailsPhotosMap.put("bicycling", R.drawable.ic_act_d_bicycling);
		detailsPhotosMap.put("conditioning exercise", R.drawable.ic_act_d_conditioning_exercise);
		detailsPhotosMap.put("dancing", R.drawable.ic_act_d_dancing);
		detailsPhotosMap.put("fishing and hunting", R.drawable.ic_act_d_fishing_hunting);
		detailsPhotosMap.put("home activities", R.drawable.ic_act_d_home_activities);
		detailsPhotosMap.put("home repair", R.drawable.ic_act_d_home_repair);
		detailsPhotosMap.put("inactivity", R.drawable.ic_act_d_inactivity);
		detailsPhotosMap.put("lawn and garden", R.drawable.ic_act_d_lawn_garden);
		detailsPhotosMap.put("miscellaneous", R.drawable.ic_act_d_miscellanenous);
		detailsPhotosMap.put("music playing", R.drawable.ic_act_d_music_playing);
		detailsPhotosMap.put("occupation", R.drawable.ic_act_d_occupation);
		detailsPhotosMap.put("running", R.drawable.ic_act_d_running);
		detailsPhotosMap.put("self care", R.drawable.ic_act_d_sexual_activity);
		detailsPhotosMap.put("sports", R.drawable.ic_act_d_sports);
		detailsPhotosMap.put("transportation", R.drawable.ic_act_d_transportation);
		detailsPhotosMap.put("walking", R.drawable.ic_act_d_walking);
		detailsPhotosMap.put("water activities", R.drawable.ic_act_d_water_activities);
		detailsPhotosMap.put("winter activities", R.drawable.ic_act_d_winter_activities);
	}

	/**
	 * containsKey is checked first so that a missing name gives the fallback icon instead of a
	 * null Integer.
	 */
	public static Integer getPhoto(String categoryName) {
		if (listPhotosMap.containsKey(categoryName)) {
			return listPhotosMap.get(categoryName);
		} else {
			return R.drawable.ic_act_inactivity;
		}
	}

	/**
	 * Mirrors getPhoto, but falls back to the detail-sized inactivity image.
	 */
	public static Integer getDetailsPhoto(String categoryName) {
		if (detailsPhotosMap.containsKey(categoryName)) {
			return detailsPhotosMap.get(categoryName);
		} else {
			return R.drawable.ic_act_d_inactivity;
		}
	}
}
