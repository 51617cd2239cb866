/*
 * Abstract step over NpcDefinition objects, sharing an index, a slot array and a Buffer that
 * subclasses use to reset, attach, detach and apply.
 */
package app.codec;

import app.stream.Buffer;

abstract class StepBaseM {

	protected abstract void reset();

	protected abstract void attach(NpcDefinition definition);
	
	protected abstract void detach(NpcDefinition definition);

	protected abstract void apply(NpcDefinition definition, int count);

	protected int index;

	protected int[] slots;

	protected Buffer handler;

}
