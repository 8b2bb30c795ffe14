/*
 * Parses text of comma- and space-separated float pairs into a packed float array. A working
 * buffer grows by doubling and is trimmed at the end to the number of values read.
 */
package velsato.tools.FontEdit;

import velsato.util.xml.XMLException;

/**
 * float[] parser helper class.
 */
public abstract class FloatArrayParser
{
   private static float[] resize(float[] f, int len)
   {
      float[] f2 = new float[len];
      System.arraycopy (f, 0, f2, 0, Math.min (f.length, len));
      return f2;
   }
   
   /**
    * Parse float values.
    * Accepted form is "f1,f2 f3,f4 ..."
    */
   public static float[] parseFloats(String str) throws XMLException
   {
      float[] result = new float[8];
      int n = 0;
      int x = 0;
      str = str.trim();
      
      while (x < str.length())
      {
         float f1, f2;
         int start, stop;
         start = x;
         // The first number of a pair ends at the next comma found anywhere later in the string,
         // or else at the next space; in "1,2 3,4" it ends at index 1.
         if ((stop = str.indexOf(",", x)) > -1)
         {
            x = stop;
         }
         else
         {
            x = str.indexOf(" ", x);
         }
         if (x < 0) x = str.length();
         f1 = Float.parseFloat (str.substring(start, x).trim());
         if ((start = x+1) > str.length())
         {
            throw new XMLException("Missing float value");
         }
         if ((x = str.indexOf(" ", start)) < 0) x = str.length();
         f2 = Float.parseFloat (str.substring (start, x).trim());
         // Capacity is checked once per pair; the buffer starts at 8 and doubles, so its length
         // stays even and both values always fit.
         if (n >= result.length)
         {
            result = resize (result, 2*result.length);
         }
         result[n++] = f1;
         result[n++] = f2;
         // Steps past the delimiter and any run of spaces so that x lands on the next pair's first
         // character; for "1,2 3,4" the second pair starts at index 4.
         while (x < str.length())
         {
            x++;
            if (str.charAt (x) != ' ') break;
         }
      }
      return resize (result, n);
   }
}
