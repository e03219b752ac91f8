/*
 * Loads key/value settings from a UTF-8 properties source and offers typed getters with defaults,
 * plus setters that store every value as a string. The name-based constructor opens either a file
 * path or a context class loader resource. Any failure to open or parse leaves the settings empty
 * instead of throwing, and changes made through the setters stay in memory only.
 */
package eb.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropertyReader {

    protected Properties properties = new Properties();

    /**
     * Stays null for the stream constructor and for a null name.
     */
    private String fn;

    public PropertyReader(InputStream is) {
        load(is);
    }

    public PropertyReader(String propertyName) {
        if (propertyName != null) {
            // 初始化文件名,如果没有以".properties"结尾,则补齐
            if (!propertyName.endsWith(".properties")) {
                // For example, "app" becomes "app.properties", while "app.properties" is kept as
                // it is.
                fn = new StringBuilder(propertyName).append(".properties").toString();
            } else {
                fn = propertyName;
            }
            // A name containing the platform separator is opened as a file; a missing file leaves
            // is null, so nothing is loaded.
            InputStream is = null;
            // 带路径的,直接从目录中读
            if (fn.indexOf(File.separator) >= 0) {
                try {
                    is = new FileInputStream(fn);
                } catch (FileNotFoundException e) {
                }
            }
            // 不带路径,从classloader中读
            else {
                // getResourceAsStream returns null when the resource is not found, and load
                // ignores a null stream.
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                is = cl.getResourceAsStream(fn);
            }
            load(is);
        }
    }

    protected void load(InputStream is) {
        // A null stream leaves the settings empty; read errors are swallowed, and the stream goes
        // to IOUtils.closeInputStream either way.
        if (is != null) {
            try {
                // 应使用utf-8编码读取
                properties.load(new InputStreamReader(is, "UTF-8"));
            } catch (Exception e) {
            } finally {
                IOUtils.closeInputStream(is);
            }
        }
    }

    /**
     * A present but non-numeric value throws NumberFormatException instead of falling back to the
     * default; the other number getters behave the same way.
     */
    public short getShort(String key, short value) {
        String s = getString(key);
        return s != null ? Short.parseShort(s) : value;
    }

    public int getInt(String key, int value) {
        String s = getString(key);
        return s != null ? Integer.parseInt(s) : value;
    }

    public long getLong(String key, long value) {
        String s = getString(key);
        return s != null ? Long.parseLong(s) : value;
    }

    public double getDouble(String key, double value) {
        String s = getString(key);
        return s != null ? Double.parseDouble(s) : value;
    }

    public boolean getBoolean(String key, boolean value) {
        String s = getString(key);
        if (s != null) {
            // Any present value other than "true", "1" or "on", in any case, counts as false;
            // "yes" gives false even when the default is true.
            if ("true".equalsIgnoreCase(s) || "1".equalsIgnoreCase(s) || "On".equalsIgnoreCase(s)) {
                value = true;
            } else {
                value = false;
            }
        }
        return value;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /**
     * 返回所有 key,value 数据
     */
    public Map<String, String> getAllData() {
        // The result is a new HashMap, so changing it does not change these settings.
        Map<String, String> m = new HashMap<String, String>();
        Enumeration<Object> en = properties.keys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            m.put(key, properties.getProperty(key));
        }
        return m;
    }

    public void setProperty(String key, String value) {
        // Properties is a Hashtable, so a null key or value throws NullPointerException; setString
        // turns null into "" first.
        properties.put(key, value);
    }

    public void setBoolean(String key, boolean b) {
        // Stored as "1" or "0", which getBoolean reads back as true and false.
        setProperty(key, b ? "1" : "0");
    }

    public void setString(String key, String value) {
        // A null value is stored as "", so getString then returns "" instead of its default.
        setProperty(key, value == null ? "" : value);
    }

    public void setShort(String key, short s) {
        setProperty(key, String.valueOf(s));
    }

    public void setInt(String key, int i) {
        setProperty(key, String.valueOf(i));
    }

    public void setLong(String key, long l) {
        setProperty(key, String.valueOf(l));
    }

    public void setDouble(String key, double d) {
        setProperty(key, String.valueOf(d));
    }

    public String removeProperty(String key) {
        // Returns the previous value, or null when the key was absent.
        return (String) this.properties.remove(key);
    }

    public String getFileName() {
        return fn;
    }
}
