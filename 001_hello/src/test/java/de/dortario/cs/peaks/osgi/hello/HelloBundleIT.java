/*
 * Starts a Felix framework through Launcher.startFramework in a fresh temporary folder, installs
 * and starts the bundle file that the system property hello.bundle names, and checks that the
 * service it registers returns its input. It then checks that stopping the bundle withdraws the
 * service again, so the property must point at the built bundle.
 */
package de.dortario.cs.peaks.osgi.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.dortario.cs.peaks.osgi.framework.api.AbstractAnalysisService;
import de.dortario.cs.peaks.osgi.hello.api.IntegerConfig;
import de.dortario.cs.peaks.osgi.hello.api.IntegerResult;
import de.dortario.cs.peaks.osgi.launcher.Launcher;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/**
 * Runs the built bundle in Felix.
 */
public class HelloBundleIT {

	private static final String SERVICE = AbstractAnalysisService.class.getName();

	/**
	 * Gives the test its own empty storage directory, which JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	@SuppressWarnings("unchecked")
	@Test
	public void serviceIsRegisteredWhileTheBundleRuns() throws Exception {
		Framework framework = Launcher.startFramework(storage.getRoot());
		try {
			BundleContext context = framework.getBundleContext();
			Bundle bundle = context.installBundle(
					new File(System.getProperty("hello.bundle")).toURI().toString());
			bundle.start();

			ServiceReference<?> reference = context.getServiceReference(SERVICE);
			AbstractAnalysisService<IntegerResult, IntegerConfig> service =
					(AbstractAnalysisService<IntegerResult, IntegerConfig>) context.getService(reference);
			assertEquals(-17, service.analyze(new IntegerConfig(-17)).getValue());

			bundle.stop();
			// Stopping the bundle runs the activator's stop, whose unregister leaves no service
			// under this name.
			assertNull(context.getServiceReference(SERVICE));
		} finally {
			// Runs even when an assertion fails, so the framework does not outlive the test;
			// waitForStop waits at most ten seconds.
			framework.stop();
			framework.waitForStop(10000);
		}
	}

}
