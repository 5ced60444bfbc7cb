package galvaLix.io;

import galvaLix.clientSpecific.ProgramImplementationWhatToDo;
import galvaLix.gui.ClientControlGUI;
import galvaLix.handler.InputStackData;
import galvaLix.handler.InputStackThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Verwaltet die Socketverbindung zum Server (Messageserver).
 * Das ueber die Verbindung uebertragene wird nur von dieser Klasse angenommen und von dieser weiterverarbeitet.
 * Wenn der Server die Verbindung beendet, wird der Lesevorgang beendet. Weiterhin ist ein Stack verbaut, der
 * gespeicherte Befehle von diesem Socket, chronologisch von alt auf neu ueber einen gesonderten Thread verarbeitet.
 */
public class iXsocketM extends Thread{
    public  Socket socket;
    public BufferedReader in;
    /**
     * out is static, so all instances share one writer. sendOutM writes to the connection whose
     * run() set it last.
     */
    public static PrintWriter out;
    public long time;
    public boolean ok = true;
    private InputStream stream;
    private ProgramImplementationWhatToDo PIWTD;
    private InputStackThread ist;
    private boolean done = false;

    /**
     * Konstruktor der Klasse iXsocketM.
     * @param sMessage Socket.
     * @param in Objekt von ProgramImplementationWhatToDo
     */
    public iXsocketM(Socket sMessage, ProgramImplementationWhatToDo in){
        this.socket = sMessage;
        PIWTD = in;
        // The stack thread is only created here. run() starts it once the streams are open.
        ist = new InputStackThread(PIWTD);
        new InputStackData();
    }

    /**
     * Run-Methode, die einen eigenen Thread für die Verbindung zum Server erstellt.
     */
    public void run() {
        // Legt eingehende Befehle im Stack ab (siehe auch InputStackData).
        try {
            stream = socket.getInputStream();
            in = new BufferedReader(new InputStreamReader(stream, "latin1"));
            // Autoflush is on, so each println is sent at once. latin1 maps every character to a
            // single byte.
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "latin1"), true);

            //startet Thread, der die InputStackData verarbeitet
            ist.start();

            //nimmt Befehle an
            while(!done){
                // readLine blocks, so disconnect takes effect only after the next line or at end
                // of stream. Lines are queued in arrival order for the stack thread.
                String Line = in.readLine();
                // A null line means the server has closed the stream.
                if (Line == null) {
                    done = true;
                } else {
                    // This thread only adds to the shared stackData. The stack thread started in
                    // run() processes the entries.
                    InputStackData.stackData.add(Line);
                }
            }
        } catch (IOException e){
            // Any I/O error ends reading and leaves ok false for callers to check.
            ok = false;
        }
    }

    /**
     * Setzt den Wert der Variable done auf true. Die Run-Methode bezieht sich auf diese Variable und wird beendet,
     * wenn die Variable auf true gesetzt ist.
     */
    public void disconnect(){
        done = true;
        System.out.println("Message Socket: disconnected");
    }

    /**
     * Prueft, ob noch mehr zu lesen ist.
     * @return True, wenn noch Zeug zu lesen ist, False sonst.
     * @throws IOException um Fehlermeldungen weiter leiten zu können.
     */
    public boolean availableM() throws IOException{
        // available() counts only bytes not yet taken from the socket. Bytes already buffered by
        // in are not counted.
        if (stream.available() != 0){
            return true;
        }
        return false;
    }

    /**
     * Stellt Nachricht/Befehl an den Server bereit, welche der PrintWriter natuerlich mit dem
     * eigentlichen Senden an den Server beginnt.
     * @param o Befehl an den Server.
     */
    public static void sendOutM(String o){
        // While ClientControlGUI.isConnected() is false, the message is dropped without notice.
        if (ClientControlGUI.isConnected()) {
            out.println(o);
        }
    }

    /**
     * Wird vor Freigabe des Objekts direkt ausgeführt. Der in, out sowie socket Writer werden geschlossen.
     */
    public void finalize() {
        try {
            in.close();
            out.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
