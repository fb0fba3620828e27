/*
 * Wraps the configured integer in a new result without changing it, as the analysis service of the
 * hello bundle.
 */
package de.dortario.cs.peaks.osgi.hello.api;

import de.dortario.cs.peaks.osgi.framework.api.AbstractAnalysisService;

import org.osgi.framework.BundleContext;

/**
 * The integer analysis: its result is the configured integer.
 */
public class IntegerService extends
		AbstractAnalysisService<IntegerResult, IntegerConfig> {

	public IntegerService(BundleContext context) {
		super(context);
	}

	@Override
	public IntegerResult analyze(IntegerConfig config) {
		// Example: analyze(new IntegerConfig(-17)) yields a result whose value is -17, as
		// HelloBundleIT checks.
		return new IntegerResult(config.getValue());
	}

}
