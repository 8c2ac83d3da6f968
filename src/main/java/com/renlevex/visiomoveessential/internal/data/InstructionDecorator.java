/*
 * Base for instruction decorators. Every hook here does nothing, and subclasses override the ones
 * they need.
 */
package com.renlevex.visiomoveessential.internal.data;

public class InstructionDecorator {
    public InstructionDecorator() {

    }

    public void refresh() {

    }

    public void onIndexChanged(int index) {

    }

    public void setDoneCallback(Runnable callback) {

    }

    public void setVisible(boolean visible) {

    }
}
