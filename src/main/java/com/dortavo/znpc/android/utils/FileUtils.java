/*
 * Creates files and directories from full paths, and copies a stream or a byte array into a new
 * file. Both write methods call creatSDFile on path+fileName, so path must end with a separator:
 * for example, "dir/" and "x.txt" give "dir/x.txt". Each file method logs the path it handles.
 */
package com.dortavo.znpc.android.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	 
	   //自建文件
		   public File creatSDFile(String fileName) throws IOException {
			   Log.i("TAG","file="+fileName);
			   File file = new File(fileName);
			   // getParentFile() is null for a bare name with no directory part, so fileName must
			   // contain a directory.
			   if(!file.getParentFile().exists()){
				   file.getParentFile().mkdirs();
			   }
	           // createNewFile returns false when the file already exists. That result is ignored,
	           // so an existing file is returned, and the writers then overwrite it.
	           file.createNewFile(); 
	           
	           return file; 
		           
		   }
		   //自建文件夹
		   public File creatSDDir(String dirName){ 
		           // The result of mkdirs is not checked, so the File is returned whether or not
		           // the directory was made.
		           File dir = new File(dirName);
		           if(!dir.exists()){
		        	   dir.mkdirs(); 
		           }
		           return dir; 
		   }
		   
		   //判断文件是否存在
		   public boolean isFileExist(String fileName){ 
			   Log.i("TAG","file="+fileName);
		           File file = new File(fileName); 
		           // Also true when the path names a directory.
		           return file.exists();
		   }
		   //将二进制流写入到sd文件
		   public File write2SDFromInput(String path,String fileName,InputStream input){ 

	           // Returns null if creating the file throws or the copy fails; a partly written file
	           // is removed.
	           File file = null; 

	           OutputStream output = null; 

	           try{ 
	        	  file = creatSDFile(path+fileName);
                  output = new FileOutputStream(file); 
	              // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
	              byte buffer [] = new byte[1024];
	              int len1=0;
	              while((len1=input.read(buffer))>0) 
	            	  output.write(buffer,0,len1);

	              output.flush(); 
	           }
	           catch(Exception e){ 
	              e.printStackTrace(); 
	              if(file != null){
	                 file.delete();
	              }
	              file = null;
	           }
	           finally{ 
	              try{ 
	                 output.close(); 
	              } 
	              catch(Exception e){ 
	                 e.printStackTrace(); 
	              } 
	           } 
	           return file; 
		   }
		   //将Byte数据写入到sd文件
		   public File write2SDFromByte(String path,String fileName,byte [] data){ 

	           // Stays null only when creatSDFile throws. If a later write fails, the File is
	           // still returned, so a non-null result does not prove the data was written.
	           File file =null; 
	           OutputStream output = null;
	           try{
	        	   
	        	  file = creatSDFile(path+fileName);
                  output = new FileOutputStream(file); 
	              output.write(data);
	              output.flush(); 
	           }
	           
	           catch(Exception e){ 
	              e.printStackTrace(); 
	           } 
	           finally{
	              try{
	                 if(output != null){
	                    output.close();
	                 }
	              }
	              catch(Exception e){
	                 e.printStackTrace();
	              }
	           }

	           return file; 
		   }

}
