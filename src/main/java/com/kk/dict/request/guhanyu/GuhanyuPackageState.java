package com.kk.dict.request.guhanyu;

import com.kk.dict.ancient.AncientDatabase;

public class GuhanyuPackageState {
    private static GuhanyuPackageState sInstance;

    public static GuhanyuPackageState getInstance() {
        if (sInstance == null) {
            sInstance = new GuhanyuPackageState();
        }
        return sInstance;
    }

    private GuhanyuPackageState() {
    }

    public String getFileName() {
        return AncientDatabase.getInstance().getFileName();
    }

    /**
     * @return true if the database is there and can be opened
     */
    public boolean isReady() {
        return AncientDatabase.getInstance().databaseExists() && AncientDatabase.getInstance().getVersion() > 0;
    }

    /**
     * @return true if the installed database is too old for this app
     */
    public boolean needsUpdate() {
        return AncientDatabase.getInstance().needsRebuild();
    }
}
