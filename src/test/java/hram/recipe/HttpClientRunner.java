package hram.recipe;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with Apache HttpClient taken whole from the classpath (where the pom puts it
 * ahead of android-all), not partly from android-all's few classes of Android's older copy, whose
 * SSLSocketFactory the client's https connections cannot use.
 */
public class HttpClientRunner extends RobolectricTestRunner {
	public HttpClientRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/**
	 * Starts from the default configuration, so every other rule stays as the base runner sets it
	 * and only the Apache HTTP classes change.
	 */
	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The class is named too: sandboxes are told apart by the classes they leave, not the packages,
		// and another test class's sandbox, which takes the package, must not be reused here.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
	}
}
