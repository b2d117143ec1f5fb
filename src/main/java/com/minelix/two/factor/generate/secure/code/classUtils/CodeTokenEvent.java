/*
 * Immutable pairing of a URI string with a numeric id; when only the URI is given, id is -1.
 */
package com.minelix.two.factor.generate.secure.code.classUtils;

public class CodeTokenEvent {
    public final String uri;
    public final long id;

    public CodeTokenEvent(String uri) {
        this.uri = uri;
        id = -1;
    }

    public CodeTokenEvent(String uri, long id) {
        this.uri = uri;
        this.id = id;
    }
}
