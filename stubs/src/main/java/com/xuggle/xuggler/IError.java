// Stands in for Xuggler's IError: why a read stopped.
package com.xuggle.xuggler;

public class IError {
    public enum Type { ERROR_EOF, ERROR_IO }

    private final Type type;

    private IError(Type type) {
        this.type = type;
    }

    public static IError make(Type type) {
        return new IError(type);
    }

    public Type getType() {
        return type;
    }
}
