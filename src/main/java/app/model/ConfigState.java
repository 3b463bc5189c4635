/*
 * An empty final class, with no fields, methods or constructor of its own.
 */
package app.model;

public final class ConfigState {
}
