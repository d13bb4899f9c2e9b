/*
 * Decides whether the device's country is one of a fixed set of codes. isListedCountry fetches the
 * TelephonyManager once into a static field. It then fills the static detectedCountry from the
 * network ISO code on GSM phones, else from the SIM, else from the default locale, and compares
 * the result case-insensitively with the listed codes. getNetworkCountry, getSimCountry and
 * isGsmPhone read that static field, so isListedCountry must have set it first. Both static fields
 * are shared by every caller.
 */
package util2;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

import analytics.BytesConverter;

public class CountryDetector
{

    /**
     * Holds the last detected code between calls. On a non-GSM phone, a value left by an earlier
     * call is kept, because the SIM and locale steps only run when it is empty.
     */
    public static String detectedCountry = "";
    /**
     * Fetched on the first isListedCountry call that finds it null, and reused afterwards.
     */
    public static TelephonyManager telephonyManager;
    public static final String COUNTRY_CODE_0 = BytesConverter.convert(new byte[] {}, new byte[] {});
    /**
     * From here through COUNTRY_CODE_31 are the codes isListedCountry compares against; each one
     * is built by BytesConverter.convert when the class initializes.
     */
    public static final String COUNTRY_CODE_1 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_2 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_3 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_4 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_5 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_6 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_7 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_8 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_9 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_10 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_11 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_12 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_13 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_14 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_15 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_16 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_17 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_18 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_19 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_20 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_21 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_22 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_23 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_24 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_25 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_26 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_27 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_28 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_29 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_30 = BytesConverter.convert(new byte[] {}, new byte[] {});
    public static final String COUNTRY_CODE_31 = BytesConverter.convert(new byte[] {}, new byte[] {});

    public CountryDetector()
    {
    }

    /**
     * Country of the JVM default locale, used as the last fallback; it is an empty string when the
     * locale has no region.
     */
    public static String getLocaleCountry()
    {
        return Locale.getDefault().getCountry();
    }

    // Detects the country from the network (GSM only), then the SIM, then the locale,
    // and reports whether it matches one of the listed codes.
    public static boolean isListedCountry(Context context)
    {
        // Any exception thrown while looking up or comparing is printed and turns into false
        // rather than reaching the caller.
        try
        {
            // Caches the service lazily; the context is only used on the first call that finds the
            // field null.
            if (telephonyManager == null)
            {
                telephonyManager = (TelephonyManager)context.getSystemService(BytesConverter.convert(new byte[] {}, new byte[] {}));
            }
            // The network country is only read on GSM phones; on other phone types this step is
            // skipped and detectedCountry keeps whatever it already held.
            if (isGsmPhone())
            {
                detectedCountry = getNetworkCountry();
                (new StringBuilder()).append(BytesConverter.convert(new byte[] {}, new byte[] {})).append(detectedCountry);
            }
            // TextUtils.isEmpty treats null and empty alike, so a missing or blank network code
            // falls through to the SIM.
            if (TextUtils.isEmpty(detectedCountry))
            {
                detectedCountry = getSimCountry();
                (new StringBuilder()).append(BytesConverter.convert(new byte[] {}, new byte[] {})).append(detectedCountry);
            }
            // The locale is the final fallback. Example: on a GSM phone with an empty network ISO
            // code and a SIM code of "de", detectedCountry becomes "de" in the step above, and
            // this step never reads the locale.
            if (TextUtils.isEmpty(detectedCountry))
            {
                detectedCountry = getLocaleCountry();
                (new StringBuilder()).append(BytesConverter.convert(new byte[] {}, new byte[] {})).append(detectedCountry);
            }
            // The result is true when detectedCountry equals any of COUNTRY_CODE_1 through
            // COUNTRY_CODE_31, ignoring case; for example "fr" matches a listed "FR". It is false
            // only when every comparison fails.
            if (!detectedCountry.equalsIgnoreCase(COUNTRY_CODE_1) && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_2)
                    && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_3) && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_4)
                    && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_5) && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_6)
                    && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_7) && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_8)
                    && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_9) && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_10)
                    && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_11) && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_12)
                    && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_13) && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_14)
                    && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_15) && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_16)
                    && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_17) && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_18)
                    && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_19) && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_20)
                    && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_21) && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_22)
                    && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_23) && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_24)
                    && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_25) && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_26)
                    && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_27) && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_28)
                    && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_29) && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_30)
                    && !detectedCountry.equalsIgnoreCase(COUNTRY_CODE_31))
            {
                return false;
            }
            return true;
        }
        catch (Exception exception)
        {
            // After the stack trace is printed the method returns false, so callers cannot tell an
            // error from an unlisted country.
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Requires telephonyManager to be set already by isListedCountry; otherwise this throws
     * NullPointerException.
     */
    public static String getNetworkCountry()
    {
        return telephonyManager.getNetworkCountryIso();
    }

    /**
     * Has the same precondition as getNetworkCountry: telephonyManager must already be set.
     */
    public static String getSimCountry()
    {
        return telephonyManager.getSimCountryIso();
    }

    /**
     * Compares the phone type with PHONE_TYPE_GSM, so CDMA, SIP and no-radio devices give false.
     */
    public static boolean isGsmPhone()
    {
        return telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM;
    }
}
