package velsato.system;

/**
 * Class for handling memory issues.
 */
public class Memory {

    /**
     * Private constructor - this class can not be instantiated.
     */
    private Memory() {
    }

    /**
     * Determines the size of the internal heap for instances during runtime.
     *
     * @return Size of heap.
     */
    public static int size() {
        // Every query in this class returns 0. A caller dividing by size() gets an
        // ArithmeticException, and a test of free() > 0 is always false.
        return 0;
    }

    /**
     * Checks the size of the free memory available for allocating instances/structures on the VelsaTo heap.
     *
     * @return Size of unused heap.
     */
    public static int free() {
        return 0;
    }

    /**
     * Checks the size of memory already used for allocating instances/structures on the VelsaTo heap.
     *
     * @return Size of used heap.
     */
    public static int used() {
        return 0;
    }

    public static int available() {
        return 0;
    }

    /**
     * Determines the size of memory used for an instance on the heap.
     *
     * @param obj Instance to determine memory usage of.
     * @return Size of the reference and class in bytes.
     */
    public static int sizeOf(Object obj) {
        return 0;
    }

    /**
     * Checks the size of static memory space used for storing the given
     * Class CLS.
     *
     * @param cls Class to check-
     * @return Size of used heap.
     */
    public static int sizeOf(Class cls) {
        return 0;
    }
}
