/*
 * Stand-in for JOpt's CSP API, which no registry serves: only the members that
 * DefaultBindingCalculator calls, with the search handed on to the Choco solver.
 */
package jopt.csp.search;

import jopt.csp.variable.CspIntExpr;

/**
 * Creates the goals a search can pursue.
 */
public class SearchGoals {

    public SearchGoal minimize(CspIntExpr expr) {
        return new SearchGoal(expr.getChocoVar());
    }
}
