package cn.garrilix.lib.exception;

/**
 * Encrypting or decrypting material data failed.
 */
public class EncryptException extends Exception {

    public EncryptException() {
        super();
    }

    public EncryptException(String message) {
        super(message);
    }
}
