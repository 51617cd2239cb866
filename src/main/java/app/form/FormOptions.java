/*
 * Holds settings for a form: a title and subtitle plus flags, limits and timing values. The full
 * constructor takes each value, while the two-argument one fills in defaults. Neither constructor
 * sets profile, so it stays null until assigned.
 */
package app.form;

import app.config.Profile;

public class FormOptions {
	public String title;
	public String subtitle;
    public int priority;
    public boolean enabled = true;
    public boolean cached;
    public Profile profile;
    public boolean visible;
    public boolean silent;
    public long startTime;
    /**
     * Only retryCount has an initializer; both constructors assign all three fields anyway.
     */
    public int maxItems, timeoutSeconds, retryCount = 2;
    
    public FormOptions(String title, String subtitle, int priority, boolean enabled, boolean cached, boolean visible, long startTime, int retryCount, boolean silent, int maxItems, int timeoutSeconds) {
        this.title = title;
        this.subtitle = subtitle;
    	this.priority = priority;
    	this.enabled = enabled;
    	this.cached = cached;
    	this.visible = visible;
    	this.startTime = startTime;
        this.retryCount = retryCount;
        this.silent = silent;
        this.maxItems = maxItems;
        this.timeoutSeconds = timeoutSeconds;
    }

	/**
	 * Defaults are priority 1, enabled false (overriding the field initializer), hidden, maxItems
	 * -1, timeoutSeconds 60, retryCount 2 and startTime 0.
	 */
	public FormOptions(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        this.priority = 1;

        this.enabled = false;
        this.cached = false;
        this.visible = false;
        this.startTime = 0;
        this.retryCount = 2;
        this.silent = false;
        this.maxItems = -1;
        this.timeoutSeconds = 60;
        
    }
}
