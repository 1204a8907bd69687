/*
 * Asks for a height either in meters or as feet plus inches, depending on the height-unit
 * preference read when the fragment is constructed, and reports one float through
 * OnHeightListener: the imperial branch computes it in inches and the metric branch gets it from
 * MetricUtils.convertCmToInches. setHeight, called before the dialog is created, prefills the
 * fields. onCreateDialog then builds the view, and the OK handler attached in onShow validates the
 * input, keeping the dialog open with a toast for empty, zero or over-limit values. Only a valid
 * value reaches the listener, after which the keyboard is toggled and the dialog dismissed.
 */
package com.sellano.fitday.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sellano.fitday.R;
import com.sellano.fitday.utils.MetricUtils;
import com.sellano.fitday.utils.TextUtils;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

public class HeightDialog extends DialogFragment {

    /**
     * Height dialog listener
     */
    public interface OnHeightListener {
        public void onHeightListener(float height);
    }

    /**
     * Upper bound checked against mHeight in both unit branches; 9 feet 1 inch gives 9 * 12 + 1 =
     * 109, which is refused.
     */
    private static final int sMaxHeight = 108; // max value 9,0 feet
    private AlertDialog mDialog;
    private LayoutInflater mInflater;
    private OnHeightListener mListener = null;
    /**
     * Zero means nothing to prefill; any other value fills the fields in initComponents.
     */
    private float mHeight = 0;
    /**
     * 0 selects the meters field, any other value the feet and inches fields.
     */
    private int mUnitType;

    private EditText editFeet;
    private EditText editInch;
    private EditText editMeters;
    private LinearLayout layoutFeet;
    private InputMethodManager mKeyboardManager;

    public HeightDialog() {
        mUnitType = AppSharePreferences.getInstance().getHeightUnits();
    }

    @Override
    public Dialog onCreateDialog(Bundle icicle) {
        mDialog = new AlertDialog.Builder(getActivity()).create();
        mKeyboardManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.dialog_height, null);
        mDialog.setView(view);

        initComponents(view);

        mDialog.setTitle(R.string.sign_up_dialog_height_title);
        // The no-op listener only makes the dialog create the OK button; the validating handler is
        // attached in onShow.
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.sign_up_button_dialog_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Used just for reference
            }
        });
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // getButton works only once the dialog is shown; overriding the view's click
                // listener keeps the dialog open when validation fails.
                Button okButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With no listener set, pressing OK does nothing and the dialog stays
                        // open.
                        if (mListener != null) {

                            if (mUnitType == 0) {
                                String metersStr = editMeters.getText().toString();
                                float height;
                                try {
                                    height = Float.parseFloat(metersStr);
                                } catch (NumberFormatException e) {
                                    // empty, or a point alone
                                    height = 0;
                                }
                                // A typed 0 and unparsable text both end up as 0 here and are
                                // refused.
                                if (height == 0) {
                                    Toast.makeText(getActivity(), R.string.sign_up_toast_enter_value, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Convert to centimeter
                                height = height * 100;
                                // For example 1.8 m becomes 180 before being passed to
                                // convertCmToInches.
                                mHeight = MetricUtils.convertCmToInches(height);
                            } else {
                                // check input
                                if (editFeet.getText().toString().isEmpty() || editInch.getText().toString().isEmpty()) {
                                    Toast.makeText(getActivity(), R.string.sign_up_toast_enter_value, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                float feet = Float.parseFloat(editFeet.getText().toString());
                                float inches = Float.parseFloat(editInch.getText().toString());
                                // Zero feet is refused even when inches are filled in, while zero
                                // inches is accepted.
                                if (feet == 0) {
                                    Toast.makeText(getActivity(), R.string.sign_up_toast_enter_value, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // For example 5 feet 11 inches gives 5 * 12 + 11 = 71.
                                mHeight = (feet * 12) + inches;
                            }
                            if (mHeight > sMaxHeight) {
                                Toast.makeText(getActivity(), R.string.sign_up_toast_big_height, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            mListener.onHeightListener(mHeight);
                            mKeyboardManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            dismiss();
                        }
                    }
                });
            }
        });

        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.sign_up_button_dialog_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
                // Cancel dismisses without calling the listener.
                mKeyboardManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });

        return mDialog;
    }

    private void initComponents(View view) {
        layoutFeet = (LinearLayout) view.findViewById(R.id.holder_feet);
        editFeet = (EditText) view.findViewById(R.id.edit_feet);
        editInch = (EditText) view.findViewById(R.id.edit_inches);
        editMeters = (EditText) view.findViewById(R.id.edit_meters);

        if (mHeight != 0) {
            if (mUnitType == 0) {
                // Converts the stored value back through convertInchesToCm and divides by 100 to
                // show meters with 2 decimals.
                editMeters.setText(TextUtils.formatFloat(MetricUtils.convertInchesToCm(mHeight) / 100, 2));
            } else {
                // The cast applies to mHeight before the division, so 70.6 becomes 70, giving 5
                // feet and 10 inches; the fraction is dropped.
                editFeet.setText(String.valueOf((int) mHeight / 12));
                editInch.setText(String.valueOf((int) mHeight % 12));
            }
        }
        // Only the field set matching the unit type is visible.
        if (mUnitType == 0) {
            layoutFeet.setVisibility(View.GONE);
            editMeters.setVisibility(View.VISIBLE);
        } else {
            layoutFeet.setVisibility(View.VISIBLE);
            editMeters.setVisibility(View.GONE);
        }
    }

    /**
     * Height listener
     */
    public void setOnHeightListener(OnHeightListener listener) {
        mListener = listener;
    }

    /**
     * Takes effect only if called before the dialog is created, since initComponents reads it
     * during onCreateDialog.
     */
    public void setHeight(float height) {
        mHeight = height;
    }
}
