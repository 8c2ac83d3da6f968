/*
 * An "Error" signal carrying a message string. The message stays null when the no-argument
 * constructor is used.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

@Signal(name = "Error")
public class ErrorSignal extends AbstractSignal {

    public ErrorSignal() {
    }

    public ErrorSignal(String msg) {
        this.message = msg;
    }

    public String message;
}
