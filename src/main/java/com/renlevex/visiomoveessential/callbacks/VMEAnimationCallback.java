package com.renlevex.visiomoveessential.callbacks;

/**
 *  Callback handling the completion of a flyover, a placeSell or a switchFloor animation.
 */
public interface VMEAnimationCallback {

    /**
     * Called at the end of a flyover, placeSell or switchFloor animation.
     */
    void didFinish();
}
