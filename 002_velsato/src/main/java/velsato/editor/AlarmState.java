/*
 * Fixed set of eight named alarm states, each registered by index and by name when the class
 * loads, and looked up by name.
 */
package velsato.editor;

import java.util.HashMap;

public final class AlarmState
{

   private static AlarmState[] states = new AlarmState [8];
   private static HashMap byName = new HashMap();

   public static final AlarmState OK;

   /**
    * The array and map are declared above this block, so they are already built when the
    * constructors below store into them; indexes must stay within 0..7.
    */
   static
   {
      new AlarmState(0, "disabled");
      new AlarmState(1, "fault");
      new AlarmState(2, "down");
      new AlarmState (3, "unackedAlarm");
      new AlarmState (4, "alarm");
      new AlarmState (5, "unacked");
      new AlarmState (6,"overridden");
      OK = new AlarmState (7, "ok");
   }

   private AlarmState (int state, String name)
   {
      this.name = name;
      states [state] = this;
      byName.put(name,this);
   }

   public static AlarmState forName (String name)
   {
      return (AlarmState)byName.get(name);
   }

   public String name;
   public final String toString() { return name; }

}
