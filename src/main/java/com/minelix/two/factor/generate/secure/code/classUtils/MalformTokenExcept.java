/*
 * Checked exception with a message and, through the second constructor, a chained cause.
 */
package com.minelix.two.factor.generate.secure.code.classUtils;

public class MalformTokenExcept extends Exception {
    public MalformTokenExcept(String message) {
        super(message);
    }

    public MalformTokenExcept(String message, Throwable cause) {
        super(message, cause);
    }
}
