package com.sellano.fitday.ui.views;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Interface for implementing custom list rows
 * 
 */
public interface Row {
  /**
   * Used to pick a matching recycled view for this row.
   */
  public int getViewType();

  public double getDate();

  public View getView(LayoutInflater inflater, View convertView);
}
