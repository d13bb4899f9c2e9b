/*
 * Ignores both inputs, so every caller gets the same result whatever bytes it passes.
 */
package codec;

/**
 * Turns a pair of byte arrays into a string. This replacement decodes nothing: every pair becomes
 * the empty string, so the strings the code hides stay hidden.
 */
public class ByteArrayConverter {

    public String convert(byte[] bytes1, byte[] bytes2) {
        return "";
    }
}
