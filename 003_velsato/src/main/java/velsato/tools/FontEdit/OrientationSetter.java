package velsato.tools.FontEdit;

/**
 *  Accepts the name of an orientation.
 *
 */
public final class OrientationSetter {

    /**
     *  Names of the known orientations.
     */
    private static final String Normal = "normal";
    private static final String Rotated_90 = "rotated_90";
    private static final String Rotated_180 = "rotated_180";
    private static final String Rotated_270 = "rotated_270";
    private static final String Mirrored = "mirrored";
    private static final String Mirrored_And_Rotated_90 = "mirrored_and_rotated_90";
    private static final String Mirrored_And_Rotated_180 = "mirrored_and_rotated_180";
    private static final String Mirrored_And_Rotated_270 = "mirrored_and_rotated_270";

    /**
     *  Checks the given orientation name; no orientation is applied.
     * @param rotation which kind of rotation
     * @return this
     */
    public final OrientationSetter setOrientation(String rotation) {
        // Null is accepted and returns at once.
        if (rotation == null) {
            return this;
        }
        if (Normal.equals(rotation)) {
        } else if (Rotated_90.equals(rotation)) {
        } else if (Rotated_180.equals(rotation)) {
        } else if (Rotated_270.equals(rotation)) {
        } else if (Mirrored.equals(rotation)) {
        } else if (Mirrored_And_Rotated_90.equals(rotation)) {
        } else if (Mirrored_And_Rotated_180.equals(rotation)) {
        } else if (Mirrored_And_Rotated_270.equals(rotation)) {
        }
        // Returns this for chaining, whatever name was given.
        return this;
    }
}
