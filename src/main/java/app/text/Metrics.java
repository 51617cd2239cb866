/*
 * Keeps per-entity state for a moving, animated entity: a short tile path history, four timed hit
 * marks, and the animation and effect frame fields read by subclasses such as LayoutBuilder. walk
 * and moveTo push a new head tile onto the path arrays, and moveTo instead resets the path on a
 * jump or a far move. addHitMark fills the first free mark slot, and reset clears the path length
 * and frame count.
 */
package app.text;

import app.core.Game;
import app.core.Texture;
import app.sprite.EntityData;
import app.view.MapMarker;

public class Metrics extends Texture {
	/**
	 * Uses the first of the four slots whose expiry is at or before cycle; when all four are still
	 * live, the mark is dropped.
	 */
	public final void addHitMark(int kind, int variant, int damage, int count, int cycle) {
		for(int slot = 0; slot < 4; ++slot) {
			if(this.hitMarkExpiry[slot] <= cycle) {
				// Without exact damage, values 1 to 9 show as 1 and any other value is divided by
				// 10, e.g. 57 shows as 5, 0 stays 0 and -5 becomes 0.
				if(!Game.getInstance().settings.combat.exactDamage) {
					if(damage < 10 && damage > 0) {
						damage = 1;
					}else {
						damage = damage / 10;
					}
				}
				this.hitMarks[slot] = new MapMarker(variant, kind, damage, count);
				// Each mark holds its slot for 50 cycles.
				this.hitMarkExpiry[slot] = cycle + 50;
				return;
			}
		}
	}
	public int effectNextFrame;
	public boolean hasRenderer() {
		return false;
	}
	public int ascent;
	public int baseline;
	public int animationFrame;
	public int cellSize;
	public int cursorIndex;
	public int effectCycle;
	public int depth;
	public int animationDelay;
	public int worldX;
	public int worldY;
	public int dragDistance;
	public int effectId;
	public int frameCount;
	public int movementCycle;
	public int gridStep;
	public int heightHint;
	public int horizontalBias;
	public int indentSize;
	public int lastPointer;
	public int layerIndex;
	public int movementFrameLength;
	public int marginSize;
	public int maxOffset;
	public int minWidth;
	public int animationCycle;
	public int moveDelta;
	public int opacityLevel;
	public int pendingTap;
	public int standAnimationId;
	public int pressure;
	public int movementFrame;
	public int size;
	public int modelHeight;
	public int scrollLimit;
	public int animationNextFrame;
	public int movementAnimationId;
	public int stepX;
	public int stepY;
	public int swipeState;
	public int tapCount;
	public int widthHint;
	public int effectHeight;
	public int hoverId;
	public int focusId;
	public int lastTouchId;
	public int pathLength;
	/**
	 * Index 0 is the current tile and higher indexes hold older tiles; pathX, pathY and
	 * pathRunning share the same indexes.
	 */
	public final int[] pathX;
	public final int[] pathY;
	public final boolean[] pathRunning;
	public MapMarker[] hitMarks;
	/**
	 * Parallel to hitMarks; each entry is the cycle at which that slot becomes free again.
	 */
	public final int[] hitMarkExpiry;
	public int animationFrameLength;
	public int effectFrame;
	public int effectFrameLength;
	public int lastRef;
	public int leading;
	public int movementNextFrame;
	public String label;
	public int animationId;
	public int selectedId;
	public int rowHeight;
	public boolean selected;
	public final int noValue;

	/**
	 * A direction from 0 to 7 picks one of eight neighbours of the head tile, e.g. 2 is x+1, y+1
	 * and 5 is x-1, y-1; any other value pushes the head tile again unchanged.
	 */
	public final void walk(boolean running, int direction) {
		int historyX = this.pathX[0];
		int historyY = this.pathY[0];
		if(direction == 0) {
			--historyX;
			++historyY;
		}
		if(direction == 1) {
			++historyY;
		}
		if(direction == 2) {
			++historyX;
			++historyY;
		}
		if(direction == 3) {
			--historyX;
		}
		if(direction == 4) {
			++historyX;
		}
		if(direction == 5) {
			--historyX;
			--historyY;
		}
		if(direction == 6) {
			--historyY;
		}
		if(direction == 7) {
			++historyX;
			--historyY;
		}
		// An animation of category 1 is cancelled as soon as the entity moves.
		if(this.animationId != -1 && EntityData.getInstance(this.animationId).category == 1) {
			this.animationId = -1;
		}
		// pathLength stops at 9, so the shift below writes at most index 9 of the 10-slot arrays;
		// at the cap the oldest tile is overwritten.
		if(this.pathLength < 9) {
			++this.pathLength;
		}
		for(int index = this.pathLength; index > 0; --index) {
			this.pathX[index] = this.pathX[index - 1];
			this.pathY[index] = this.pathY[index - 1];
			this.pathRunning[index] = this.pathRunning[index - 1];
		}

		this.pathX[0] = historyX;
		this.pathY[0] = historyY;
		this.pathRunning[0] = running;
	}

	public final void moveTo(int targetX, int targetY, boolean jump) {
		boolean reset = jump;
		if(this.animationId != -1 && EntityData.getInstance(this.animationId).category == 1) {
			this.animationId = -1;
		}
		if(!reset) {
			// A move of more than 8 tiles on either axis is handled like a jump.
			int deltaX = targetX - this.pathX[0];
			int deltaY = targetY - this.pathY[0];
			if(deltaX < -8 || deltaX > 8 || deltaY < -8 || deltaY > 8) {
				reset = true;
			}
		}

		if(reset) {
			this.pathLength = 0;
			this.frameCount = 0;
			this.swipeState = 0;
			this.pathX[0] = targetX;
			this.pathY[0] = targetY;
			// World position is the tile times 128 plus half the footprint, e.g. tile 10 with size
			// 1 gives 10 * 128 + 64 = 1344.
			this.worldX = this.pathX[0] * 128 + this.size * 64;
			this.worldY = this.pathY[0] * 128 + this.size * 64;
		}else {
			if(this.pathLength < 9) {
				++this.pathLength;
			}
			for(int index = this.pathLength; index > 0; --index) {
				this.pathX[index] = this.pathX[index - 1];
				this.pathY[index] = this.pathY[index - 1];
				this.pathRunning[index] = this.pathRunning[index - 1];
			}
			this.pathX[0] = targetX;
			this.pathY[0] = targetY;
			// Steps recorded through moveTo are always marked as not running.
			this.pathRunning[0] = false;
		}

	}

	public final void reset() {
		this.frameCount = 0;
		this.pathLength = 0;
	}

	/**
	 * The path arrays hold 10 entries to match the cap of 9 in walk and moveTo, and the hit mark
	 * arrays hold 4 to match the loop in addHitMark.
	 */
	Metrics() {
		this.selectedId = -1;
		this.rowHeight = 32;
		this.lastRef = -1;
		this.size = 1;
		this.noValue = -1;
		this.modelHeight = 200;
		this.standAnimationId = -1;
		this.lastPointer = -1;
		this.pathX = new int[10];
		this.pathY = new int[10];
		this.hitMarks = new MapMarker[4];
		this.hitMarkExpiry = new int[4];
		this.movementAnimationId = -1;
		this.effectId = -1;
		this.animationId = -1;
		this.scrollLimit = -1000;
		this.maxOffset = 100;
		this.selected = false;
		this.pathRunning = new boolean[10];
		this.hoverId = -1;
		this.focusId = -1;
		this.cursorIndex = -1;
		this.lastTouchId = -1;
	}

}
