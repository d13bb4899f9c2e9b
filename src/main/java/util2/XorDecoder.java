/*
 * XORs each character of text with the key repeated cyclically; running it again with the same key
 * restores the text.
 */
package util2;

public class XorDecoder
{

    public XorDecoder()
    {
    }

    public static String xorTransform(String text, String key)
    {
        char[] chars = text.toCharArray();
        char[] keyChars = key.toCharArray();
        int i = 0;
        for (int j = 0; j < chars.length; j++)
        {
            chars[j] = (char)(chars[j] ^ keyChars[i]);
            i++;
            // Wraps the key index back to zero, so a 2-character key uses indices 0, 1, 0, 1.
            if (i == keyChars.length)
            {
                i = 0;
            }
        }

        return String.valueOf(chars);
    }
}
