package velsato.ide;

/**
 * Marker interface for targets.
 */
public interface ITarget extends IProjectEntry {
}
