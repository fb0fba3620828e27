package de.dortario.cs.peaks.osgi.framework.api;

import java.lang.instrument.IllegalClassFormatException;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Activator of an analysis plug-in: while the bundle runs, its analysis service stands in the
 * OSGi service registry under {@link AbstractAnalysisService}'s name.
 *
 * @param <R> The type of the analysis' results.
 * @param <C> The type of the analysis' configurations.
 */
public abstract class AbstractAnalysisActivator<R, C> implements BundleActivator {

	private ServiceRegistration<?> registration;

	@Override
	public void start(BundleContext context) throws Exception {
		registration = context.registerService(
				AbstractAnalysisService.class.getName(), getAnalysisService(context), null);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		registration.unregister();
	}

	/**
	 * The analysis service that this bundle registers.
	 */
	public abstract AbstractAnalysisService<R, C> getAnalysisService(
			BundleContext context) throws IllegalStateException,
			IllegalClassFormatException;

}
