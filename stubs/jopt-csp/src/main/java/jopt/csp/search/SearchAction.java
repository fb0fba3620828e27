/*
 * Stand-in for JOpt's CSP API, which no registry serves: only the members that
 * DefaultBindingCalculator calls, with the search handed on to the Choco solver.
 */
package jopt.csp.search;

import org.chocosolver.solver.search.strategy.strategy.AbstractStrategy;

/**
 * The way a search chooses and assigns values.
 */
public class SearchAction {

    private final AbstractStrategy<?> strategy;

    SearchAction(AbstractStrategy<?> strategy) {
        this.strategy = strategy;
    }

    public AbstractStrategy<?> getStrategy() {
        return strategy;
    }
}
