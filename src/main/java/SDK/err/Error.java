/*
 * Result codes: zero for success, minus one for a failed network call.
 */
package SDK.err;

public enum Error {
    SUCCESS(0),
    NET_ERROR(-1);

    private final int code;

    Error(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
