/*
 * Returns the one instance it was built with on every get, so it can serve both as a Factory and
 * as a Lazy.
 */
package app.camera.astro.di;

import dagger.Lazy;
import dagger.internal.Factory;

public final class InstanceFactory<T> implements Factory<T>, Lazy<T> {

    public final T instance;

    public InstanceFactory(T instance) {
        this.instance = instance;
    }

    @Override
    public T get() {
        return this.instance;
    }
}
