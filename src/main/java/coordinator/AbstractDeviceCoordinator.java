package coordinator;

/**
 * Base of the band coordinators; each one gives its name pattern and model slug.
 */
public abstract class AbstractDeviceCoordinator implements DeviceCoordinator {
}
