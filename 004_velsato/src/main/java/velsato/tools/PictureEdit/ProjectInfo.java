package velsato.tools.PictureEdit;

/**
 * Holds the essential descriptive data of a project.
 */
public final class ProjectInfo
{
    /**
     * Title of the project.
     */
    public String title;

    /**
     * Version expressed as strings.
     */
    private String version;

    /**
     * Vendor/manufacturer/creator of the project.
     */
    private String vendor;

    /**
     * Homepage for the project.
     */
    private String homepage;

    /**
     * License information.
     */
    private String license;

    /**
     * Settings collection.
     */
    private LocalizedMap settings = new LocalizedMap();

    /**
     * Determine if two project info objects are equal.
     *
     * @param project the object to be compared.
     * @return the result of the comparison (true if the objects are equal).
     */
    public final boolean equals(Object project)
    {
        if (project == this)
        {
            return true;
        }
        if (project instanceof ProjectInfo)
        {
            ProjectInfo info = (ProjectInfo) project;

            // settings must be non-null on this side, so two infos that both hold null settings
            // are unequal.
            if (equalStrings(this.title, info.title) &&
                    equalStrings(this.version, info.version) &&
                    equalStrings(this.vendor, info.vendor) &&
                    equalStrings(this.homepage, info.homepage) &&
                    equalStrings(this.license, info.license) &&
                    ((this.settings != null) &&
                            ((this.settings.equals(info.settings) ||
                                    (this.settings == info.settings)))))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Compare two strings allowing for them to be nulls.
     *
     * @param string1 first string.
     * @param string2 second string.
     * @return whether the two strings are equal.
     */
    private static boolean equalStrings(final String string1,
                                        final String string2)
    {
        // null and the empty string count as equal: (null, "") and (null, null) give true, while
        // (null, "a") gives false.
        if ((string1 == null) || (string2 == null))
        {
            final int len1 = (string1 == null) ? 0 : string1.length();
            final int len2 = (string2 == null) ? 0 : string2.length();

            if ((len1 == 0) && (len1 == len2))
            {
                return true;
            }
            return false;
        }
        return string1.equals(string2);
    }

}
