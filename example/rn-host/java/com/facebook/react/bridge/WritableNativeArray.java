/*
 * Stand-in for React Native's native side, under Robolectric only (the examples and the tests; never
 * in src/main): react-android's WritableNativeArray keeps its values in C++ (libreactnativejni), which a
 * plain JVM cannot load. This class has the same name and sits on the test classpath, which comes
 * before target/classes, so it is loaded instead; it keeps the values in Java, as JavaOnlyArray does.
 */
package com.facebook.react.bridge;

/**
 * Adds nothing, so every array behaves exactly as a JavaOnlyArray.
 */
public class WritableNativeArray extends JavaOnlyArray
{
}
