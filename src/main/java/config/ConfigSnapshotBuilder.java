/*
 * Public mutable fields with no checks, so any object may be stored in each.
 */
package config;

/**
 * Values for a ConfigSnapshot, untyped until the snapshot casts them.
 */
public final class ConfigSnapshotBuilder {
    public Object timestamp;
    public Object state;
    public Object flagOne;
    public Object flagTwo;
    public Object flagThree;
}
