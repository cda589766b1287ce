package c.b;

/**
 * Caching provider wrapper: the first value obtained is stored and returned on every later call.
 */
public final class a_2<T> implements d.a.a_2<T>, c.a_2<T> {
    public static final Object c = new Object();
    public volatile d.a.a_2<T> a;
    public volatile Object b = c;

    /**
     * Avoids double wrapping when given an instance of this class; a null argument throws.
     */
    public static <P extends d.a.a_2<T>, T> d.a.a_2<T> a(P p) {
        if (p == null) {
            throw new NullPointerException();
        } else if (p instanceof a_2) {
            return p;
        } else {
            return new a_2<>(p);
        }
    }

    public a_2(d.a.a_2<T> provider) {
        a = provider;
    }

    // Double-checked lazy initialisation; the provider is released once the value is cached
    @Override
    public T a() {
        Object object = this.b;
        if (object == c) {
            synchronized (this) {
                object = this.b;
                if (object == c) {
                    object = a.a();
                    // Throws if the provider re-entered this method recursively and produced a
                    // different value.
                    a(this.b, object);
                    this.b = object;
                    // The provider reference is dropped after caching so it can be garbage
                    // collected.
                    this.a = null;
                }
            }
        }
        return (T) object;
    }

    public static Object a(Object obj, Object obj2) {
        if (!(obj == c || obj == obj2)) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + obj + " & " + obj2 + ". This is likely due to a circular dependency.");
        }
        return obj2;
    }
}
