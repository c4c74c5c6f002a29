/*
 * Computes a pose for the eight cells of a PaperScene from the SegmentLayout segments. solvePose
 * configures the layout and clamps each segment into the middle band of the area. It then turns
 * each segment into a cell offsetX (its midpoint) and an alpha (half its width minus 10), clamps
 * the angles, and fills the empty cells with the average. Finally it stores a rest pose and a
 * target pose, which interpolateLegs later blends. A segment whose min equals 1.0E6 counts as
 * absent, and a cell with negative alpha counts as missing until fillMissingLegs runs.
 */
package com.cyveria.game;

// Lays out the 8 cells of the paper scene from the segment layout
class RoachSolver {
	
	private PaperScene rig;
	
	RoachSolver(PaperScene rig) {
		this.rig = rig;
	}
	
	// Generate layout
	private void placeAnchors() {
		// Splits the area height into 7 steps. For example, a height of 700 gives size 100,
		// halfSize 50, and minY 25 above offsetY.
		float size = rig.areaHeight / 7;
		float halfSize = size * 0.5f;
		float minY = rig.offsetY - 0.5f * halfSize;

        SegmentLayout.getInstance().configure(minY, halfSize, size, 8);
	}

    // Shifts the segments into the allowed range
	private void clampAnchors() {
		// The band runs from 35% to 65% of the width. For example, width 300 and offsetX 0 give
		// minX 105, maxX 195, maxWidth 90 and maxMinX 130.
		float minX = 0.35f*rig.areaWidth + rig.offsetX;
		float maxX = 0.65f*rig.areaWidth + rig.offsetX;
		float maxWidth = maxX - minX;
        float maxMinX = (rig.offsetX + 0.5f*rig.areaWidth) - 2f*rig.areaWidth/30f;
		        
        SegmentLayout segmentLayout = SegmentLayout.getInstance();
        
        for (int i = 0; i < 8; i++) {
    		Segment segment = segmentLayout.getSegment(i);
        	if (segment.min == 1.0E6f)
        		continue;
        	
        	// The width is capped first so that the shift below can fit the segment inside the
        	// band. The later maxMinX cap lowers min without moving max, which can widen the
        	// segment.
        	if (segment.max - segment.min > maxWidth) {
        		segment.max = segment.min + maxWidth;
        	}
        	if (segment.min < minX) {
        		float minShiftX = minX - segment.min;
        		segment.min += minShiftX;
        		segment.max += minShiftX;
        	}
        	else if (segment.max > maxX) {
        		float maxShiftX = segment.max - maxX;
        		segment.min -= maxShiftX;
        		segment.max -= maxShiftX;
        	}
        	// Keep the segment start at or below the limit
        	if (segment.min > maxMinX) {
        		segment.min = maxMinX;
        	}
        }
	}

    // Actual position of animated leg
	private void updateLegs() {
		SegmentLayout segmentLayout = SegmentLayout.getInstance();
		Cell[] cells = rig.columns;

		for (int i = 0; i < 8; i++) {
	    	Segment segment = segmentLayout.getSegment(i);
	    	if (segment.min == 1.0E6f) {
	    		// Uninitialized
	    		cells[i].offsetX = 0;
	    		cells[i].alpha = -1;
	    	}
	    	else {
	    		// offsetX is the midpoint measured from rig.offsetX. For example, a segment from
	    		// 120 to 160 gives alpha (40 − 10) / 2 = 15, which is raised to 18 later. Any
	    		// segment narrower than 10 gives a negative alpha and is treated as missing.
	    		cells[i].offsetX = (segment.min + segment.max)*0.5f - rig.offsetX;
	    		cells[i].alpha = (segment.max - segment.min - 10.0f)*0.5f;
	    	}
		}
	}

	private void clampLegAngles(float minAngle, float maxAngle) {
		Cell[] cells = rig.columns;
		
		for (int i = 0; i < 8; i++) {
			// Negative alphas are left alone so that fillMissingLegs can still find them.
			if (cells[i].alpha >= 0) {
				if (cells[i].alpha < minAngle) {
					cells[i].alpha = minAngle;
				}
				else if (cells[i].alpha > maxAngle) {
					cells[i].alpha = maxAngle;
				}
			}
		}
	}
	
	private float averageLegAngle() {
		Cell[] cells = rig.columns;
		float sum = 0;
		int cnt = 0;
		
		// The end cells 0 and 7 are left out. With no valid inner cell the result is 0.
		for (int i = 1; i < 7; i++) {
			if (cells[i].alpha >= 0) {
				sum += cells[i].alpha;
				cnt++;
			}
		}
		
		return (cnt > 0) ? sum/cnt : 0;
	}

	private float averageLegY() {
		Cell[] cells = rig.columns;
		float sum = 0;
		int cnt = 0;
		
		for (int i = 1; i < 7; i++) {
			if (cells[i].alpha >= 0) {
				sum += cells[i].offsetX;
				cnt++;
			}
		}
		
		return (cnt > 0) ? sum / cnt : 0;
	}

	private void fillMissingLegs(float targetY) {
		Cell[] cells = rig.columns;
		
		for (int i = 0; i < 8; i++) {
			if (cells[i].alpha < 0) {
				// Missing cells take the average offset and the lowest allowed angle, 18.
				cells[i].offsetX = targetY;
				cells[i].alpha = 18.0f;
			}
		}		
	}

    // Pulls every cell's angle towards the target by the given amount
	private void pullLegAngles(float target, float amount) {
		Cell[] cells = rig.columns;

		for (int i = 0; i < 8; i++) {
            // An amount of 0 changes nothing, 1 snaps to the target, and 0.75 moves three quarters
            // of the way; for example, alpha 20 pulled toward 30 becomes 27.5.
            float d = (target - cells[i].alpha);
			cells[i].alpha += d * amount;
		}
	}
    
    // Pulls every cell's offset towards the target by the given amount
	private void pullLegHeights(float target, float amount) {
		Cell[] cells = rig.columns;

		for (int i = 0; i < 8; i++) {
            float d = (target - cells[i].offsetX);
			cells[i].offsetX += d * amount;
		}
	}

	private void findHighestLeg() {
		Cell[] cells = rig.columns;
		float maxAlpha = -1;
		for (int i = 0; i < 8; i++) {
			// The strict comparison means that on a tie the lowest index wins.
			if (cells[i].alpha > maxAlpha) {
				maxAlpha = cells[i].alpha;
				rig.nearestColumn = i;
			}
		}
	}

    // Stores the current pose as the start pose
	private void saveRestPose() {
		Cell[] cells = rig.columns;
		for (int i = 0; i < 8; i++) {
			cells[i].restAlpha = cells[i].alpha;
			cells[i].restOffsetX = cells[i].offsetX;
		}
	}

    // Stores the current pose as the target pose
    private void saveTargetPose() {
		Cell[] cells = rig.columns;
		for (int i = 0; i < 8; i++) {
			cells[i].targetAlpha = cells[i].alpha;
			cells[i].targetOffsetX = cells[i].offsetX;
		}		
	}

	private void relaxLegs(float amount) {
		setEndSegment(amount, false);  // top
		setEndSegment(amount, true);  // bottom
	}

    // Copies the neighbouring cell into the end cell, with the angle reduced by amount
	void setEndSegment(float amount, boolean bottom) {
	    Cell[] cells = rig.columns;
	    if (bottom) {
        	// The end cell copies its neighbour's offset. relaxLegs passes 0, so the angles match
        	// exactly.
        	float target = cells[1].alpha - amount;
        	cells[0].alpha = target;
	        cells[0].offsetX = cells[1].offsetX;
	    }
	    else {
        	float target = cells[6].alpha - amount;
        	cells[7].alpha = target;
	        cells[7].offsetX = cells[6].offsetX;
	    } 
	}

    // Lerps between the start and the target pose
	void interpolateLegs(float root) {
		Cell[] cells = rig.columns;
		float rootNode = root;
		for (int i = 0; i < 8; i++) {
			// A root of 0 gives the rest pose and 1 gives the target pose.
			cells[i].alpha = cells[i].restAlpha + (cells[i].targetAlpha - cells[i].restAlpha)*rootNode;
			cells[i].offsetX = cells[i].restOffsetX + (cells[i].targetOffsetX - cells[i].restOffsetX)*rootNode;
		}
	}

    // Solves the cell pose from the segment layout
	void solvePose(boolean toRest) {

        placeAnchors();
        clampAnchors();
        updateLegs();
        clampLegAngles(18.0f, 35.0f);

        float averageY = averageLegY();
        fillMissingLegs(averageY);

        float averageAngle = averageLegAngle();

        saveRestPose();

        pullLegHeights(averageY, 0.75f);
        pullLegAngles(averageAngle, 0.75f);
        relaxLegs(0);
        saveTargetPose();

        // Restores the rest pose; the pulls with amount 0 leave it unchanged. relaxLegs then
        // copies the end cells, and the result is stored as the rest pose. The target is the pose
        // pulled 0.75 of the way toward the averages.
        interpolateLegs(0);
        pullLegHeights(averageY, 0);
        pullLegAngles(averageAngle, 0);
        relaxLegs(0);
        saveRestPose();
      
        findHighestLeg();
        
        if (toRest) {
        	rig.state = 3;
        }
	}

	// Resets the scene to its initial pose
	void reset() {
		rig.tilt = 0;
		rig.gap = 0;

		rig.angleFactor = 0;
		// sliceAngle comes out at about 21.82 for eight slices.
		rig.maxAngle = 174.53f;
		rig.sliceAngle = rig.maxAngle / 8.0f;
		rig.segmentCount = 8;
		
		Cell[] cells = rig.columns;
		for (int i = 0; i < 8; i++) {
			Cell cell = cells[i];
			cell.alpha = 25.0f;
			cell.offsetX = rig.areaWidth*0.5f;
			cell.roll[0] = 1;
			cell.roll[1] = 1;
			cell.rollTarget[0] = 1;
			cell.rollTarget[1] = 1;
		}
		
		// Every cell, including the 25 set in the loop above, ends up at 40.7.
		float angle = 40.7f;
		cells[0].alpha = angle;
		cells[7].alpha = angle;
		
		cells[1].alpha = angle;
		cells[6].alpha = angle;

		cells[2].alpha = angle;
		cells[5].alpha = angle;
		
		cells[3].alpha = angle;
		cells[4].alpha = angle;
		
		// The rest and target poses are identical, so interpolateLegs has no effect until
		// solvePose runs.
		saveRestPose();
		saveTargetPose();
		findHighestLeg();
	
		rig.refreshGeometry();
		
		rig.state = 7;
	}
}
