/*
 * Starts the server: the GUI frame, the config listener on 8189, one group, and then the client
 * listener on 8188.
 */
package alroRen.control;

import alroRen.commonData.Groups;
import alroRen.gui.Frame;

public class Pipe {

	public static void main(String[] args) {
		new Frame();
		Thread co = new ConfigControl(8189);
		co.start();
		Groups.addGroup();
		Thread cl = new ClientControl(8188);
		cl.start();
		
	}

}
