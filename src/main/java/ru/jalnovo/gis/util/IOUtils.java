package ru.jalnovo.gis.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Предназначен для работы с файлами
 */
public class IOUtils {
    private IOUtils() {}
    
    /**
     * конвертирует путь к файлу доступный из пользового окружения
     */
    public static final String pathFromUserDir(String s) {
        // Backslashes become slashes and a trailing slash is added if missing: "C:\work" and
        // "a.gml" give "C:/work/a.gml".
        String ud = System.getProperty("user.dir").replace('\\', '/');
        
        if (ud.lastIndexOf('/') != ud.length() - 1) {
            ud += '/';
        }
        
        return ud + s;
    }
    
    /**
     * возвращает имя файла. Если имя файла не определено, то возвращает входящую строку s
     */
    public static final String fileName(String s) {
        // Both separators are recognised: "dir\a.gml" gives "a.gml".
        int i = s.replace('\\', '/').lastIndexOf('/');
        return (i == -1) ? s : s.substring(i+1);
    }
    
    /**
     * преобразует путь к файлу в строку, представляющую URL
     */
    public static final String toURLString(String s) {
        try {
            return toURL(s).toString();
        } catch (MalformedURLException e) {
            return s;
        }
    }
    
    /**
     * преобразует путь к файлу в URL
     */
    public static final URL toURL(String f) throws MalformedURLException {
        File file = new File(f);
        
        // A path to an existing file becomes a file URL. Anything else is parsed as a URL, and
        // toURLString returns the input unchanged if that fails.
        if (file.exists()) {
            return file.toURL();
        }
        else {
            return new URL(f);
        }
    }
}
