package app.ui.shared;

/**
 * The dashboard log's auto-scroll state: pending is set when the user scrolls up and cleared once
 * the list has scrolled back to its last line.
 */
public final class RecyclerScroller {
    public Object recyclerView;
    public Object layoutManager;
    public boolean pending;
}
