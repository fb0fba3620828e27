/*
 * Stand-in for JOpt's CSP API, which no registry serves: only the members that
 * DefaultBindingCalculator calls, with the search handed on to the Choco solver.
 */
package jopt.csp.variable;

/**
 * Raised when a change leaves a variable without any value.
 */
public class PropagationFailureException extends Exception {

    private static final long serialVersionUID = 1L;

    public PropagationFailureException(String message) {
        super(message);
    }
}
