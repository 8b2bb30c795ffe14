/*
 * Contract for elements that report a size and accept Triplet generators.
 */
package velsato.ide;

public interface SizedElement {

    int getSize();

    void add(Triplet generator);
}
