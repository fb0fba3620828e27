package de.dortario.cs.peaks.osgi.launcher;

import de.dortario.cs.peaks.osgi.framework.api.AbstractAnalysisService;
import de.dortario.cs.peaks.osgi.hello.api.IntegerConfig;
import de.dortario.cs.peaks.osgi.hello.api.IntegerResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Example host for the analysis plug-in: starts the OSGi framework (Apache Felix), installs and
 * starts the bundle that the system property <code>hello.bundle</code> names, runs the registered
 * analysis service on each integer given on the command line and prints each result, then stops
 * the bundle and the framework. It is not part of the bundle.
 */
public final class Launcher {

	/**
	 * The API packages that the host shares with the plug-in, so both see the same types.
	 */
	private static final String API_PACKAGES =
			"de.dortario.cs.peaks.osgi.framework.api;version=1.0.0,"
			+ "de.dortario.cs.peaks.osgi.hello.api;version=1.0.0";

	private Launcher() {
	}

	/**
	 * Starts a framework that keeps its bundles in <code>storage</code>, emptied first.
	 */
	public static Framework startFramework(File storage) throws BundleException {
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, storage.getAbsolutePath());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN,
				Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, API_PACKAGES);
		Framework framework = ServiceLoader.load(FrameworkFactory.class)
				.iterator().next().newFramework(config);
		framework.start();
		return framework;
	}

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		Framework framework = startFramework(new File(
				System.getProperty("java.io.tmpdir"), "hello-felix-cache"));
		try {
			BundleContext context = framework.getBundleContext();
			Bundle bundle = context.installBundle(
					new File(System.getProperty("hello.bundle")).toURI().toString());
			bundle.start();
			ServiceReference<?> reference = context
					.getServiceReference(AbstractAnalysisService.class.getName());
			AbstractAnalysisService<IntegerResult, IntegerConfig> service =
					(AbstractAnalysisService<IntegerResult, IntegerConfig>) context.getService(reference);
			for (String arg : args) {
				IntegerResult result = service.analyze(new IntegerConfig(Integer.parseInt(arg)));
				System.out.println("analyze(" + arg + ") = " + result.getValue());
			}
			context.ungetService(reference);
			bundle.stop();
		} finally {
			framework.stop();
			framework.waitForStop(10000);
		}
	}

}
