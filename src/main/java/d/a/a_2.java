package d.a;

/**
 * Provider: hands out an instance of T each time it is asked.
 */
public interface a_2<T> {
    T a();
}
