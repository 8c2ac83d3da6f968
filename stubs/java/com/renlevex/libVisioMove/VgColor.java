// Stands in for the map engine (libVisioMove): a colour, components from 0 to 1.
package com.renlevex.libVisioMove;

public class VgColor {
    private final float red;
    private final float green;
    private final float blue;
    private float alpha;

    public VgColor(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public float getMRed() { return red; }

    public float getMGreen() { return green; }

    public float getMBlue() { return blue; }

    public float getMAlpha() { return alpha; }

    public void setMAlpha(float alpha) { this.alpha = alpha; }

    VgColor copy() { return new VgColor(red, green, blue, alpha); }
}
