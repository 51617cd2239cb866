package app.form;

import app.config.Profile;

public class FormOptions {
	public String title;
	public String subtitle;
    public int priority;
    public boolean enabled = true;
    public boolean cached;
    public Profile formatter;
    public boolean visible;
    public boolean silent;
    public long startTime;
    public int maxItems, timeoutSeconds, retryCount = 2;
    
    public FormOptions(String text, String text2, int priorityProfiler, boolean slowable, boolean shouldCache, boolean shouldDisplay, long startTime, int retryCount, boolean shouldBePlacedInBuild, int expectedRetByteCount, int metricLimit) {
        this.title = text;
        this.subtitle = text2;
    	this.priority = priorityProfiler;
    	this.enabled = slowable;
    	this.cached = shouldCache;
    	this.visible = shouldDisplay;
    	this.startTime = startTime;
        this.retryCount = retryCount;
        this.silent = shouldBePlacedInBuild;
        this.maxItems = expectedRetByteCount;
        this.timeoutSeconds = metricLimit;
    }

	public FormOptions(String text, String text2) {
        this.title = text;
        this.subtitle = text2;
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
