/*
 * Loads a library from a fixed local directory, looks up an entity whose name matches a pattern
 * and prints its description map, then prints each entry's path followed by its data, line by
 * line. A read error on one entry is printed and the loop moves on to the next entry; any other
 * exception stops the run with a stack trace.
 */
package velsato.util.library.test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import velsato.util.component.IEntity;
import velsato.util.library.Library;
import velsato.util.library.entry.Entry;

/**
 * The class TestNewLibrary tests the new Library implementation.
 * <p>
 *
 * @see Library
 */
public class TestNewLibrary {

  public static void main(String args[]) {
    try {
      // Test the content of the library
      Library library = new Library();
      library.load("C:\\Projekt\\Java\\Arbeit\\Test\\Demo Netlist\\src\\components");
      // Test the access of an Entity
      IEntity entity = library.getEntityByNamePattern(".*lampe", true);
      if (entity != null)
        System.out.println(entity.getDescriptionMap());

      System.out.println("Library: " + library.getName());
      System.out.println("Entries: " + library.getEntryList().size());
      for (int i = 0; i < library.getEntryList().size(); i++) {
        Entry e = (Entry) library.getEntryList().get(i);
        System.out.println(
            "----------------- Entry: " + e.getPath() +
            " -----------------");
        try {
          // For testing we read the source information
          InputStreamReader in =
            new InputStreamReader(e.getInputStream());
          BufferedReader reader =
            new BufferedReader(in);
          String line;
          while ((line = reader.readLine()) != null) {
            System.out.println("Zeile: " + line);
          }
          in.close();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
