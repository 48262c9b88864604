package com.alibaba.fastjson2.schema;

public final class UnresolvedReferenceSchema
        extends JSONSchema {
    public final String refName;

    public UnresolvedReferenceSchema(String reference) {
        // Both JSONSchema constructor arguments are null; refName alone holds the reference.
        super(null, null);
        this.refName = reference;
    }

    /**
     * Marks a schema whose reference has not been resolved yet; refName keeps the reference text as
     * given.
     */
    @Override
    public final Type getType() {
        return Type.UnresolvedReference;
    }

    /**
     * Validation does no check of its own and returns the shared result SUCCESS for every input,
     * including null.
     */
    @Override
    public final ValidateResult validate(Object object) {
        return SUCCESS;
    }
}
