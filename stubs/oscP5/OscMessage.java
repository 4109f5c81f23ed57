/*
 * Stand-in for the oscP5 library: one OSC 1.0 message, its address and its int and float
 * arguments.
 */
package oscP5;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class OscMessage {

	private final String addrPattern;
	private final List<OscArgument> arguments = new ArrayList<OscArgument>();

	OscMessage(byte[] data, int length) {
		ByteBuffer buffer = ByteBuffer.wrap(data, 0, length);
		addrPattern = readString(buffer);
		String typeTags = buffer.hasRemaining() ? readString(buffer) : ",";
		// The type tags start with a comma; reading stops at the first type this stand-in lacks.
		for (char type : typeTags.substring(1).toCharArray()) {
			if (type == 'i') {
				arguments.add(new OscArgument(buffer.getInt()));
			} else if (type == 'f') {
				arguments.add(new OscArgument(buffer.getFloat()));
			} else {
				break;
			}
		}
	}

	/** Reads a string ended by a zero byte and padded with zero bytes to a multiple of four. */
	private static String readString(ByteBuffer buffer) {
		int start = buffer.position();
		while (buffer.get() != 0) {
		}
		String text = new String(buffer.array(), start, buffer.position() - start - 1, StandardCharsets.US_ASCII);
		buffer.position((buffer.position() + 3) & ~3);
		return text;
	}

	public String addrPattern() {
		return addrPattern;
	}

	/** The argument at index, or null past the last one. */
	public OscArgument get(int index) {
		return index < arguments.size() ? arguments.get(index) : null;
	}

	/** Plugs forward messages to methods of their own; this stand-in has none. */
	public boolean isPlugged() {
		return false;
	}
}
