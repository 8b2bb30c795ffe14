package velsato.util.project;

/**
 * Internal representation of a project template.
 *
 * Currently, a template is equivalent to a {@link Project}.
 *
 */
public class Template extends Project {

}
