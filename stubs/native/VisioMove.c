/* Stand-in for the map engine's native library: the Java stand-in in stubs/java does the work, so this holds nothing. */
