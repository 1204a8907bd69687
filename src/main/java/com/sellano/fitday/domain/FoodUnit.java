/*
 * Mutable bean for one food unit option: two keys, an amount unit label, a selection string, a
 * display name and a float reference amount. Plain getters and setters only.
 */
package com.sellano.fitday.domain;

public class FoodUnit
{
  private String pKey;
  private String unitKey;
  private String amountUnit;
  private String selection;
  private String name;
  /**
   * Zero until setRefAmount is called.
   */
  private float refAmount;

  public String getPKey()
  {
    return pKey;
  }

  public void setPKey( String pKey )
  {
    this.pKey = pKey;
  }

  public String getUnitKey()
  {
    return unitKey;
  }

  public void setUnitKey( String unitKey )
  {
    this.unitKey = unitKey;
  }

  public String getAmountUnit()
  {
    return amountUnit;
  }

  public void setAmountUnit( String amountUnit )
  {
    this.amountUnit = amountUnit;
  }

  public String getSelection()
  {
    return selection;
  }

  public void setSelection( String selection )
  {
    this.selection = selection;
  }

  public String getName()
  {
    return name;
  }

  public void setName( String name )
  {
    this.name = name;
  }

  public float getRefAmount()
  {
    return refAmount;
  }

  public void setRefAmount( float refAmount )
  {
    this.refAmount = refAmount;
  }

  /**
   * Prints only pKey, unitKey and amountUnit; selection, name and refAmount are left out of the
   * text.
   */
  @Override
  public String toString()
  {
    return "FoodUnit [pKey=" + pKey + ", unitKey=" + unitKey + ", amountUnit=" + amountUnit + "]";
  }
}
