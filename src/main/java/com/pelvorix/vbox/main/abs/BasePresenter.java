/*
 * Both lifecycle hooks are empty defaults, so presenters override only what they need.
 */
package com.pelvorix.vbox.main.abs;

/**
 * Presenter side of the screens' MVP pairs: started when its view is ready, stopped when it goes.
 */
public interface BasePresenter {
    default void start() {
    }

    default void stop() {
    }
}
