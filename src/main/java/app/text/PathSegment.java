/*
 * A link in a parent chain of names. Depth counts segments from the root: a segment with no parent
 * has depth 1, and its child has depth 2.
 */
package app.text;

public final class PathSegment
{
    public final String    name;
    public final int       depth;
    public final PathSegment parent;

    public PathSegment(final String name, final PathSegment parent)
    {
        this.name  = name;
        this.parent = parent;
        this.depth  = parent!=null ? 1+parent.depth : 1;
    }
}
