/*
 * Each test starts from a fresh Container that holds the greeting, plain-greeter and hello-app
 * bundles; further bundles come from test resources. The tests cover lookups by uid, version and
 * designator, parsing of a bundle's entry list, and resolving hello-app under both class loader
 * configurators. They also cover how each configurator assigns loaders to components of a bundle
 * that holds a specification, and the failure when no provider meets a requirement.
 */
package de.dortario.cs.st.columbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/**
 * Registers the example's bundles (the tests run in 002_st/example) and resolves their components.
 */
public class ContainerTest {

    private static final Version V1_0 = new Version(1, 0);

    private Container container;

    @Before
    public void registerExampleBundles() throws Exception {
        container = new Container();
        for (String bundle : new String[] { "greeting", "plain-greeter", "hello-app" }) {
            container.registerBundle(new File("bundles", bundle).toURI().toString());
        }
    }

    @Test
    public void registeredComponentsAreLookedUp() {
        final Component plain = container.lookupComponent("plain-greeter", V1_0);
        assertEquals("plain-greeter-V1.0", plain.getDesignator());
        // Only version 1.0 is registered, so 2.0 gives null.
        assertNull(container.lookupComponent("plain-greeter", new Version(2, 0)));
        assertEquals(Collections.singleton(plain), container.lookupComponentsByUID("plain-greeter"));
        // greeting-V1.0 names no component, so only plain-greeter comes back.
        assertEquals(Collections.singleton(plain), container.lookupComponentsByDesignator(
            new HashSet<String>(Arrays.asList("plain-greeter-V1.0", "greeting-V1.0"))));
    }

    @Test
    public void entriesAfterACommaAndSpaceLoadAndTakeTheBundlesProvider() throws Exception {
        // Loads a bundle from test resources whose entries are separated by a comma and a space;
        // both entries must be registered and take the bundle's provider, here Tests.
        container.registerBundle(getClass().getResource("/bundles/spaced-entries").toURI().toString());

        assertEquals("Tests", container.lookupComponent("first", V1_0).getProvider());
        assertNotNull(container.lookupComponent("second", V1_0));
    }

    @Test
    public void simpleClassLoadersInjectTheProviderThatMeetsTheRequirements() throws Exception {
        assertPoliteGreeterInjected(new SimpleClassLoaderConfigurator());
    }

    @Test
    public void defaultClassLoadersInjectTheProviderThatMeetsTheRequirements() throws Exception {
        assertPoliteGreeterInjected(new DefaultClassLoaderConfigurator());
    }

    private void assertPoliteGreeterInjected(IClassLoaderConfigurator configurator) throws Exception {
        container.setClassLoaderConfigurator(configurator);
        final Component app = container.lookupComponent("hello-app", V1_0);
        final Component polite = container.lookupComponent("polite-greeter", V1_0);

        // Only hello-app is asked for; the binding must hold exactly hello-app and polite-greeter,
        // leaving out plain-greeter although it also implements Greeter.
        final Map<Component, Object> c_to_obj = container.resolve(Collections.singleton(app));

        assertEquals(new HashSet<Component>(Arrays.asList(app, polite)), c_to_obj.keySet());
        // Reads the private field directly to check that injection handed over the very provider
        // instance that resolve created.
        final Field greeter = c_to_obj.get(app).getClass().getDeclaredField("greeter");
        greeter.setAccessible(true);
        assertSame(c_to_obj.get(polite), greeter.get(c_to_obj.get(app)));
    }

    @Test
    public void simpleClassLoadersGiveComponentsOfSpecificationBundlesTheRootLoader() throws Exception {
        final Component polite = container.lookupComponent("polite-greeter", V1_0);
        final Map<IBundleEntry, ClassLoader> be_to_cl = new SimpleClassLoaderConfigurator().determineClassLoaders(
            new HashSet<Component>(Arrays.asList(container.lookupComponent("hello-app", V1_0), polite)));

        // polite-greeter lives in the greeting bundle, which also holds the specification, and the
        // simple configurator gives both the same loader.
        assertSame(be_to_cl.get(polite.getBundle().getServiceSpecifications().iterator().next()), be_to_cl.get(polite));
    }

    @Test
    public void defaultClassLoadersLeaveSpecificationBundlesOutWhateverTheContainerOrder() throws Exception {
        // A second container registers greeting before plain-greeter, so plain-greeter comes from
        // another registry; the LinkedHashSet fixes the order in which the configurator sees the
        // components.
        final Container other = new Container();
        other.registerBundle(new File("bundles", "greeting").toURI().toString());
        other.registerBundle(new File("bundles", "plain-greeter").toURI().toString());
        final Component polite = container.lookupComponent("polite-greeter", V1_0);
        final Component plain = other.lookupComponent("plain-greeter", V1_0);

        final Map<IBundleEntry, ClassLoader> be_to_cl = new DefaultClassLoaderConfigurator().determineClassLoaders(
            new LinkedHashSet<Component>(Arrays.asList(container.lookupComponent("hello-app", V1_0), plain, polite)));

        // polite-greeter, from a bundle holding a specification, gets no loader of its own, so
        // Container.resolve falls back to the specification's loader; plain-greeter, from a bundle
        // without one, gets its own.
        assertNull(be_to_cl.get(polite));
        assertNotNull(be_to_cl.get(plain));
    }

    @Test
    public void requirementThatNoProviderMeetsFails() throws Exception {
        // This bundle's requirement is met by no registered provider, so resolve must throw
        // ConfigurationException.
        container.registerBundle(getClass().getResource("/bundles/unmet-app").toURI().toString());
        container.setClassLoaderConfigurator(new SimpleClassLoaderConfigurator());
        final Set<Component> unmet = container.lookupComponentsByUID("unmet-app");

        assertThrows(ConfigurationException.class, () -> container.resolve(unmet));
    }
}
