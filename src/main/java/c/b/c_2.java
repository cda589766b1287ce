package c.b;

public final class c_2<T> implements b_2<T>, c.a_2<T> {

    public final T a;

    static {
        // Creates an instance holding null and discards it.
        new c_2<>(null);
    }

    public c_2(T instance) {
        this.a = instance;
    }

    @Override
    public T a() {
        return this.a;
    }
}
