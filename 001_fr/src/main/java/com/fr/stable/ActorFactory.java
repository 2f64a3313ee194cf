/*
 * Registry of named Actor instances, filled with the page actors at class load and with other
 * actors through registerActor. A name with no entry falls back to the actor under DEFAULT_ACTOR,
 * and every access to the map is synchronized on it.
 */
package com.fr.stable;

import javax.servlet.http.HttpServletRequest;
import java.util.HashMap;
import java.util.Map;

/**
 * 按名字找执行方式, 各模块启动时登记自己的方式
 */
public class ActorFactory {

    /**
     * 请求中没有op时用的方式
     */
    public static final String DEFAULT_ACTOR = "page";

    private static final Map actors = new HashMap();

    static {
        // 分页预览的方式, 其它方式由各模块登记
        actors.put(DEFAULT_ACTOR, new PageActor(true));
        // Both built-in entries are PageActor instances that differ only in their constructor
        // flag.
        actors.put("nopage", new PageActor(false));
    }

    private ActorFactory() {
    }

    public static void registerActor(String name, Actor actor) {
        synchronized (actors) {
            // Registering a name again replaces the earlier actor.
            actors.put(name, actor);
        }
    }

    /**
     * 名字对应的方式, 没有登记时为分页预览的方式 (op=preview等)
     */
    public static Actor getActor(String name) {
        synchronized (actors) {
            Actor actor = (Actor) actors.get(name);
            return actor == null ? (Actor) actors.get(DEFAULT_ACTOR) : actor;
        }
    }

    /**
     * 请求的op对应的方式; 没有op或op没有登记时为分页预览的方式
     */
    public static Actor getActor(HttpServletRequest req) {
        String op = req.getParameter("op");
        // A request without op is treated as asking for the default actor.
        return getActor(op == null ? DEFAULT_ACTOR : op);
    }
}
