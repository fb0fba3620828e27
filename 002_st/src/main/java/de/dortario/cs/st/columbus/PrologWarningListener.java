/*
 * Collects every warning event from the tuProlog engines it is registered with, in arrival order.
 * Callers get the live list itself and can test whether any warnings arrived.
 */
package de.dortario.cs.st.columbus;

import alice.tuprolog.event.WarningEvent;
import alice.tuprolog.event.WarningListener;

import java.util.ArrayList;
import java.util.List;

public class PrologWarningListener implements WarningListener {

    protected final List<WarningEvent> warnings = new ArrayList<WarningEvent>();

    public List<WarningEvent> getWarnings() {
        return warnings;
    }

    public boolean hasWarnings() {
        return !warnings.isEmpty();
    }

    public void onWarning(WarningEvent e) {
        warnings.add(e);
    }
}
