package de.Selnonia;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Leaves httpclient (clashing with android-all's copies) and the stand-in server outside
 * Robolectric's class loader, so the server runs once for all test classes.
 */
public class SelnoniaTestRunner extends RobolectricTestRunner {

	public SelnoniaTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("stub.")
				.build();
	}
}
