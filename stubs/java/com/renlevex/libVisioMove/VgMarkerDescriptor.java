// Stands in for the map engine (libVisioMove): the base of what a marker is made from.
package com.renlevex.libVisioMove;

public class VgMarkerDescriptor {
}
