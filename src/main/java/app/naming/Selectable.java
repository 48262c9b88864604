package app.naming;

/**
 * Marker interface that only extends Composable.
 */
@SuppressWarnings("rawtypes")
public interface Selectable extends Composable {
}
