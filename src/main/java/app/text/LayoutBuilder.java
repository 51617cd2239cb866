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

	public Model prepareLayout() {
		if(activeRef >= 0 && depthLevel == 0) {
			int primary = EntityData.getInstance(activeRef).entryKeys[bindingIndex];
			int secondary = secondaryRef != -1 ? EntityData.getInstance(activeRef).entryKeys[secondaryRef]: -1;
			int tertiary = modelId;
			int quaternary = columnWidth;

			int a = -1, b = -1, c = -1, d = -1;
			if(startRef >= 0 && startRef != prevRef) {
				a = EntityData.getInstance(startRef).entryKeys[startIndex];
				b = codeIndex != -1 ? EntityData.getInstance(startRef).entryKeys[codeIndex] : -1;
				c = gapSpace;
				d = lineWidth;
			}
			return renderer.getAnimatedModel(a, b, c, d, primary, secondary, tertiary, quaternary, EntityData.getInstance(activeRef).branches);
		}
		int a = -1, b = -1, c = -1, d = -1;
		if(startRef >= 0) {
			a = EntityData.getInstance(startRef).entryKeys[startIndex];
			b = codeIndex != -1 ? EntityData.getInstance(startRef).entryKeys[codeIndex] : -1;
			c = gapSpace;
			d = lineWidth;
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
		scaleLimit = base.modelHeight;
		ObjectDefinition definition;
		Model overlay;
		Model[] composite;
		Model other;
		int select, cursor;
		if(fontId != -1 && glyphIndex != -1 && (overlay = (definition = ObjectDefinition.getDefinition(fontId)).toModel()) != null) {
			select = definition.sequence.entryKeys[glyphIndex];
			cursor = altIndex != -1 ? definition.sequence.entryKeys[altIndex] : -1;
			other = new Model(true, BitUtil.isNone(select), false, overlay);
			other.translate(0, -yOffset, 0);
			other.createBones();
			other.applyAnimation(select, cursor, cursorOffset, clipIndex);
			other.vertexGroups = null;
			other.faceGroups = null;
			if(definition.scaleXZ != 128 || definition.sizeY != 128) {
				other.scale(definition.scaleXZ, definition.sizeY, definition.scaleXZ);
			}
			other.light(64 + definition.ambient, 850 + definition.contrast, -30, -50, -30, true, true);
			composite = new Model[] { base, other };
			base = new Model(composite.length, composite);
		}
		if(renderer.priority == 1) {
			base.fitsOnSingleTile = true;
		}
		return base;
	}
}
