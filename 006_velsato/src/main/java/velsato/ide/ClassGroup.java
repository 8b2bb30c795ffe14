/*
 * Named group of DataTypeProperty members. addMember appends a member and also points that
 * member's valueEditor back at this group.
 */
package velsato.ide;

import velsato.util.description.Description;

public final class ClassGroup
{
  public String name;
  public String path;
  public Description description;
  public PathList members;

  public ClassGroup(String name)
  {
    this.members = new PathList();
    this.name = name;
  }

  public final void addMember(DataTypeProperty data) {
    this.members.add(data);
    data.valueEditor = this;
  }
}
