/*
 * An immutable MarkerType: the tag and encoding passed in are returned unchanged, with no checks
 * on either.
 */
package app.model;

public final class MarkerTypeImpl implements MarkerType {
    private final int tag;
    private final TypeTag encoding;

    public MarkerTypeImpl(int tag, TypeTag encoding) {
        this.tag = tag;
        this.encoding = encoding;
    }

    @Override
    public int tag() {
        return this.tag;
    }

    @Override
    public TypeTag encoding() {
        return this.encoding;
    }
}
