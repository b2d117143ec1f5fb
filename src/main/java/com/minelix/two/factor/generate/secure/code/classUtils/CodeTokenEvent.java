package com.minelix.two.factor.generate.secure.code.classUtils;

public class CodeTokenEvent {
    public final String Turi;
    public final long Tid;

    public CodeTokenEvent(String mCodeTokenUri) {
        this.Turi = mCodeTokenUri;
        Tid = -1;
    }

    public CodeTokenEvent(String uri, long id) {
        this.Turi = uri;
        this.Tid = id;
    }
}
