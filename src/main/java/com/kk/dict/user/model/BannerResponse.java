/*
 * Gson target for the reply of NewsApi.getBannerList: a status that must be 200, a version, and
 * the carousel items. Each item's linkType decides which of url, targetId and categoryId applies.
 * Public fields and no-argument constructors let Gson fill them by name.
 */
package com.kk.dict.user.model;

import java.util.List;

public class BannerResponse {

    public int status;
    public int version;
    public List<BannerItem> items;

    public BannerResponse() {
    }

    public static class BannerItem {
        /* 1 资讯文章（categoryId、targetId），2 专题（targetId），3 网页（url），4 下载（url），
           5 应用内页面（url 为 "类名?key=value&key=value"） */
        public int linkType;
        public String title;
        public String imageUrl;
        public String url;
        public String targetId;
        public String categoryId;
        public String categoryName;

        public BannerItem() {
        }
    }
}
