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
    public Boolean fromCache;
    public List<ConfigEntry> entries;
    public Boolean optedOut = false;
    public Boolean tracked = false;
    public Boolean enabled = true;
    public int priority = -1;

    public RemoteConfig() {
        fromCache = false;
    }

    public List<ConfigEntry> getEntries() {
        return entries;
    }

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

    public String getSource() {
        return source;
    }

    public Boolean isFromCache() {
        return fromCache;
    }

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
        return BytesConverter.decode(new byte[]{}, new byte[]{}) + optedOut
                + BytesConverter.decode(new byte[]{}, new byte[]{}) + tracked
                + BytesConverter.decode(new byte[]{}, new byte[]{}) + enabled
                + BytesConverter.decode(new byte[]{}, new byte[]{}) + priority
                + BytesConverter.decode(new byte[]{}, new byte[]{}) + fromCache
                + BytesConverter.decode(new byte[]{}, new byte[]{}) + errorCode
                + BytesConverter.decode(new byte[]{}, new byte[]{}) + legacyMessage + "'"
                + BytesConverter.decode(new byte[]{}, new byte[]{}) + requestId + "'"
                + BytesConverter.decode(new byte[]{}, new byte[]{}) + extra + "'"
                + BytesConverter.decode(new byte[]{}, new byte[]{}) + name + "'"
                + BytesConverter.decode(new byte[]{}, new byte[]{}) + label + "'"
                + BytesConverter.decode(new byte[]{}, new byte[]{}) + message + "'"
                + BytesConverter.decode(new byte[]{}, new byte[]{}) + source + "'"
                + BytesConverter.decode(new byte[]{}, new byte[]{}) + entries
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
