package di;

/** A factory of one graph member, as Dagger's generated factories are. */
public interface InstanceFactory<T> extends dagger.internal.Factory<T> {
}
