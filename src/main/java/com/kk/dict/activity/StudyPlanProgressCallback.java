/*
 * Receives updates from the asynchronous study plan install task for one catalog item. Values from
 * 0 to 100 are stored as progress; a value above 100 marks completion and carries the plan id as
 * value minus 100.
 */
package com.kk.dict.activity;

import com.kk.dict.provider.AsyncDictBase;
import com.kk.dict.provider.StudyPlanTable;
import com.kk.dict.utils.LogUtils;

class StudyPlanProgressCallback implements AsyncDictBase.DataCallback {
    final MaterialCatalogActivity.MaterialListAdapter.AddPlanClickListener parentHolder;
    final MaterialCatalogActivity.CatalogItem item;
    final StudyPlanTable.StudyPlanInfo studyPlan;

    StudyPlanProgressCallback(MaterialCatalogActivity.MaterialListAdapter.AddPlanClickListener parentHolder, MaterialCatalogActivity.CatalogItem item, StudyPlanTable.StudyPlanInfo studyPlan) {
        this.parentHolder = parentHolder;
        this.item = item;
        this.studyPlan = studyPlan;
    }

    @Override
    public void onResult(int taskId, Object result) {
        // 61: study plan install task; values above 100 carry the new plan id
        if (taskId == 61){
            int value = ((Integer)result).intValue();
            // For example, 105 sets progress to 100, gives the plan id 5 and attaches the plan;
            // only this branch releases the operating flag.
            if(value > 100) {
                item.progress = 100;
                studyPlan.id = value - 100;
                item.studyPlan = studyPlan;
                parentHolder.adapter.sendUpdateMessage(item);
                parentHolder.adapter.activity.operating = false;
            } else if(value >= 0) {
                item.progress = value;
                parentHolder.adapter.sendUpdateMessage(item);
            } else {
                // A negative value only logs an error and leaves the item unchanged.
                LogUtils.logError();
            }
        }
    }
}
