package velsato.ide;

/**
 * A key made of string parts, compared part by part.
 */
public final class ProjectKey {
    /** the prefix for the key */
    public String   groupId;
    /** the entry id */
    public String   artifactId;
    /** the version */
    public String   version;
    /** the classifier */
    public String   classifier;
    /** the key type */
    public String   kind;
 
    public final boolean equals (Object obj) {
      if (obj == this) {
          return true;
      }
      if (obj instanceof ProjectKey) {
          ProjectKey id = (ProjectKey) obj;
          // kind takes no part in equality. For the four parts compared, null and the empty string
          // count as equal.
          boolean equals = 
                equalsNullSafe(groupId, id.groupId)
             && equalsNullSafe(artifactId, id.artifactId)
             && equalsNullSafe(version, id.version)
             && equalsNullSafe(classifier, id.classifier);
          return equals;
      }
      return false;
    }
    
    // null and empty strings are treated as equal
    private static boolean equalsNullSafe(String s1, String s2) {
        int l1, l2;
        l1 = (s1 == null) ? 0 : s1.length(); 
        l2 = (s2 == null) ? 0 : s2.length(); 
        // For example, (null, "") gives true, ("a", "a") gives true, and (null, "a") gives false.
        return (l1 == 0 && l1 == l2) || (s1 != null && s2 !=null && s1.equals(s2)); 
    }
}
