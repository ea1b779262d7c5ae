/*
 * Boxes an int array into an Integer array of the same length and order, for example {0, -1}
 * becomes {0, -1}. Arrays.asList on the result then yields one list element per value.
 */
package com.pi.general;

import android.support.annotation.NonNull;

public class ArrayUtils {
    @NonNull
    public static Integer[] convertToIntegerArray(@NonNull final int[] array) {
        final Integer[] intArray = new Integer[array.length];
        int index = 0;
        for (final int element : array) {
            intArray[index++] = element;
        }
        return intArray;
    }
}
