/*
 * Drains the shared InputStackData queue in order, passing the head line to the program handler
 * when getStatus is true and removing it only afterwards. InputStackData must be constructed first
 * so that stackData is not null.
 */
package galvaLix.handler;

import galvaLix.clientSpecific.ProgramImplementationWhatToDo;

public class InputStackThread extends Thread{

	public boolean stop = false;
	private ProgramImplementationWhatToDo pi;
	
	public InputStackThread(ProgramImplementationWhatToDo piwtd){
		pi = piwtd;
	}
	
	public synchronized void resumeThread(){
		stop = false;
		this.notify();
	}
	
	public void run() {
		while (!stop){
			if(InputStackData.stackData.size() > 0){
				if (pi.getStatus()) {
					pi.handleInput(InputStackData.stackData.get(0));
					InputStackData.stackData.remove(0);
				}
			} else {
				synchronized(this){
					// The thread waits only while stop is true; resumeThread clears stop and
					// notifies.
					while(stop){
						try{
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
