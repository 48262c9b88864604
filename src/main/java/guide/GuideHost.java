package guide;

/**
 * Marker interface; an attaching activity implementing it becomes the guide's host.
 */
public interface GuideHost {
}
