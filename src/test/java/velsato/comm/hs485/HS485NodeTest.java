package velsato.comm.hs485;

import static org.junit.Assert.assertArrayEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import velsato.comm.nio.AbstractBuffer;
import velsato.comm.nio.DatagramBuffer;
import velsato.ise.arch.jcvm.APIMapper;
import velsato.ise.arch.jcvm.component.comm.hs485.HS485Bus;
import velsato.ise.framework.comm.hs485.HS485Data;

/**
 * Two nodes of a device program on one bus, whose datagrams come straight back to its stack.
 */
public class HS485NodeTest {

	private static final byte[] A = { 0, 0, 0, 1 };
	private static final byte[] B = { 0, 0, 0, 2 };

	@Test
	public void aSentMessageIsAnsweredWithTheReceiversResponse() {
		HS485Bus bus = new HS485Bus() {
			public void sendData(HS485Data data) {
				getStack().receiveData(data);
			}
		};
		Map mappings = new HashMap();
		mappings.put("velsato.comm.hs485", bus);
		APIMapper.getInstance().setMappings(mappings);
		HS485Node a = new HS485Node(A) {
			public DatagramBuffer receiveMessage(DatagramBuffer datagramBuffer) {
				return null;
			}

			public void receiveBroadcastMessage(DatagramBuffer datagramBuffer) {
			}
		};
		new HS485Node(B) {
			/** answers the command with its second byte plus one */
			public DatagramBuffer receiveMessage(DatagramBuffer datagramBuffer) {
				DatagramBuffer answer = new DatagramBuffer(2, AbstractBuffer.ENCODING_BIG_ENDIAN);
				answer.put(datagramBuffer.get(0)).put((byte) (datagramBuffer.get(1) + 1));
				return answer;
			}

			public void receiveBroadcastMessage(DatagramBuffer datagramBuffer) {
			}
		};
		DatagramBuffer message = new DatagramBuffer(3, AbstractBuffer.ENCODING_BIG_ENDIAN);
		message.put(new byte[] { 0x53, 0x00 }, 0, 2);

		DatagramBuffer reply = a.send(B, message);

		// the ack datagram: length 2 + 2 CRC, then the answer
		byte[] lengthAndData = new byte[3];
		reply.get(10, lengthAndData, 0, 3);
		assertArrayEquals(new byte[] { 4, 0x53, 0x01 }, lengthAndData);
	}
}
