package velsato.ide;

import java.io.IOException;
import java.util.List;

import velsato.editor.ValidationException;
import velsato.util.profile.Profile;

/**
 * A project entry.
 */
public interface IProjectEntry {

    /**
     * Gets the partition type of the project entry.
     */
    public PartitionType getNode();

    /**
     * Gets the name of the project.
     */
    public String getName();

    /**
     * Specifies whether this project entry is enabled or disabled.
     */
    public boolean isEnabled();

    /**
     * Gets the kind of the project entry.
     */
    public int getKind();

    /**
     * Gets the path to the project entry.
     */
    public String getPath();

    /**
     * Gets the children of the project entry.
     */
    public List getChildren() throws AbstractProjectException, IOException, ValidationException;

    /**
     * Refreshes the project entry.
     */
    public void refresh() throws AbstractProjectException, IOException, ValidationException;

    /**
     * Gets the profile of this project entry.
     */
    public Profile getProfile();
}
