/*
 * Checks that LitteEndian reads 16-bit and 8-bit values as unsigned, 32-bit values as signed, all
 * low byte first, and strings bounded by a NUL or a maximum length.
 */
package com.pelritra.utiles;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LitteEndianTest {

    @Test
    public void numbersAreLittleEndianAndInt32IsSigned() {
        byte[] datos = {0x34, 0x12, (byte) 0xF0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        assertEquals(0x1234, LitteEndian.getshort(datos, 0));
        // Bytes F0 FF give 0xFFF0 rather than -16.
        assertEquals(0xFFF0, LitteEndian.getshort(datos, 2));
        assertEquals(0xF0, LitteEndian.getchar(datos, 2));
        assertEquals(-1, LitteEndian.getint(datos, 3));
        // Bytes 12 F0 FF FF: the literal 0xFFFFF012 is a negative int, so the sign is kept.
        assertEquals(0xFFFFF012, LitteEndian.getint(datos, 1));
    }

    @Test
    public void stringsEndAtNulOrAtTheirMaximumAndAreIso885915() {
        byte[] datos = {'1', '0', 0, 'X', 'A', 'B', 'C', 'D', 'E', 'F', 'G', (byte) 0xA4, 0};
        assertEquals("10", LitteEndian.getString(datos, 0, 6));
        assertEquals("ABCDEF", LitteEndian.getString(datos, 4, 6));
        // Byte 0xA4 is the euro sign in ISO-8859-15, and the NUL after it ends the string.
        assertEquals("G\u20ac", LitteEndian.getString(datos, 10, 6));
    }
}
