package galvaLix.handler;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class iXmessageOut {
	/**
	 * Shared by all static senders. The constructor and setApplication both overwrite it, so the
	 * last call wins.
	 */
	private static String appId;
	
	/* Sends messages one at a time, in the order they were queued. */
	private static final ThreadPoolExecutor sender = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	static {
		sender.allowCoreThreadTimeOut(true);
	}
	
	
	public iXmessageOut(String applicationId){
		appId = applicationId;
	}
	
	public static void sendCustomString (String customString) {
		String out;
		out = "Application:"+appId+";"+customString;
		messageOut(out);
	}
	
	public static void sendDataUrl (String status, String path) {
		String out;
		out = "Application:"+appId+";Status:"+status+";URL:"+path+";";
		messageOut(out);
	}
	
	public static void sendDone (String nameOfTheAction) {
		String out;
		out = "Application:"+appId+";Action:"+nameOfTheAction+";";
		messageOut(out);
	}
	
	public static void sendFilter (String filterName) {
		String out;
		out = "Application:"+appId+";Filter:"+filterName+";";
		messageOut(out);
	}
	
	/**
	 * Example: type "client", list [a, b] and bool "true" give
	 * "Application:<id>;Marked:client:a,b,:true;", keeping the trailing comma.
	 */
	public static void sendMarked (String type, ArrayList<String> list, String bool) {
		String out;
		out = "Application:"+appId+";Marked:"+type+":";
		
		for(int i=0;i<list.size();i++){			
			out = out + list.get(i) + ",";
		}
		out = out + ":" + bool +";";
		messageOut(out);
	}
	
	public static void sendMarked (String type, ArrayList<Integer> list, Boolean bool) {
		String out;
		out = "Application:"+appId+";Marked:"+type+":";
		
		for(int i=0;i<list.size();i++){			
			out = out + list.get(i) + ",";
		}
		out = out + ":" + bool +";";
		messageOut(out);
	}
	
	/* ArrayList with three entries for each item! One entry for index, one for originID and one for originText,
	 * always in this order! */
	public static void sendMarkedTriple (String type, ArrayList<String> list, String bool) {
		String out;
		out = "Application:"+appId+";Marked:"+type+":";
		
		// The list size must be a multiple of three, or get(i+1) or get(i+2) throws. For example,
		// [1,2,3,4,5,6] yields "1:2:3,4:5:6,".
		for(int i=0;i<list.size();i+=3){			
			out = out + list.get(i) + ":" + list.get(i+1) + ":" + list.get(i+2) + ",";
		}
		out = out + ":" + bool +";";
		messageOut(out);
	}
	
	public static void sendMarkedTriple (String type, ArrayList<Integer> list, Boolean bool) {
		String out;
		out = "Application:"+appId+";Marked:"+type+":";
		
		for(int i=0;i<list.size();i+=3){			
			out = out + list.get(i) + ":" + list.get(i+1) + ":" + list.get(i+2) + ",";
		}
		out = out + ":" + bool +";";
		messageOut(out);
	}
	
	/* sends the id of the user */
	public static void sendUser (String userId) {
		String out;
		out = "Application:"+appId+";User:"+userId+";";
		messageOut(out);
	}
	
	/* sends the id of the view */
	public static void sendView (String idOfView) {
		String out;
		out = "Application:"+appId+";View:"+idOfView+";";
		messageOut(out);
	}
	
	/* set the application name */
	public static void setApplication(String nameOfTheApp){
		appId = nameOfTheApp;		
	}

	private static void messageOut(String out){
		// Messages are run one after another on a single sender thread, so they keep their order.
		Thread ot = new outThread(out,"m");
		sender.execute(ot);
	}
	
	/* sends Strings like "client" and "1" */
	public static void sendMarked(String type, String id, String bool) {
		String out;
		// Single-item form without list commas, for example "Marked:client:1:true;".
		out = "Application:"+appId+";Marked:";
		out = out + type +":" + id + ":" + bool +";";
		messageOut(out);
	}
	
	public static void sendMarked(String type, int id, boolean bool) {
		String out;
		out = "Application:"+appId+";Marked:";
		out = out + type +":" + id + ":" + bool +";";
		messageOut(out);
	}
	
	public static void sendColors(String type, String id, String colorInRGB) {
		String out;
		// Unlike the other senders, no trailing ';' is appended.
		out = "Application:"+appId+";Colored:"+type+":"+id+":"+colorInRGB;
		messageOut(out);
	}
}
