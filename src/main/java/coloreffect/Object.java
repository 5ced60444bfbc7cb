/*
 * A Swing panel with a titled border and a three-row, one-column grid layout; setTitle swaps in a
 * new border showing the given text.
 */
package coloreffect;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class Object extends JPanel{
	TitledBorder title;
	public Object(){
		title=BorderFactory.createTitledBorder("title");
		this.setLayout(new java.awt.GridLayout(3,1));
		this.setBorder(title);
	}

	public void setTitle(String str){
		title=BorderFactory.createTitledBorder(str);
		this.setBorder(title);
	}
}
