/*
 * Holds a named resource's bytes, its owning project entry and an EditorFlags instance created for
 * each entry. length is read from the array in the constructor, so resourceData must not be null,
 * and getVersion returns that same length.
 */
package velsato.ide;

public final class ResourceEntry implements ProjectSource {
    public String name;

    public int length = 0;

    private byte[] data;

    private EditorFlags metadata = new EditorFlags();

    private IProjectEntry owner;

    public ResourceEntry(String resource, byte[] resourceData,
            IProjectEntry owner) {
        name = resource;
        data = resourceData;
        length = data.length;
        this.owner = owner;
    }

    public final int getVersion() {
        return length;
    }

    public final byte[] getData() {
        return data;
    }

    @Override
    public final String toString() {
        return name;
    }

    public final String getName() {
        return name;
    }

    public final IProjectEntry getResources() {
        return owner;
    }

    public final EditorFlags getMetadata() {
        return metadata;
    }
}
