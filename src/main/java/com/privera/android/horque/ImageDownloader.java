/*
 * Downloads images in the background, saves each as a PNG file and reports every result to native
 * code. download keeps one BitmapDownloaderTask per target file in mDownloadTasks; a repeat
 * request for a file already in flight only adds its object name to that task. Each task fetches
 * through HttpDownload on a worker thread and writes the bitmap in onPostExecute. It then sends
 * one DOWNLOAD_IMAGE_FINISHED message naming every object that asked, and removes itself from the
 * list.
 */
package com.privera.android.horque;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class ImageDownloader 
{	
	/**
	 * Tasks still in flight, at most one per target path. AsyncTask expects execute to be called
	 * on the main thread and runs onPostExecute there, so download and removeTask change this list
	 * from that one thread.
	 */
	List<BitmapDownloaderTask> mDownloadTasks = new ArrayList<>();

	public ImageDownloader()
	{
	}
	
	public void download(String url, final File targetFile, String objectName)
	{
        for (BitmapDownloaderTask task : mDownloadTasks) 
        {
            // File.compareTo compares abstract path names, so "a/b.png" and "./a/b.png" count as
            // different files. On a match the new url is ignored and the running download serves
            // both callers.
            if (task.getFile().compareTo(targetFile) == 0)
            {
                task.addScriptObject(objectName);
                return;
            }
        }
        
        BitmapDownloaderTask task = new BitmapDownloaderTask(this, targetFile, objectName);
        mDownloadTasks.add(task);
        task.execute(url);
	}
	
	public void removeTask(BitmapDownloaderTask task)
	{
		// Once the task is gone, the next request for the same file starts a new download instead
		// of joining this finished one.
		mDownloadTasks.remove(task);
	}
	
    /**
     * Returns a buffered stream over the response body, or null when the url is malformed or
     * anything throws; the caller owns the stream and must close it.
     */
    public static InputStream HttpDownload(String url) 
    {
        try 
        {
            Log.d("Horque", ">>>>>>>>>>>>>>>>>> IMAGE DOWNLOADER: " + url);

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int response = connection.getResponseCode();

            //If the response is a redirect, pull out the Location header, and follow that instead.
            if((response == HttpURLConnection.HTTP_MOVED_PERM) || (response == HttpURLConnection.HTTP_MOVED_TEMP))
            {
                // A single 301 or 302 hop is followed here, using the Location header of the first
                // response.
                String redirectUrl = connection.getHeaderField("Location");
                connection = (HttpURLConnection) new URL(redirectUrl).openConnection();
            }

            //If the content is gzip encoded, unwrap it.
            String contentEncoding = connection.getContentEncoding();
            // The gzip check reads whichever connection is left after the redirect step, so a
            // redirected response is unwrapped according to its own header.
            if(contentEncoding != null && contentEncoding.equals("gzip"))
            {
                return new GZIPInputStream(new BufferedInputStream(connection.getInputStream()));
            } else {
                //If we don't have gzip encoding, just pass the stream along.
                return new BufferedInputStream(connection.getInputStream());
            }


        } 
        catch (MalformedURLException e) 
        {
            Log.e("Horque", "***ERROR: Malformed URL sent to HttpDownload  :  " + url + "\n" + (e.getMessage() != null ? e.getMessage() : "NULL EXCEPTION"));
            e.printStackTrace();
        } 
        catch (Exception e) 
        {
            Log.e("Horque", "***ERROR: " + e.toString());
            e.printStackTrace();
        }
        return null;
    }
    

    class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> 
    {
        /**
         * Object names to notify. As a HashSet it reports a name requested twice only once, and
         * null is stored as "".
         */
        private Set<String> mScriptObjects;
        /**
         * Written by downloadBitmap on the worker thread and read in onPostExecute, which
         * AsyncTask runs after doInBackground has finished.
         */
        private boolean mSuccess;
        private final File mFile;
        
        private ImageDownloader mImageDownloader;

        public BitmapDownloaderTask(ImageDownloader imageDownloader, File file, String objectName )
        {
            mScriptObjects = new HashSet<>();
        	mImageDownloader = imageDownloader;
        	mFile = file;
            addScriptObject(objectName);
        }
        
        public File getFile()
        {
        	return mFile;
        }
        
        public void addScriptObject(String objectName)
        {
            if (objectName == null) objectName = "";
        	mScriptObjects.add(objectName);
        }

        @Override
        // Actual download method, run in the task thread
        protected Bitmap doInBackground(String... params) 
        {
            return downloadBitmap(params[0]);
        }
        
        @Override
        // Once the image is downloaded, save it and notify the native code
        protected void onPostExecute(Bitmap bitmap) 
        {
            String writePath = "";
            
            // if the download was cancelled, don't save the image

            if (isCancelled()) 
            {
                bitmap = null;
            }
            
            // True once any non-empty name is registered: {""} takes the else branch, while
            // {"hud"} or {"", "hud"} write the file. With only the empty name nothing is written,
            // the file at mFile is handed to the media scanner and writePath stays empty.
            if (mScriptObjects.size() > 1 || !mScriptObjects.contains(""))
            {
            	writePath = WriteFileToDisk(bitmap);
            	
            	// A failed or skipped write is reported as a failure with an empty path, not null.
            	if (null == writePath)
            	{
            		writePath = "";
            		mSuccess = false;
            	}
            }
            else
            {
            	MediaScannerConnection.scanFile(HorqueActivity.GetActivity(), new String[] { mFile.toString() }, null, null);
            }
            
            // Notify the C++ Code.
            NativeBindings.SendNativeMessage("DOWNLOAD_IMAGE_FINISHED", mSuccess, writePath, mScriptObjects.toArray(new String[mScriptObjects.size()]));
            mImageDownloader.removeTask(this);
        }
        
        private Bitmap downloadBitmap(String url) 
        {
            // When HORQUE_API_LEVEL_23 is not 1, no request is made and the task reports failure
            // with a null bitmap.
            if(HorqueSwitches.HORQUE_API_LEVEL_23 == 1){
                      
                 // try-with-resources closes the stream on every path, and a null stream from
                 // HttpDownload falls through to the failure result.
                 try (InputStream is = ImageDownloader.HttpDownload(url))
                 {
                     if (is != null)
                     {
                         Bitmap bitmap = BitmapFactory.decodeStream(is);
                         // Content that does not decode as an image is a failed download.
                         mSuccess = (bitmap != null);
                         return bitmap;
                     }
                 } 
                 catch (Exception e) 
                 {
                     Log.e("Horque", "***ERROR: " + e.toString());
                     e.printStackTrace();
                 }
            
            }
            mSuccess = false;
            return null;
        }
        
        private String WriteFileToDisk(Bitmap bm)
        {
        	// Returns null when the file or bitmap is missing, which includes a cancelled task, or
        	// when opening or writing throws; otherwise it returns the written path.
        	if (null != mFile && null != bm)
        	{
        		if (mFile.exists())
        		{
        			// A failed delete is only logged; opening a FileOutputStream on the file
        			// truncates it anyway.
        			if (!mFile.delete())
        			{
        				Log.e("Horque", "***ERROR: Failed to delete file:" + mFile.getName());
        			}
        		}        		
        		
                FileOutputStream fout;
				try 
				{
					fout = new FileOutputStream (mFile);
					// PNG is lossless, so the quality argument 85 does not change the output.
					bm.compress (Bitmap.CompressFormat.PNG, 85, fout);
					fout.flush ();
					fout.close();
					
					return mFile.getPath();
					
				} 
				catch (FileNotFoundException e) 
				{
					e.printStackTrace();					
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}						
        	}
        	
        	return null;
        }
    }
}
