package com.kk.dict.user.model;

import java.util.List;

/**
 * 发现页顶部的轮播图。status 为 200 表示成功，version 是轮播数据的版本。
 */
public class BannerResponse {

    public int status;
    public int version;
    public List<BannerItem> items;

    public BannerResponse() {
    }

    /**
     * 一张轮播图。linkType：1 资讯文章（categoryId、targetId），2 专题（targetId），
     * 3 网页（url），4 下载（url），5 应用内页面（url 为 "类名?key=value&key=value"）
     */
    public static class BannerItem {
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
