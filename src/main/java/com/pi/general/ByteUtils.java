/*
 * Converts between an int and four little-endian bytes, and reads a string that ends at the first
 * zero character.
 */
package com.pi.general;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {
    public static byte[] toByteArray(@SuppressWarnings(value = "SameParameterValue") final int value) {
        final ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / 8);
        // Little-endian order puts the low byte first: 1 becomes {1, 0, 0, 0}, and 256 becomes {0,
        // 1, 0, 0}.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(value);
        return buffer.array();
    }

    public static int toInt(final byte[] bytes) {
        // Reads only the first four bytes. Fewer than four bytes throw BufferUnderflowException.
        final ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getInt();
    }

    public static String toString(final byte[] bytes) {
        // Decodes with the platform default charset, then cuts at the first zero character.
        // Without one, the whole string is returned.
        final String value = new String(bytes);
        final int stopIndex = value.indexOf(0);
        return stopIndex > -1 ? value.substring(0, stopIndex) : value;
    }
}
