package app.container;

/**
 * Timestamps are seconds since the epoch. compareTo casts its argument, so only ContainerInfo
 * objects may be compared.
 */
public abstract class ContainerInfo implements Comparable {
    protected ContainerType type;
    protected long timestamp;

    public ContainerInfo(ContainerType type, long timestamp) {
        this.type = type;
        this.timestamp = timestamp;
    }

    public ContainerType getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    abstract public ContainerInfo truncateToDay(boolean dayTime);   // returns a copy, with the timestamp cut to the start of the day if dayTime is set
}
