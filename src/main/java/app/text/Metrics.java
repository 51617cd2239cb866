package app.text;

import app.core.Game;
import app.core.Texture;
import app.sprite.EntityData;
import app.view.MapMarker;

public class Metrics extends Texture {
	public final void recordSample(int x, int y, int current, int target, int cycle) {
		for(int slot = 0; slot < 4; ++slot) {
			if(this.sampleExpiry[slot] <= cycle) {
				if(!Game.getInstance().settings.combat.exactDamage) {
					if(current < 10 && current > 0) {
						current = 1;
					}else {
						current = current / 10;
					}
				}
				this.samples[slot] = new MapMarker(y, x, current, target);
				this.sampleExpiry[slot] = cycle + 50;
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
	public int downX;
	public int downY;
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
	public int prevRef;
	public int pressure;
	public int movementFrame;
	public int scale;
	public int scaleLimit;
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
	public int historyLength;
	public final int[] xHistory;
	public final int[] yHistory;
	public final boolean[] pressed;
	public MapMarker[] samples;
	public final int[] sampleExpiry;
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

	public final void pushHistory(boolean pressed, int input) {
		int historyX = this.xHistory[0];
		int historyY = this.yHistory[0];
		if(input == 0) {
			--historyX;
			++historyY;
		}
		if(input == 1) {
			++historyY;
		}
		if(input == 2) {
			++historyX;
			++historyY;
		}
		if(input == 3) {
			--historyX;
		}
		if(input == 4) {
			++historyX;
		}
		if(input == 5) {
			--historyX;
			--historyY;
		}
		if(input == 6) {
			--historyY;
		}
		if(input == 7) {
			++historyX;
			--historyY;
		}
		if(this.animationId != -1 && EntityData.getInstance(this.animationId).category == 1) {
			this.animationId = -1;
		}
		if(this.historyLength < 9) {
			++this.historyLength;
		}
		for(int index = this.historyLength; index > 0; --index) {
			this.xHistory[index] = this.xHistory[index - 1];
			this.yHistory[index] = this.yHistory[index - 1];
			this.pressed[index] = this.pressed[index - 1];
		}

		this.xHistory[0] = historyX;
		this.yHistory[0] = historyY;
		this.pressed[0] = pressed;
	}

	public final void recordTouch(int targetX, int targetY, boolean down) {
		boolean reset = down;
		if(this.animationId != -1 && EntityData.getInstance(this.animationId).category == 1) {
			this.animationId = -1;
		}
		if(!reset) {
			int deltaX = targetX - this.xHistory[0];
			int deltaY = targetY - this.yHistory[0];
			if(deltaX < -8 || deltaX > 8 || deltaY < -8 || deltaY > 8) {
				reset = true;
			}
		}

		if(reset) {
			this.historyLength = 0;
			this.frameCount = 0;
			this.swipeState = 0;
			this.xHistory[0] = targetX;
			this.yHistory[0] = targetY;
			this.downX = this.xHistory[0] * 128 + this.scale * 64;
			this.downY = this.yHistory[0] * 128 + this.scale * 64;
		}else {
			if(this.historyLength < 9) {
				++this.historyLength;
			}
			for(int index = this.historyLength; index > 0; --index) {
				this.xHistory[index] = this.xHistory[index - 1];
				this.yHistory[index] = this.yHistory[index - 1];
				this.pressed[index] = this.pressed[index - 1];
			}
			this.xHistory[0] = targetX;
			this.yHistory[0] = targetY;
			this.pressed[0] = false;
		}

	}

	public final void reset() {
		this.frameCount = 0;
		this.historyLength = 0;
	}

	Metrics() {
		this.selectedId = -1;
		this.rowHeight = 32;
		this.lastRef = -1;
		this.scale = 1;
		this.noValue = -1;
		this.scaleLimit = 200;
		this.prevRef = -1;
		this.lastPointer = -1;
		this.xHistory = new int[10];
		this.yHistory = new int[10];
		this.samples = new MapMarker[4];
		this.sampleExpiry = new int[4];
		this.movementAnimationId = -1;
		this.effectId = -1;
		this.animationId = -1;
		this.scrollLimit = -1000;
		this.maxOffset = 100;
		this.selected = false;
		this.pressed = new boolean[10];
		this.hoverId = -1;
		this.focusId = -1;
		this.cursorIndex = -1;
		this.lastTouchId = -1;
	}

}
