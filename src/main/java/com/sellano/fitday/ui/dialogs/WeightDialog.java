/*
 * Asks for a body weight in kilograms or pounds, depending on the weight-unit preference read at
 * construction, and reports it in pounds through OnWeightListener. setWeight prefills the field,
 * converted back to kilograms for metric display. The OK handler attached in onShow parses,
 * converts and checks the value against sMaxWeight, showing a toast and keeping the dialog open
 * when a check fails. An input filter attached to the field limits what can be typed.
 */
package com.sellano.fitday.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sellano.fitday.R;
import com.sellano.fitday.utils.MetricUtils;
import com.sellano.fitday.utils.TextUtils;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dialog fragment for entering the weight
 */
public class WeightDialog extends DialogFragment {

    /**
     * Drops a keystroke when the text already in the field, before the edit, does not match the
     * pattern; returning null keeps the keystroke and returning "" drops it.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        private Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // Each count is reduced by one because the pattern is tested on the text before the
            // new character is added; with the (5, 1) used here the integer part allows {0,4} and
            // the fractional part {0,0}.
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {

            // Tests dest, the current content, not the incoming source characters.
            Matcher matcher = mPattern.matcher(dest);
            if (!matcher.matches())
                return "";
            return null;
        }
    }

    /**
     * Weight dialog listener
     */
    public interface OnWeightListener {
        public void onWeightListener(float weight);
    }

    /**
     * Compared after conversion to pounds, so a metric entry is checked in pounds as well.
     */
    private static final int sMaxWeight = 800; // in pound
    private AlertDialog mDialog;
    private LayoutInflater mInflater;
    private OnWeightListener mListener = null;
    /**
     * Held in pounds; zero means nothing to prefill.
     */
    private float mWeight = 0;
    private EditText editWeight;
    private InputMethodManager mKeyboardManager;
    /**
     * 0 means the user types kilograms, any other value pounds.
     */
    private int mUnitType;

    public WeightDialog() {
        mUnitType = AppSharePreferences.getInstance().getWeightUnits();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new AlertDialog.Builder(getActivity()).create();
        mKeyboardManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.dialog_weight, null);
        mDialog.setView(view);

        initComponents(view);

        mDialog.setTitle(R.string.sign_up_dialog_weight_title);
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.sign_up_button_dialog_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Used just for reference
            }
        });
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button okButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With no listener set, pressing OK does nothing and the dialog stays
                        // open.
                        if (mListener != null) {
                            String weightStr = editWeight.getText().toString();
                            float weight;
                            try {
                                weight = Float.parseFloat(weightStr);
                            } catch (NumberFormatException e) {
                                // empty, or a point alone
                                weight = 0;
                            }
                            // A typed 0 and unparsable text both end up as 0 here and are refused.
                            if (weight == 0) {
                                Toast.makeText(getActivity(), R.string.sign_up_toast_enter_value, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // save pounds
                            if (mUnitType == 0) {
                                // Parses weightStr again; this cannot throw, because the same text
                                // already parsed above.
                                mWeight = MetricUtils.convertKgToPounds(Float.parseFloat(weightStr));
                            } else {
                                mWeight = Float.parseFloat(weightStr);
                            }
                            // For example 850 in pound mode exceeds 800, so a toast is shown and
                            // the dialog stays open.
                            if (mWeight > sMaxWeight) {
                                Toast.makeText(getActivity(), R.string.sign_up_toast_big_weight, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The keyboard is toggled before the listener is called, the reverse
                            // of the order in HeightDialog.
                            mKeyboardManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            mListener.onWeightListener(mWeight);
                            dismiss();
                        }
                    }
                });
            }
        });

        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.sign_up_button_dialog_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mKeyboardManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                dismiss();
            }
        });

        return mDialog;
    }

    private void initComponents(View view) {
        editWeight = (EditText) view.findViewById(R.id.edit_weight);
        editWeight.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5, 1) });
        // The hint shows the unit name from TextUtils.getUnitsLong.
        editWeight.setHint(TextUtils.getUnitsLong());
        if (mWeight != 0) {
            if (mUnitType == 0) {
                // The stored pounds are converted to kilograms for display in metric mode.
                editWeight.setText(TextUtils.formatFloat(MetricUtils.convertPoundsToKg(mWeight)));
            } else {
                editWeight.setText(TextUtils.formatFloat(mWeight));
            }
        }
    }

    /**
     * Weight listener
     */
    public void setOnWeightListener(OnWeightListener listener) {
        mListener = listener;
    }

    /**
     * Takes effect only if called before the dialog is created, since initComponents reads it
     * during onCreateDialog.
     */
    public void setWeight(float weight) {
        mWeight = weight;
    }
}
