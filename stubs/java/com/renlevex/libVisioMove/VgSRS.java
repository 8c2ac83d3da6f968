// Stands in for the map engine (libVisioMove): a spatial reference system; the stand-in has one, WGS84, shared by scene and layers.
package com.renlevex.libVisioMove;

public class VgSRS {
}
