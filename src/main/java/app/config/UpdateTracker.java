/*
 * Marker interface with no members; it declares nothing to implement.
 */
package app.config;

public interface UpdateTracker {
}
