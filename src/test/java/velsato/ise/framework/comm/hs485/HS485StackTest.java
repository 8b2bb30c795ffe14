/*
 * Wires two stacks back to back through anonymous senders, so each frame one sends is received by
 * the other. Every node's listener answers with fixed bytes and adds any broadcast it gets to one
 * shared list. The tests check three things: the layout of the acknowledge frame that send
 * returns, that a broadcast reaches the other stack's nodes without a reply, and that a closed
 * node does not answer.
 */
package velsato.ise.framework.comm.hs485;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HS485StackTest {

	/**
	 * Bus addresses are four bytes.
	 */
	private static final byte[] A = { 0, 0, 0, 1 };
	private static final byte[] B = { 0, 0, 0, 2 };

	/** two stacks on one bus: what one sends, the other receives */
	private final HS485Stack[] stacks = new HS485Stack[2];

	public HS485StackTest() {
		// stacks[1] is read only when sendData runs, which is after the constructor has filled
		// both slots.
		stacks[0] = new HS485Stack(new IHS485DataSender() {
			public void sendData(HS485Data data) {
				stacks[1].receiveData(data);
			}
		});
		stacks[1] = new HS485Stack(new IHS485DataSender() {
			public void sendData(HS485Data data) {
				stacks[0].receiveData(data);
			}
		});
	}

	/**
	 * Shared by every node's listener, so broadcasts holds what all nodes received.
	 */
	private final List<byte[]> broadcasts = new ArrayList<byte[]>();

	private HS485Node answeringNode(byte[] address, HS485Stack stack, final byte[] answer) {
		HS485Node node = new HS485Node(address, stack);
		node.setMessageListener(new IHS485MessageListener() {
			public byte[] receiveMessage(byte[] data) {
				// The returned bytes become the data of the acknowledge. Node A is given null
				// because it only sends.
				return answer;
			}

			public void receiveBroadcastMessage(byte[] data) {
				broadcasts.add(data);
			}
		});
		return node;
	}

	@Test
	public void messageIsAnsweredWithAnAckDatagramCarryingTheAnswer() {
		HS485Node a = answeringNode(A, stacks[0], null);
		answeringNode(B, stacks[1], new byte[] { 0x53, 0x01 });

		// send returns the whole acknowledge frame, not only its data, as the index checks below
		// show.
		byte[] reply = a.send(B, new byte[] { 0x53, 0x00 });

		// start byte, target A, ack control byte, sender B, length 2 + 2 CRC, data, CRC
		assertEquals(HS485Data.STARTBYTE_BUS, reply[0]);
		assertArrayEquals(A, new byte[] { reply[1], reply[2], reply[3], reply[4] });
		HS485ControlByte ctrl = new HS485ControlByte(reply[5]);
		assertEquals(HS485ControlByte.TYPE_ACK, ctrl.type);
		assertArrayEquals(B, new byte[] { reply[6], reply[7], reply[8], reply[9] });
		// The length byte counts the 2 data bytes plus the 2 CRC bytes, giving 4.
		assertEquals(4, reply[10]);
		assertEquals(0x53, reply[11]);
		assertEquals(0x01, reply[12]);
		// The CRC is computed over the first 13 bytes, 0 to 12, and must equal bytes 13 and 14.
		assertArrayEquals(HS485Data.getCRC16(reply, 0, 13), new byte[] { reply[13], reply[14] });
	}

	@Test
	public void broadcastReachesEveryNodeAndIsNotAcknowledged() {
		HS485Node a = answeringNode(A, stacks[0], null);
		answeringNode(B, stacks[1], new byte[] { 1 });
		answeringNode(new byte[] { 0, 0, 0, 3 }, stacks[1], new byte[] { 1 });

		// send returns null for a broadcast. Both nodes on stacks[1] receive it. The size of 2
		// also shows that A, whose listener adds to the same list, does not get its own broadcast.
		assertNull(a.send(HS485Stack.BROADCAST_ADDRESS, new byte[] { 0x7a }));
		assertEquals(2, broadcasts.size());
		assertArrayEquals(new byte[] { 0x7a }, broadcasts.get(0));
	}

	@Test
	public void messageToAnUnknownOrClosedNodeGetsNoReply() {
		HS485Node a = answeringNode(A, stacks[0], null);
		// Once closed, node B no longer answers, so the message is not acknowledged and send
		// returns null.
		answeringNode(B, stacks[1], new byte[] { 1 }).close();

		assertNull(a.send(B, new byte[] { 0x53, 0x00 }));
	}
}
