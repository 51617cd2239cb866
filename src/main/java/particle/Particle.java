/*
 * Holds one particle's color, scale, angle, position and velocity. update ages the particle one
 * tick and applies its preset's per-tick steps until the age reaches the preset duration, then
 * marks it dead. A particle built without a preset is not advanced by update and is driven from
 * outside through the setters, as ParticleSystem does.
 */
package particle;

import app.scene.EmitterPreset;
import particle.math.Vector3;

public class Particle {

    private int color;

    private Vector3 velocity;

    public void update() {
        // Particles from the five-value constructor have no preset and are not advanced here.
        if (spec == null)
            return;

        age++;

        // The particle dies on the tick its age reaches the duration, before that tick's steps
        // apply; for example, duration 3 gives two moving updates.
        if (age >= spec.getDuration()) {
            dead = true;
            return;
        }

        color += spec.getColorStep();
        scale += spec.getScaleStep();
        // Position moves by the current velocity before the velocity takes its own step.
        position.add(velocity);
        velocity.add(spec.getPositionStep());
        angle += spec.getWidthStep();

        if (spec.getOffset() != null)
            position.add(spec.getOffset());
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setVelocity(Vector3 velocity) {
        this.velocity = velocity;
    }

    private int age = 0;

    private EmitterPreset spec = null;

    private boolean dead = false;

    private Vector3 position;

    public EmitterPreset getSpec() {
        return spec;
    }

    public Particle(EmitterPreset effect, Vector3 offset) {
        // The preset's start position is cloned and used as the velocity, while the spawned point
        // plus offset becomes the position.
        this(effect.getStartColor(), effect.getStartScale(), effect.getStartPosition().clone(),
                effect.getSpawner().spawn(EmitterPreset.random).add(offset), effect.getStartWidth());

        this.spec = effect;
    }

    public Particle(int color, float scale, Vector3 v, Vector3 position, float angle) {
        this.color = color;
        this.scale = scale;
        velocity = v;
        this.position = position;
        this.angle = angle;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAge() {
        return age;
    }

    public float getScale() {
        return scale;
    }

    private float scale;

    public Vector3 getPosition() {
        return position;
    }

    public Vector3 getVelocity() {
        return velocity;
    }

    public float getAngle() {
        return angle;
    }

    private float angle;

    public int getColor() {
        return color;
    }

    public void setPosition(Vector3 position) {
        this.position = position;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public boolean isDead() {
        return dead;
    }

    public void setScale(float f) {
        this.scale = f;
    }

}
