package util;

import java.io.Closeable;

import errors.SuppressionHandler;

public final class Closeables {

	/**
	 * Closes the given {@link Closeable}. If {@code closeThrowable} is non-null, a failure while closing is added
	 * to it as a suppressed exception; otherwise the failure is rethrown.
	 * @param closeable is the {@link Closeable} to close or null. If null is passed then nothing happens.
	 * @param closeThrowable is an error already raised by the actual method, or null.
	 */
	public static final void closeWithSuppression(final Closeable closeable, final Throwable closeThrowable) {
		if (closeable == null) {
			return;
		}
		if (closeThrowable == null) {
			try {
				closeable.close();
			} catch (final Throwable closeException) {
				throw sneakyThrow(closeException);
			}
		} else {
			try {
				closeable.close();
			} catch (final Throwable closeException) {
				SuppressionHandler.addSuppressed(closeThrowable, closeException);
			}
		}
	}

	// Rethrows any throwable without having to declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
