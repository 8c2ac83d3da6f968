// Stands in for the map engine (libVisioMove): how a line's width is read.
package com.renlevex.libVisioMove;

public enum VgLineType {
    eGeometryConstantSize
}
