/*
 * Writes a string to a file and reports progress to an Android Handler as message codes.
 * processFile sends a started message with a total of 2, then one update, then either a completed
 * message or a failed one with the exception's message in obj. A null handler silences every
 * message. Messages are posted to the handler, so the receiver sees them on the handler's own
 * thread.
 */
package net.sf.obvofen.android.wifi.model;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class FileExporter {
	
	public final static int MSG_PROCESS_STARTED = 0;
	public final static int MSG_PROCESS_UPDATED = 1;
	public final static int MSG_PROCESS_COMPLETED = 2;
	public final static int MSG_PROCESS_CANCELLED = 3;
	public final static int MSG_PROCESS_FAILED = 4;
	
	protected Handler mUpdateHandler;
	
	public FileExporter(Handler updateHandler) {
		mUpdateHandler = updateHandler;
	}
	
	public void processFile(String path, String data) {
		PrintWriter fileWriter = null;
		
		try {
			sendStartedMessage(2);
			sendUpdatedMessage();
			
			// A path that cannot be opened throws FileNotFoundException here, which ends in a
			// failed message.
			fileWriter = new PrintWriter(new File(path));
			fileWriter.println(data);
			// PrintWriter keeps write errors to itself; checkError flushes and reports them.
			if (fileWriter.checkError()) throw new IOException(path + ": write failed");
			
			sendCompletedMessage();
		} catch (Exception e) {
			// obj carries getMessage, which can be null for exceptions built without a message.
			sendFailedMessage(e.getMessage());
		} finally {
			if (fileWriter != null) fileWriter.close();
		}
	}
	
	protected void sendStartedMessage(int total) {
		if (mUpdateHandler != null) {
			Message msg = new Message();
			msg.what = MSG_PROCESS_STARTED;
			msg.arg1 = total;
			mUpdateHandler.sendMessage(msg);
		}
	}
	
	protected void sendUpdatedMessage() {
		if (mUpdateHandler != null)
			mUpdateHandler.sendEmptyMessage(MSG_PROCESS_UPDATED);
	}
	
	protected void sendCompletedMessage() {
		if (mUpdateHandler != null)
			mUpdateHandler.sendEmptyMessage(MSG_PROCESS_COMPLETED);
	}
	
	protected void sendCancelledMessage() {
		if (mUpdateHandler != null)
			mUpdateHandler.sendEmptyMessage(MSG_PROCESS_CANCELLED);
	}
	
	protected void sendFailedMessage(String reason) {
		if (mUpdateHandler != null) {
			Message msg = new Message();
			msg.what = MSG_PROCESS_FAILED;
			msg.obj = reason;
			mUpdateHandler.sendMessage(msg);
		}
	}
}
