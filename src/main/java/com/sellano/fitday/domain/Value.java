/*
 * Abstract float quantity held in one base unit. When Constants.METRIC is 1, setValue divides by
 * the subclass ratio and getValue multiplies it back; otherwise values pass through unchanged.
 */
package com.sellano.fitday.domain;

import com.sellano.fitday.utils.Constants;

import java.text.DecimalFormat;

public abstract class Value {

    /**
     * A single static formatter shared by all instances prints at most two decimals, so 3.14159
     * prints as [3.14] and 2.5 as [2.5].
     */
    protected final static DecimalFormat decimalFormat = new DecimalFormat("#.##");
    protected float value;

    /**
     * Calls the abstract getRatio during construction, before subclass fields are initialised, so
     * getRatio must not depend on instance fields.
     */
    public Value(float value) {
        setValue(value);
    }

    public float getValue() {
        if (Constants.METRIC == 1) {
            return value * getRatio();
        } else {
            return value;
        }
    }

    public void setValue(float value) {
        if (Constants.METRIC == 1) {
            this.value = value / getRatio();
        } else {
            this.value = value;
        }
    }

    @Override
    public String toString() {
        return "[" + decimalFormat.format(getValue()) + "]";
    }

    protected abstract float getRatio();

}
