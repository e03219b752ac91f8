/*
 * Downloads a URL, or writes a byte array, to path+fileName through FileUtils, and skips the work
 * when that file already exists. Both downfile overloads return 1 when the file exists, -1 on
 * failure and 0 after writing. getInputStreamFromURL opens a GET connection and hands back its
 * body stream, or null. The url field is reassigned on every fetch.
 */
package com.dortavo.znpc.android.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {
	   /**
	    * Holds the URL most recently parsed by getInputStreamFromURL.
	    */
	   private URL url = null; 
	   FileUtils fileUtils =  new FileUtils(); 
	  //根据URL下载文件
       public int downfile(String urlStr,String path,String fileName){ 

           // Returns 1 if path+fileName already exists, in which case nothing is fetched. Returns
           // -1 if the file could not be fetched or created, and 0 otherwise.
           InputStream input =null; 
           File resultFile = null;
           
           // Only existence is checked, so any earlier file at that path counts as already
           // downloaded.
           if(fileUtils.isFileExist( path + fileName)){//判断文件是否已经存在于指定目录
        	   return 1;
           }
           else{ 
              input = getInputStreamFromURL(urlStr); 
              if(input == null){
                  return -1;
              }

              try {
                  resultFile = fileUtils.write2SDFromInput(path,fileName,input); 
              } finally {
                  // The network stream is closed whether or not the write succeeded.
                  try { input.close(); } catch (IOException e) { e.printStackTrace(); }
              }

              if(resultFile == null){ 
                  return -1; 
              } 
           } 
           return 0; 
      } 
	 
      //根据Byte数据下载文件
	   public int downfile(byte[] data,String path,String fileName){ 

		   File resultFile =null; 
           
           // Same skip rule as the URL overload: an existing file is never overwritten.
           if(fileUtils.isFileExist(path + fileName)){
        	   return 1;
           }
           else{ 
              try {
                  resultFile = fileUtils.write2SDFromByte(path,fileName,data); 

                  if(resultFile == null){ 
                      return -1; 
                  } 
              }
			  catch (Exception e) {
				  e.printStackTrace();
				  Log.i("TAG","e="+e);
				  return -1;
			  }
           } 
           return 0; 
      } 
	   /**
	    * Returns null when the URL is malformed or the connection fails. An HTTP error status also
	    * makes getInputStream throw IOException, which gives null.
	    */
	   public InputStream getInputStreamFromURL(String urlStr) { 
           HttpURLConnection urlConn; 
           InputStream inputStream=null; 
           try { 
              url = new URL(urlStr); 
              urlConn = (HttpURLConnection) url.openConnection(); 
              // Connect timeout of 6000 ms. No read timeout is set, so a stalled transfer can
              // block the caller.
              urlConn.setConnectTimeout(6000);
              // "identity" asks the server not to compress the body, so the saved bytes are the
              // raw file.
              urlConn.setRequestProperty("Accept-Encoding", "identity");
              urlConn.setRequestMethod("GET");
              urlConn.setDoOutput(false); 
              urlConn.connect();  

              inputStream = urlConn.getInputStream(); 

           } 
           catch (MalformedURLException e) { 
              e.printStackTrace(); 
           } catch (IOException e) { 
              e.printStackTrace(); 
           } 

           return inputStream; 
      } 

 
}
