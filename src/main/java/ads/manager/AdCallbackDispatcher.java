/*
 * Gives BannerCallback one static entry point per interaction event; each body is empty, so a call
 * returns without touching the listener it is passed.
 */
package ads.manager;

/**
 * {@link AdInteractionListener} 各回调对应的空实现静态方法。
 */
public final class AdCallbackDispatcher {

    public static <A> void dispatchClicked(AdInteractionListener<A> listener) {
    }

    public static <A> void dispatchClosed(AdInteractionListener<A> listener) {
    }

    public static <A> void dispatchImpression(AdInteractionListener<A> listener) {
    }

    public static <A> void dispatchOpened(AdInteractionListener<A> listener) {
    }
}
