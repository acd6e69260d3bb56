/*
 * Reads a text file into an array of lines, decoding it with a charset fixed when the instance is
 * made. Instances come only from the static factory, which builds a new one on every call.
 */
package com.fennobex.inibuider;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * <br>
 * 类描述：按指定字符集读取文本文件的各行
 */
public class FileGrep {

    private Charset charset;

    private FileGrep(Charset charset) {
        this.charset = charset;
    }

    /**
     * <br>功能简述：获取按charset读取文件的实例
     * @param charset
     */
    public static FileGrep getInst(Charset charset) {
        return new FileGrep(charset);
    }

    /**
     * Returns the file's lines with their line ends stripped, or null when the file does not
     * exist, so that a rule folder may hold only one of the rule files.
     */
    public String[] readFileContent(File file) throws IOException {
        if (!file.exists()) {
            return null;
        }
        List<String> lines = FileUtils.readLines(file, this.charset);
        // An empty file gives a zero-length array, so callers can tell it apart from the null
        // returned for a missing file.
        return lines.toArray(new String[lines.size()]);
    }

}
