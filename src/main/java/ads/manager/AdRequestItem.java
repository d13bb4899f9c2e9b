package ads.manager;

/**
 * A preload of one ad unit into the cache, with no group to show it in. Its load flag asks for a
 * new load even when one is running.
 */
public abstract class AdRequestItem extends LoadStateBase {
}
