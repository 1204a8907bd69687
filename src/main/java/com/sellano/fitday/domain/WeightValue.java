/*
 * Holds one weight number that setValue converts from the caller's units and getValue converts
 * back into the units saved in app preferences, using the factor 2.20462 when the unit is SI.
 */
package com.sellano.fitday.domain;

import com.sellano.fitday.utils.Constants;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

public class WeightValue
{
  private final float KG_IN_POUND = 2.20462f;
  private float value;
  
  public float getValue()
  {
    int weightUnits = AppSharePreferences.getInstance().getWeightUnits();

    // SI units convert the stored pounds back to kilograms.
    return weightUnits == Constants.Metrics.SI ? value / KG_IN_POUND : value;
  }

  public void setValue( float value, int oldUnits )
  {
    if( oldUnits == Constants.Metrics.SI )
    {
      // Example: 10 entered as SI is stored as 22.0462; any other unit is stored unchanged.
      this.value = value * KG_IN_POUND;
    }
    else
    {
      this.value = value;
    }
  }

}
