package com.calmelia.iotsdk.util;

import java.io.File;

public class FileUtils {

    /**
     * With no separator, lastIndexOf gives -1 and the whole path is returned; "/a/b.txt" gives
     * "b.txt". An empty path gives "".
     */
    public static String getFileName(String path) {
        return ValidateHelper.isEmpty(path) ? "" : path.substring(path.lastIndexOf(File.separator) + 1);
    }

    public static String getFileNameNoFormat(String path) {
        if (ValidateHelper.isEmpty(path)) {
            return "";
        }
        // "/a/b.txt" gives "b": the text between the last separator and the last dot. A name
        // with no dot comes back whole.
        int start = path.lastIndexOf(File.separator) + 1;
        int point = path.lastIndexOf('.');
        return path.substring(start, point < start ? path.length() : point);
    }

    public static String getFileFormat(String fileName) {
        if (ValidateHelper.isEmpty(fileName)) {
            return "";
        }
        // The text after the last dot, so "a.tar.gz" gives "gz". With no dot the whole name comes
        // back.
        int point = fileName.lastIndexOf('.');
        return fileName.substring(point + 1);
    }
}
