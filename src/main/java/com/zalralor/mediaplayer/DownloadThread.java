/*
 * Downloads a track's audio from its music URL into a cache file on a background-priority thread.
 * Once enough bytes have arrived, it posts a callback through the handler so playback can start
 * from the partly written file. The constructor opens the connection and fixes the target path.
 * run streams bytes until end of stream, an error, or a done() call. getPath and getFd let the
 * player read the same file while it is still being written.
 */
package com.zalralor.mediaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.zalralor.app_1984.R;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

public class DownloadThread extends Thread {
	public static final String TAG = DownloadThread.class.getName();
	public static final String SAVE_DIR = "/livestream";
	/**
	 * Bytes written before the callback is posted; if every read fills the 1024-byte buffer, this
	 * is reached on the 157th read (157 * 1024 = 160768).
	 */
	public static final int BUFFER_BEFORE_PLAY = 160000;
 
	/**
	 * volatile so that a done() call from another thread is seen by the read loop in run.
	 */
	private volatile boolean done = false;
	private boolean notified = false;
	
	private long currPos;
	
	private File dir;
	private File file;
	
	private Context context;
	private String fileName;	
	private DataRow item;
	private Handler handler;
	private Runnable callback;	
	private URLConnection connection;
	// Kept open so that the descriptor getFd returns stays valid.
	private FileInputStream fis;
	
	public DownloadThread(Context context, Handler handler, DataRow item, Runnable callback) {
		super(Strings.build(new String[] {TAG, "->","constructor"}));
		
		this.callback = callback;
		this.context = context;		
		this.item = item;
		this.handler = handler;		
		
		HttpClient httpClient = HttpClient.get(); 	
		connection = httpClient.makeUrlConnection(item.getValue(R.string.K_MUSIC_URL));
		
		buildFileName();
	}
	
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		try (FileOutputStream output = new FileOutputStream(file);
				InputStream is = connection.getInputStream()) {
			byte data[] = new byte[1024];
			int progress;
			
			//write the response into the file and notify once enough is buffered
			while ((progress = is.read(data)) != -1) {
				// Checked only after a read returns, so a chunk already read when the flag is set
				// is dropped, not written.
				if (done) break;				
				output.write(data, 0, progress);
				currPos += progress;
				
				// notified limits the post to once per download; a stream shorter than
				// BUFFER_BEFORE_PLAY never triggers the callback.
				if (currPos >= BUFFER_BEFORE_PLAY && !notified) {
					handler.postDelayed(callback, 1000);
					notified = true;
				}
			}
		} catch (Exception e) {
			L.e(TAG, "", e);
		}
		// Also reached after a normal end or a caught failure, so isDone turns true whenever
		// writing has stopped.
		done();
	}

	public void buildFileName() {
		fileName = item.getValue(R.string.K_GUID) + ".mp3";
		
		//make a link to the directory
		dir = new File(context.getCacheDir() + SAVE_DIR);
		// The mkdirs result is ignored; if the directory is missing, the FileOutputStream in run
		// throws and the error is logged.
		dir.mkdirs();
		file = new File(dir.getAbsolutePath(), fileName);
	}
	
	public void done() {
		done = true;
	}
	
	public boolean isDone() {
		return done;
	}
	
	public String getPath() {
		return file.getAbsolutePath();
	}
	
	/**
	 * Each call opens a new stream and replaces fis. It returns null if the file cannot be opened.
	 */
	public FileDescriptor getFd() {
		FileDescriptor fd = null;
		try {
			fis = new FileInputStream(file);
			fd = fis.getFD();
		} catch (Exception e) {
			L.e(TAG, "", e);
		}
		return fd;
	}
}
