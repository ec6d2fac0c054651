package cn.garrilix.lib.exception;

/**
 * A material file was asked for with a data type it does not have.
 */
public class DataTypeException extends Exception {

    public DataTypeException() {
        super();
    }

    public DataTypeException(String message) {
        super(message);
    }
}
