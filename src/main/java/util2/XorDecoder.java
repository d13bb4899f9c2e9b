package util2;

public class XorDecoder
{

    public XorDecoder()
    {
    }

    public static String xorTransform(String s, String s1)
    {
        char[] chars = s.toCharArray();
        char[] keyChars = s1.toCharArray();
        int i = 0;
        for (int j = 0; j < chars.length; j++)
        {
            chars[j] = (char)(chars[j] ^ keyChars[i]);
            i++;
            if (i == keyChars.length)
            {
                i = 0;
            }
        }

        return String.valueOf(chars);
    }
}
