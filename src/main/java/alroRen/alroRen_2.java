package alroRen;

import alroRen.commonData.Groups;
import alroRen.control.ClientControl;
import alroRen.control.ConfigControl;
import alroRen.gui.Frame;

/**
 * Oberklasse des alroRen, die alle Verbindungen zu den Clients aufbaut.
 * Es wird auch ein Frame gestartet und ein ConfigControl- und ein ClientControl-Thread gestartet.
 * Notwendige Vorraussetzung: Die Ports 8188 und 8189 muessen frei sein.
 */
public class alroRen_2 {
	/**
	 * Erzeugt das ConfigControl- und ClientControl-Objekt, auf deren Ports sich die Clients verbinden
	 * k&ouml;nnen.
	 * Weiterhin wird hier ein Frame erzeugt, der angezeigt wird, wenn in args "gui true" angegeben ist.
	 * @param args Parameterlsite der main-Mehode.
	 */
    public static void main(String[] args){
    	
    	Frame f = new Frame();
    	// The frame is always created, but it is shown only when the first two arguments are
    	// exactly "gui" and "true".
    	if(args.length > 1 && args[0].equals("gui")){
    		if(args[1].equals("true")){
    			f.setVisible(true);
    		}
    	}
    	//startet ConfigServer
    	Thread co = new ConfigControl(8189);
        co.start();

        // This creates group 0, into which delGroup moves members. It exists before the message
        // server on 8188 starts.
        Groups.addGroup();
        
        //startet MessageServer
        Thread cl = new ClientControl(8188);
        cl.start();
    }
}
