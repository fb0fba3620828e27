/*
 * Stand-in for JOpt's CSP API, which no registry serves: only the members that
 * DefaultBindingCalculator calls, with the search handed on to the Choco solver.
 */
package jopt.csp.search;

import org.chocosolver.solver.variables.IntVar;

/**
 * The value a search makes as small as it can.
 */
public class SearchGoal {

    private final IntVar objective;

    SearchGoal(IntVar objective) {
        this.objective = objective;
    }

    public IntVar getObjective() {
        return objective;
    }
}
