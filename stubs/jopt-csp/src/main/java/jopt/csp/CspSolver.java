/*
 * Stand-in for JOpt's CSP API, which no registry serves: only the members that
 * DefaultBindingCalculator calls, with the search handed on to the Choco solver.
 */
package jopt.csp;

import jopt.csp.search.SearchAction;
import jopt.csp.search.SearchActions;
import jopt.csp.search.SearchGoal;
import jopt.csp.search.SearchGoals;
import jopt.csp.variable.CspConstraint;
import jopt.csp.variable.CspVariableFactory;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.Solver;

/**
 * A constraint problem: its variables, its constraints and the search that solves it.
 */
public class CspSolver {

    private final Model model = new Model();

    private CspSolver() {
    }

    public static CspSolver createSolver() {
        return new CspSolver();
    }

    public CspVariableFactory getVarFactory() {
        return new CspVariableFactory(model);
    }

    public void addConstraint(CspConstraint constraint) {
        constraint.getChocoConstraint().post();
    }

    public SearchGoals getSearchGoals() {
        return new SearchGoals();
    }

    public SearchActions getSearchActions() {
        return new SearchActions();
    }

    /**
     * Searches for the solution that minimises the goal by the given action.
     *
     * @return Whether a solution exists; if so, every variable and expression reports its value in
     *         the best solution through getMax().
     */
    public boolean solve(SearchAction action, SearchGoal goal) {
        final Solver solver = model.getSolver();
        solver.setSearch(action.getStrategy());
        // the default solution records each solution found; the last one is the best
        solver.defaultSolution();
        model.setObjective(Model.MINIMIZE, goal.getObjective());
        while (solver.solve()) {
            // each further solution improves on the one before
        }
        return solver.getSolutionCount() > 0;
    }
}
