/*
 * Mutable record of a weight plan: start and end dates as long values, current and goal weights, a
 * daily calorie budget, and string keys for the measurement and for the start and end units. It
 * only stores values, with no conversion or checks between them.
 */
package com.sellano.fitday.domain;

public class Weight
{
  /**
   * Both dates are long values that stay at zero until set; the class attaches no unit or epoch to
   * them.
   */
  private long startDate;
  private long endDate;
  /**
   * The weights are plain floats, and nothing here ties them to startUnitKey or endUnitKey.
   */
  private float currentWeight;
  private float goalWeight;
  private float dailyCalorieBudget;
  /**
   * All three keys are opaque strings that stay null until set.
   */
  private String measurementKey;
  private String startUnitKey;
  private String endUnitKey;

  public long getStartDate()
  {
    return startDate;
  }

  public void setStartDate( long startDate )
  {
    this.startDate = startDate;
  }

  public long getEndDate()
  {
    return endDate;
  }

  public void setEndDate( long endDate )
  {
    this.endDate = endDate;
  }

  public float getCurrentWeight()
  {
    return currentWeight;
  }

  public void setCurrentWeight( float currentWeight )
  {
    this.currentWeight = currentWeight;
  }

  public float getGoalWeight()
  {
    return goalWeight;
  }

  public void setGoalWeight( float goalWeight )
  {
    this.goalWeight = goalWeight;
  }

  public String getMeasurementKey()
  {
    return measurementKey;
  }

  public void setMeasurementKey( String measurementKey )
  {
    this.measurementKey = measurementKey;
  }

  public String getStartUnitKey()
  {
    return startUnitKey;
  }

  public void setStartUnitKey( String startUnitKey )
  {
    this.startUnitKey = startUnitKey;
  }

  public String getEndUnitKey()
  {
    return endUnitKey;
  }

  public void setEndUnitKey( String endUnitKey )
  {
    this.endUnitKey = endUnitKey;
  }

  public float getDailyCalorieBudget()
  {
    return dailyCalorieBudget;
  }

  public void setDailyCalorieBudget( float dailyCalorieBudget )
  {
    this.dailyCalorieBudget = dailyCalorieBudget;
  }

  @Override
  public String toString()
  {
    // Prints all eight fields, with dailyCalorieBudget last even though it is declared before the
    // keys.
    return "Weight [startDate=" + startDate + ", endDate=" + endDate + ", currentWeight=" + currentWeight + ", goalWeight=" + goalWeight + ", measurementKey=" + measurementKey + ", startUnitKey=" + startUnitKey + ", endUnitKey=" + endUnitKey + ", dailyCalorieBudget=" + dailyCalorieBudget + "]";
  }

}
