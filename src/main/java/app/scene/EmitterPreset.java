/*
 * Holds the settings of one particle emitter: start and end positions, colors, scales and widths,
 * a duration, counts, a spawner and a sprite. It also keeps a static table of ready-made presets,
 * built once when the class is initialized. Each preset is filled by setters inside an
 * anonymous-subclass initializer, and then computeSteps turns each start/end pair and the duration
 * into a per-tick increment. Most presets then overwrite the computed color increment with a
 * hand-picked value. The getters expose start values and increments, and clone makes a separate
 * instance holding the same field values and references.
 */
package app.scene;

import app.core.MessageStrings;
import app.graphics.Sprite;
import particle.math.Vector3;
import particle.spawn.Spawner;
import particle.spawn.impl.FixedSpawner;

import java.util.Random;

public class EmitterPreset {

	private int endColor;
	private float scaleStep;
	private Sprite texture;
	private Vector3 startPosition;
	private float endScale;
	/**
	 * Entries have no name or id, so their position in the array is what identifies them;
	 * inserting a preset shifts the index of every later one.
	 */
	public static EmitterPreset[] presets;
	private int duration;
	private int particleCount;
	private Spawner spawner;
	private Vector3 endPosition;
	/**
	 * The increment is computed on the whole packed int rather than per byte, so adding it can
	 * carry from one color byte into the next, as 0x0000FF + 1 gives 0x000100.
	 */
	private int colorStep;
	private float startWidth;
	private int spawnRate;
	private float widthStep;
	/**
	 * Shared generator seeded from the current time in milliseconds, so its sequence differs
	 * between runs started at different moments.
	 */
	public static final Random random = new Random(System.currentTimeMillis());
	private float endWidth;
	/**
	 * Preset 0 moves from (0,2,0) to the origin over 50 ticks; the other presets keep both
	 * positions at the origin.
	 */
	private Vector3 positionStep;
	/**
	 * Only stored and returned; computeSteps ignores it, and preset 0 never sets it, so that
	 * preset's offset stays null.
	 */
	private Vector3 offset;
	private int startColor;
	/**
	 * This field initializer runs before the constructor body, which sets the other defaults, so
	 * startScale defaults to 1 just like endScale.
	 */
	private float startScale = 1;
	static {
		// Runs once, when the class is initialized, so presets is already filled by the time a
		// static member is first read.
		initPresets();
	}

	/**
	 * Each call builds a fresh array of new instances, so calling it again discards the earlier
	 * presets along with any changes made to them through the array.
	 */
	public static void initPresets() {
		// Each entry is an anonymous subclass whose instance initializer runs after the
		// EmitterPreset constructor finishes, so these setters override the constructor defaults,
		// and any value a preset does not set (endColor, endWidth, texture, offset) keeps its
		// default.
		presets = new EmitterPreset[] {
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 2, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setDuration(50);
						setStartColor(0x666666);
						setEndColor(0xffffff);
						// This is the only preset in the table that sets a texture; every other
						// entry leaves texture null.
						setTexture(new Sprite(MessageStrings.decode(""), true));
						// With duration 50, startColor 0x666666 and endColor 0xffffff, colorStep =
						// (16777215 - 6710886) / 50 = 10066329 / 50, which truncates to 201326.
						// Scale stays at the default 1 on both ends, so scaleStep is 0. Width goes
						// from the default 1 to 0, so widthStep is -0.02.
						computeSteps();
					}
				}, 
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(20);
						setStartColor(16724736);
						setSpawnRate(1);
						setStartScale(3f);
						setEndScale(2.0f);
						setStartWidth(0.2f);
						setEndWidth(0.10f);
						// Over 20 ticks, scaleStep = (2 - 3) / 20 = -0.05 and widthStep = (0.10 -
						// 0.2) / 20, about -0.005. The colorStep computed here uses the default
						// endColor of -1, but the next line replaces it.
						computeSteps();
						// setColorStep has to come after computeSteps, because computeSteps
						// assigns colorStep and would overwrite any value set before it.
						setColorStep(2304);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -1, 0));
						setDuration(15);
						setStartColor(16763904);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(0.25f);
						setStartWidth(0.15f);
						setEndWidth(0.05f);
						// Over 15 ticks, scale shrinks from 2.5 to 0.25 at (0.25 - 2.5) / 15 =
						// -0.15 per tick, and width shrinks from 0.15 to 0.05 at about -0.0067 per
						// tick.
						computeSteps();
						setColorStep(-461056);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -1, 0));
						setDuration(15);
						setStartColor(16777215);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(0.25f);
						setStartWidth(0.15f);
						setEndWidth(0.05f);
						computeSteps();
						setColorStep(-65793);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(16763904);
						setEndColor(13421568);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.2f);
						// There is no setEndWidth here, so endWidth keeps its default of 0 and
						// widthStep is (0 - 0.2) / 10 = -0.02. scaleStep is (1.5 - 2.5) / 10 =
						// -0.1.
						computeSteps();
						// The explicit value replaces the step derived from startColor and
						// endColor, so endColor is still returned by getEndColor but no longer
						// feeds colorStep.
						setColorStep(-461056);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(16777215);
						setEndColor(52428);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.25f);
						setStartWidth(0.05f);
						computeSteps();
						setColorStep(-65793);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(13369344);
						setEndColor(13421568);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.2f);
						computeSteps();
						setColorStep(2304);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(13369344);
						setEndColor(16777215);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.06f);
						computeSteps();
						setColorStep(-65793);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(8453888);
						setEndColor(16744448);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.06f);
						computeSteps();
						setColorStep(16776960);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(16777215);
						setEndColor(16760831);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.1f);
						computeSteps();
						setColorStep(16580352);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(16777215);
						setEndColor(16777215);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.08f);
						computeSteps();
						setColorStep(255);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(16777215);
						setEndColor(16777215);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.15f);
						computeSteps();
						setColorStep(8388863);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(16777215);
						setEndColor(16777215);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.1f);
						computeSteps();
						setColorStep(6370053);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(13395456);
						setEndColor(13395456);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.1f);
						computeSteps();
						setColorStep(2304);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(26316);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.1f);
						computeSteps();
						setColorStep(16777215);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(16750848);
						setEndColor(15504659);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.1f);
						computeSteps();
						// Setting zero discards the computed increment (15504659 - 16750848) / 10
						// = -1246189 / 10, which Java truncates toward zero to -124618.
						setColorStep(0);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(15120384);
						setEndColor(16753434);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.21f);
						computeSteps();
						setColorStep(0);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(0x404040);
						setEndColor(0x1a1a1a);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.21f);
						computeSteps();
						setColorStep(0);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(52479);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.1f);
						computeSteps();
						setColorStep(16777215);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(0x6f906);
						setEndColor(0x6f906);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.2f);
						computeSteps();
						setColorStep(-461056);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(8388608);
						setEndColor(8388608);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.15f);
						computeSteps();
						setColorStep(0);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(10113964);
						setEndColor(10113964);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.25f);
						computeSteps();
						setColorStep(0);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(10027008);
						setEndColor(10027008);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.2f);
						computeSteps();
						setColorStep(0);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(10092390);
						setEndColor(10092390);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.15f);
						computeSteps();
						setColorStep(0);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(12566336);
						setEndColor(12566336);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.2f);
						computeSteps();
						setColorStep(0);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(8404992);
						setEndColor(8404992);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.1f);
						computeSteps();
						setColorStep(0);
					}
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(0);
						setEndColor(0);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.2f);
						computeSteps();
						setColorStep(0);
					}
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartColor(0x669999);
						setEndColor(0x669999);
						setSpawnRate(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.2f);
						computeSteps();
						setColorStep(0);
					}
				}
				
			
		};
	}
	public void setStartPosition(Vector3 val) {
		this.startPosition = val;
	}

	public void setStartColor(int val) {
		this.startColor = val;
	}

	public void setEndPosition(Vector3 val) {
		this.endPosition = val;
	}

	public void setEndColor(int val) {
		this.endColor = val;
	}

	public Vector3 getEndPosition() {
		return endPosition;
	}

	public Spawner getSpawner() {
		return spawner;
	}

	/**
	 * Every default is in place before a subclass initializer runs. Both colors start at -1, which
	 * has all bits set. duration starts at 1, so computeSteps on an unconfigured instance divides
	 * by 1 rather than 0. Width defaults to running from 1 to 0.
	 */
	public EmitterPreset() {
		this.endScale = 1f;
		this.endColor = -1;
		this.startColor = -1;
		this.startPosition = Vector3.ZERO;
		this.endPosition = Vector3.ZERO;
		this.duration = 1;
		this.particleCount = 100;
		this.spawnRate = 1;
		this.startWidth = 1F;
		this.endWidth = 0F;
		// Each instance gets its own FixedSpawner at Vector3.ZERO unless setSpawner replaces it;
		// clone replaces it with the source's spawner.
		spawner = new FixedSpawner(Vector3.ZERO);
	}

	public int getStartColor() {
		return startColor;
	}

	/**
	 * Call this only after the duration and the start and end values are set; the steps are
	 * snapshots and are not recomputed when a setter later changes one of their inputs. colorStep
	 * uses int division, which truncates toward zero and throws ArithmeticException when duration
	 * is 0, by which point scaleStep has already been written.
	 */
	public void computeSteps() {
		this.scaleStep = (endScale - startScale) / (1.0f * duration);
		this.colorStep = (endColor - startColor) / (duration);
		this.positionStep = endPosition.subtract(startPosition).divide(duration);
		this.widthStep = (endWidth - startWidth) / (duration);
	}

	public float getScaleStep() {
		return scaleStep;
	}

	public void setOffset(Vector3 offset) {
		this.offset = offset;

	}

	public int getColorStep() {
		return colorStep;
	}

	public Vector3 getOffset() {
		return offset;
	}

	public Vector3 getPositionStep() {
		return positionStep;
	}

	public Vector3 getStartPosition() {
		return startPosition;
	}

	public int getEndColor() {
		return endColor;
	}

	/**
	 * Replaces whatever computeSteps derived. The preset table uses it for hand-picked increments,
	 * and clone uses it to copy the source's step as it stands.
	 */
	public void setColorStep(int colorStep) {
		this.colorStep = colorStep;
	}

	public Sprite getTexture() {
		return this.texture;
	}

	public float getStartWidth() {
		return startWidth;
	}

	/**
	 * This setter and setWidthStep and setScaleStep set increments directly without touching the
	 * start and end values, so the result can disagree with what computeSteps would give. clone
	 * relies on them to copy steps without recomputing them.
	 */
	public void setPositionStep(Vector3 positionStep2) {
		this.positionStep = positionStep2;
	}

	public float getEndWidth() {
		return endWidth;
	}

	public void setSpawner(Spawner spawner) {
		this.spawner = spawner;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDuration() {
		return duration;
	}

	public void setParticleCount(int val) {
		this.particleCount = val;
	}

	public int getParticleCount() {
		return particleCount;
	}

	public void setSpawnRate(int spawnRate) {
		this.spawnRate = spawnRate;
	}

	public int getSpawnRate() {
		return spawnRate;
	}

	public void setStartWidth(float f) {
		this.startWidth = f;
	}

	public void setEndWidth(float f) {
		this.endWidth = f;
	}

	public float getWidthStep() {
		return widthStep;
	}

	public void setWidthStep(float adaptedFloat) {
		this.widthStep = adaptedFloat;
	}

	public void setStartScale(float startScale2) {
		this.startScale = startScale2;
	}

	public void setEndScale(float endScale2) {
		this.endScale = endScale2;

	}

	public float getEndScale() {
		return endScale;
	}

	public float getStartScale() {
		return this.startScale;
	}

	public void setTexture(Sprite texture) {
		this.texture = texture;
	}

	public void setScaleStep(float f) {
		this.scaleStep = f;
	}

	@Override
	public EmitterPreset clone() {
		EmitterPreset clone = new EmitterPreset();
		clone.setWidthStep(widthStep);
		clone.setColorStep(colorStep);
		clone.setEndWidth(endWidth);
		clone.setEndColor(endColor);
		clone.setEndScale(endScale);
		clone.setEndPosition(endPosition);
		clone.setOffset(offset);
		clone.setDuration(duration);
		clone.setParticleCount(particleCount);
		clone.setScaleStep(scaleStep);
		clone.setSpawnRate(spawnRate);
		clone.setSpawner(spawner);
		clone.setTexture(texture);
		clone.setStartWidth(startWidth);
		clone.setStartColor(startColor);
		clone.setStartScale(startScale);
		clone.setStartPosition(startPosition);
		clone.setPositionStep(positionStep);
		return clone;
	}

}
