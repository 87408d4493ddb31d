/*
 * Writes the server's description of a resource into its DownloadTable row, inserting the row when
 * none exists and otherwise overwriting it. In both cases the local download version is reset to
 * the server's and the downloaded size to 0.
 */
package com.kk.dict.download;

import android.text.TextUtils;

import com.kk.dict.provider.DownloadTable;
import com.kk.dict.utils.StorageUtils;
import com.kk.resource.ResourceService;

public class DownloadInfoStore {

	public static void saveDownloadInfo(String resourceName, ResourceService.ResourceInfo serviceInfo) {
		if (null == serviceInfo) {
			return;
		}

		DownloadTable.DownloadInfo curInfo = DownloadTable.getByResourceName(StorageUtils.appContext, resourceName);
		// An empty resourceName on the returned row means no row is stored yet, so the row is
		// filled and inserted.
		if (TextUtils.isEmpty(curInfo.resourceName)) {
			curInfo.resourceName = serviceInfo.resName;
			curInfo.serviceVersion = serviceInfo.version;
			curInfo.serviceUserVersion = serviceInfo.userVersion;
			curInfo.supportVersion = serviceInfo.supportVersion;
			curInfo.updateContent = serviceInfo.updateContent;
			curInfo.downloadUrl = serviceInfo.url;
			curInfo.resourceSize = serviceInfo.size;
			curInfo.resourceMd5 = serviceInfo.md5;
			curInfo.localDownloadVersion = serviceInfo.version;
			curInfo.localDownloadedSize = 0;
			curInfo.patchUpdate = false;

			DownloadTable.insert(StorageUtils.appContext, curInfo);
		} else {
			// While a download for this name runs, the row is left alone, because resetting
			// localDownloadedSize to 0 would discard the size the running task has stored.
			if (DictResourceHelper.isTaskRunning(resourceName)) {
				return;
			}

			curInfo.resourceName = serviceInfo.resName;
			curInfo.serviceVersion = serviceInfo.version;
			curInfo.serviceUserVersion = serviceInfo.userVersion;
			curInfo.supportVersion = serviceInfo.supportVersion;
			curInfo.updateContent = serviceInfo.updateContent;
			curInfo.downloadUrl = serviceInfo.url;
			curInfo.resourceSize = serviceInfo.size;
			curInfo.resourceMd5 = serviceInfo.md5;
			curInfo.localDownloadVersion = serviceInfo.version;
			curInfo.localDownloadedSize = 0;
			curInfo.patchUpdate = false;

			DownloadTable.updateByResourceName(StorageUtils.appContext, resourceName, curInfo);
		}
	}

}
