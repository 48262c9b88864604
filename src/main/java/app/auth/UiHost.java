/*
 * Empty marker: BluetoothConnectionManager treats a context implementing it as its screen.
 */
package app.auth;

public interface UiHost {
}
