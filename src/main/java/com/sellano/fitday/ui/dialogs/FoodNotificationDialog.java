/*
 * Shows a dialog with two spinners whose starting positions come from AppSharePreferences, and on
 * Save hands both selected positions to the registered OnFoodNotificationListener. onCreateDialog
 * builds the AlertDialog first and only then wires the spinners, because initComponents looks them
 * up in the view that initDialog inflated and stored in mView. Choosing a daily entry whose value
 * in the daily string array parses to 0 disables the second spinner and resets it to position 0,
 * so Save then reports position 0 for it.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.sellano.fitday.R;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

public class FoodNotificationDialog extends DialogFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Receives spinner positions rather than the array values, so the receiver has to map them
     * back itself.
     */
    public interface OnFoodNotificationListener {
        void onSave(int dailyPosition, int snapsPosition);
    }

    private AlertDialog mDialog;
    private LayoutInflater mInflater;
    private View mView;
    private Spinner spinnerDaily, spinnerSnaps;
    /**
     * Values parallel to the daily spinner's positions; onItemSelected indexes it with the
     * selected position, so it needs at least as many entries as that spinner has items.
     */
    private String[] mDailyArray;
    /**
     * Has to be set through setOnFoodNotificationListener before Save is pressed, because the Save
     * handler calls it directly.
     */
    private OnFoodNotificationListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        initDialog();
        initComponents();
        return mDialog;
    }

    private void initDialog() {
        mDialog = new AlertDialog.Builder(getActivity()).create();
        mDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.dialog_food_notifications, null);
        mDialog.setView(mView);
        mDialog.setTitle(R.string.pref_title_food);
        // The no-op listener only makes the dialog create a positive button; the real handler is
        // attached in onShow.
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.save), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns the button only once the dialog is shown, hence this runs in
                // onShow; replacing the view's own click listener stops the dialog from dismissing
                // itself, so dismiss is called explicitly after saving.
                Button okButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        mListener.onSave(spinnerDaily.getSelectedItemPosition(), spinnerSnaps
                                .getSelectedItemPosition());
                        dismiss();
                    }
                });
            }
        });
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });
    }

    private void initComponents() {
        mDailyArray = getResources().getStringArray(R.array.pref_array_food_date_values);

        spinnerDaily = (Spinner) mView.findViewById(R.id.spinner_daily);
        spinnerSnaps = (Spinner) mView.findViewById(R.id.spinner_snaps);

        // The stored preference values are used directly as spinner positions.
        spinnerDaily.setSelection(AppSharePreferences.getInstance().getFoodDailyNotification());
        spinnerSnaps.setSelection(AppSharePreferences.getInstance().getFoodSnapNotification());

        // Only the daily spinner gets this listener; the snaps spinner's choice is read just when
        // Save is pressed.
        spinnerDaily.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Only the daily spinner is registered, so this is the only case handled.
        switch (adapterView.getId()) {
            case R.id.spinner_daily:
                // snap notifications are only available when daily notifications are on
                if (Integer.parseInt(mDailyArray[position]) == 0) {
                    spinnerSnaps.setEnabled(false);
                    spinnerSnaps.setSelection(0);
                } else {
                    spinnerSnaps.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // do nothing
    }

    public void setOnFoodNotificationListener(OnFoodNotificationListener listener) {
        mListener = listener;
    }
}
