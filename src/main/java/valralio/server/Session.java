/*
 * Holds a session id taken from a static counter starting at 1, and a state.
 */
package valralio.server;

class Session {
    public final int SS_READY = 0;
    public int id ;
    public int state ;
    static int max_id = 0;
    public Session() {
	max_id++;
	id = max_id;
	state = SS_READY;
    }
    public int Hashcode() {return id;}
}
