/*
 * Marker interface with no members, so implementing it carries no behavior.
 */
package app.config;

public interface UpdateHandler {
}
