/*
 * A three-field entry for hours, minutes and seconds. Its text watchers parse each field into an
 * int on every change and then notify the TimePickerListener. initViews builds the fields when
 * inflation finishes, so setTime, which writes to them, must come after that. setTime splits a
 * count of seconds into the fields, and its setText calls pass back through the same watchers. The
 * two getters read only the stored ints.
 */
package com.sellano.fitday.ui.views;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellano.fitday.R;

import java.util.concurrent.TimeUnit;

public class TimePicker extends LinearLayout implements View.OnClickListener {

  private TimePickerListener timePickerListener;

  /**
   * Called after any field changes, including changes from setTime and from the watchers' own
   * corrections.
   */
  public interface TimePickerListener {
    public void onTimeChange();
  }

  private EditText textHours;
  private EditText textMinutes;
  private EditText textSeconds;

  private int mHours = 0;
  private int mMinutes = 0;
  private int mSeconds = 0;
  /**
   * initViews reads this once and hands it to all three fields, so only a value set before
   * inflation finishes reaches them.
   */
  private TextView.OnEditorActionListener onEditorActionListener;

  public TimePicker(Context context) {
    super(context);
  }

  public TimePicker(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TimePicker(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    initViews();
  }

  /**
   * Needs an Activity context for its inflater; each field then gets InputFilterMinMax with bounds
   * 0–23 for hours and 0–59 for minutes and seconds, plus a two-character LengthFilter.
   */
  private void initViews() {
    ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_time_picker, this);

    textHours = (EditText) findViewById(R.id.edit_hours);

    textHours.setFilters(new InputFilter[]{new InputFilterMinMax("0", "23"), new InputFilter.LengthFilter(2)});
    textHours.setOnClickListener(this);
    textHours.setOnEditorActionListener(onEditorActionListener);

    textMinutes = (EditText) findViewById(R.id.edit_minutes);

    textMinutes.setFilters(new InputFilter[]{new InputFilterMinMax("0", "59"), new InputFilter.LengthFilter(2)});
    textMinutes.setOnClickListener(this);
    textMinutes.setOnEditorActionListener(onEditorActionListener);

    textSeconds = (EditText) findViewById(R.id.edit_seconds);

    textSeconds.setFilters(new InputFilter[]{new InputFilterMinMax("0", "59"), new InputFilter.LengthFilter(2)});
    textSeconds.setOnClickListener(this);
    textSeconds.setOnEditorActionListener(onEditorActionListener);
    setTextWatchers();
  }

  private void setTextWatchers() {
    textHours.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // An empty field counts as 0, and a second digit moves focus to minutes. A value above 23
        // is written back as 23, which runs this watcher once more with 23 and stops there.
        if (editable != null && !editable.toString().equalsIgnoreCase("")) {
          mHours = Integer.valueOf(editable.toString());
          if (editable.length() > 1) {
            textMinutes.requestFocus();
          }
          if (mHours > 23) {
            textHours.setText("23");
            mHours = 23;
          }
        } else {
          mHours = 0;
        }

        if (timePickerListener != null) {
          timePickerListener.onTimeChange();
        }
      }
    });

    textMinutes.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        if (editable != null && !editable.toString().equalsIgnoreCase("")) {
          mMinutes = Integer.valueOf(editable.toString());
          if (editable.length() > 1) {
            textSeconds.requestFocus();
          }
          // Unlike hours, an out-of-range minute is reset to 00 instead of being clamped to 59.
          if (mMinutes > 59) {
            textMinutes.setText("00");
            mMinutes = 0;
          }
        } else {
          mMinutes = 0;
        }

        if (timePickerListener != null) {
          timePickerListener.onTimeChange();
        }
      }
    });

    textSeconds.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Seconds is the last field, so focus does not move on; a value above 59 resets to 00 as
        // minutes does.
        if (editable != null && !editable.toString().equalsIgnoreCase("")) {
          mSeconds = Integer.valueOf(editable.toString());
          if (mSeconds > 59) {
            textSeconds.setText("00");
            mSeconds = 0;
          }
        } else {
          mSeconds = 0;
        }

        if (timePickerListener != null) {
          timePickerListener.onTimeChange();
        }
      }
    });
  }

  /**
   * Adds whole minutes to seconds as a fraction, e.g. 1 h 30 min 30 s gives 90 + 30/60 = 90.5.
   */
  public double getTimeInMinutes() {
    return (float) (mHours * 60 + mMinutes) + (float) mSeconds /
      60;
  }

  /**
   * Gives the same time in whole seconds: 1 h 30 min 30 s gives 3600 + 1800 + 30 = 5430.
   */
  public double getTimeInSeconds() {
    return (float) mHours * 3600 + (float) mMinutes * 60 + mSeconds;
  }

  /**
   * Takes a duration in seconds, and the TimeUnit results overwrite the first three assignments.
   * For example, 5430.7 s becomes 5430700 ms, which gives 1 h, 90 - 60 = 30 min and 5430 - 5400 =
   * 30 s, and the fraction is dropped.
   */
  public void setTime(double duration) {
    mHours = (int) (duration / 3600);
    mMinutes = (int) (duration % 3600) / 60;
    mSeconds = (int) (duration % 3600) % 60;

    long millis = (long) (duration * 1000);

    mHours = (int) TimeUnit.MILLISECONDS.toHours(millis);
    mMinutes = (int) (TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(
      TimeUnit.MILLISECONDS.toHours(millis)));
    mSeconds = (int) (TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
      TimeUnit.MILLISECONDS.toMinutes(millis)));

    // Each part is padded to two digits, e.g. 5 becomes 05. Each setText runs that field's
    // watcher, which notifies the listener.
    StringBuilder hours = new StringBuilder();

    if (mHours < 10) {
      hours.append("0");
    }
    hours.append(mHours);

    textHours.setText(hours.toString());

    StringBuilder minutes = new StringBuilder();

    if (mMinutes < 10) {
      minutes.append("0");
    }
    minutes.append(mMinutes);

    textMinutes.setText(minutes.toString());

    StringBuilder seconds = new StringBuilder();

    if (mSeconds < 10) {
      seconds.append("0");
    }
    seconds.append(mSeconds);

    textSeconds.setText(seconds.toString());
  }

  public void setTimePickerListener(TimePickerListener timePickerListener) {
    this.timePickerListener = timePickerListener;
  }

  public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
    this.onEditorActionListener = onEditorActionListener;
  }

  /**
   * Clicks on the three fields arrive here, but every case only breaks, so a click changes no
   * state.
   */
  @Override
  public void onClick(View view) {

    switch (view.getId()) {
      case R.id.edit_hours:
      case R.id.edit_minutes:
      case R.id.edit_seconds:
        // the text watchers were added once, in initViews
        break;
    }
  }
}
