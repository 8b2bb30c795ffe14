package velsato.ide;

/**
 * FIFO queue that grows when full. All methods lock the instance.
 */
public final class RingBuffer {

	/**
	 * The object buffer
	 */
	private Object[] elements;

	/**
	 * The tail index
	 */
	private int tail;

	/**
	 * The head index
	 */
	private int head;

	/**
	 * Creates a new buffer of capacity 'capacity'
	 *
	 * @param capacity The capacity
	 */
	public RingBuffer(int capacity) {
		// Capacity must be at least 1. With 0, the first enqueue writes past the array.
		elements=new Object[capacity];
		tail=0;
		// head -1 means empty. head equal to tail with head at 0 or above means full.
		head=-1;
	}

	/**
	 * Append an element to the buffer
	 *
	 * @param value The Element to be appended
	 */
	public final synchronized void enqueue(Object value) {
		// When full, the buffer grows by 2 and unwraps so the oldest element is at index 0.
		// Example: length 3 with head 1 copies slots 1,2,0 into a length-5 array, with head 0 and
		// tail 3.
		if (tail==head) { //overflow
			Object[] e=new Object[elements.length+2];

			if (head==0) {
				System.arraycopy(elements,0,e,0,elements.length);
			} else {
				System.arraycopy(elements,head,e,0,elements.length-head);
				System.arraycopy(elements,0,e,elements.length-head,head);
				head=0;
			}
			tail=elements.length;
			elements=e;
		}
		if (head<0) {
			head=tail;
		}
		elements[tail]=value;
		++tail;
		tail%=elements.length;
	}

	/**
	 * Remove an element from the buffer
	 *
	 * @return The element which has been removed from the buffer
	 */
	public final synchronized Object dequeue() {
		if (head<0) {
			return null;
		} else {
			Object value=elements[head++];
			head%=elements.length;
			// Removing the last element marks the buffer empty. tail is left where it is.
			if (head==tail) {
				head=-1;
			}
			return value;
		}
	}

	/**
	 * Empties the buffer
	 */
	public final synchronized void clear() {
		if (head<0) {
			return;
		}

		for(int i=0;i<elements.length;i++) {
			elements[i]=null;
		}

		tail=0;
		head=-1;
	}

	/**
	 * Return <code>true</code> if the buffer is empty
	 *
	 * @return <code>true</code> if the buffer is empty
	 */
	public final synchronized boolean isEmpty() {
		if (head<0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the number of elements in this buffer
	 *
	 * @return The number of elements in this buffer
	 */
	public final synchronized int size() {
		if (head<0) {
			return 0;
		} else if (head<tail) {
			return tail-head;
		} else {
			// Wrapped or full case. Example: length 5, head 3, tail 1 gives 3.
			return elements.length-(head-tail);
		}
	}
}
