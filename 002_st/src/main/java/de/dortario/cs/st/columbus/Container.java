/*
 * Bundles registered by URI supply components and service specifications, which are kept in maps
 * keyed by designator, so a later entry with the same designator replaces the earlier one. resolve
 * works in three steps. It asks a Prolog engine, built from container.pl plus one fmi fact per
 * provided service of every registered component, for the candidate providers of each required
 * service, following providers transitively. It lets the binding calculator choose the components
 * to bind. Finally it gets class loaders from the configurator, instantiates each bound component
 * and injects providers through one-argument methods.
 */
package de.dortario.cs.st.columbus;

import alice.tuprolog.Prolog;
import alice.tuprolog.PrologException;
import alice.tuprolog.Theory;
import alice.tuprolog.event.WarningEvent;

import de.dortario.cs.st.design.analysis.Null;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.VFS;

/**
 * Holds the registered bundles' components and service specifications, and binds, loads and wires
 * the components that are asked for.
 */
public class Container {

    private static final Log log = LogFactory.getLog(ColumbusConstants.CONTAINER_LOG_INSTANCE);

    private final FileSystemManager fileSystemManager;

    /**
     * Chooses the bound components from the candidates; in DefaultBindingCalculatorTest it prefers
     * a binding with fewer components and fails when a required service has no candidate.
     */
    private final IBindingCalculator bindingCalculator = new DefaultBindingCalculator();

    /**
     * The registered components and service specifications, by designator.
     */
    private final Map<String, Component> components = new HashMap<String, Component>();
    private final Map<String, ServiceSpecification> serviceSpecifications =
        new HashMap<String, ServiceSpecification>();

    /**
     * Stays null until setClassLoaderConfigurator is called; resolve calls it without a check for
     * any non-empty request, so it must be set first.
     */
    @Null
    private IClassLoaderConfigurator classLoaderConfigurator;

    public Container() throws IOException {
        this.fileSystemManager = VFS.getManager();
    }

    public FileSystemManager getFileSystemManager() {
        return fileSystemManager;
    }

    public void setClassLoaderConfigurator(IClassLoaderConfigurator classLoaderConfigurator) {
        this.classLoaderConfigurator = classLoaderConfigurator;
    }

    /**
     * Each entry is stored under its designator; one already present is overwritten without error.
     */
    public void registerBundle(String bundleURI) throws ConfigurationException, IOException {
        final Bundle bundle = new Bundle(this, bundleURI);
        for (Component c : bundle.getComponents()) {
            components.put(c.getDesignator(), c);
        }
        for (ServiceSpecification ss : bundle.getServiceSpecifications()) {
            serviceSpecifications.put(ss.getServiceDesignator(), ss);
        }
        if (log.isInfoEnabled()) log.info("Registered: " + bundle);
    }

    @Null
    public Component lookupComponent(String uid, Version version) {
        // Example from ContainerTest: uid plain-greeter with version 1.0 gives the designator
        // plain-greeter-V1.0; an unregistered version gives null.
        return components.get(AbstractBundleEntry.createDesignator(uid, version));
    }

    public Set<Component> lookupComponentsByUID(String uid) {
        // Scans every registered component, so all versions of the uid are returned and an unknown
        // uid gives an empty set.
        final Set<Component> cs = new HashSet<Component>();
        for (Component c : components.values()) {
            if (c.getUID().equals(uid)) cs.add(c);
        }
        return cs;
    }

    public Set<Component> lookupComponentsByDesignator(Set<String> designators) {
        final Set<Component> cs = new HashSet<Component>();
        for (String designator : designators) {
            // Designators without a registered component are dropped, so the result may be smaller
            // than the input.
            final Component c = components.get(designator);
            if (c != null) cs.add(c);
        }
        return cs;
    }

    /**
     * The registered service specifications of the services that the components provide or
     * require.
     */
    public Set<ServiceSpecification> getReferencedServiceSpecifications(Set<Component> cs) {
        final Set<ServiceSpecification> sss = new HashSet<ServiceSpecification>();
        for (Component c : cs) {
            final List<AbstractComponentService> services =
                new ArrayList<AbstractComponentService>(c.getProvidedServices());
            services.addAll(c.getRequiredServices());
            for (AbstractComponentService s : services) {
                // Services whose designator has no registered specification are skipped.
                final ServiceSpecification ss = serviceSpecifications.get(s.getServiceDesignator());
                if (ss != null) sss.add(ss);
            }
        }
        return sss;
    }

    /**
     * Independent of the registry: it collects the bundle owning each entry, and entries of the
     * same bundle collapse as the HashSet's equality decides.
     */
    public static Set<Bundle> getBundles(Set<? extends IBundleEntry> bundleEntries) {
        final Set<Bundle> bundles = new HashSet<Bundle>();
        for (IBundleEntry be : bundleEntries) {
            bundles.add(be.getBundle());
        }
        return bundles;
    }

    /**
     * Binds the given components and the providers their required services need, creates an
     * instance of each bound component and injects each one's required services.
     * 
     * @return The instance of each bound component.
     */
    public Map<Component, Object> resolve(Set<Component> cs) throws ConfigurationException {
        final Map<Component, Object> c_to_obj = new HashMap<Component, Object>();
        // An empty request returns before the engine or the configurator is touched, so it needs
        // no configurator.
        if (cs.isEmpty()) return c_to_obj;
        try {
            // 1. the candidate providers of each required service of each reached component
            final Map<Component, List<Set<Component>>> c_to_provCs_per_rs =
                new HashMap<Component, List<Set<Component>>>();
            final PrologWarningListener warnings = new PrologWarningListener();
            final Prolog engine = createEngine(warnings);
            // Breadth-first walk: the queue starts with the requested components and gains every
            // candidate provider found; the containsKey check skips components already handled, so
            // each component is queried once and cycles among providers end.
            final Deque<Component> reached = new ArrayDeque<Component>(cs);
            while (!reached.isEmpty()) {
                final Component c = reached.poll();
                if (c_to_provCs_per_rs.containsKey(c)) continue;
                final List<Set<Component>> provCs_per_rs = new ArrayList<Set<Component>>();
                for (RequiredService rs : c.getRequiredServices()) {
                    // The list is built in the order of getRequiredServices, and step 3 pairs each
                    // required service with its candidate set by that index.
                    final Set<Component> provCs = rs.getProvidingComponents(engine);
                    provCs_per_rs.add(provCs);
                    reached.addAll(provCs);
                }
                c_to_provCs_per_rs.put(c, provCs_per_rs);
            }
            // Engine warnings are only logged; they do not make resolve fail.
            for (WarningEvent w : warnings.getWarnings()) {
                log.warn(w.getMsg());
            }

            // 2. the binding, the class loaders and one instance per bound component
            final Set<Component> binding = bindingCalculator.calculateBinding(cs, c_to_provCs_per_rs);
            // Some bound components may have no entry here, as ContainerTest shows for the default
            // configurator and a component from a specification bundle.
            final Map<IBundleEntry, ClassLoader> be_to_cl =
                classLoaderConfigurator.determineClassLoaders(binding);
            for (Component c : binding) {
                // If neither the component nor any specification of its bundle has a loader, cl
                // stays null and Class.forName falls back to the bootstrap loader.
                ClassLoader cl = be_to_cl.get(c);
                // a component of a bundle that holds a specification loads through its loader
                final Iterator<ServiceSpecification> sss = c.getBundle().getServiceSpecifications().iterator();
                while (cl == null && sss.hasNext()) cl = be_to_cl.get(sss.next());
                // Initialises the class and calls its public no-argument constructor; a missing
                // class or constructor becomes a ConfigurationException below.
                c_to_obj.put(c, Class.forName(c.getMainClass(), true, cl).getConstructor().newInstance());
            }

            // 3. each required service gets the instance of a bound provider
            for (Component c : binding) {
                final Object o = c_to_obj.get(c);
                final List<RequiredService> rss = c.getRequiredServices();
                for (int i = 0; i < rss.size(); i++) {
                    // Intersecting the candidates with the binding leaves the bound providers;
                    // which one is injected follows the HashSet's iteration order.
                    final Set<Component> provCs = new HashSet<Component>(c_to_provCs_per_rs.get(c).get(i));
                    provCs.retainAll(binding);
                    final Object provider = c_to_obj.get(provCs.iterator().next());
                    // Example: for hello-app this finds setGreeter, whose Greeter parameter
                    // accepts the bound greeter instance.
                    findInjectionMethod(o, rss.get(i).getInjectionMethod(), provider).invoke(o, provider);
                }
            }
            return c_to_obj;
        } catch (PrologException | IOException | ReflectiveOperationException e) {
            // Prolog, I/O and reflection failures are all wrapped, so callers handle only
            // ConfigurationException; unchecked exceptions pass through as they are.
            throw new ConfigurationException(e);
        }
    }

    /**
     * An engine that holds the container's theory and the feature model instance of each provided
     * service of each registered component.
     */
    private Prolog createEngine(PrologWarningListener warnings) throws PrologException, IOException {
        final Prolog engine = new Prolog();
        engine.addWarningListener(warnings);
        // container.pl is read from the class path beside Container, and the finally block closes
        // the stream even when parsing fails.
        final InputStream in = Container.class.getResourceAsStream("container.pl");
        try {
            engine.addTheory(new Theory(in));
        } finally {
            in.close();
        }
        final StringBuilder facts = new StringBuilder();
        for (Component c : components.values()) {
            for (ProvidedService ps : c.getProvidedServices()) {
                // One fact per provided service of every registered component, not only the
                // requested ones, so any registered component can turn up as a candidate; the
                // designators are quoted so that hyphens and dots stay inside one Prolog atom.
                facts.append("fmi('" + c.getDesignator() + "', '" + ps.getServiceDesignator() + "', "
                    + ps.getFMI() + ").\n");
            }
        }
        engine.addTheory(new Theory(facts.toString()));
        return engine;
    }

    private static Method findInjectionMethod(Object o, String name, Object service)
            throws NoSuchMethodException {
        // Only public methods, inherited ones included, are searched, and the first match in
        // reflection order wins; otherwise the exception names class, method and provider type,
        // e.g. example.app.HelloApp.setGreeter(example.polite.PoliteGreeter).
        for (Method m : o.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == 1
                    && m.getParameterTypes()[0].isInstance(service)) {
                return m;
            }
        }
        throw new NoSuchMethodException(o.getClass().getName() + "." + name + "(" + service.getClass().getName() + ")");
    }
}
