/*
 * Abstract base for naming rules, adding nothing to NamingRules' contract.
 */
package app.naming;

public abstract class AbstractNamer implements NamingRules {
}
