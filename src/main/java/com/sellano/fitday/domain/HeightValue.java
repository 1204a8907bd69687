/*
 * Holds one height number that setValue converts from the caller's units and getValue converts,
 * rounded to a whole number, into the units stored in app preferences. Units 0 are scaled by
 * 0.393701; every other unit value passes through.
 */
package com.sellano.fitday.domain;

import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class HeightValue
{
  private final float CM_IN_INCH = 0.393701f;
  private float value;
  
  public float getValue()
  {
    // The preference is read on each call, so a change of units shows on the next read without
    // storing the value again.
    int heightUnits = AppSharePreferences.getInstance().getHeightUnits();

    if( heightUnits == 0 )
    {
      // Example: a stored 70 with units 0 gives 70 / 0.393701, about 177.8, which HALF_UP rounds
      // to 178.
      BigDecimal bd = new BigDecimal( value / CM_IN_INCH ).setScale( 0, RoundingMode.HALF_UP );
      return bd.floatValue();
    }
    else
    {
      BigDecimal bd = new BigDecimal( value ).setScale( 0, RoundingMode.HALF_UP );
      return bd.floatValue();
    }
  }

  public void setValue( float height, int oldUnits )
  {
    if( oldUnits == 0 )
    {
      // Example: 180 in units 0 is stored as about 70.87.
      this.value = height * CM_IN_INCH;
    }
    else
    {
      this.value = height;
    }
  }

  /**
   * The cast only truncates a value that getValue has already rounded, so it never changes the
   * number.
   */
  public int getIntValue()
  {
    return (int)getValue();
  }

}
