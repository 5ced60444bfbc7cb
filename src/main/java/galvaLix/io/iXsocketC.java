package galvaLix.io;

import galvaLix.handler.ConfInHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Verwaltet die Socketverbindung zum Server (Configserver).
 * Das ueber die Verbindung uebertragene wird nur von dieser Klasse angenommen und von dieser weiterverarbeitet.
 * Wenn der Server die Verbindung beendet, wird der Lesevorgang beendet.
 */
public class iXsocketC extends Thread{
    public Socket socket;
    public BufferedReader in;
    /**
     * out is static, so all instances share one writer. sendOutC writes to the connection whose
     * run() set it last, and out stays null until some run() has set it.
     */
    public static PrintWriter out;
    public long time;
    public boolean ok = true;
    private InputStream stream;
    private String appName;
    private boolean done = false;

    /**
     * Konstruktor der Klasse iXsocketC.
     * @param sMessage Socket.
     * @param appName Name der Anwendung.
     */
    public iXsocketC(Socket sMessage, String appName){
        this.socket = sMessage;
        this.appName = appName;
    }

    /**
     * Run-Methode, die einen eigenen Thread für die Verbindung zum Server erstellt. Dazu wird ein ConfInHandler
     * erzeugt.
     */
    public void run() {
        // Verarbeitet eingehende Befehle mithilfe des Eventhandlers (siehe auch ConfInHandler).
        try {
            ConfInHandler ch = new ConfInHandler();
            stream = socket.getInputStream();
            in = new BufferedReader(new InputStreamReader(stream, "latin1"));
            // Autoflush is on, so each println goes to the server at once. Both directions use
            // latin1, which maps every character to a single byte.
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "latin1"), true);

            //sendet Application an Server
            out.println("VA_Application:" + appName);

            //nimmt Befehle an
            while(!done){
                // readLine blocks until a full line arrives or the stream ends. disconnect only
                // sets done, so the loop stops after the next line or after the server closes.
                String Line = in.readLine();
                // A null line means the server has closed the stream.
                if (Line == null) {
                    done = true;
                } else{
                    ch.handleInput(Line);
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
    public boolean availableC() throws IOException{
        // available() counts only bytes not yet taken from the socket. Bytes that in has already
        // buffered are not counted.
        if (stream.available() != 0){
            return true;
        }
        return false;
    }

    /**
     * Stellt Nachricht (Befehl) an den Server bereit, welche der PrintWriter dann an den Server sendet.
     * @param o Befehl an den Server.
     */
    public static void sendOutC(String o){
        // Requires that run() has set out. The text is sent without any connection check.
        out.println(o);
    }

    /**
     * Wird vor Freigabe des Objekts direkt ausgeführt. Der in, out sowie socket Writer werden geschlossen.
     */
    public void finalize() {
        try{
            in.close();
            out.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
