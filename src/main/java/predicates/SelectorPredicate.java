package predicates;

import appmanagement.BtDevice;

import java.util.function.Predicate;

/**
 * Element tests by mode; mode 12 keeps the connected bands.
 */
public final class SelectorPredicate implements Predicate {
    public final int mode;

    public SelectorPredicate(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean test(Object item) {
        // Every mode tests BtDevice.connected; another type throws ClassCastException.
        switch (mode) {
            case 12:
            default:
                return ((BtDevice) item).connected;
        }
    }
}
