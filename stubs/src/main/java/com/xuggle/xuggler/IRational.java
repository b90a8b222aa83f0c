// Stands in for Xuggler's IRational: a stream's time base, 1/denominator of a second.
package com.xuggle.xuggler;

public class IRational {
    private final int denominator;

    IRational(int denominator) {
        this.denominator = denominator;
    }

    public int getDenominator() {
        return denominator;
    }
}
