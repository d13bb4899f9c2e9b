/*
 * Callbacks for app-wide lifecycle moments. Each defaults to a no-op, so an implementer overrides
 * only the ones it needs.
 */
package app.lifecycle;

/**
 * App-level lifecycle events, dispatched by {@link LifecycleApplication} from its activity counts.
 */
public interface ApplicationLifecycleListener {

    default void onAppCreate() {
    }

    default void onAppStart() {
    }

    default void onAppResume() {
    }

    default void onAppPause() {
    }

    default void onAppStop() {
    }

    default void onAppDestroy() {
    }
}
