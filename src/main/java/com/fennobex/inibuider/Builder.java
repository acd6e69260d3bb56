/*
 * Compares an old source tree with a new target tree and writes three lists of relative file
 * paths, update.ini, delete.ini and insert.ini, into an output directory. batchGeneIni first
 * clears earlier lists. Then, for each DirectoryInfo pair, it builds a fresh Builder, sets both
 * directories and calls execute. execute walks the target tree to find new or changed files and
 * walks the source tree to find files gone from the target. It passes each hit through the
 * optional LogicRuleVer, adds that rule's forced entries, and appends the lists to the files.
 * Because the files are appended to, the results of every pair in a batch end up together.
 */
package com.fennobex.inibuider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * <br>
 * 类描述：两个目录比较，得出增量包的清单
 */
public class Builder {

    /**
     * <br>
     * 目录名
     * <br>
     */
    private static String DIR_NAME = "N6";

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
     * <br>
     * 源父目录
     * <br>
     */
    private String sourceParent;
    
    /**
     * <br>
     * 目标父目录
     * <br>
     */
    private String targetParent;
    
    private String version;
    
    /**
     * Relative paths of target files that differ from the source or have no source counterpart;
     * filled during the walk, then extended with the rule's forced update entries.
     */
    private List updateFileList;
    
    /**
     * Relative paths of source files with no target counterpart, apart from the patch/oracle and
     * patch/mssql subtrees, plus the rule's forced delete entries.
     */
    private List deleteFileList;
    
    /**
     * Relative paths of .properties files found only in the target; no rule filter is applied to
     * these.
     */
    private List insertFileList;
    
    /**
     * Optional; when null, every detected path is kept and no forced entries are added.
     */
    private LogicRuleVer logicRuleInst;
    
    /**
     * Directory that receives the three .ini files; a null argument falls back to the working
     * directory.
     */
    private File outputFile; 
    
    public Builder(LogicRuleVer lrvInst, File outputFile){
        this.logicRuleInst = lrvInst;
        this.outputFile = outputFile == null 
                ? new File(".") : outputFile;
        this.updateFileList = new ArrayList();
        this.deleteFileList = new ArrayList();
        this.insertFileList = new ArrayList();
    }
    
    /**
     * setSourceDir and setTargetDir must be called first, since both parents are derived from
     * those fields and new File throws NullPointerException on a null path.
     */
    public void execute() throws IOException {
        // The parent gets the platform separator, and its length is cut off each file path to give
        // the relative path. For example, on Windows D:/test/1/CRM/ gives D:\test\1\, so
        // D:\test\1\CRM\a\b.txt becomes CRM\a\b.txt; on Linux, test/1/CRM/a/b.txt becomes
        // CRM/a/b.txt.
        sourceParent = new File(sourceDir).getParent() + File.separator;
        targetParent = new File(targetDir).getParent() + File.separator;
        
        // A missing directory is walked as empty. With no source tree, every target file lands in
        // update or insert; with no target tree, every source file lands in delete.
        checkDir(targetDir, true);
        checkDir(sourceDir, false);
        
        // Forced entries are added after the walk; addUpdateFilePath and addDeleteFilePath already
        // dropped these same paths during it, so each one appears once.
        if(this.logicRuleInst != null){
            this.logicRuleInst.appendUpdateFilter(updateFileList);
            this.logicRuleInst.appendDeleteFilter(deleteFileList);
        }
        
        buildFile(new File(this.outputFile, "update.ini"), this.updateFileList);
        buildFile(new File(this.outputFile, "delete.ini"), this.deleteFileList);
        buildFile(new File(this.outputFile, "insert.ini"), this.insertFileList);
    }
    
    /**
     * Writes one entry per line with CRLF endings and appends to any existing file, so each pair of
     * a batch adds its entries. An empty list still produces the file. This FileUtils overload uses
     * the platform default charset.
     */
    private void buildFile(File file, List list) throws IOException{
        StringBuffer sb = new StringBuffer();
        for(int i = 0 ; i < list.size() ; i ++){
            sb.append(list.get(i)).append("\r\n");
        }
        FileUtils.writeStringToFile(file, sb.toString(), true);
    }
    
    /**
     * Walks the tree recursively and sends each regular file to one check. Target .properties
     * files other than version.properties and report.properties go to the insert check, other
     * target files go to the update check, and source files go to the delete check. The flag is
     * passed unchanged to subdirectories.
     */
    public void checkDir(String dir, boolean isTargetDir) throws IOException{
        File file[];
        File fileDir = new File(dir);
        
        // 如果目录不存在，就直接返回
        if(!fileDir.exists()){
            return;
        }
        file = fileDir.listFiles();
        for (int i = 0; i < file.length; i++) {
            if (file[i].isDirectory()) {
                // 如果是目录,递归调用
                checkDir(file[i].getPath(), isTargetDir);
            } else {
                File f = file[i];
                // 如果是Thumbs.db文件直接排除
                if(f.getName().equalsIgnoreCase("Thumbs.db")){
                    continue;
                }
                if (isTargetDir) {
                    // The name is lowercased before the suffix test, so Conf.PROPERTIES also
                    // counts, while version.properties and report.properties are compared like any
                    // other file.
                    if (f.getName().toLowerCase().endsWith(".properties")
                            && !f.getName().toLowerCase().equalsIgnoreCase(
                                    "version.properties")
                            && !f.getName().toLowerCase().equalsIgnoreCase(
                                    "report.properties")) {
                        this.findInsertFile(f);
                    } else {
                        this.findUpdateFile(f);
                    }
                } else {
                    this.findDeleteFile(f);
                }
            }
        }
    }
    
    /**
     * A .properties file is listed only when the same relative path is missing from the source;
     * one present in both trees is never compared, even if its contents differ.
     */
    private void findInsertFile(File file) {
        // Strips the target parent: D:\test\2\CRM\x.properties minus D:\test\2\ gives
        // CRM\x.properties, which is then looked up under the source parent.
        String path = file.getPath().substring(targetParent.length());
        String sourcePath = sourceParent + path;
        if (!new File(sourcePath).exists()) {
            System.out.println(path);
            this.addInsertFilePath(path);
        }
    }
    
    private void findDeleteFile(File file) {
        String path = file.getPath().substring(sourceParent.length());
        // The first separator ends the top directory name. For CRM\patch\oracle\a.sql the rest is
        // patch\oracle\a.sql, which starts with the excluded prefix, so such scripts are never
        // listed for deletion.
        int index = path.indexOf(File.separator);
        String pathBelowTop = path.substring(index+1);
        if(pathBelowTop.indexOf("patch"+ File.separator +"oracle")==0 || pathBelowTop.indexOf("patch"+ File.separator +"mssql")==0){
            return;
        }
        String targetPath = targetParent + path;
        if(!new File(targetPath).exists()){
            System.out.println(path);
            this.addDeleteFilePath(path);
        }
    }    
    
    /**
     * A target file missing from the source is listed as an update, not an insert. A differing
     * length is decided without reading; an equal length leads to a comparison in 1024-byte
     * chunks. An error while reading is passed on.
     */
    private void findUpdateFile(File file) throws IOException {
        String path = file.getPath().substring(targetParent.length());
        String sourcePath = sourceParent + path;
        if (!new File(sourcePath).exists()) {
            System.out.println(path);
            this.addUpdateFilePath(path);
        } else {
            long targetlen = file.length();
            File sourceFile = new File(sourcePath);
            long sourcelen = sourceFile.length();
            if (targetlen != sourcelen) {
                System.out.println(path);
                this.addUpdateFilePath(path);
            } else {
                BufferedInputStream srcInputStream = null;
                BufferedInputStream tarInputStream = null;
                try {
                    srcInputStream = new BufferedInputStream(
                            new FileInputStream(sourceFile));
                    tarInputStream = new BufferedInputStream(new FileInputStream(
                            file));
                    int read;
                    byte srcBytes[] = new byte[1024];
                    byte targetBytes[] = new byte[1024];
                    // Each pass reads one chunk from each stream, and read ends up holding the
                    // target's count. The loop stops when either stream reports end of data;
                    // finishing without a mismatched byte leaves the file off the update list.
                    while ((read = srcInputStream.read(srcBytes)) >= 0 && 
                    (read = tarInputStream.read(targetBytes)) >= 0) {
                        for (int i = 0; i < read; i++) {
                            if (srcBytes[i] != targetBytes[i]) {
                                System.out.println(path);
                                this.addUpdateFilePath(path);
                                return;
                            }
                        }
                    }
                } finally {
                    // Also runs after the early return above; errors while closing either stream
                    // are swallowed.
                    if(srcInputStream != null){
                        try {
                            srcInputStream.close();
                        } catch (Exception e) {
                            ;
                        }
                    }
                    if(tarInputStream != null){
                        try {
                            tarInputStream.close();
                        } catch (Exception e) {
                            ;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Rejects paths in the rule's update filter and in its forced update list; the forced ones are
     * added later by appendUpdateFilter.
     */
    private void addUpdateFilePath(String filePath){
        if(this.logicRuleInst != null){
            if (logicRuleInst.findUpdateFile(filePath)) {
                this.updateFileList.add(filePath);
            }
        } else {
            updateFileList.add(filePath);
        }
    }
    
    /**
     * Same rule check as for updates, using the delete filter and forced delete list.
     */
    private void addDeleteFilePath(String filePath){
        if(this.logicRuleInst != null){
            if (logicRuleInst.findDelFile(filePath)) {
                this.deleteFileList.add(filePath);
            }
        } else {
            deleteFileList.add(filePath);
        }
    }
    
    private void addInsertFilePath(String filePath){
        insertFileList.add(filePath);
    }
    
    /**
     * <br>功能简述：删除file对象
     * <br>注意：递归删除指定的文件夹或文件
     * @param file void
     */
    public static void deleteFileOrDir(File file){
        if(!file.exists()){
            return;
        }
        if(file.isFile()){
            file.delete();
            return;
        }
        
        if(file.isDirectory()){
            // Children are removed first because File.delete does not remove a non-empty
            // directory.
            File subFiles[] = file.listFiles();
            for(int i = 0 ; i < subFiles.length ; i ++){
                deleteFileOrDir(subFiles[i]);
            }
            file.delete();
            return;
        }
    }
    
    /**
     * <br>功能简述：可供外部调用的主入口
     * <br>功能详细描述：用一个List表示多个需要比较的目录
     * @param list void
     * @throws IOException 
     */
    public static void batchGeneIni(List list, LogicRuleVer lrvInst,
            File outputFile) throws IOException{
        // Passing a null name leaves DIR_NAME as it is.
        batchGeneIni(null, list, lrvInst, outputFile);
    }
    
    /**
     * <br>功能简述：可供外部调用的主入口
     * <br>功能详细描述：用一个List表示多个需要比较的目录
     * <br>注意：dirName表示运行前要清理的目录的名字;
     *           该函数会在outputFile目录生成三个文件：
     *           insert.ini update.ini delete.ini
     * @param dirName
     * @param list void
     * @throws IOException 
     */
    public static void batchGeneIni(String dirName,
            List list, LogicRuleVer lrvInst, File outputFile) throws IOException{
        // A null or empty list returns before anything is deleted.
        if(list == null || list.isEmpty()){
            return;
        }
        if(dirName != null && !"".equals(dirName)){
            // DIR_NAME is static, so a name set here also applies to later calls that pass none.
            DIR_NAME = dirName;
        }
        /* 首先删除上一次的升级文件 */
        deleteFileOrDir(new File(outputFile, "update.ini"));
        deleteFileOrDir(new File(outputFile, "delete.ini"));
        deleteFileOrDir(new File(outputFile, "insert.ini"));
        // This is resolved against the working directory, not outputFile.
        deleteFileOrDir(new File(DIR_NAME + "/"));
        
        /** 循环替换名单,输出替换名单清单文件 */
        List errorList = new ArrayList<String>();
        // Each element must be a DirectoryInfo or the cast throws ClassCastException; each pair
        // gets its own Builder, so its lists start empty.
        for(int i = 0 ; i < list.size() ; i++){
            DirectoryInfo directoryInfo = (DirectoryInfo)list.get(i);
            String source = directoryInfo.getSourceDir();
            String target = directoryInfo.getTargetDir();
            // A pair lacking either path is skipped without any error message.
            if(source == null || target == null){
                continue;
            }
            /* 使用Builder实例进行比较两个目录 */
            Builder b = new Builder(lrvInst, outputFile);
            // Problems are only collected in errorList and execute still runs, so a bad directory
            // is walked as empty; the messages print after every pair is done. The source checks
            // are skipped when isSourceDirEmpty() is true.
            if (!directoryInfo.isSourceDirEmpty()) {
                File fileSource = new File(source);
                if (!fileSource.isDirectory()) {
                    errorList.add(source + "目录不存在,请确认是否定义错误");
                }
                if (fileSource.isDirectory()
                        && fileSource.listFiles().length == 0) {
                    errorList.add(source + "是一个空目录,请确认是否定义错误");
                }
            }
            b.setSourceDir(source);
            File fileTarget = new File(target);
            if (!fileTarget.isDirectory()) {
                errorList.add(target + "目录不存在,请确认是否定义错误");
            }
            if (fileTarget.isDirectory()
                    && fileTarget.listFiles().length == 0) {
                errorList.add(target + "是一个空目录,请确认是否定义错误");
            }
            b.setTargetDir(target);
            b.setVersion(directoryInfo.getVersion());
            b.execute();
        }
        System.out.println("All Over");
        System.out.println("");
        for (int i = 0; i < errorList.size(); i++) {
            System.out.println(errorList.get(i));
        }
        
    }
    
    public String getVersion() {
        return version;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        // Only a trailing slash is checked: D:/test/1/CRM becomes D:/test/1/CRM/, and a path
        // ending in a backslash also gets one appended.
        if(!sourceDir.endsWith("/") && !sourceDir.endsWith("//")){
            sourceDir += "/";
        }
        this.sourceDir = sourceDir;
    }

    public String getTargetDir() {
        return targetDir;
    }

    public void setTargetDir(String targetDir) {
        // Same trailing-slash handling as setSourceDir.
        if(!targetDir.endsWith("/") && !targetDir.endsWith("//")){
            targetDir += "/";
        }
        this.targetDir = targetDir;
    }
    
    public LogicRuleVer getLogicRuleInst() {
        return logicRuleInst;
    }

    public void setLogicRuleInst(LogicRuleVer logicRuleInst) {
        this.logicRuleInst = logicRuleInst;
    }
    
}
