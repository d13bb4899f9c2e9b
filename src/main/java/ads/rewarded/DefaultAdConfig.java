/*
 * Ad configuration whose only change is a fixed timeout value.
 */
package ads.rewarded;

public class DefaultAdConfig extends AdConfig
{
    @Override
    public long getTimeout()
    {
        return 3000000L;
    }
}
