/*
 * A compound view that inflates a name label, a units label and a NutritionProgressBar into
 * itself, set up from the NutritionBar styled attributes. The constructor only reads those
 * attributes; the child views exist only after onFinishInflate, so setValues must be called after
 * inflation. setValues scales the bar so that values above the target still fit, and writes the
 * value and target into a string resource.
 */
package com.sellano.fitday.ui.views.nutrition;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellano.fitday.R;

import java.text.DecimalFormat;

public class NutritionUnitView extends RelativeLayout {

    private final int mProgressDrawable;
    private final String mName;

    private final LayoutInflater mInflater;

    private TextView textName;
    private TextView textUnit;

    private NutritionProgressBar progressBar;
    private final TypedArray mArray;

    public NutritionUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mArray = getContext().obtainStyledAttributes(attrs, R.styleable.NutritionBar);
        // Both are read before recycle(), after which the TypedArray must not be used.
        mName = mArray.getString(R.styleable.NutritionBar_barName);
        mProgressDrawable = mArray.getResourceId(R.styleable.NutritionBar_barDrawable, 0);

        mArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mInflater.inflate(R.layout.view_nutrition_unit, this);
        initView();
    }

    private void initView() {
        textName = (TextView) findViewById(R.id.text_name);
        // An absent or empty name leaves the layout's own text in place.
        if (mName != null && !mName.equals("")) {
            textName.setText(mName);
        }
        textUnit = (TextView) findViewById(R.id.text_unit);

        progressBar = (NutritionProgressBar) findViewById(R.id.nutrition_bar);

        // A resource id of 0 means the attribute was not given, so the bar keeps its default
        // drawable.
        if (mProgressDrawable != 0) {
            progressBar.setProgressDrawable(getResources().getDrawable(mProgressDrawable));
        }
    }

    public void setValues(Double value, Double max) {
        setValues(R.string.nutrition_text_sum, value, max);
    }

    public void setValues(int amountType, Double value, Double max) {
        Double newMax = 100.0;
        // When the value exceeds the target, the bar's max grows so the progress still fits: value
        // 150 with max 100 gives progress 150 of 150, a full bar, while value 50 gives 50 of 100.
        if (value > max) {
            newMax = (value / max) * 100;
        }

        progressBar.setMax(Math.round(newMax.intValue()));
        Double progress = (value / max) * 100;

        progressBar.setProgress(Math.round(progress.intValue()));

        DecimalFormat df = new DecimalFormat("#.#");
        // The string resource must take two string placeholders; both numbers print with at most
        // one decimal, e.g. 12.34 becomes "12.3".
        String units = String.format(getContext().getString(amountType), df.format(value), df.format(max));
        textUnit.setText(units);
    }
}
