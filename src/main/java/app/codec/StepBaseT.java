/*
 * Abstract step over ObjectDef objects, sharing a frame, a target Buffer and offsets that
 * subclasses use to reset, attach, detach and advance.
 */
package app.codec;

import app.stream.Buffer;

abstract class StepBaseT {

	protected int frame;

	protected Buffer target;

	protected int[] offsets;

	protected abstract void reset();

	protected abstract void attach(ObjectDef definition);
	
	protected abstract void detach(ObjectDef definition);

	protected abstract void advance(ObjectDef definition, int count);

}
