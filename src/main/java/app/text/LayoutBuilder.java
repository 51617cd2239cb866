/*
 * Builds the display model for an entity from its renderer definition, mixing an action animation
 * with a movement animation and optionally merging an animated effect model on top. getModel calls
 * prepareLayout, stores the resulting height in modelHeight and returns null when there is no
 * renderer or no model.
 */
package app.text;

import app.codec.NpcDefinition;
import app.core.Model;
import app.scene.ObjectDefinition;
import app.sprite.BitUtil;
import app.sprite.EntityData;

public final class LayoutBuilder extends Metrics {
	public NpcDefinition renderer;

	@Override
	public boolean hasRenderer() {
		if(renderer != null) {
			return true;
		}
		return false;
	}

	/**
	 * Dereferences renderer directly, so callers need a non-null renderer, which getModel checks
	 * first.
	 */
	public Model prepareLayout() {
		// An action animation drives the last four frame arguments once its delay reaches zero;
		// movement frames fill the first four only when the movement animation differs from the
		// stand animation.
		if(animationId >= 0 && animationDelay == 0) {
			int primary = EntityData.getInstance(animationId).entryKeys[animationFrame];
			int secondary = animationNextFrame != -1 ? EntityData.getInstance(animationId).entryKeys[animationNextFrame]: -1;
			int tertiary = animationCycle;
			int quaternary = animationFrameLength;

			int a = -1, b = -1, c = -1, d = -1;
			if(movementAnimationId >= 0 && movementAnimationId != standAnimationId) {
				a = EntityData.getInstance(movementAnimationId).entryKeys[movementFrame];
				b = movementNextFrame != -1 ? EntityData.getInstance(movementAnimationId).entryKeys[movementNextFrame] : -1;
				c = movementCycle;
				d = movementFrameLength;
			}
			return renderer.getAnimatedModel(a, b, c, d, primary, secondary, tertiary, quaternary, EntityData.getInstance(animationId).labelMask);
		}
		// Without an active action, the movement frames go into the last four arguments and no
		// label mask is passed.
		int a = -1, b = -1, c = -1, d = -1;
		if(movementAnimationId >= 0) {
			a = EntityData.getInstance(movementAnimationId).entryKeys[movementFrame];
			b = movementNextFrame != -1 ? EntityData.getInstance(movementAnimationId).entryKeys[movementNextFrame] : -1;
			c = movementCycle;
			d = movementFrameLength;
		}
		return renderer.getAnimatedModel(-1, -1, -1, -1, a, b, c, d, null);
	}

	@Override
	public Model getModel() {
		if(renderer == null) {
			return null;
		}
		Model base = prepareLayout();
		if(base == null) {
			return null;
		}
		modelHeight = base.modelHeight;
		ObjectDefinition definition;
		Model overlay;
		Model[] composite;
		Model other;
		int select, cursor;
		// The effect needs a valid id and frame and a non-null definition model; its copy is
		// raised by effectHeight, animated, scaled only when a size differs from 128, lit, then
		// combined with the base into one model.
		if(effectId != -1 && effectFrame != -1 && (overlay = (definition = ObjectDefinition.getDefinition(effectId)).toModel()) != null) {
			select = definition.sequence.entryKeys[effectFrame];
			cursor = effectNextFrame != -1 ? definition.sequence.entryKeys[effectNextFrame] : -1;
			other = new Model(true, BitUtil.isNone(select), false, overlay);
			other.translate(0, -effectHeight, 0);
			other.createBones();
			other.applyAnimation(select, cursor, effectCycle, effectFrameLength);
			other.vertexGroups = null;
			other.faceGroups = null;
			if(definition.scaleXZ != 128 || definition.sizeY != 128) {
				other.scale(definition.scaleXZ, definition.sizeY, definition.scaleXZ);
			}
			other.light(64 + definition.ambient, 850 + definition.contrast, -30, -50, -30, true, true);
			composite = new Model[] { base, other };
			base = new Model(composite.length, composite);
		}
		// Only renderers whose tileSize is 1 get the single-tile flag.
		if(renderer.tileSize == 1) {
			base.fitsOnSingleTile = true;
		}
		return base;
	}
}
