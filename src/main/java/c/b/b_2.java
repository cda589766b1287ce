package c.b;

/**
 * Factory: a provider that creates its value.
 */
public interface b_2<T> extends d.a.a_2<T> {
}
