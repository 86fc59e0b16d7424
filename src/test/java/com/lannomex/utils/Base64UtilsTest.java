/*
 * Checks Base64Utils: UTF-8 text must encode to the expected padded Base64 and decode back
 * unchanged in strict mode, and a strict decode of text holding an illegal character must give an
 * empty string.
 */
package com.lannomex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class Base64UtilsTest {
    /**
     * Asserts that the strict decode restores the text, then returns the encoding for the caller
     * to compare.
     */
    private static String roundTrip(String text) {
        String encoded = Base64Utils.Encode(text.getBytes(StandardCharsets.UTF_8));
        assertEquals(text, Base64Utils.Decode(encoded.getBytes(StandardCharsets.US_ASCII),
                Base64Utils.DecodeOption.DO_STRICT));
        return encoded;
    }

    @Test
    public void encodesWithPaddingAndDecodesBack() {
        // One input byte gives two '=' pads, two bytes give one, and three bytes none.
        assertEquals("YQ==", roundTrip("a"));
        assertEquals("YWI=", roundTrip("ab"));
        assertEquals("YWJj", roundTrip("abc"));
        assertEquals("NjY2NjY2", roundTrip("666666"));
        assertEquals("VGhlIHF1aWNrIGJyb3duIGZveCBqdW1wcyBvdmVyIHRoZSBsYXp5IGRvZz8=",
                roundTrip("The quick brown fox jumps over the lazy dog?"));
        // padded encodings count as Base64 too
        assertTrue(Base64Utils.isBase64Encoded(roundTrip("a")));
        assertTrue(Base64Utils.isBase64Encoded(roundTrip("ab")));
    }

    @Test
    public void strictDecodeRefusesAnIllegalCharacter() {
        assertEquals("", Base64Utils.Decode("YW*j".getBytes(StandardCharsets.US_ASCII),
                Base64Utils.DecodeOption.DO_STRICT));
    }
}
