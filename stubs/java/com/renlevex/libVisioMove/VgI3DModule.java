// Stands in for the map engine (libVisioMove): the 3D module; the SDK only keeps it.
package com.renlevex.libVisioMove;

public class VgI3DModule {
}
