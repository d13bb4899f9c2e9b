/*
 * Single-method gate interface, consulted before any ad work.
 */
package callbacks;

/**
 * Asked before every ad: when it answers false, nothing loads or shows.
 */
public interface FrameworkListener {
    boolean isAllowed();
}
