/*
 * Implementers receive Slider changes through onChange and report their on state through isOn.
 */
package app.config;

public interface Switchable {
    void onChange(Slider slider);
    
    boolean isOn();
}
