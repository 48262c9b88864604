package functions;

import app.rpk.RpkVersion;

import java.util.function.Function;

/**
 * Reads one field of an element; mode picks the field.
 */
public final class FieldExtractor implements Function {
    public final int mode;

    public FieldExtractor(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Object item) {
        // Every mode reads RpkVersion.version; an item of another type throws ClassCastException.
        switch (mode) {
            case 25:
            default:
                return ((RpkVersion) item).version;
        }
    }
}
