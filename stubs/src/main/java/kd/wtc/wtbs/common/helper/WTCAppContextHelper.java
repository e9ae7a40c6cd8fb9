/* Stand-in for the sibling module's bean and parameter registry (can't be had): beans named in /wtes-beans.properties (name or interface = class, one instance each, made on first use), project parameters from /wtes-params.json, system parameters from Java system properties. */
package kd.wtc.wtbs.common.helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class WTCAppContextHelper {

    private static final String BEANS_RESOURCE = "/wtes-beans.properties";
    private static final String PARAMS_RESOURCE = "/wtes-params.json";

    private static Properties beanNames;
    private static Map<String, Object> projectParams;
    private static final Map<String, Object> INSTANCES = new HashMap<>(16);
    private static final SysParams SYS_PARAMS = new SysParams();

    private WTCAppContextHelper() {
    }

    /**
     * The bean registered under the type's name; a concrete type with no entry is its own bean.
     */
    public static <T> T getBean(Class<T> type) {
        String className = beanNames().getProperty(type.getName());
        if (className == null) {
            if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
                throw new IllegalStateException("no bean registered for " + type.getName() + " in " + BEANS_RESOURCE);
            }
            className = type.getName();
        }
        return type.cast(instance(className.trim()));
    }

    /**
     * The bean registered under the name, or null when no bean has that name.
     */
    public static <T> T getBean(String name, Class<T> type) {
        String className = name == null ? null : beanNames().getProperty(name);
        if (className == null) {
            return null;
        }
        return type.cast(instance(className.trim()));
    }

    public static synchronized Map<String, Object> getProjectParams() {
        if (projectParams == null) {
            String text = readResource(PARAMS_RESOURCE);
            JSONObject params = text == null ? null : JSON.parseObject(text);
            projectParams = params == null ? Collections.emptyMap() : Collections.unmodifiableMap(params);
        }
        return projectParams;
    }

    public static SysParams getSysParams() {
        return SYS_PARAMS;
    }

    /** System parameters: a Java system property named by the key overrides the caller's default. */
    public static class SysParams {

        public int getIntValue(String key, int defaultValue) {
            String value = System.getProperty(key);
            if (value == null || value.trim().isEmpty()) {
                return defaultValue;
            }
            return Integer.parseInt(value.trim());
        }
    }

    private static synchronized Object instance(String className) {
        Object bean = INSTANCES.get(className);
        if (bean == null) {
            try {
                Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
                constructor.setAccessible(true);
                bean = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create bean " + className, e);
            }
            INSTANCES.put(className, bean);
        }
        return bean;
    }

    private static synchronized Properties beanNames() {
        if (beanNames == null) {
            Properties properties = new Properties();
            String text = readResource(BEANS_RESOURCE);
            if (text != null) {
                try (Reader reader = new StringReader(text)) {
                    properties.load(reader);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + BEANS_RESOURCE, e);
                }
            }
            beanNames = properties;
        }
        return beanNames;
    }

    private static String readResource(String resource) {
        try (InputStream in = WTCAppContextHelper.class.getResourceAsStream(resource)) {
            if (in == null) {
                return null;
            }
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            for (int n = reader.read(buffer); n >= 0; n = reader.read(buffer)) {
                text.append(buffer, 0, n);
            }
            return text.toString();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }
}
