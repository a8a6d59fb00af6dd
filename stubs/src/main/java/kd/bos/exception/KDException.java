// Stand-in for the platform's KDException (kd.bos), written from its callers in this module.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode) {
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }

    public KDException(Exception cause, ErrorCode errorCode) {
        super(String.valueOf(errorCode), cause);
        this.errorCode = errorCode;
    }
}
