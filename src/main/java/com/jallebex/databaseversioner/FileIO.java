package com.jallebex.databaseversioner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class FileIO {
	
	/**
	 * Lists the upgrade scripts (file names containing "alter" or "full") in the given folder
	 */
	public List<String> listFiles(String path){
		List<String> files = new ArrayList<String>();
		File folder = new File(path);
		// path must name a readable directory, since listFiles returns null otherwise and the loop
		// throws. Only names are returned, in no guaranteed order, and the substring match is
		// case-sensitive.
		for (File script : folder.listFiles()) {
			if (!script.isDirectory()) {
				if (script.getName().contains("alter") || script.getName().contains("full")){
					files.add(script.getName());
				}
			} else {
				System.out.println(script.getName() + " is a directory.");
			}
		}
		return files;
	}
	
	/** 
	 * Checks for path, true if exists, false if not
	 */
	public boolean pathExists(String path) {
		// With NOFOLLOW_LINKS a symbolic link counts as existing even when its target is gone.
		if(Files.exists(Paths.get(path), LinkOption.NOFOLLOW_LINKS)) {
			System.out.println(path + " exists");
			return true;
		}
		System.out.println(path + " doesn't exist");
		return false;
	}
	
	/**
	 * Reads all bytes of a file and outputs into an encoded String
	 */
	public String readFile(String path, Charset encoding){
		String fileContent;
		try {
			byte[] encoded = Files.readAllBytes(Paths.get(path));
			fileContent = new String(encoded, encoding);
			return fileContent;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// A read failure returns the same empty string as an empty file.
		return "";
	}
}
