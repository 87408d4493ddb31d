package com.kk.dict.provider;

import com.kk.dict.provider.StudyPlanTable.StudyPlanInfo;

import java.util.Comparator;

public class PlanComparator implements Comparator<StudyPlanInfo> {

	/**
	 * @param thread the worker thread that sorts the list (the plans are read
	 *            and sorted there)
	 */
	public PlanComparator(WorkerThread thread) {
	}

	@Override
	public int compare(StudyPlanInfo lhs, StudyPlanInfo rhs) {
		if (lhs.time == rhs.time) {
			return rhs.id - lhs.id;
		}
		return lhs.time < rhs.time ? 1 : -1;
	}
}
