// Stand-in for the TextDrawable library's ColorGenerator (com.amulyakhare.textdrawable.util): picks a
// colour from a fixed palette of material colours by the key's hashCode(), so one key keeps one colour.
package com.amulyakhare.textdrawable.util;

public class ColorGenerator {

    // Material design 500 shades: red, pink, purple, deep purple, indigo, blue, light blue, cyan, teal,
    // green, orange, deep orange, brown, blue grey.
    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[]{
            0xfff44336, 0xffe91e63, 0xff9c27b0, 0xff673ab7, 0xff3f51b5, 0xff2196f3, 0xff03a9f4,
            0xff00bcd4, 0xff009688, 0xff4caf50, 0xffff9800, 0xffff5722, 0xff795548, 0xff607d8b});

    private final int[] colors;

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors[(key.hashCode() & 0x7fffffff) % colors.length];
    }
}
