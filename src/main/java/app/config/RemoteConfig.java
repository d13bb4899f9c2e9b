/*
 * Serializable holder for a remote settings response: public fields with matching accessors, a
 * list of ConfigEntry items, and a toString that joins the field values. A new instance starts not
 * opted out, not tracked, enabled, not from cache and with priority -1. Every other object field
 * stays null until it is set. errorCode and legacyMessage are deprecated, and legacyMessage can be
 * set but has no getter.
 */
package app.config;

import java.io.Serializable;
import java.util.List;

import analytics.BytesConverter;

public class RemoteConfig implements Serializable {

    @Deprecated
    public Integer errorCode;
    public String requestId;
    @Deprecated
    public String legacyMessage;
    public String extra;
    public String name;
    public String label;
    public String message;
    public String source;
    /**
     * Boxed Boolean, so setFromCache(null) can leave it null even though the constructor starts it
     * at false.
     */
    public Boolean fromCache;
    public List<ConfigEntry> entries;
    public Boolean optedOut = false;
    public Boolean tracked = false;
    public Boolean enabled = true;
    /**
     * Starts at -1 until setPriority is called, and no range is checked on either path.
     */
    public int priority = -1;

    public RemoteConfig() {
        fromCache = false;
    }

    /**
     * Returns the stored list reference rather than a copy, so changes the caller makes to it show
     * up in this object.
     */
    public List<ConfigEntry> getEntries() {
        return entries;
    }

    /**
     * Returns the boxed value, so a caller that unboxes it throws NullPointerException after
     * setOptedOut(null); the same holds for isEnabled, isTracked and isFromCache.
     */
    public Boolean isOptedOut() {
        return optedOut;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public Boolean isTracked() {
        return tracked;
    }

    public int getPriority() {
        return priority;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getMessage() {
        return message;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getExtra() {
        return extra;
    }

    public String getSource() {
        return source;
    }

    public Boolean isFromCache() {
        return fromCache;
    }

    /**
     * Keeps the given reference as is; null is accepted and then prints as "null" in toString.
     */
    public void setEntries(List<ConfigEntry> entries) {
        this.entries = entries;
    }

    public void setOptedOut(Boolean optedOut) {
        this.optedOut = optedOut;
    }

    public void setFromCache(Boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setTracked(Boolean tracked) {
        this.tracked = tracked;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        // Each separator comes from BytesConverter.convert on two empty byte arrays. Each string
        // field is followed by a closing quote, and the text ends with a brace. A null field
        // prints as "null" through string concatenation and does not throw.
        return BytesConverter.convert(new byte[]{}, new byte[]{}) + optedOut
                + BytesConverter.convert(new byte[]{}, new byte[]{}) + tracked
                + BytesConverter.convert(new byte[]{}, new byte[]{}) + enabled
                + BytesConverter.convert(new byte[]{}, new byte[]{}) + priority
                + BytesConverter.convert(new byte[]{}, new byte[]{}) + fromCache
                + BytesConverter.convert(new byte[]{}, new byte[]{}) + errorCode
                + BytesConverter.convert(new byte[]{}, new byte[]{}) + legacyMessage + "'"
                + BytesConverter.convert(new byte[]{}, new byte[]{}) + requestId + "'"
                + BytesConverter.convert(new byte[]{}, new byte[]{}) + extra + "'"
                + BytesConverter.convert(new byte[]{}, new byte[]{}) + name + "'"
                + BytesConverter.convert(new byte[]{}, new byte[]{}) + label + "'"
                + BytesConverter.convert(new byte[]{}, new byte[]{}) + message + "'"
                + BytesConverter.convert(new byte[]{}, new byte[]{}) + source + "'"
                + BytesConverter.convert(new byte[]{}, new byte[]{}) + entries
                + "}";
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setLegacyMessage(String legacyMessage) {
        this.legacyMessage = legacyMessage;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
