/*
 * Stand-in for Processing 1.x's OpenGL renderer, the class that size(w, h, OPENGL) names. It is
 * the core's software P3D renderer; beginGL() hands out a GL that turns the depth test on and off
 * and whose other calls do nothing. Points and lines with a vertex far outside the window, or not
 * finite, are left out, as GL clips them; P3D's integer screen coordinates would overflow on them.
 */
package processing.opengl;

import javax.media.opengl.GL;

import processing.core.PGraphics3D;

public class PGraphicsOpenGL extends PGraphics3D {

	private final GL gl = new GL() {
		public void glEnable(int capability) {
			if (capability == GL_DEPTH_TEST) {
				hint(ENABLE_DEPTH_TEST);
			}
		}

		public void glDisable(int capability) {
			if (capability == GL_DEPTH_TEST) {
				hint(DISABLE_DEPTH_TEST);
			}
		}

		public void glBlendFunc(int sourceFactor, int destinationFactor) {
		}

		public void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
		}

		public void glViewport(int x, int y, int width, int height) {
		}
	};

	public GL beginGL() {
		return gl;
	}

	public void endGL() {
	}

	protected void renderLineVertices(float[] a, float[] b) {
		if (nearWindow(a) && nearWindow(b)) {
			super.renderLineVertices(a, b);
		}
	}

	/** Screen coordinates within a hundred times the window's size; false for NaN and infinities. */
	private boolean nearWindow(float[] vertex) {
		return Math.abs(vertex[TX]) < 100 * width && Math.abs(vertex[TY]) < 100 * height;
	}
}
