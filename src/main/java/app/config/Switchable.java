package app.config;

public interface Switchable {
    void setListener(Slider slider);
    
    boolean isOn();
}
