package de.dortario.cs.peaks.osgi.framework.api;

import org.osgi.framework.BundleContext;

/**
 * An analysis that a plug-in offers to the framework.
 *
 * @param <R> The type of the analysis' results.
 * @param <C> The type of the analysis' configurations.
 */
public abstract class AbstractAnalysisService<R, C> {

	protected final BundleContext context;

	protected AbstractAnalysisService(BundleContext context) {
		this.context = context;
	}

	/**
	 * Runs the analysis on the configuration and returns its result.
	 */
	public abstract R analyze(C config);

}
