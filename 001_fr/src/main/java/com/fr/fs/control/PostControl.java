package com.fr.fs.control;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.UserCache;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.List;

/**
 * Description: 职务控制中心
 *
 */
public class PostControl {

    /**
     * The first call creates the instance; every later call returns that same object.
     */
    private static PostControl postControl;

    public static PostControl getInstance() {
        if (postControl == null) {
            postControl = new PostControl();
        }
        return postControl;
    }

    /**
     * 根据id获得职务
     * @param id 职务id
     * @return 获得职务
     * @throws Exception 异常
     */
    public Post getPost(long id) throws Exception {
        return FSConfig.getInstance().getControl().getPostDAO().findByID(id);
    }
    
    /**
     * 根据职务名称获得职务
     * @param name 职务名
     * @return 获得职务
     * @throws Exception 异常
     */
    public Post getPostByName(String name) throws Exception {
        return FSConfig.getInstance().getControl().getPostDAO().findByPostName(name);
    }

    /**
     * 根据id获得职务名
     * @param id 职务id
     * @return 获得职务名
     * @throws Exception 异常
     */
    public String getPostName(long id) throws Exception {
        Post post = FSConfig.getInstance().getControl().getPostDAO().findByID(id);
        if (post != null) {
            return post.getPostname();
        }
        // Null when no post with this id is found.
        return null;
    }

     /**
     * 获得所有职务
     * @param containNoCheck 是否包含[无所谓]权限
     * @return 所有职务
     * @throws Exception 异常
     */
    public List getAllPost(boolean containNoCheck) throws Exception {
        List list = FSConfig.getInstance().getControl().getPostDAO().findAll();
        if (!containNoCheck) {
            if (list != null) {
                // The entry is matched through Post.equals against a Post built only from
                // getPostAllID, so the matching rule is whatever Post defines. The list returned
                // by the DAO is changed in place.
                list.remove(new Post(CompanyRoleControl.getInstance().getPostAllID()));
            }
        }
        return list;
    }

    /**
     * 获得所有职务信息
     * @param containNoCheck 是否包含[无所谓]权限
     * @return 所有职务信息
     * @throws Exception 异常
     */
    public JSONArray getAllPostInfo(boolean containNoCheck) throws Exception {
        JSONArray ja = new JSONArray();
        List list = this.getAllPost(containNoCheck);
        if (list != null) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                Post post = (Post) list.get(i);
                JSONObject postjson = post.createJSONConfig();
                // "value" gets a second, separately built JSON of the same post, so the outer
                // object is never put inside itself.
                postjson.put("value", post.createJSONConfig());
                ja.put(postjson);
            }
        }
        return ja;
    }

    /**
     * 增加一个职务
     * @param post 职务
     * @return 是否成功
     * @throws Exception 异常
     */
    public boolean addPost(Post post) throws Exception {
        if (post == null) {
            return false;
        }
        // As in addModule, the id is reset so that only a non-negative id after save counts as
        // added.
        post.setId(-1);
        FSConfig.getInstance().getControl().getPostDAO().save(post);
        return post.getId() >= 0;
    }

    /**
     * 删除一个职务
     * @param id 职务id
     * @return 是否成功
     * @throws Exception 异常
     */
    public boolean deletePost(long id) throws Exception {
        boolean success = FSConfig.getInstance().getControl().getPostDAO().deleteByID(id);
        if (success) {
            try {
                // If refreshing the user cache fails, the whole user cache is dropped. The result
                // still comes from the database delete.
                UserCache.refreshAfterDelPost(id);
            } catch (Exception e) {
                UserCache.removeAllCache();
            }
        }
        return success;
    }


}
