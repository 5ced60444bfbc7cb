/*
 * Builds a window with one column holding a line-wrapping text area that scrolls only vertically.
 * The static addText appends to that area, so a Frame must have been constructed before any call.
 */
package alroRen.gui;

import java.awt.Container;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Frame extends JFrame{ 

	static JTextArea logArea; //Hier werden die Eingaben angezeigt
	
	public Frame() {
		setTitle("alroRen");
		Container content = getContentPane();

		content.setLayout(new GridLayout(0,1));		// Layout festlegen

		
		logArea = new JTextArea();	//Logfenster mit ScrollBar
		logArea.setLineWrap(true);
		JScrollPane scrollPane = new JScrollPane(logArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		content.add(scrollPane);
		setSize(200, 300);		//Standardgröße 200*300
		setDefaultCloseOperation(EXIT_ON_CLOSE);
	}
	/**
	 * Appends with no line break added; callers end their text with "\n" themselves.
	 */
	public static void addText(String text){
		logArea.append(text);
	}
}
