/*
 * Marker interface with no members; implementing it adds no behavior.
 */
package app.config;

public interface UpdateDelegate {
}
