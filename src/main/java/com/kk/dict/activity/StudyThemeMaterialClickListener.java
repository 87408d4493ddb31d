/*
 * Opens MaterialListActivity for the material category captured at construction, passing its id
 * under the "material_id" extra.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.view.View;

import com.kk.dict.request.material.cover.MaterialCategory;

class StudyThemeMaterialClickListener implements View.OnClickListener{
	
	final StudyThemeActivity activity;
	final MaterialCategory material;
	
	StudyThemeMaterialClickListener(StudyThemeActivity activity, MaterialCategory material) {
		this.activity = activity;
		this.material = material;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, MaterialListActivity.class);
		intent.putExtra("material_id",
				material.id);
		activity.startActivity(intent);
	}
}
