/*
 * A LinearLayout that adds title, selected-value and lock views from its own layout file once it
 * has itself been inflated from XML.
 */
package com.sellano.fitday.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellano.fitday.R;

/**
 * The layout is inflated once XML children are done; with attachToRoot true it is appended after
 * any of them.
 */
public class LockedSettings extends LinearLayout {

	private LayoutInflater mInflater;

	private TextView textTitle, textSelected;
	private ImageView imageLocked;

	public LockedSettings(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The constructor only gets the inflater; the child views can't be looked up until
		// onFinishInflate has added them.
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		this.mInflater.inflate(R.layout.view_locked_settings, this, true);

		// It runs after the inflate so that the lookups find the views just added; until then the
		// three view fields stay null.
		initViews();
	}

	private void initViews() {
		this.textTitle = ((TextView) findViewById(R.id.text_title));
		this.textSelected = ((TextView) findViewById(R.id.text_selected));

		this.imageLocked = ((ImageView) findViewById(R.id.image_locked));
	}
}
