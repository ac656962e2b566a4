package com.telbelor;

/** The activity that PlacementController reports to. */
public interface IPlacementActivity {
	/** Placement content closed, or failed to show. */
	void onPlacementContentClosed();
}
