// Stand-in for the route-search service's drive step: length (m), duration (s) and traffic pieces.
package com.amap.api.services.route;

import java.util.List;

public class DriveStep {
	private final float distance;
	private final float duration;
	private final List<TMC> tmcs;

	DriveStep(float distance, float duration, List<TMC> tmcs) {
		this.distance = distance;
		this.duration = duration;
		this.tmcs = tmcs;
	}

	public float getDistance() {
		return distance;
	}

	public float getDuration() {
		return duration;
	}

	public List<TMC> getTMCs() {
		return tmcs;
	}
}
