/*
 * Compound button that reads its label, header text and color from XML attributes in the
 * constructor, inflates its own child layout when inflation of the view itself finishes, and
 * applies the stored values in initViews. setBuyed switches it to a disabled purchased state and
 * must run after onFinishInflate, since it uses the text views found there.
 */
package com.sellano.fitday.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellano.fitday.R;

public class BuyButton extends RelativeLayout {

	private LayoutInflater mInflater;
	private TypedArray mArray;

	private String mNormal, mHeader;
	private int mColorNormal, mColorHeader;

	private TextView textNormal, textHeader;

	public BuyButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Values are copied into fields and the array recycled right away, because the child views
		// they apply to do not exist until onFinishInflate.
		this.mArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.BuyButton);
		this.mNormal = this.mArray.getString(R.styleable.BuyButton_buttonText);
		this.mHeader = this.mArray.getString(R.styleable.BuyButton_headerText);

		this.mColorNormal = this.mArray.getColor(R.styleable.BuyButton_titleColor, -1);
		this.mColorHeader = this.mArray.getColor(R.styleable.BuyButton_titleColor, -1);

		this.mArray.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		this.mInflater.inflate(R.layout.layout_buy_button, this, true);

		initViews();
	}

	private void initViews() {
		this.textNormal = ((TextView) findViewById(R.id.text_normal));
		this.textHeader = ((TextView) findViewById(R.id.text_header));

		// Missing or empty attribute text leaves the text from the inflated layout in place.
		if ((this.mNormal != null) && (!this.mNormal.equals(""))) {
			textNormal.setText(this.mNormal);
		}

		if ((this.mHeader != null) && (!this.mHeader.equals(""))) {
			textHeader.setText(this.mHeader);
		}

		// A color of 0 keeps the layout's own text color.
		if (this.mColorNormal != 0) {
			textNormal.setTextColor(this.mColorNormal);
		}

		if (this.mColorHeader != 0)
			textHeader.setTextColor(this.mColorHeader);
	}

	/**
	 * Replaces the label with the purchased text, hides the header and disables both this view and
	 * its inner holder layout.
	 */
	public void setBuyed() {
		textNormal.setText(R.string.upgrade_text_enabled);
		textHeader.setVisibility(View.GONE);
		setEnabled(false);

		((RelativeLayout) findViewById(R.id.layout_holder))
				.setEnabled(false);
	}

}
