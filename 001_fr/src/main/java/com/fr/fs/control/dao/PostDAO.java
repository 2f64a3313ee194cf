/*
 * Persists posts, found either by id or by post name, with deletion reporting success as a
 * boolean.
 */
package com.fr.fs.control.dao;

import com.fr.fs.base.entity.Post;

import java.util.List;

/**
 * 岗位的存取
 */
public interface PostDAO {

    public void save(Post post) throws Exception;

    public boolean delete(Post post) throws Exception;

    public boolean deleteByID(long id) throws Exception;

    public Post findByID(long id) throws Exception;

    public Post findByPostName(String postname) throws Exception;

    public List findAll() throws Exception;
}
