/*
 * A live Set view of one owner's related objects. size and iteration query the session through
 * listRelations on every call. add and remove go straight to the session's addRelation and
 * removeRelation. The owner is fixed by class and id at construction, and a null ownerId throws on
 * unboxing.
 */
package com.fr.data.dao;

import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 一个对象在某个关系中的相关对象的集合. 加入和去掉元素直接写到数据库中(用给定的会话,
 * 会话在事务中时随事务提交).
 */
public class DAOHashSet extends AbstractSet {
    private DAOSession session;
    private RelationFCMapper mapper;
    private Class ownerClass;
    private long ownerId;

    public DAOHashSet(DAOSession session, RelationFCMapper mapper, Class ownerClass, Long ownerId) {
        this.session = session;
        this.mapper = mapper;
        this.ownerClass = ownerClass;
        this.ownerId = ownerId.longValue();
    }

    /**
     * 当前的相关对象; 多对多关系中为关系对象.
     */
    public Set toSet() {
        return toSet(false);
    }

    /**
     * 当前的相关对象; 多对多关系中为关系对象, toObj为true时它的值为相关的对象本身(否则为id).
     */
    public Set toSet(boolean toObj) {
        // Returns a detached HashSet copy, so editing it changes nothing in the database.
        return new HashSet(session.listRelations(ownerClass, mapper, ownerId, toObj));
    }

    public Iterator iterator() {
        final Iterator it = toSet().iterator();
        return new Iterator() {
            private Object last;

            public boolean hasNext() {
                return it.hasNext();
            }

            public Object next() {
                last = it.next();
                return last;
            }

            // Removes from the snapshot first, which throws IllegalStateException if next was not
            // called. It then deletes the relation through the session.
            public void remove() {
                it.remove();
                DAOHashSet.this.remove(last);
            }
        };
    }

    public int size() {
        return toSet().size();
    }

    public boolean add(Object obj) {
        return session.addRelation(ownerClass, mapper, ownerId, obj);
    }

    public boolean remove(Object obj) {
        return session.removeRelation(ownerClass, mapper, ownerId, obj);
    }
}
