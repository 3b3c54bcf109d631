/*
 * Converts a dimension string with a unit suffix to pixels for the given display metrics.
 */
package my.card.lib.common;

import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Turns a dimension string such as "4dp", "2.5sp" or "3px" into pixels.
 */
public class DimensionConverter {
    static final String[] UNITS = {"px", "dip", "dp", "sp", "pt", "in", "mm"};
    static final int[] TYPES = {TypedValue.COMPLEX_UNIT_PX, TypedValue.COMPLEX_UNIT_DIP,
            TypedValue.COMPLEX_UNIT_DIP, TypedValue.COMPLEX_UNIT_SP, TypedValue.COMPLEX_UNIT_PT,
            TypedValue.COMPLEX_UNIT_IN, TypedValue.COMPLEX_UNIT_MM};

    public static float stringToDimension(String dimension, DisplayMetrics metrics) {
        String s = dimension.trim();
        for (int i = 0; i < UNITS.length; i++) {
            if (s.endsWith(UNITS[i])) {
                float value = Float.parseFloat(s.substring(0, s.length() - UNITS[i].length()).trim());
                // The number before the suffix is scaled by the matching unit; for example,
                // "2.5sp" at a scaled density of 2 gives 5 px.
                return TypedValue.applyDimension(TYPES[i], value, metrics);
            }
        }
        // Without a known unit the number is taken as pixels; a string that is not a number throws
        // NumberFormatException.
        return Float.parseFloat(s);
    }
}
