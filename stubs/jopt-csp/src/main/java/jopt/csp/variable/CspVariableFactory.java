/*
 * Stand-in for JOpt's CSP API, which no registry serves: only the members that
 * DefaultBindingCalculator calls, with the search handed on to the Choco solver.
 */
package jopt.csp.variable;

import org.chocosolver.solver.Model;

/**
 * Creates the variables of one problem.
 */
public class CspVariableFactory {

    private final Model model;

    public CspVariableFactory(Model model) {
        this.model = model;
    }

    public CspIntVariable intVar(String name, int min, int max) {
        return new CspIntVariable(model.intVar(name, min, max));
    }
}
