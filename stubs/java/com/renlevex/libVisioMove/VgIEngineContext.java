// Stands in for the map engine (libVisioMove): the context handed to post-draw callbacks.
package com.renlevex.libVisioMove;

public class VgIEngineContext {
}
