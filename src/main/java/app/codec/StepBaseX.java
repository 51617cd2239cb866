/*
 * Abstract step over FrameSource objects, sharing a Buffer, a count and slots that subclasses use
 * to reset, attach, detach and apply.
 */
package app.codec;

import app.stream.Buffer;

abstract class StepBaseX {

	protected Buffer handler;

	protected int count;

	protected abstract void reset();

	protected abstract void attach(FrameSource sequence);
	
	protected abstract void detach(FrameSource sequence);

	protected abstract void apply(FrameSource sequence, int count);

	protected int[] slots;

}
