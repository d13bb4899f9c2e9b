package analytics;

import codec.ByteArrayConverter;

/**
 * BytesConverter class to turn a pair of byte arrays into a string.
 */
public final class BytesConverter {

    /**
     * One converter is shared by all calls; convert forwards both arrays to it in the same order.
     */
    public static final ByteArrayConverter converter = new ByteArrayConverter();

    /**
     * Converts the given pair of byte arrays to a string.
     *
     * @param bytes1 The first byte array.
     * @param bytes2 The second byte array.
     * @return The resulting string.
     */
    public static String convert(byte[] bytes1, byte[] bytes2) {
        return converter.convert(bytes1, bytes2);
    }

}
