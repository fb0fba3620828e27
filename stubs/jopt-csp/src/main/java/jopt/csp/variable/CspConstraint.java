/*
 * Stand-in for JOpt's CSP API, which no registry serves: only the members that
 * DefaultBindingCalculator calls, with the search handed on to the Choco solver.
 */
package jopt.csp.variable;

import org.chocosolver.solver.constraints.Constraint;

/**
 * A constraint over variables and expressions, in force once added to the solver.
 */
public class CspConstraint {

    private final Constraint constraint;

    CspConstraint(Constraint constraint) {
        this.constraint = constraint;
    }

    public Constraint getChocoConstraint() {
        return constraint;
    }
}
