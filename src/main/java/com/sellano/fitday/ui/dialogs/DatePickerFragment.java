package com.sellano.fitday.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Wraps DatePickerDialog. The caller's listener gets the picked date; a date of 0 or less starts
 * from today.
 */
public class DatePickerFragment extends DialogFragment   {

		private DatePickerDialog.OnDateSetListener onDateSetListener;
		private long date;
		
		/**
		 * For the system, which re-creates the dialog (rotation, restored process) from its
		 * arguments. The listener is not kept, so a date then picked goes nowhere.
		 */
		public DatePickerFragment() {
			this(null, 0);
		}

		public DatePickerFragment(DatePickerDialog.OnDateSetListener onDateSetListener, long date) { 
            this.onDateSetListener = onDateSetListener;
            Bundle args = new Bundle();
            args.putLong("date", date);
            setArguments(args);
		}
	    
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        
	    	// start from the given date, or today when none is set
	    	Calendar c = Calendar.getInstance();
	    	date = getArguments().getLong("date");
	    	
	    	if(date > 0) {
	    		c.setTimeInMillis(date);
	    	}
	    	
	    	int year = c.get(Calendar.YEAR);
	    	// Zero-based month, as both Calendar and DatePickerDialog use.
	    	int month = c.get(Calendar.MONTH);
	    	int day = c.get(Calendar.DAY_OF_MONTH);
	    	
			return new DatePickerDialog(getActivity(), onDateSetListener, year, month, day);
	    }
	    

}
