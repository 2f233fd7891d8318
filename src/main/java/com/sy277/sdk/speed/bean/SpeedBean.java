package com.sy277.sdk.speed.bean;

/**
 * The speed modes the engine is started with.
 */
public class SpeedBean {
    public boolean engine;//引擎加速
    public boolean clock;//挂机加速
    public boolean time;//时间加速

    public SpeedBean() {
    }

    public SpeedBean(boolean engine, boolean clock, boolean time) {
        this.engine = engine;
        this.clock = clock;
        this.time = time;
    }
}
