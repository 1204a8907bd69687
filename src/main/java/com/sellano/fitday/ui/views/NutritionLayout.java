/*
 * Shows four nutrient amounts (carbs, fat, protein and sugars), each as a number with one decimal
 * place in bold, large, light-coloured type, followed by "g" and the nutrient's name on the next
 * line. The constructor inflates the layout, and onFinishInflate binds the four views and shows
 * 0.0 in each. setNutritionFacts then overwrites the values whose names it recognises.
 */
package com.sellano.fitday.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.NutritionItem;

import java.util.List;

public class NutritionLayout extends LinearLayout {

    private TextView textCarbs;
    private TextView textFat;
    private TextView textProtein;
    private TextView textSugar;

    /**
     * Only the XML constructor exists, so this view is meant to be inflated from a layout.
     */
    public NutritionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_nutrition, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textCarbs = (TextView) findViewById(R.id.text_carbs);
        textFat = (TextView) findViewById(R.id.text_fat);
        textProtein = (TextView) findViewById(R.id.text_protein);
        textSugar = (TextView) findViewById(R.id.text_sugars);
        textCarbs.setText(alignValues(0.0, "g \nCarb."));
        textFat.setText(alignValues(0.0, "g \nFat"));
        textProtein.setText(alignValues(0.0, "g \nProtein"));
        textSugar.setText(alignValues(0.0, "g \nSugars"));
    }

    /**
     * Names are matched ignoring case against "carbs", "fat", "protein" and "sugar"; other items
     * are skipped. A nutrient missing from the list keeps its previous text, and a repeated name
     * leaves the last value shown.
     */
    public void setNutritionFacts(List<NutritionItem> items) {
        for (NutritionItem nitem : items) {
            if (nitem.getName().equalsIgnoreCase("carbs")) {
                textCarbs.setText(alignValues(nitem.getValue(), "g \nCarb."));
            }
            if (nitem.getName().equalsIgnoreCase("fat")) {
                textFat.setText(alignValues(nitem.getValue(), "g \nFat."));
            }
            if (nitem.getName().equalsIgnoreCase("protein")) {
                textProtein.setText(alignValues(nitem.getValue(), "g \nProtein."));
            }
            if (nitem.getName().equalsIgnoreCase("sugar")) {
                textSugar.setText(alignValues(nitem.getValue(), "g \nSugars."));
            }

        }

    }

    private Spannable alignValues(Double value, String fact) {
        // Rounds to one decimal in the default locale, so 12.35 shows as "12.4", or "12,4" where a
        // comma is the decimal separator.
        String spannableText = String.format("%.1f", value);
        Spannable span = new SpannableString(spannableText + fact);
        // All three spans cover only the number, leaving the unit and name in the view's own
        // style.
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(
                new TextAppearanceSpan(null, 0, (int) getResources().getDimension(R.dimen.text_large), null, null), 0,
                spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_text)), 0, spannableText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

}
