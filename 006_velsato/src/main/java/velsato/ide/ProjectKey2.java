package velsato.ide;

/**
 * Key composed of a NavigatorEntry and a name. Two keys are equal if their
 * owners and names are equal.
 */
public final class ProjectKey2 {

    public NavigatorEntry owner;
    public String name;
    public String label;


    public ProjectKey2(NavigatorEntry owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof ProjectKey2) {
            ProjectKey2 other = (ProjectKey2) obj;
            // The owner must not be null, or this throws NullPointerException. The label plays no
            // part in equality.
            if (owner.equals(other.owner)) {
                // Two null names count as equal.
                if (name!=null) return name.equals(other.name);
                else if (other.name==null) return true;
            }
        }
        return false;
    }
}
