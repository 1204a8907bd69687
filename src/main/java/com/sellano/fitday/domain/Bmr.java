/*
 * Mutable holder for a BMR record: a string key plus per-minute and per-day float figures, with a
 * toString for debugging. All three fields start at their Java defaults until set.
 */
package com.sellano.fitday.domain;

public class Bmr
{
  private String bmrPKey;
  private float bmrPerMinute;
  private float bmrPerDay;

  public String getBmrPKey()
  {
    return bmrPKey;
  }

  public void setBmrPKey( String bmrPKey )
  {
    this.bmrPKey = bmrPKey;
  }

  public float getBmrPerMinute()
  {
    return bmrPerMinute;
  }

  public void setBmrPerMinute( float bmrPerMinute )
  {
    this.bmrPerMinute = bmrPerMinute;
  }

  public float getBmrPerDay()
  {
    return bmrPerDay;
  }

  public void setBmrPerDay( float bmrPerDay )
  {
    this.bmrPerDay = bmrPerDay;
  }

  @Override
  public String toString()
  {
    // Prints all three fields, the floats in Java's default float format.
    return "Bmr [bmrPKey=" + bmrPKey + ", bmrPerMinute=" + bmrPerMinute + ", bmrPerDay=" + bmrPerDay + "]";
  }

}
