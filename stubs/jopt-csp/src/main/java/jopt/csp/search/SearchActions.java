/*
 * Stand-in for JOpt's CSP API, which no registry serves: only the members that
 * DefaultBindingCalculator calls, with the search handed on to the Choco solver.
 */
package jopt.csp.search;

import java.util.Arrays;

import jopt.csp.variable.CspIntExpr;
import jopt.csp.variable.CspIntVariable;

import org.chocosolver.solver.search.strategy.Search;
import org.chocosolver.solver.variables.IntVar;

/**
 * Creates the actions a search takes.
 */
public class SearchActions {

    /**
     * Assigns each variable in turn, trying its smallest value first.
     */
    public SearchAction generate(CspIntVariable[] vars) {
        final IntVar[] chocoVars = Arrays.stream(vars).map(CspIntExpr::getChocoVar).toArray(IntVar[]::new);
        return new SearchAction(Search.inputOrderLBSearch(chocoVars));
    }
}
