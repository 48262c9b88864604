/*
 * Pairs one auth key string with a mutable selected flag used by the key list.
 */
package appmanagement;

/**
 * 授权码及其选中状态
 */
public final class AuthKey {
    public final String key;
    public boolean selected;

    public AuthKey(String key) {
        this.key = key;
    }
}
