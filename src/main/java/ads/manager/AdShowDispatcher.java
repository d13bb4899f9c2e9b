/*
 * Offers a static entry point per TypedAdListener callback, passing the result or error for load
 * and failure; each body is empty, so a call returns without reaching the listener.
 */
package ads.manager;

/**
 * {@link TypedAdListener} 各回调对应的空实现静态方法。
 */
public final class AdShowDispatcher {

    public static <A> void dispatchLoaded(TypedAdListener<A> listener, LoadResult<A> result) {
    }

    public static <A> void dispatchFailed(TypedAdListener<A> listener, LoadError error) {
    }

    public static <A> void dispatchClicked(TypedAdListener<A> listener) {
    }

    public static <A> void dispatchClosed(TypedAdListener<A> listener) {
    }

    public static <A> void dispatchImpression(TypedAdListener<A> listener) {
    }

    public static <A> void dispatchShown(TypedAdListener<A> listener) {
    }
}
