// Stand-in for the route-search service's walk path: its steps.
package com.amap.api.services.route;

import java.util.List;

public class WalkPath {
	private final List<WalkStep> steps;

	WalkPath(List<WalkStep> steps) {
		this.steps = steps;
	}

	public List<WalkStep> getSteps() {
		return steps;
	}
}
