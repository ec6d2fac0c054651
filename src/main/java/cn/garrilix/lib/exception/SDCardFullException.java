package cn.garrilix.lib.exception;

/**
 * The SD card has no room left for the file being written.
 */
public class SDCardFullException extends Exception {

    public SDCardFullException() {
        super();
    }

    public SDCardFullException(String message) {
        super(message);
    }
}
