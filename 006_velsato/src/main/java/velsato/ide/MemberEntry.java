package velsato.ide;

import java.util.List;

/**
 * The <code>MemberEntry</code> helper class pairs a member's name and
 * signature with the member it was created from.
 */
public final class MemberEntry {

  public MemberEntry(FieldInfo member) {
    this.member    = member;
    this.name      = member.getName();
    this.signature = this.member.getDescriptor();
  }

  /**
   * Entries built this way have a null member, so indexOfMember finds them only when searching for
   * null.
   */
  public MemberEntry(String msg, String sig){
    this.name      = msg;
    this.signature = sig;
  }

  public String      name;
  public String      signature;
  public FieldInfo member;

  /**
   * Returns the position of the first entry whose member is the same object, compared by identity.
   * Null list entries are skipped, and -1 means no match.
   */
  public static int indexOfMember( List list, FieldInfo member ){
    for( int i = 0, s = list.size(); i < s; ++i ){
      MemberEntry next = ( MemberEntry )list.get( i );
      if( null != next && next.member == member ) return i;
    }
    return -1;
  }
}
