/*
 * Dialog fragment that asks for one amount, prefilled from its "amount" argument, and passes the
 * parsed value to an OnAmountListener with a null unit. The OK button's click handler is replaced
 * once the dialog is shown, so invalid input shows a toast and keeps the dialog open.
 * onCreateDialog reads the argument, builds the dialog, then fills the field. That order matters
 * because initComponents looks up the edit field in the view that initDialog inflates.
 */
package com.sellano.fitday.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sellano.fitday.R;

public class AmountDialog extends DialogFragment {

	private LayoutInflater mInflater;
	private View mView; 
	private AlertDialog mDialog;
	
	/**
	 * Reread from the arguments on every onCreateDialog, so unlike the listener it survives
	 * re-creation.
	 */
	private float mAmount;
	
	private EditText editAmount;
	
	private OnAmountListener mListener = null;
	
	/**
	 * For the system, which re-creates the dialog (rotation, restored process) from its arguments.
	 * The listener is not kept, so OK then does nothing.
	 */
	public AmountDialog() {
		this(0);
	}
	
	public AmountDialog(float amount) {
		Bundle args = new Bundle();
		args.putFloat("amount", amount);
		setArguments(args);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mAmount = getArguments().getFloat("amount");
		initDialog();
		initComponents();

		return mDialog;
	}
	
	private void initDialog() {
		
		mDialog = new AlertDialog.Builder(getActivity()).create();
		// Asks for the keyboard to open as soon as the dialog window appears.
		mDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mView = mInflater.inflate(R.layout.dialog_amount, null);
		mDialog.setView(mView);
		mDialog.setTitle(R.string.food_details_dialog_amount);
		// Set only to create the button; the handler installed in onShow replaces it, because the
		// default button handling closes the dialog after any click.
		mDialog.setButton(AlertDialog.BUTTON_POSITIVE, 
			      getString(R.string.ok), new DialogInterface.OnClickListener() {
			          @Override
			          public void onClick(DialogInterface dialog, int which) {
			              // Do nothing here. We override the onclick
			          }
			      }); 
		
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

		      @Override
		      public void onShow(DialogInterface dialog) {

		          // The button is fetched in onShow because the dialog creates it only when shown.
		          Button ok = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		          ok.setOnClickListener(new View.OnClickListener() {

		              @Override
		              public void onClick(View view) {
		            	  // Without a listener OK does nothing and the dialog stays open.
		            	  if(mListener != null) {
		            		  float amount;
		            		  try {
		            			  // Parsed on every click, so the latest text is used; e.g. "2.5"
		            			  // gives 2.5f.
		            			  amount = Float.parseFloat(editAmount.getText().toString());
		            		  } catch (NumberFormatException e) {
		            			  // empty, or a point alone
		            			  Toast.makeText(getActivity(), R.string.food_details_toast_no_amount, Toast.LENGTH_SHORT).show();
		            			  return;
		            		  }
		            		  mListener.onAmountListener(amount, null);
		            		  dismiss();
		            	  }
		              }
		          });
		      }
		});
		
		mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, 
			      getString(R.string.cancel), new DialogInterface.OnClickListener() {
			          @Override
			          public void onClick(DialogInterface dialog, int which) {
			              AmountDialog.this.dismiss();
			          }
			      }); 
	}
	
	private void initComponents() {
		editAmount = (EditText)mView.findViewById(R.id.edit_amount);
		// A zero amount shows the hint instead of "0.0"; otherwise String.valueOf gives text such
		// as "2.5".
		if(mAmount == 0) {
			editAmount.setHint(R.string.food_create_hint_amount);
		} else {
			editAmount.setText(String.valueOf(mAmount));
		}
	}
	
	public void setOnAmountListener(OnAmountListener listener) {
		mListener = listener;
	}
	
}
