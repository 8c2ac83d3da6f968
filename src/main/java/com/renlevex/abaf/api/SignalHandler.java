package com.renlevex.abaf.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public inner class of a component as the handler of a signal class. It receives every
 * broadcast signal of that class or of a subclass.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SignalHandler {
    /**
     * Matched with isInstance, so a superclass or interface named here also catches every signal
     * that extends or implements it.
     */
    Class<? extends AbstractSignal> signal();
}
