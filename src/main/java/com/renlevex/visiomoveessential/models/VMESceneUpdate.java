/*
 * Static factories that build a scene update for a new view mode, each returning a ViewModeUpdate
 * whose building and floor IDs are both null or carry just one of them.
 */
package com.renlevex.visiomoveessential.models;

import com.renlevex.visiomoveessential.enums.VMEViewMode;
import com.renlevex.visiomoveessential.internal.data.ViewModeUpdate;

/**
 * <code>VMESceneUpdate</code> represents an update of the scene.
 */

public class VMESceneUpdate {
	public  static VMESceneUpdate newViewMode(VMEViewMode viewMode){
		return new ViewModeUpdate(viewMode, null, null);
	}
	public static VMESceneUpdate newViewModeBuildingID(VMEViewMode viewMode, String buildingID){
		return new ViewModeUpdate(viewMode, buildingID, null);
	}
	/**
	 * The building ID stays null here, so only the floor is named.
	 */
	public static VMESceneUpdate newViewModeFloorID(VMEViewMode viewMode, String floorID){
		return new ViewModeUpdate(viewMode, null, floorID);
	}
}
