/*
 * A listener whose isDefault is always true, so Observer.writeXML leaves it out of the saved XML.
 */
package com.fr.form.event;

import com.fr.js.JavaScript;

/**
 * 默认监听器: 由控件自己生成, 不写入xml
 */
public class DefaultListener extends Listener {

    public DefaultListener() {
    }

    public DefaultListener(String eventName, JavaScript action) {
        super(eventName, action);
    }

    /**
     * 是否是默认listener
     *
     * @return 总是true
     */
    public boolean isDefault() {
        return true;
    }
}
