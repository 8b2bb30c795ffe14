/*
 * Three build levels: update, forced update and full build.
 */
package velsato.ide;

public enum BuildLevel { LEVEL_UPDATE, LEVEL_FORCE_UPDATE, LEVEL_BUILD };
