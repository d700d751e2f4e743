/*
 * Runs an export off the calling thread. Animated screens export a video and others export frames
 * to the given path, both through the shared deformer and the handler. The outcome is posted to
 * the handler as arg1 101 on success, or 1000 on a false result or any exception.
 */
package deform.engine;

import android.os.Handler;
import android.os.Message;

import com.cyrolia.jellify_deforme.DeformScreen;
import com.cyrolia.jellify_deforme.StartActivity;

public class ProcessingThread extends Thread {
	public ProcessingThread(DeformScreen screen,String path,Handler handler){
		super();
		this.screen = screen;
		this.path = path;
		this.handler = handler;
	}
	public final Handler handler ;
	public final DeformScreen screen;
	public final String path ;
	@Override
	public void run(){
		try{
        	  boolean success;
        	   if(screen.animated)
        		   success = StartActivity.deformer.exportVideo(path,handler);
        	   else success = StartActivity.deformer.exportFrames(path,handler);
       	if(!success){ 
       		Message msg = handler.obtainMessage();
       		msg.arg1 = 1000;
       		handler.sendMessage(msg);	
       		  return;
       	  }else {
       		  Message msg = handler.obtainMessage();
       		  msg.arg1 = 101; 
       		  handler.sendMessage(msg);
       	  }
        	   
        	  
          }catch(Exception e){Message msg = handler.obtainMessage();
	   		msg.arg1 = 1000;	   		
	   		handler.sendMessage(msg);	
         }
	}
	}
