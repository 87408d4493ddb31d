/*
 * Holds one user's favorites as read from or sent to the sync server, tagged with a format
 * version.
 */
package com.kk.dict.user;

import com.kk.dict.user.favorite.FavoriteInfo;

import java.util.List;

public class FavoriteSnapshot {

    public int version;
    public String userId;
    public List<FavoriteInfo> favorites;

    public FavoriteSnapshot() {

    }

}
