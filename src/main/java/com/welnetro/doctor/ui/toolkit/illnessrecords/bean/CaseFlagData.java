/*
 * A chart point that carries its own date and numeric value, kept in separate fields rather than
 * in PointValue's coordinates. Equality and hashing combine the inherited point state with both
 * fields, while ordering uses only the date.
 */
package com.welnetro.doctor.ui.toolkit.illnessrecords.bean;

import java.util.Date;

import lecho.lib.hellocharts.model.PointValue;

public class CaseFlagData extends PointValue implements Comparable<CaseFlagData> {

    private Date date;

    private double value;

    public CaseFlagData(Date date, double value) {
        this.date = date;
        this.value = value;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Two instances are equal only if the inherited PointValue state is also equal, not just
        // the date and the value.
        if (!super.equals(o)) return false;

        CaseFlagData that = (CaseFlagData) o;

        if (Double.compare(that.value, value) != 0) return false;
        // date must be non-null here and in hashCode, or these calls throw NullPointerException.
        return date.equals(that.date);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + date.hashCode();
        long temp = Double.doubleToLongBits(value);
        // The 64 bits of the double are folded into 32 by XORing the high half onto the low half,
        // so values that are equal as doubles hash the same.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public int compareTo(CaseFlagData another) {
        // Entries are sorted by date alone, so two entries with the same date and different values
        // compare as 0.
        return date.compareTo(another.date);
    }
}
