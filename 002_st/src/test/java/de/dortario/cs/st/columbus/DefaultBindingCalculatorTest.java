/*
 * Tests DefaultBindingCalculator on hand-built candidate maps, so no Prolog engine or bundle takes
 * part. Each component has at most one required and one provided service, and the candidate
 * providers for each required service are written out directly, as Container.resolve would collect
 * them in its first step.
 */
package de.dortario.cs.st.columbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class DefaultBindingCalculatorTest {

    private static final Version V1_0 = new Version(1, 0);

    private static Component component(String uid, String requiredService, String providedService) {
        // A null service name gives the component no required service; likewise for the provided
        // service below.
        final List<RequiredService> rss = requiredService == null ? Collections.<RequiredService>emptyList()
            : Arrays.asList(new RequiredService(requiredService, V1_0, "set", "[]", "[]"));
        final List<ProvidedService> pss = providedService == null ? Collections.<ProvidedService>emptyList()
            : Arrays.asList(new ProvidedService(providedService, V1_0, "concept(" + providedService + ", [])"));
        return new Component(rss, pss, uid, V1_0, null, uid, null);
    }

    private static Set<Component> set(Component... cs) {
        return new HashSet<Component>(Arrays.asList(cs));
    }

    @Test
    public void bindsTheSmallestSetOfProviders() throws Exception {
        // a needs s1 from b or c; b itself needs s2 from d while c needs nothing, so choosing c
        // gives {a, c} rather than {a, b, d}.
        final Component a = component("a", "s1", null);
        final Component b = component("b", "s2", "s1");
        final Component c = component("c", null, "s1");
        final Component d = component("d", null, "s2");
        final Map<Component, List<Set<Component>>> c_to_provCs_per_rs = new HashMap<Component, List<Set<Component>>>();
        c_to_provCs_per_rs.put(a, Arrays.asList(set(b, c)));
        c_to_provCs_per_rs.put(b, Arrays.asList(set(d)));
        c_to_provCs_per_rs.put(c, Collections.<Set<Component>>emptyList());
        c_to_provCs_per_rs.put(d, Collections.<Set<Component>>emptyList());

        assertEquals(set(a, c), new DefaultBindingCalculator().calculateBinding(set(a), c_to_provCs_per_rs));
    }

    @Test
    public void requiredServiceWithoutProviderFails() {
        final Component a = component("a", "s1", null);
        // a's only required service has an empty candidate set, so no binding can exist.
        final Map<Component, List<Set<Component>>> c_to_provCs_per_rs =
            Collections.singletonMap(a, Arrays.asList(set()));

        assertThrows(ConfigurationException.class,
            () -> new DefaultBindingCalculator().calculateBinding(set(a), c_to_provCs_per_rs));
    }
}
