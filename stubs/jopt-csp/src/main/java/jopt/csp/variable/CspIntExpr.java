/*
 * Stand-in for JOpt's CSP API, which no registry serves: only the members that
 * DefaultBindingCalculator calls, with the search handed on to the Choco solver.
 */
package jopt.csp.variable;

import org.chocosolver.solver.Solver;
import org.chocosolver.solver.variables.IntVar;

/**
 * An integer expression, held as the solver variable that equals it.
 */
public class CspIntExpr {

    protected final IntVar var;

    CspIntExpr(IntVar var) {
        this.var = var;
    }

    public CspIntExpr add(CspIntExpr expr) {
        return new CspIntExpr(var.add(expr.var).intVar());
    }

    public CspIntExpr subtract(CspIntExpr expr) {
        return new CspIntExpr(var.sub(expr.var).intVar());
    }

    public CspConstraint neq(CspIntExpr expr) {
        return new CspConstraint(var.getModel().arithm(var, "!=", expr.var));
    }

    /**
     * The largest value of the expression's domain; once a solution is found, its value in the
     * best one.
     */
    public int getMax() {
        final Solver solver = var.getModel().getSolver();
        if (solver.getSolutionCount() > 0) {
            return solver.defaultSolution().getIntVal(var);
        }
        return var.getUB();
    }

    public IntVar getChocoVar() {
        return var;
    }
}
