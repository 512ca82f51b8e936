package org.telvovex.integrations.samsung;

/**
 * An answer of Samsung's IAP service: its status code (0 is success), the error text, and the
 * extra string that comes with some errors (the upgrade address when the service needs one).
 */
public class ErrorVO {
    private final int errorCode;
    private final String errorString;
    private final String extraString;

    public ErrorVO(int errorCode, String errorString, String extraString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
        this.extraString = extraString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public String getExtraString() {
        return extraString;
    }
}
