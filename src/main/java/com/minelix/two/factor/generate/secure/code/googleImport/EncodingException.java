package com.minelix.two.factor.generate.secure.code.googleImport;

import java.io.IOException;

/**
 * As an IOException, it is caught by any handler for I/O failures. It carries either a cause or a
 * message.
 */
public class EncodingException extends IOException {
    /**
     * Creates a new <code>EncodingException</code> with a provided
     * <code>Throwable</code> as the cause for the problem.
     *
     * @param cause the <code>Throwable</code> that caused this
     *              <code>EncodingException</code> to be thrown
     */
    public EncodingException(final Throwable cause) {
        super(cause);
    }

    /**
     * Creates a new <code>EncodingException</code> with a provided message.
     *
     * @param message use this message for the thrown <code>Exception</code>.
     */
    public EncodingException(final String message) {
        super(message);
    }
}
