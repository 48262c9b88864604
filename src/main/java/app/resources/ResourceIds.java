/*
 * Holds one public static int identifier, which is not final.
 */
package app.resources;

public abstract class ResourceIds {
    public static int view_tree_lifecycle_owner = 2131231435;
}
