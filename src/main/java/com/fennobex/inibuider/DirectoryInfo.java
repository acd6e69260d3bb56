/*
 * Holds one pair of folders to compare, a version string and a flag saying the source is meant to
 * be empty. Callers fill it through setters and pass a list of these pairs to the ini generation
 * run.
 */
package com.fennobex.inibuider;

/**
 * <br>
 * 类描述：一对需要比较的目录（源目录与目标目录），供Builder.batchGeneIni使用
 */
public class DirectoryInfo {

    /**
     * <br>
     * 源目录
     * <br>
     */
    private String sourceDir;

    /**
     * <br>
     * 目标目录
     * <br>
     */
    private String targetDir;

    /**
     * The tests set this to "1.0" for one pair and leave it null for another, and the batch run
     * accepts both.
     */
    private String version;

    /**
     * True for a pair whose source is meant to be empty: batchGeneIni then skips its source
     * checks.
     */
    private boolean sourceDirEmpty;

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public String getTargetDir() {
        return targetDir;
    }

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isSourceDirEmpty() {
        return sourceDirEmpty;
    }

    public void setSourceDirEmpty(boolean sourceDirEmpty) {
        this.sourceDirEmpty = sourceDirEmpty;
    }

}
