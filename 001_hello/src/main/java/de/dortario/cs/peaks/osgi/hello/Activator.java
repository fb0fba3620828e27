/*
 * Bundle activator that plugs the hello analysis into the framework by supplying an
 * IntegerService, typed on IntegerResult and IntegerConfig, as its analysis service.
 */
package de.dortario.cs.peaks.osgi.hello;

import de.dortario.cs.peaks.osgi.framework.api.AbstractAnalysisActivator;
import de.dortario.cs.peaks.osgi.framework.api.AbstractAnalysisService;
import de.dortario.cs.peaks.osgi.hello.api.IntegerConfig;
import de.dortario.cs.peaks.osgi.hello.api.IntegerResult;
import de.dortario.cs.peaks.osgi.hello.api.IntegerService;

import java.lang.instrument.IllegalClassFormatException;

import org.osgi.framework.BundleContext;

/**
 * Activator Class for Hello OSGi Analysisplugin
 * 
 */
public class Activator extends
		AbstractAnalysisActivator<IntegerResult, IntegerConfig> {

	@Override
	public AbstractAnalysisService<IntegerResult, IntegerConfig> getAnalysisService(
			BundleContext context) throws IllegalStateException,
			IllegalClassFormatException {
		// Each call builds a new service bound to the given bundle context instead of reusing an
		// earlier one.
		return new IntegerService(context);
	}

}
