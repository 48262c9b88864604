/*
 * Pairs a label array with a segment array, storing both references exactly as passed. The
 * constructor fixes first and last at 0.
 */
package app.text;

public final class PathTable
{
    public final int           first;
    public final int             last;
    public final String[]      labels;
    public final PathSegment[] segments;

    public PathTable(final String[] labels, final PathSegment[] segments)
    {
        this.first    = 0;
        this.last     = 0;
        this.labels   = labels;
        this.segments = segments;
    }

}
