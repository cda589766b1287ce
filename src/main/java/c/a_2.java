package c;

/**
 * Lazy: a value computed when it is first asked for.
 */
public interface a_2<T> {
    T a();
}
