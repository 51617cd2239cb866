package app.scene;

import app.core.MessageStrings;
import app.graphics.Sprite;
import particle.math.Vector3;
import particle.spawn.Spawner;
import particle.spawn.impl.FixedSpawner;

import java.util.Random;

public class EmitterPreset {

	private int endAlpha;
	private float scaleStep;
	private Sprite texture;
	private Vector3 startPosition;
	private float endScale;
	public static EmitterPreset[] presets;
	private int duration;
	private int particleCount;
	private Spawner transform;
	private Vector3 endPosition;
	private int alphaStep;
	private float startWidth;
	private int layer;
	private float widthStep;
	public static final Random random = new Random(System.currentTimeMillis());
	private float endWidth;
	private Vector3 positionStep;
	private Vector3 offset;
	private int startAlpha;
	private float startScale = 1;
	static {
		initPresets();
	}

	public static void initPresets() {
		presets = new EmitterPreset[] {
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 2, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setDuration(50);
						setStartAlpha(0x666666);
						setEndAlpha(0xffffff);
						setTexture(new Sprite(MessageStrings.decode(""), true));
						computeSteps();
					}
				}, 
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(20);
						setStartAlpha(16724736);
						setLayer(1);
						setStartScale(3f);
						setEndScale(2.0f);
						setStartWidth(0.2f);
						setEndWidth(0.10f);
						computeSteps();
						setAlphaStep(2304);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -1, 0));
						setDuration(15);
						setStartAlpha(16763904);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(0.25f);
						setStartWidth(0.15f);
						setEndWidth(0.05f);
						computeSteps();
						setAlphaStep(-461056);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -1, 0));
						setDuration(15);
						setStartAlpha(16777215);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(0.25f);
						setStartWidth(0.15f);
						setEndWidth(0.05f);
						computeSteps();
						setAlphaStep(-65793);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(16763904);
						setEndAlpha(13421568);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.2f);
						computeSteps();
						setAlphaStep(-461056);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(16777215);
						setEndAlpha(52428);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.25f);
						setStartWidth(0.05f);
						computeSteps();
						setAlphaStep(-65793);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(13369344);
						setEndAlpha(13421568);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.2f);
						computeSteps();
						setAlphaStep(2304);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(13369344);
						setEndAlpha(16777215);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.06f);
						computeSteps();
						setAlphaStep(-65793);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(8453888);
						setEndAlpha(16744448);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.06f);
						computeSteps();
						setAlphaStep(16776960);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(16777215);
						setEndAlpha(16760831);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.1f);
						computeSteps();
						setAlphaStep(16580352);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(16777215);
						setEndAlpha(16777215);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.08f);
						computeSteps();
						setAlphaStep(255);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(16777215);
						setEndAlpha(16777215);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.15f);
						computeSteps();
						setAlphaStep(8388863);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(16777215);
						setEndAlpha(16777215);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.1f);
						computeSteps();
						setAlphaStep(6370053);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(13395456);
						setEndAlpha(13395456);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.1f);
						computeSteps();
						setAlphaStep(2304);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(26316);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.1f);
						computeSteps();
						setAlphaStep(16777215);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(16750848);
						setEndAlpha(15504659);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.1f);
						computeSteps();
						setAlphaStep(0);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(15120384);
						setEndAlpha(16753434);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.21f);
						computeSteps();
						setAlphaStep(0);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(0x404040);
						setEndAlpha(0x1a1a1a);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.21f);
						computeSteps();
						setAlphaStep(0);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(52479);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.1f);
						computeSteps();
						setAlphaStep(16777215);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(0x6f906);
						setEndAlpha(0x6f906);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.2f);
						computeSteps();
						setAlphaStep(-461056);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(8388608);
						setEndAlpha(8388608);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.15f);
						computeSteps();
						setAlphaStep(0);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(10113964);
						setEndAlpha(10113964);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.25f);
						computeSteps();
						setAlphaStep(0);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(10027008);
						setEndAlpha(10027008);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.2f);
						computeSteps();
						setAlphaStep(0);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(10092390);
						setEndAlpha(10092390);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.15f);
						computeSteps();
						setAlphaStep(0);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(12566336);
						setEndAlpha(12566336);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.2f);
						computeSteps();
						setAlphaStep(0);
					}	
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(8404992);
						setEndAlpha(8404992);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.1f);
						computeSteps();
						setAlphaStep(0);
					}
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(0);
						setEndAlpha(0);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.2f);
						computeSteps();
						setAlphaStep(0);
					}
				},
				new EmitterPreset() {
					{
						setStartPosition(new Vector3(0, 0, 0));
						setEndPosition(new Vector3(0, 0, 0));
						setOffset(new Vector3(0, -2, 0));
						setDuration(10);
						setStartAlpha(0x669999);
						setEndAlpha(0x669999);
						setLayer(1);
						setStartScale(2.5f);
						setEndScale(1.5f);
						setStartWidth(0.2f);
						computeSteps();
						setAlphaStep(0);
					}
				}
				
			
		};
	}
	public void setStartPosition(Vector3 val) {
		this.startPosition = val;
	}

	public void setStartAlpha(int val) {
		this.startAlpha = val;
	}

	public void setEndPosition(Vector3 val) {
		this.endPosition = val;
	}

	public void setEndAlpha(int val) {
		this.endAlpha = val;
	}

	public Vector3 getEndPosition() {
		return endPosition;
	}

	public Spawner getTransform() {
		return transform;
	}

	public EmitterPreset() {
		this.endScale = 1f;
		this.endAlpha = -1;
		this.startAlpha = -1;
		this.startPosition = Vector3.ZERO;
		this.endPosition = Vector3.ZERO;
		this.duration = 1;
		this.particleCount = 100;
		this.layer = 1;
		this.startWidth = 1F;
		this.endWidth = 0F;
		transform = new FixedSpawner(Vector3.ZERO);
	}

	public int getStartAlpha() {
		return startAlpha;
	}

	public void computeSteps() {
		this.scaleStep = (endScale - startScale) / (1.0f * duration);
		this.alphaStep = (endAlpha - startAlpha) / (duration);
		this.positionStep = endPosition.subtract(startPosition).divide(duration);
		this.widthStep = (endWidth - startWidth) / (duration);
	}

	public float getScaleStep() {
		return scaleStep;
	}

	public void setOffset(Vector3 offset) {
		this.offset = offset;

	}

	public int getAlphaStep() {
		return alphaStep;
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

	public int getEndAlpha() {
		return endAlpha;
	}

	public void setAlphaStep(int alphaStep) {
		this.alphaStep = alphaStep;
	}

	public Sprite getTexture() {
		return this.texture;
	}

	public float getStartWidth() {
		return startWidth;
	}

	public void setPositionStep(Vector3 positionStep2) {
		this.positionStep = positionStep2;
	}

	public float getEndWidth() {
		return endWidth;
	}

	public void setTransform(Spawner transform) {
		this.transform = transform;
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

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public int getLayer() {
		return layer;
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
		clone.setAlphaStep(alphaStep);
		clone.setEndWidth(endWidth);
		clone.setEndAlpha(endAlpha);
		clone.setEndScale(endScale);
		clone.setEndPosition(endPosition);
		clone.setOffset(offset);
		clone.setDuration(duration);
		clone.setParticleCount(particleCount);
		clone.setScaleStep(scaleStep);
		clone.setLayer(layer);
		clone.setTransform(transform);
		clone.setTexture(texture);
		clone.setStartWidth(startWidth);
		clone.setStartAlpha(startAlpha);
		clone.setStartScale(startScale);
		clone.setStartPosition(startPosition);
		clone.setPositionStep(positionStep);
		return clone;
	}

}
