/*
 * Stand-in for JOGL 1's GL interface: only the constants and calls that Floating.java makes. The
 * scene draws through Processing's P3D renderer, so these calls reach no OpenGL (see
 * PGraphicsOpenGL for what they do there).
 */
package javax.media.opengl;

public interface GL {

	int GL_ONE = 1;
	int GL_SRC_ALPHA = 0x0302;
	int GL_DEPTH_TEST = 0x0B71;
	int GL_BLEND = 0x0BE2;

	void glEnable(int capability);

	void glDisable(int capability);

	void glBlendFunc(int sourceFactor, int destinationFactor);

	void glColorMask(boolean red, boolean green, boolean blue, boolean alpha);

	void glViewport(int x, int y, int width, int height);
}
