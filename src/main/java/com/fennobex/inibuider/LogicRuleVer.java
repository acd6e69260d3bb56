/*
 * Loads path rules from updateFilter.properties and deleteFilter.properties in a configuration
 * directory and lets Builder filter and extend its update and delete lists. In each file, an entry
 * starting with + is a forced path and one starting with - is an excluded path; other entries are
 * ignored. Builder asks findUpdateFile or findDelFile about each detected path, and both kinds of
 * entry are rejected there. Builder then calls appendUpdateFilter and appendDeleteFilter to add
 * the forced paths, so a forced path is listed once whether or not it changed.
 */
package com.fennobex.inibuider;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * <br>
 * 类描述：逻辑规则过滤器：先读取各配置文件，生成各种过滤器 
 */
public class LogicRuleVer {
    
    /**
     * Index 0 is the delete rule file and index 1 the update rule file, matching how the two
     * loaders read them.
     */
    private String[] confFiles = { "deleteFilter.properties",
            "updateFilter.properties" };
    
    private FileGrep fileGrep;
    
    /**更新列表*/
    private List<String> updateArr;
    /**更新过滤器*/
    private List<String> updateFilterArr;
    /**删除列表*/
    private List<String> delArr;
    /**删除过滤器*/
    private List<String> delFilterArr;
    
    /**配置文件存放路径*/
    private File confFilePar;
    
    /**
     * Fails fast with a RuntimeException when the path is missing or is not a directory. Both rule
     * files are read only here, so later edits to them do not affect this instance.
     */
    public LogicRuleVer(String confFilePath) {
        this.confFilePar = new File(confFilePath);
        if(!this.confFilePar.exists() || !this.confFilePar.isDirectory()){
            throw new RuntimeException("初始化内容过滤器失败，请准确设定配置文件位置");
        }
        this.fileGrep = FileGrep.getInst(Charset.forName("UTF-8"));
        this.updateArr = new ArrayList<String>();
        this.updateFilterArr = new ArrayList<String>();
        this.delArr = new ArrayList<String>();
        this.delFilterArr = new ArrayList<String>();

        this.doLoadUpdateRule();
        this.doLoadDeleteRule();
    }
    
    private void doLoadUpdateRule(){
        File fileInst = this.getFile(this.confFiles[1]);
        String rtnArr[] = null;
        try {
            rtnArr = this.fileGrep.readFileContent(
                    fileInst);
        } catch (IOException e) {
            e.printStackTrace();
            
        }
        // A read error is printed and leaves both update lists empty, so no update path is
        // filtered or forced.
        if (rtnArr == null) {
            return;
        }
        for (String str : rtnArr) {
            if (str.startsWith("+")) {
                // The prefix is removed, so +CRM\a.txt stores CRM\a.txt. Matching is by exact
                // string equality, so entries must use the platform separator that Builder's
                // relative paths carry.
                this.updateArr.add(str.substring(1));
            } else if (str.startsWith("-")) {
                this.updateFilterArr.add(str.substring(1));
            }
        }
    }
    
    private void doLoadDeleteRule() {
        File fileInst = this.getFile(this.confFiles[0]);
        if(fileInst == null){
            return;
        }
        String rtnArr[] = null;
        try {
            rtnArr = this.fileGrep.readFileContent(
                    fileInst);
        } catch (IOException e) {
            e.printStackTrace();
            
        }
        // A read error leaves both delete lists empty.
        if (rtnArr == null) {
            return;
        }
        for (String str : rtnArr) {
            if (str.startsWith("+")) {
                this.delArr.add(str.substring(1));
            } else if (str.startsWith("-")) {
                this.delFilterArr.add(str.substring(1));
            }
        }
    }

    /**
     * <br>功能简述：获取文件实例
     * @param fileName   
     */
    private File getFile(String fileName){
        return new File(this.confFilePar, fileName);
    }

    /**
     * <br>功能简述：查找更新文件
     * <br>注意：文件在更新列表或更新过滤器中时返回false
     * @param filePath   
     */
    public boolean findUpdateFile(String filePath) {
        // List.contains compares whole strings, so case and separators must match exactly.
        if (this.updateFilterArr.contains(filePath)) {
            return false;
        }
        if (this.updateArr.contains(filePath)) {
            return false;
        }
        return true;
    }

    /**
     * <br>功能简述：查找删除文件
     * <br>注意：文件在删除列表或删除过滤器中时返回false
     * @param filePath   
     */
    public boolean findDelFile(String filePath) {
        if (this.delFilterArr.contains(filePath)) {
            return false;
        }
        if (this.delArr.contains(filePath)) {
            return false;
        }
        return true;
    }   
    
    /**
     * <br>功能简述：追加更新列表中的内容到结果列表
     * @param updateFileList   
     */
    public void appendUpdateFilter(List updateFileList){
        // Entries are added in file order, and a duplicate in the rule file is added as many times
        // as it appears.
        updateFileList.addAll(this.updateArr);
    }
    
    /**
     * <br>功能简述：追加删除列表中的内容到结果列表
     * @param deleteFileList   
     */    
    public void appendDeleteFilter(List deleteFileList){
        // Called by Builder.execute after the source walk, so forced delete paths follow the
        // detected ones in delete.ini.
        deleteFileList.addAll(this.delArr);
    }

}
