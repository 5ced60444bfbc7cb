/*
 * Empty base class whose constructor does nothing; Qua extends it.
 */
package coloreffect;

public class SchemeObject {

	public SchemeObject(){

	}
}
