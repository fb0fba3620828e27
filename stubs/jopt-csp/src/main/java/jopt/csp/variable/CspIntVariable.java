/*
 * Stand-in for JOpt's CSP API, which no registry serves: only the members that
 * DefaultBindingCalculator calls, with the search handed on to the Choco solver.
 */
package jopt.csp.variable;

import org.chocosolver.solver.variables.IntVar;

/**
 * An integer variable with a domain of whole numbers.
 */
public class CspIntVariable extends CspIntExpr {

    CspIntVariable(IntVar var) {
        super(var);
    }

    /**
     * Fixes the variable to the value.
     *
     * @throws PropagationFailureException If the value is outside the variable's domain.
     */
    public void setValue(int value) throws PropagationFailureException {
        if (value < var.getLB() || value > var.getUB()) {
            throw new PropagationFailureException(
                    var.getName() + " cannot take " + value + ", outside its domain.");
        }
        var.getModel().arithm(var, "=", value).post();
    }
}
