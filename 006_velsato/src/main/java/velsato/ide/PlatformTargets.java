package velsato.ide;

/**
 * Interface, definiert die Plattformstrings
 */
public interface PlatformTargets {
   /** Strings für die Yogi2 */
   public static final String[] yogi2Targets={
     "yogi2",
     "jcvm8"     
   };              

   /** Strings für die Gimlin3 */
   public static final String[] gimlin3Targets={
     "gimlin3",
     "bft3"              
   };

   /** Strings für die Gimlin4 */
   public static final String[] gimlin4Targets={
     "gimlin4",
     "bft4",
     "galapagos"
   };

   /** Strings für die Rom */
   public static final String[] romTargets={"rom"};

   /** Strings für die Moct */
   public static final String[] moctTargets={"moct"};

}
