/*
 * Empty Serializable base, so every subclass is serializable through it.
 */
package app.config;

import java.io.Serializable;

public class ConfigEntry implements Serializable {
}
