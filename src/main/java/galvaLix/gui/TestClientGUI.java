/*
 * Starts the program by constructing a ClientControlGUI.
 */
package galvaLix.gui;

public class TestClientGUI {
public static void main(String[] args) {

		new ClientControlGUI();
	}
}
