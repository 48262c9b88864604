package com.alibaba.fastjson2.schema;

import validation.ValidationResult;

public final class n_2
        extends JSONSchema {
    public final String p;

    public n_2(String reference) {
        this.p = reference;
    }

    /**
     * Marks a schema whose reference has not been resolved yet; p keeps the reference text as
     * given.
     */
    @Override
    public final Type k() {
        return Type.UnresolvedReference;
    }

    /**
     * Validation does no check of its own and returns the shared result e for every input,
     * including null.
     */
    @Override
    public final ValidationResult x(Object object) {
        return e;
    }
}
