/*
 * Holds a failed load's numeric code, error domain and message, as deliverFailure builds it.
 */
package ads.manager;

public class LoadError {
    public int code;
    public String domain;
    public String message;

    public LoadError(int code, String domain, String message) {
        this.code = code;
        this.domain = domain;
        this.message = message;
    }
}
