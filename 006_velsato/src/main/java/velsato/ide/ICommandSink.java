/*
 * Marker interface that adds no members to BundleEntry.
 */
package velsato.ide;

public interface ICommandSink extends BundleEntry {
}
