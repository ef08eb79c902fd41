/*
 * Process-wide static cache of posts and category data. The posts map, keyed by pid, holds the
 * only MessageBean objects. The home, upload and collect lists hold only pids, in display order.
 * Each get*Image call clears its shared output list and refills it by looking each pid up in the
 * map, so a bean changed in the map shows in every list. The reload* methods replace a list, the
 * load* methods append or insert at the front, and the remove* methods drop a pid.
 */
package com.lanvivio.yixueyingxiang.bean;

import com.lanvivio.yixueyingxiang.net.response.CategoryResp;
import com.lanvivio.yixueyingxiang.net.response.HomeResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 缓存数据收集
 */
public class CacheModel {

    /**
     * Null until setCategoryData is called. resetCategoryData allows null, but SelectedSpecialty
     * and SelectedAnatomy call through it directly.
     */
    private static CategoryResp CategoryData;
    /**
     * static Map 存储图片总记录
     * 以pid为key,MessageBean为值
     */
    private static Map<String, MessageBean> posts = new HashMap<>();

    /**
     * static List 存储Home的posts
     */
    private static List<MessageBean> homePosts = new ArrayList<>();

    /**
     * static List 存储Upload的posts
     */
    private static List<MessageBean> uploadPosts = new ArrayList<>();

    /**
     * static List 存储Collect的posts
     */
    private static List<MessageBean> collectPosts = new ArrayList<>();

    /** static List 存储主页的图片id */
    private static List<String> homeListPid = new ArrayList<>();

    /** static List 存储上传页面的图片id */
    private static List<String> uploadListPid = new ArrayList<>();

    /** static List 存储收藏页面的图片id */
    private static List<String> collectListPid = new ArrayList<>();

    /**
     * One HomeResp object is reused: getHomeData overwrites its data and banner on each call, so
     * every caller holds the same instance.
     */
    private static HomeResp HomeData = new HomeResp();
    private static List<BannerBean> bannerList = new ArrayList<>();

    /**
     * 重置分科室、解剖部位所选状态
     */
    public static CategoryResp resetCategoryData() {
        // Clears the selected flag on every specialty and anatomy item in place and returns the
        // same object, or null if none is set.
        if (CategoryData != null) {
            int AnatomySize = CategoryData.getAnatomy().size();
            int SpecialtySize = CategoryData.getSpecialty().size();
            for (int i = 0; i < SpecialtySize; i++) {
                CategoryData.getSpecialty().get(i).setSelected(false);
            }
            for (int i = 0; i < AnatomySize; i++) {
                CategoryData.getAnatomy().get(i).setSelected(false);
            }

        }
        return CategoryData;
    }
    /**
     * position must be a valid index into getSpecialty(); the flag is set on the shared
     * CategoryData.
     */
    public static void SelectedSpecialty(int position){
        CategoryData.getSpecialty().get(position).setSelected(true);
    }
    public static void SelectedAnatomy(int position){
        CategoryData.getAnatomy().get(position).setSelected(true);
    }

    public static CategoryResp getCategoryData() {
        return CategoryData;
    }

    public static void setCategoryData(CategoryResp categoryData) {
        CategoryData = categoryData;
    }

    /**
     * 缓存Posts
     * @param imgs
     */
    public static void cachePosts(List<MessageBean> imgs) {
        // A later bean with an existing pid replaces the earlier one, so every list that holds
        // that pid now resolves to the new object.
        for (MessageBean bean : imgs) {
            posts.put(bean.getPid(), bean);
        }
    }

    /**
     * 缓存Post
     * @param img
     */
    public static void cachePosts(MessageBean img) {
        posts.put(img.getPid(), img);
    }

    /**
     * 将所有缓存Post的fav_status置0
     */
    public static void  updateStateImage() {
        // The beans are changed in place, and the put stores the same reference back. Every list
        // built from the map sees fav_status 0 afterwards.
        Set<String> pids = posts.keySet();
        for (String pid:pids) {
            MessageBean bean = posts.get(pid);
            bean.setFav_status(0);
            posts.put(pid, bean);
        }
    }

    /**
     * 将所有缓存Post的flag置为false
     */
    public static void updateProgressBar() {
        Set<String> pids = posts.keySet();
        for (String pid:pids) {
            MessageBean bean = posts.get(pid);
            bean.setFlag(false);
            posts.put(pid, bean);
        }
    }

    /**
     * 缓存主页的图片List 并缓存pid(相对于post cache 同名替换更新)
     * @param imgs
     */
    public static void loadHomePosts(List<MessageBean> imgs){
        // pids are appended without a duplicate check. Example: home [a,b] loaded with [b,c]
        // becomes [a,b,b,c].
        cachePosts(imgs);
        for (int i = 0; i < imgs.size(); i++) {
            String pid = imgs.get(i).getPid();
            homeListPid.add(pid);
        }
    }

    /**
     * 删除某一项
     * @param pid
     */
    public static void removeHome(String pid) {
        // List.remove(Object) drops only the first matching pid. homePosts is then rebuilt, and
        // the call's result is not used here.
        homeListPid.remove(pid);
        getHomeImage();
    }

    /**
     * 重载
     * @param imgs
     * @return
     */
    public static List<MessageBean> reloadHome(List<MessageBean> imgs) {
        // Clearing first makes the new list replace the old order instead of appending to it.
        homeListPid.clear();
        loadHomePosts(imgs);
        return getHomeImage();
    }

    /**
     * data.getData() is iterated, so it must be non-null. A null banner list leaves bannerList
     * empty rather than keeping old banners.
     */
    public static HomeResp reloadHomeData(HomeResp data) {
        homeListPid.clear();
        loadHomePosts(data.getData());

        bannerList.clear();
        if (data.getBanner() != null) {
            bannerList.addAll(data.getBanner());
        }
        return getHomeData();
    }

    /**
     * 返回主页图片list
     * @return
     */
    public static List<MessageBean> getHomeImage(){
        // homePosts is cleared and refilled, so a list returned by an earlier call changes too.
        homePosts.clear();
        for (int i = 0; i < homeListPid.size(); i++) {
            String pid = homeListPid.get(i);
            MessageBean bean = posts.get(pid);
            homePosts.add(bean);
        }
        return homePosts;
    }

    /**
     * Rebuilds homePosts the same way as getHomeImage. It then attaches that list and the shared
     * bannerList to HomeData by reference.
     */
    public static HomeResp getHomeData() {
        homePosts.clear();
        for (int i = 0; i < homeListPid.size(); i++) {
            String pid = homeListPid.get(i);
            MessageBean bean = posts.get(pid);
            homePosts.add(bean);
        }
        //add banner
        HomeData.setData(homePosts);
        HomeData.setBanner(bannerList);
        return HomeData;
    }

    /**
     * 缓存发布文章List 并缓存pid(相对于post cache 同名替换更新)
     * @param imgs
     */
    public static void loadUpload(List<MessageBean> imgs){
        cachePosts(imgs);
        for (int i = 0; i < imgs.size(); i++) {
            String pid = imgs.get(i).getPid();
            uploadListPid.add(pid);
        }
    }
    /**
     * 上传完成插入上传图片咋第一位
     * @param img
     */
    public static void loadUpload(MessageBean img){
        cachePosts(img);
        String pid = img.getPid();
        // Insertion at index 0 shows the newest upload first. Example: [a,b] plus c becomes
        // [c,a,b].
        uploadListPid.add(0, pid);
    }
    /**
     * GET发布文章的List
     * @return
     */
    private static List<String> getUpload(){
        return uploadListPid;
    }

    /**
     * 删除某一项
     * @param pid
     */
    public static void removeUpload(String pid) {
        uploadListPid.remove(pid);
        getUploadImage();
    }

    /**
     * 重载
     * @param imgs
     * @return
     */
    public static List<MessageBean> reloadUpload(List<MessageBean> imgs) {
        uploadListPid.clear();
        loadUpload(imgs);
        return getUploadImage();
    }

    /**
     * 返回更新图片list
     * @return
     */
    public static List<MessageBean> getUploadImage(){
        // uploadPosts is cleared and refilled in pid order, so a list returned by an earlier call
        // changes too.
        List<String> list = getUpload();
        uploadPosts.clear();
        for (int i = 0; i < list.size(); i++) {
            String pid = list.get(i);
            MessageBean bean = posts.get(pid);
            uploadPosts.add(bean);
        }
        return uploadPosts;
    }

    /**
     * 缓存收藏的图片List 并缓存pid(相对于post cache 同名替换更新)
     * @param imgs
     */
    public static void loadCollect(List<MessageBean> imgs){
        cachePosts(imgs);
        for (int i = 0; i < imgs.size(); i++) {
            String pid = imgs.get(i).getPid();
            collectListPid.add(pid);
        }
        // Writes the running count to standard output.
        System.out.println("collect size:"+collectListPid.size());
    }
    /**
     * 插入放在第一位
     * @param img
     */
    public static void loadCollect(MessageBean img){
        cachePosts(img);
        String pid = img.getPid();
        // Inserts at the front, like the single-bean loadUpload.
        collectListPid.add(0, pid);
    }
    /**
     * GET收藏的List
     * @return
     */
    private static List<String> getCollect(){
        return collectListPid;
    }

    /**
     * 删除某一项
     * @param pid
     */
    public static void removeCollect(String pid) {
        collectListPid.remove(pid);
        getCollectImage();
    }
    /**
     * 重载
     * @param imgs
     * @return
     */
    public static List<MessageBean> reloadCollect(List<MessageBean> imgs) {
        collectListPid.clear();
        loadCollect(imgs);
        return getCollectImage();
    }
    /**
     * 返回更新图片list
     * @return
     */
    public static List<MessageBean> getCollectImage(){
        List<String> list = getCollect();
        // collectPosts is reused across calls, like homePosts and uploadPosts.
        collectPosts.clear();
        for (int i = 0; i < list.size(); i++) {
            String pid = list.get(i);
            MessageBean bean = posts.get(pid);
            collectPosts.add(bean);
        }
        return collectPosts;
    }

    /**
     * 返回Post
     * @param pid
     * @return MessageBean
     */
    public static MessageBean getPosts(String pid) {
        // Returns null for a pid that was never cached.
        return posts.get(pid);
    }

}
