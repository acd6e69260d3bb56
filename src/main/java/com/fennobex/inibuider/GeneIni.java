/*
 * Sample entry point that compares D:/test/1/CRM with D:/test/2/CRM, reads filter rules from
 * D:/test and writes the three .ini files there.
 */
package com.fennobex.inibuider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeneIni {

	public static void main(String args[]) throws IOException{
		List list = new ArrayList();
		DirectoryInfo directoryInfo = null;
		
		String source = "D:/test/1/CRM";
		String target = "D:/test/2/CRM";
		//替换规则所在目录
		String confPath = "D:/test";
		File outputFile = new File("D:/test");

		directoryInfo = new DirectoryInfo();
		directoryInfo.setVersion("1.0");
		directoryInfo.setSourceDir(source);
		directoryInfo.setTargetDir(target);
		list.add(directoryInfo);
		
		// The LogicRuleVer constructor throws if D:/test is not an existing directory.
		Builder.batchGeneIni(list, new LogicRuleVer(confPath), outputFile);
	}
	
}
