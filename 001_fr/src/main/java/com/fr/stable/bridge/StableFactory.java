/*
 * Lets lower-level code obtain objects whose classes live in other modules. Modules register
 * classes by name, XML prototypes, single hooks, and lists of script and stylesheet paths; callers
 * then create instances by name, clone prototypes or read the lists. newInstance chooses a public
 * constructor by matching argument types, and every creation path catches exceptions, logs them
 * and returns null. Lookups see only what is already registered; the only fallbacks are weblets
 * loaded by name from com.fr.web.weblet and the two default XML class names.
 */
package com.fr.stable.bridge;

import com.fr.general.FRLogger;
import com.fr.stable.AttachmentIDCreator;
import com.fr.stable.web.Weblet;
import com.fr.stable.script.NameSpace;
import com.fr.stable.xml.XMLable;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 跨模块建立对象的工厂: 底层的代码按名字建立上层模块注册的类, 以及收集各模块要给网页加载的js和css文件
 */
public class StableFactory {

    /**
     * 没有注册时按名字找的缺省类
     */
    private static final String WEBLET_PACKAGE = "com.fr.web.weblet.";
    /**
     * Consulted only after both the prototype map and the class registry miss; a class registered
     * under these names takes precedence.
     */
    private static final Map DEFAULT_XML_CLASSES = new HashMap();

    static {
        DEFAULT_XML_CLASSES.put("Formula", "com.fr.base.Formula");
        DEFAULT_XML_CLASSES.put("Parameter", "com.fr.base.Parameter");
    }

    /**
     * Name-to-Class registry for createNewObject, createWeblet and createXmlObject; a later
     * registration under the same name replaces the earlier one. Access is locked on the map
     * itself.
     */
    private static final Map obDescriptions = new HashMap();
    /**
     * Name-to-prototype map; createXmlObject hands out clones, never the stored object.
     */
    private static final Map xmlDescriptions = new HashMap();

    /**
     * Web resource path lists, each in first-registration order without duplicates; addFiles and
     * getFiles lock on the list itself.
     */
    private static final List files4WebClient = new ArrayList();
    private static final List files4MobileWebClient = new ArrayList();
    private static final List cssFiles4WebClient = new ArrayList();
    private static final List cssFiles4MobileWebClient = new ArrayList();
    private static final List fsJavaScriptFiles4WebClient = new ArrayList();
    private static final List fsCssFiles4WebClient = new ArrayList();
    private static final List chartFiles4WebClient = new ArrayList();
    private static final List chartFiles4IEWebClient = new ArrayList();

    /**
     * Single-slot hooks: each register call overwrites the last value, and each getter returns
     * null until one is set.
     */
    private static AttachmentIDCreator attachmentIDCreator;
    private static NameSpace defaultNameSpace;
    private static Class appendRowButtonClass;
    private static Class deleteRowButtonClass;
    private static Class treeNodeButtonClass;

    private StableFactory() {
    }

    /**
     * 注册名字对应的类, createNewObject按名字建立它的实例
     */
    public static void registerObDescription(String name, Class cls) {
        synchronized (obDescriptions) {
            obDescriptions.put(name, cls);
        }
    }

    /**
     * 注册名字对应的xml对象的样板, createXmlObject克隆它
     */
    public static void registerXMLDescription(String name, XMLable xmlable) {
        synchronized (xmlDescriptions) {
            xmlDescriptions.put(name, xmlable);
        }
    }

    private static Class getObClass(String name) {
        synchronized (obDescriptions) {
            return (Class) obDescriptions.get(name);
        }
    }

    /**
     * 用无参构造建立注册的类的实例, 没有注册或建立失败时为null
     */
    public static Object createNewObject(String name) {
        // Only a public no-argument constructor can match an empty argument array.
        return createNewObject(name, new Object[0]);
    }

    /**
     * 用和参数相配的构造建立注册的类的实例, 没有注册或建立失败时为null
     */
    public static Object createNewObject(String name, Object[] args) {
        return createNewObject(name, args, null);
    }

    /**
     * 用和参数相配的构造建立注册的类的实例. paramClasses按参数的序号("0", "1"...)指定构造中声明的参数类型,
     * 没指定的取参数本身的类型.
     */
    public static Object createNewObject(String name, Object[] args, Map paramClasses) {
        // Unlike createXmlObject and createWeblet, there is no fallback class lookup here.
        Class cls = getObClass(name);
        if (cls == null) {
            FRLogger.getLogger().error("No class registered for " + name);
            return null;
        }
        try {
            // Exceptions thrown inside the constructor arrive wrapped by reflection and are logged
            // like lookup failures.
            return newInstance(cls, args, paramClasses);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    private static Object newInstance(Class cls, Object[] args, Map paramClasses) throws Exception {
        if (args == null) {
            args = new Object[0];
        }
        // Public constructors are tried in getConstructors order, which is not defined, and the
        // first fit wins; the parameter count must match exactly.
        Constructor[] constructors = cls.getConstructors();
        for (int i = 0; i < constructors.length; i++) {
            Class[] types = constructors[i].getParameterTypes();
            if (types.length != args.length) {
                continue;
            }
            boolean match = true;
            for (int j = 0; j < types.length && match; j++) {
                // At each position, a paramClasses entry must equal the declared type exactly,
                // which pins one overload when a null or subclass argument would fit several.
                // Otherwise a non-null argument must be an instance of the boxed type, and null
                // fits any non-primitive. Example: {"x", 5} fits (String, int) because 5 is an
                // Integer.
                Class declared = paramClasses == null ? null : (Class) paramClasses.get(String.valueOf(j));
                if (declared != null) {
                    match = types[j] == declared;
                } else if (args[j] != null) {
                    match = wrap(types[j]).isInstance(args[j]);
                } else {
                    match = !types[j].isPrimitive();
                }
            }
            if (match) {
                return constructors[i].newInstance(args);
            }
        }
        // Callers in this class catch this, log it and return null.
        throw new NoSuchMethodException(cls.getName() + ": no constructor for the given arguments");
    }

    private static Class wrap(Class c) {
        if (!c.isPrimitive()) {
            return c;
        }
        if (c == int.class) {
            return Integer.class;
        } else if (c == boolean.class) {
            return Boolean.class;
        } else if (c == long.class) {
            return Long.class;
        } else if (c == double.class) {
            return Double.class;
        } else if (c == float.class) {
            return Float.class;
        } else if (c == short.class) {
            return Short.class;
        } else if (c == byte.class) {
            return Byte.class;
        }
        // Seven primitives are handled above and void never appears as a parameter type, so only
        // char reaches here.
        return Character.class;
    }

    /**
     * 建立名字对应的xml对象: 克隆注册的样板, 没有注册时用缺省的类(Formula, Parameter); 都没有时为null
     */
    public static XMLable createXmlObject(String name) {
        XMLable prototype;
        synchronized (xmlDescriptions) {
            prototype = (XMLable) xmlDescriptions.get(name);
        }
        try {
            // The lock covers only the lookup. A prototype wins over a registered class and is
            // cloned so that callers never share it.
            if (prototype != null) {
                return (XMLable) prototype.clone();
            }
            Class cls = getObClass(name);
            if (cls == null && DEFAULT_XML_CLASSES.containsKey(name)) {
                cls = Class.forName((String) DEFAULT_XML_CLASSES.get(name));
            }
            // The class needs a public no-argument constructor; a class that is not XMLable fails
            // the cast and is logged, giving null.
            return cls == null ? null : (XMLable) cls.newInstance();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 按名字建立weblet: 注册的类, 没有注册时为com.fr.web.weblet包中同名的类
     */
    public static Weblet createWeblet(String name, String path) {
        return createWeblet(name, new Object[]{path});
    }

    /**
     * The class needs a public constructor taking (String, Map) or supertypes of them; a null path
     * or map fits any object type.
     */
    public static Weblet createWeblet(String name, String path, Map parameterMap) {
        return createWeblet(name, new Object[]{path, parameterMap});
    }

    private static Weblet createWeblet(String name, Object[] args) {
        try {
            Class cls = getObClass(name);
            if (cls == null) {
                // An unregistered name loads the class with exactly that simple name from
                // com.fr.web.weblet. A missing class is logged and gives null, as does a class
                // that is not a Weblet.
                cls = Class.forName(WEBLET_PACKAGE + name);
            }
            return (Weblet) newInstance(cls, args, null);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public static void registerAttachmentIDCreator(AttachmentIDCreator creator) {
        attachmentIDCreator = creator;
    }

    public static AttachmentIDCreator getAttachmentIDCreator() {
        return attachmentIDCreator;
    }

    public static void registerDefaultNameSpace(NameSpace ns) {
        defaultNameSpace = ns;
    }

    public static NameSpace getDefaultNameSpace() {
        return defaultNameSpace;
    }

    public static void registerAppendRowButtonClass(Class cls) {
        appendRowButtonClass = cls;
    }

    public static Class getAppendRowButtonClass() {
        return appendRowButtonClass;
    }

    public static void registerDeleteRowButtonClass(Class cls) {
        deleteRowButtonClass = cls;
    }

    public static Class getDeleteRowButtonClass() {
        return deleteRowButtonClass;
    }

    public static void registerTreeNodeButtonClass(Class cls) {
        treeNodeButtonClass = cls;
    }

    public static Class getTreeNodeButtonClass() {
        return treeNodeButtonClass;
    }

    private static void addFiles(List list, String[] files) {
        synchronized (list) {
            // Null arrays and null entries are skipped, and a string already present is not added
            // again, so repeating a registration changes nothing.
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i] != null && !list.contains(files[i])) {
                    list.add(files[i]);
                }
            }
        }
    }

    private static String[] getFiles(List list) {
        synchronized (list) {
            // Returns a copy made under the lock; later registrations do not change it.
            return (String[]) list.toArray(new String[list.size()]);
        }
    }

    /**
     * Each register/get pair works on its own list, so one path can appear in several lists.
     */
    public static void registerFiles4WebClient(String[] files) {
        addFiles(files4WebClient, files);
    }

    public static String[] getFiles4WebClient() {
        return getFiles(files4WebClient);
    }

    public static void registerFiles4MobileWebClient(String[] files) {
        addFiles(files4MobileWebClient, files);
    }

    public static String[] getFiles4MobileWebClient() {
        return getFiles(files4MobileWebClient);
    }

    public static void registerCssFiles4WebClient(String[] files) {
        addFiles(cssFiles4WebClient, files);
    }

    public static String[] getCssFiles4WebClient() {
        return getFiles(cssFiles4WebClient);
    }

    public static void registerCssFiles4MobileWebClient(String[] files) {
        addFiles(cssFiles4MobileWebClient, files);
    }

    public static String[] getCssFiles4MobileWebClient() {
        return getFiles(cssFiles4MobileWebClient);
    }

    public static void registerFSJavaScriptFiles4WebClient(String[] files) {
        addFiles(fsJavaScriptFiles4WebClient, files);
    }

    public static String[] getFSJavaScriptFiles4WebClient() {
        return getFiles(fsJavaScriptFiles4WebClient);
    }

    public static void registerFSCssFiles4WebClient(String[] files) {
        addFiles(fsCssFiles4WebClient, files);
    }

    public static String[] getFSCssFiles4WebClient() {
        return getFiles(fsCssFiles4WebClient);
    }

    public static void registerChartFiles4WebClient(String[] files) {
        addFiles(chartFiles4WebClient, files);
    }

    public static String[] getChartFiles4WebClient() {
        return getFiles(chartFiles4WebClient);
    }

    public static void registerChartFiles4IEWebClient(String[] files) {
        addFiles(chartFiles4IEWebClient, files);
    }

    public static String[] getChartFiles4IEWebClient() {
        return getFiles(chartFiles4IEWebClient);
    }
}
