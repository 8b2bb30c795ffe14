/*
 * ConstantItem with tag 101; the no-argument form stores data -1.
 */
package velsato.ide;

public final class ReplyMessage extends ConstantItem {
    public ReplyMessage() {
        this(-1);
    }

    public ReplyMessage(int data) {
        super(101, data);
    }
}
