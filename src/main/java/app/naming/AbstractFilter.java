/*
 * Abstract base for value transforms, adding nothing to ValueTransform's contract.
 */
package app.naming;

public abstract class AbstractFilter implements ValueTransform {
}
