/*
 * Dialog fragment that asks for an amount and a unit picked from a spinner, then passes both to an
 * OnAmountListener. The unit list comes from the constructor or, when none was given, from the
 * generic unit table through the content resolver. onCreateDialog then preselects the unit whose
 * name equals the "unit_name" argument. The spinner's selection listener keeps mUnit in step with
 * the chosen row, and the OK handler, installed once the dialog is shown, parses the amount and
 * hands over that mUnit.
 */
package com.sellano.fitday.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.sellano.fitday.R;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.domain.FoodUnit;
import com.sellano.fitday.ui.adapter.AmountUnitAdapter;

import java.util.ArrayList;
import java.util.List;

public class AmountUnitDialog extends DialogFragment {

	private LayoutInflater mInflater;
	private View mView; 
	private AlertDialog mDialog;
	
	private float mAmount;
	
	private EditText editAmount;
	
	private Spinner spinnerUnit;
	
	private OnAmountListener mListener = null;
	
	/**
	 * Held only in a field, not in the arguments, so a re-created dialog loads the generic units
	 * instead.
	 */
	private List<FoodUnit> mItems;
	/**
	 * Set only by the spinner's selection callbacks; this is the unit OK passes on.
	 */
	private FoodUnit mUnit;
	
	private String mUnitName;
	
	/**
	 * For the system, which re-creates the dialog (rotation, restored process) from its arguments:
	 * the amount and unit name. The units and the listener are not kept, so it then lists the
	 * generic units and OK does nothing.
	 */
	public AmountUnitDialog() {
		this(0);
	}
	
	public AmountUnitDialog(float amount) {
		this(amount, null, null);
	}
	
	public AmountUnitDialog(float amount, List<FoodUnit> items, String unitName) {
		Bundle args = new Bundle();
		args.putFloat("amount", amount);
		args.putString("unit_name", unitName);
		setArguments(args);
		mItems = items;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mAmount = getArguments().getFloat("amount");
		mUnitName = getArguments().getString("unit_name");
		initDialog();
		initComponents();
		
		// loadItems needs the activity, so the list is filled here rather than in the constructor.
		if(mItems == null) {
			loadItems();
		}
		
		spinnerUnit.setAdapter(new AmountUnitAdapter(getActivity(), mItems));
		
		// The first exact, case-sensitive name match wins and null names are skipped; with no
		// match or a null unit name the spinner keeps its first row.
		for(int i=0;i<mItems.size();i++) {
			String name = mItems.get(i).getName();
			if(name != null) {
				if(name.equals(mUnitName)) {
					spinnerUnit.setSelection(i);
					break;
				}
			}
		}

		return mDialog;
	}
	
	private void initDialog() {
		
		mDialog = new AlertDialog.Builder(getActivity()).create();
		mDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mView = mInflater.inflate(R.layout.dialog_amoun_unit, null);
		
		// Hides the keyboard the dialog opened with; returning false lets the spinner still handle
		// the touch and open its list.
		mView.findViewById(R.id.spinner_unit).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
				return false;
			}
		});
		
		mDialog.setView(mView);
		mDialog.setTitle(R.string.food_create_dialog_amount_title);
		// Set only to create the button; the handler set in onShow replaces it so a bad amount
		// keeps the dialog open.
		mDialog.setButton(AlertDialog.BUTTON_POSITIVE, 
			      getString(R.string.sign_up_button_dialog_ok), new DialogInterface.OnClickListener() {
			          @Override
			          public void onClick(DialogInterface dialog, int which) {
			              // Do nothing here. We override the onclick
			          }
			      }); 
		
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

		      @Override
		      public void onShow(DialogInterface dialog) {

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
		            			  Toast.makeText(getActivity(), R.string.food_create_dialog_toast_no_amount, Toast.LENGTH_SHORT).show();
		            			  return;
		            		  }
		            		  mListener.onAmountListener(amount, mUnit);
		            		  dismiss();
		            	  }
		              }
		          });
		      }
		});
		
		mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, 
			      getString(R.string.sign_up_button_dialog_cancel), new DialogInterface.OnClickListener() {
			          @Override
			          public void onClick(DialogInterface dialog, int which) {
			              AmountUnitDialog.this.dismiss();
			          }
			      }); 
	}
	
	private void initComponents() {
		spinnerUnit = (Spinner)mView.findViewById(R.id.spinner_unit);
		spinnerUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mItems directly because the adapter was built from the same
				// list.
				mUnit = mItems.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				mUnit = mItems.get(0);
			}
			
		});
		
		editAmount = (EditText)mView.findViewById(R.id.edit_amount);
		// A zero amount shows the hint instead of "0.0".
		if(mAmount == 0) {
			editAmount.setHint(R.string.food_create_hint_amount);
		} else {
			editAmount.setText(String.valueOf(mAmount));
		}
	}
	
	private void loadItems() {
		mItems = new ArrayList<FoodUnit>();
		
		// A null projection returns every column; the four names read below must exist in the
		// table.
		Cursor c = getActivity().getContentResolver().query(MetaData.GenericUnitTable.CONTENT_URI, null, null, null, null);
		// A null cursor or no rows leaves the list empty.
		if(c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				FoodUnit unit = new FoodUnit();
				unit.setPKey(c.getString(c.getColumnIndex("pkey")));
				unit.setName(c.getString(c.getColumnIndex("name")));
				unit.setUnitKey(c.getString(c.getColumnIndex("unit_key")));
				unit.setRefAmount(c.getFloat(c.getColumnIndex("ref_amount")));
				
				mItems.add(unit);
			} while(c.moveToNext());
		}
		if(c != null) {
			c.close();
		}
	}
	
	public void setOnAmountListener(OnAmountListener listener) {
		mListener = listener;
	}
	
}
