/*
 * Wraps a Provider so its value is created at most once and then cached, serving both as a scoped
 * Provider and as a Lazy. The static factory avoids wrapping a DoubleCheck twice. get publishes
 * the cached value through a volatile field, and reentrantCheck catches a provider that
 * recursively asks for the same binding and yields a different object.
 */
package app.camera.astro.di;

import dagger.Lazy;

import javax.inject.Provider;

public final class DoubleCheck<T> implements Provider<T>, Lazy<T> {
    public static final Object UNINITIALIZED = new Object();
    public volatile Provider<T> provider;
    /**
     * A sentinel is used rather than null, so a provider that returns null has that null cached
     * like any other value.
     */
    public volatile Object instance = UNINITIALIZED;

    public static <P extends Provider<T>, T> Provider<T> provider(P p) {
        if (p == null) {
            throw new NullPointerException();
        } else if (p instanceof DoubleCheck) {
            return p;
        } else {
            return new DoubleCheck<>(p);
        }
    }

    public DoubleCheck(Provider<T> provider) {
        this.provider = provider;
    }

    // Double-checked lazy initialisation; the provider is released once the value is cached
    @Override
    public T get() {
        Object object = this.instance;
        if (object == UNINITIALIZED) {
            synchronized (this) {
                object = this.instance;
                if (object == UNINITIALIZED) {
                    object = provider.get();
                    // If provider.get() re-entered this get and stored a value, instance is no
                    // longer UNINITIALIZED, and the check throws unless that value is the same
                    // object as the new one.
                    reentrantCheck(this.instance, object);
                    this.instance = object;
                    // instance is set before the provider is dropped, so later calls never reach
                    // the null provider, and the provider can be garbage collected.
                    this.provider = null;
                }
            }
        }
        return (T) object;
    }

    public static Object reentrantCheck(Object currentInstance, Object newInstance) {
        if (!(currentInstance == UNINITIALIZED || currentInstance == newInstance)) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentInstance + " & " + newInstance + ". This is likely due to a circular dependency.");
        }
        return newInstance;
    }
}
