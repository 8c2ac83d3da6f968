// Stands in for the map engine (libVisioMove): a tap on a geometry.
package com.renlevex.libVisioMove;

public class VgIGeometryEvent {
}
