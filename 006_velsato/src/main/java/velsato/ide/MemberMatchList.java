package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Optimized search for a member info out of an interface hierarchy
 */
public final class MemberMatchList extends ArrayList {
  private static final long serialVersionUID = 1L;

  /**
   * Finds a member info to a given signature and class hierarchy
   *
   * @param name short signature
   * @param descriptor signature argument and return type
   * @param parentList list of interfaces the searched member info belongs to
   * @return member info found or <code>null</code> in case no corresponding entry could be found
   */
  public final MemberInfo findMatch(String name, String descriptor, List parentList) {
    // Linear scan in list order. The first entry wins whose name and descriptor match and that
    // shares at least one interface with parentList.
    for(Iterator iterator = iterator(); iterator.hasNext();) {
      MemberInfo memberInfo = (MemberInfo) iterator.next();
      List interfaces = memberInfo.interfaces;
      if(memberInfo.name.equals(name) && memberInfo.descriptor.equals(descriptor)) {
        for(Iterator matchIT = parentList.iterator(); matchIT.hasNext();) {
          // An empty parentList never matches, so the result is null.
          if(interfaces.contains(matchIT.next())) {
            return memberInfo;
          }
        }
      }
    }

    return null;
  }
}
