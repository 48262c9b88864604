/*
 * Matches an element against a stored model string, with mode choosing the element type and the
 * check used.
 */
package app.rpk;

import appmanagement.AppManagementViewModel;
import appmanagement.AuthKey;

import java.util.function.Predicate;

@SuppressWarnings("rawtypes")
public final class ModelPredicate implements Predicate {
    public final int mode;
    public final String model;

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        // Mode 0 expects RpkVersion elements, while 1 and every other mode expect AuthKey, so a
        // mismatched element throws ClassCastException.
        switch (mode) {
            case 0:
                return AuthKeyHelper.matchesModel(this.model, (RpkVersion) obj);
            case 1:
                return AppManagementViewModel.matchesAuthKey(this.model, (AuthKey) obj);
            default:
                return AppManagementViewModel.matchesAuthKeyOf(this.model, (AuthKey) obj);
        }
    }

    public ModelPredicate(String model, int mode) {
        this.mode = mode;
        this.model = model;
    }
}
