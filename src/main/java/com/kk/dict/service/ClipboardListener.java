package com.kk.dict.service;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.kk.dict.provider.SettingsStore;

/**
 * Forwards each new clipboard text to FloatingWindowService, but only while floating search is
 * allowed in settings.
 */
class ClipboardListener implements ClipboardManager.OnPrimaryClipChangedListener {
  final WorkService service;
  final ClipboardManager clipboardManager;

  ClipboardListener(WorkService service, ClipboardManager clipboardManager) {
    this.service = service;
    this.clipboardManager = clipboardManager;
  }

  @Override
  public void onPrimaryClipChanged() {
    if (SettingsStore.isAllowFloatingSearch(service)) {
      long nowTime = System.currentTimeMillis();
      ClipData clipData = clipboardManager.getPrimaryClip();
      String copyed = service.getClipboardText(clipData);
      // Empty text is dropped before it can touch the duplicate-detection state.
      if (copyed.isEmpty()) {
        return;
      }
      // The same text within 500 ms is treated as one copy. For example, a repeat at 300 ms is
      // dropped, while one at 600 ms or any different text is forwarded.
      if (!copyed.equals(service.lastCopiedText) || nowTime - service.lastClipTime >= 500L) {
        service.lastClipTime = nowTime;
        Log.d(WorkService.TAG, "onPrimaryClipChanged: copyed value: " + copyed);
        service.lastCopiedText = copyed;
        // 把复制的文本交给悬浮窗服务处理
        Intent splitIntent = new Intent();
        splitIntent.setComponent(new ComponentName(service, FloatingWindowService.class));
        splitIntent.putExtra("clipboardvalue", copyed);
        service.startService(splitIntent);       
      } else {
        Log.e(WorkService.TAG, "onPrimaryClipChanged: copyed is empty or duplicated");
      }
    }
  }
}
