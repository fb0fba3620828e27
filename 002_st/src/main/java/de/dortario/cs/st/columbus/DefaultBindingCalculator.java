/*
 * Chooses which components to instantiate by posing a 0/1 constraint problem to the JOpt solver
 * and minimizing how many components are chosen. Each key of the map gets a binary variable, and
 * components in the requested set are fixed to 1. For every required service of a component, one
 * constraint demands that if the component is chosen, at least one component listed as a provider
 * for that service is chosen too. The solver then searches over all variables, and the components
 * whose variables end at 1 are returned.
 */
package de.dortario.cs.st.columbus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jopt.csp.CspSolver;
import jopt.csp.search.SearchAction;
import jopt.csp.search.SearchActions;
import jopt.csp.search.SearchGoal;
import jopt.csp.search.SearchGoals;
import jopt.csp.variable.CspConstraint;
import jopt.csp.variable.CspIntExpr;
import jopt.csp.variable.CspIntVariable;
import jopt.csp.variable.CspVariableFactory;
import jopt.csp.variable.PropagationFailureException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultBindingCalculator implements IBindingCalculator {
	
    private static final Log log = LogFactory.getLog("de.dortario.cs.st.columbus");
    
    @Override
    public Set<Component> calculateBinding(
    	Set<Component> components, 
    	Map<Component, List<Set<Component>>> c_to_provCs_per_rs) throws ConfigurationException {
    	
    	try {
        final CspSolver solver = CspSolver.createSolver();
        final CspVariableFactory varFactory = solver.getVarFactory();
	
    	/*
         * 1. Create variables for:
         * - The components that "define" the required service
         * - A boolean value for all components.
         */
    	final int TRUE = 1;
    	final int FALSE = 0; 
        // Constant variables holding only 1 and only 0, used as operands so that the implication
        // can be written as arithmetic over expressions.
        final CspIntVariable TRUE_VAR = varFactory.intVar("TRUE", TRUE, TRUE);
        final CspIntVariable FALSE_VAR = varFactory.intVar("FALSE", FALSE, FALSE);
        // Sum of all binding variables; it stays null until the first variable is added and is the
        // quantity minimized in step 3.
        CspIntExpr goal_expr = null;
        final Map<Component /* c */, CspIntVariable /* c's binding var */> c_to_var = 
        	new HashMap<Component, CspIntVariable>(c_to_provCs_per_rs.size());
        for(final Component c : c_to_provCs_per_rs.keySet()) {
                final CspIntVariable cVar = varFactory.intVar(c.getDesignator(), FALSE, TRUE);
                c_to_var.put(c, cVar);
                // Requested components are fixed to 1 before any constraint is posted; setValue
                // can raise PropagationFailureException, which the outer catch turns into a
                // RuntimeException.
                if (components.contains(c)) cVar.setValue(TRUE);
                if (goal_expr == null) {
                        goal_expr = cVar;
                } else {
                        goal_expr = goal_expr.add(cVar);
                }
        }

        /*
         * 2. Create constraints ...
         * If the component c should be instantiated, then at least one of the
         * components providing the required service has to be instantiated:
         *     c.bindingVar -> (prov_cs.bindingVar1 \/ ... \/ prov_cs.bindingVarN)
         *  With a little bit of rewriting, we get:
         *      !c.bindingVar \/  (  prov_cs.bindingVar1 \/ ... \/    prov_cs.bindingVarN)
         *    TRUE - cVar +  prov_cs.bindingVar1 + ... +   prov_cs.bindingVarN              >  0
         */
	for(final Map.Entry<Component, List<Set<Component>>> e : c_to_provCs_per_rs.entrySet()) {
            for(final Set<Component> provCs : e.getValue()) {
		CspIntVariable cVar = c_to_var.get(e.getKey());
		// A fresh sum is built for each required service, so a component with two required
		// services gets two independent constraints.
		CspIntExpr expr = TRUE_VAR.subtract(cVar);
                for(final Component provC : provCs) {
			// Providers are looked up among the variables made in step 1, which exist only for
			// keys of the map.
			expr = expr.add(c_to_var.get(provC));
		}
		// Every term is 0 or 1, so TRUE - cVar + providers is never negative and "not equal to 0"
		// means "greater than 0". Example: cVar = 1 with no provider chosen gives 1 - 1 + 0 = 0
		// and is rejected, while cVar = 0 gives at least 1 and always holds. An empty provider set
		// leaves 1 - cVar, which forces that component to 0.
		final CspConstraint constraint = expr.neq(FALSE_VAR);
                solver.addConstraint(constraint);
            }
	}
	
	 /*
    	 * 3. Setup the Solver to minimize the overall number of components...
    	 */
	final SearchGoals goals = solver.getSearchGoals();
        // Minimizing the sum makes the solver prefer solutions with the fewest chosen components.
        final SearchGoal goal = goals.minimize(goal_expr);
        // the set of search actions to apply
        final SearchActions actions = solver.getSearchActions();
        final SearchAction action = actions.generate(c_to_var.values().toArray(new CspIntVariable[0]));
		
        // 4. Solve the solver problem
        if (solver.solve(action, goal)) {
            // With the search finished, the upper bound of the sum is the number of chosen
            // components.
            if (log.isInfoEnabled())
				log.info(
					"The overall number of components that will be instantiated is: "+
					goal_expr.getMax());
			final Set<Component> cs = new HashSet<Component>();
            for(final Map.Entry<Component, CspIntVariable> per_c_to_var : c_to_var.entrySet())
			if (per_c_to_var.getValue().getMax() == TRUE) cs.add(per_c_to_var.getKey());
            return cs;
		} else {
            // Reached when no assignment meets the constraints, for example a requested component
            // whose required service lists no providers.
            throw new ConfigurationException(
				" An internal programming error occured; please report this error to " +
				"support@columbus.example - you will be contacted if " +
				"further help is need to resolve this problem. "+
				"We are sorry for the inconvenience caused.");
		}
	} catch (PropagationFailureException e) {
            throw new RuntimeException(
		" An internal programming error occured; please report this error to " +
                "support@columbus.example - you will be contacted if " +
                "further help is need to resolve this problem. "+
                "We are sorry for the inconvenience caused.",
                e);
	}
    }
}
