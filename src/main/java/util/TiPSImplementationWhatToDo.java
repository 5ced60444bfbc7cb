package util;

import galvaLix.clientSpecific.ProgramImplementationWhatToDo;
import galvaLix.handler.InputStackThread;

import java.util.ArrayList;

import main.Controller;

/**
 * Example implementation of an ProgramImplementationWhatToDo. Show what can be
 * done with commands recived via iX. An instance can be created as follow:
 * TiPSImplementationWhatToDo implementation = new TiPSImplementationWhatToDo( Controller c);
 * and passed to the ServerSide.
 * 
 */
public class TiPSImplementationWhatToDo implements
		ProgramImplementationWhatToDo {

	private InputStackThread ist;
	/**
	 * Says, if a new Input could be processed.
	 */
	private boolean readyForInput = true;

	/*
	 * The class responsible for the "real" TiPS.
	 */
	Controller c;

	public TiPSImplementationWhatToDo(Controller c) {
		this.c = c;
		ist = new InputStackThread(this);
	}

	@Override
	public boolean getStatus() {
		return readyForInput;
	}

	@Override
	public void handleInput(String input) {
		// getStatus reports false while a message is being handled.
		readyForInput = false;
		try {
		// Fields are separated by ';'; the first must contain ':' followed by the application
		// name, or the message is reported and skipped.
		String[] msg = input.split(";");
		String app = msg[0].split(":")[1];
		
		// UglyTest and TiPS messages are handled the same way.
		if(app.compareTo("UglyTest")==0)
			parseInput(msg);
		
		if(app.compareTo("TiPS")==0)
			parseInput(msg);
		
		if(app.compareTo("NiceTest") == 0)
			parseNiceTest(msg);

		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			readyForInput = true;
			ist.resumeThread();
		}
	}

	private void parseNiceTest(String[] msg) {

	}

	private void parseInput(String[] msg) {
		String[] cmd = msg[1].split(":");
		if (cmd[0].equals("Marked")) {
			// Timemarks
			if (cmd[1].equals("TimeID")) {
				// "false" in the fourth part replaces existing marks; any other value adds to
				// them.
				if (cmd[3].equals("false"))
					c.resetMarkedByServer();
				String[] steps = cmd[2].split(",");
				// Processing stops at the first empty entry, so "3,,5" marks only 3.
				for (int i = 0; i < steps.length && steps[i].length() >= 1; i++) {
					// Values are parsed as int, so anything outside the int range throws
					// NumberFormatException.
					long datum = (long)Integer.valueOf(steps[i]);
					int id = c.getDataStorage().getTimeStep(datum);
					
					c.addTimeMomentByServer(id, false);
					System.out.println("Marked time "+id);
				}
				c.updateView();
			}
			// Object IDs
			if (cmd[1].compareTo("ObjectID") == 0) {
				String[] ids = cmd[2].split(",");
				ArrayList<Integer> ids_al = new ArrayList<Integer>();
				for (int i = 0; i < ids.length && ids[i].length() >= 1; i++)
				{
					ids_al.add(Integer.valueOf(ids[i]));
				}
				// As with time marks, "false" replaces the emphasized IDs and anything else
				// appends.
				if (cmd[3].equals("false"))
				{
					c.setCanvasEmphasizeObjectIDsByServer(ids_al);
				}
				else
					c.getCanvasEmphasizeObjectIDs().addAll(ids_al);
				c.updateView();
			}
		}
	}

}
