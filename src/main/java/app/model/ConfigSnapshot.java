/*
 * Copies five values from a ConfigSnapshotBuilder into public final fields, casting each to its
 * declared type; a builder value of any other type makes the constructor throw ClassCastException.
 */
package app.model;

import config.ConfigSnapshotBuilder;

public final class ConfigSnapshot {
    public final Long timestamp;
    public final ConfigState state;
    public final Boolean flagOne;
    public final Boolean flagTwo;
    public final Boolean flagThree;

    public ConfigSnapshot(ConfigSnapshotBuilder builder) {
        this.timestamp = (Long) builder.timestamp;
        this.state = (ConfigState) builder.state;
        this.flagOne = (Boolean) builder.flagOne;
        this.flagTwo = (Boolean) builder.flagTwo;
        this.flagThree = (Boolean) builder.flagThree;
    }
}
