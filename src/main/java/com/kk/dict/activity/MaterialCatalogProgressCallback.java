/*
 * Receives the result of the asynchronous task that quits one catalog item's study plan. On
 * success it clears the item's plan and progress and asks the adapter to redraw that item; on
 * failure it logs an error.
 */
package com.kk.dict.activity;

import com.kk.dict.provider.AsyncDictBase;
import com.kk.dict.utils.LogUtils;

class MaterialCatalogProgressCallback implements AsyncDictBase.DataCallback {
    final MaterialCatalogActivity.MaterialListAdapter.DeletePlanClickListener parentHolder;
    final MaterialCatalogActivity.CatalogItem item;

    MaterialCatalogProgressCallback(MaterialCatalogActivity.MaterialListAdapter.DeletePlanClickListener parentHolder, MaterialCatalogActivity.CatalogItem item) {
        this.parentHolder = parentHolder;
        this.item = item;
    }

    @Override
    public void onResult(int taskId, Object result){
        // 62: study plan quit task
        if(taskId == 62) {
            // The result is expected to be a Boolean; any other task id is ignored.
            boolean ok = (Boolean)result;
            if(ok) {
                item.studyPlan = null;
                item.progress = -1;
                parentHolder.adapter.sendUpdateMessage(item);
            } else {
                LogUtils.logError();
            }
            // Cleared after both success and failure, so the activity can start another operation
            // once any quit result arrives.
            parentHolder.adapter.activity.operating = false;
        }
    }
}
