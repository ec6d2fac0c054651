package cn.garrilix.lib.exception;

/**
 * A save or file operation failed for a reason other than a full SD card.
 */
public class OtherException extends Exception {

    public OtherException() {
        super();
    }

    public OtherException(String message) {
        super(message);
    }
}
