/*
 * Stand-in for the oscP5 library: listens for OSC 1.0 messages over UDP on a port and hands each
 * to the parent's oscEvent(OscMessage), from its own thread.
 */
package oscP5;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class OscP5 {

	public OscP5(final Object parent, int port) {
		final Method handler;
		final DatagramSocket socket;
		try {
			handler = parent.getClass().getMethod("oscEvent", OscMessage.class);
			// The parent may be a class that is not public, such as an inner class of the sketch.
			handler.setAccessible(true);
			socket = new DatagramSocket(port);
		} catch (Exception e) {
			System.err.println("OscP5: not listening on port " + port + ": " + e);
			return;
		}
		Thread listener = new Thread("OscP5 port " + port) {
			public void run() {
				byte[] data = new byte[65536];
				while (true) {
					DatagramPacket packet = new DatagramPacket(data, data.length);
					try {
						socket.receive(packet);
						handler.invoke(parent, new OscMessage(data, packet.getLength()));
					} catch (InvocationTargetException e) {
						e.getCause().printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		listener.setDaemon(true);
		listener.start();
	}
}
