package app.naming;

/**
 * Marker interface that only extends Composable.
 */
public interface Chainable extends Composable {
}
