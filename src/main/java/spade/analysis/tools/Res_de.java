/*
 * German text for the user interface (buttons, menus, dialogs and messages) kept as key/value
 * pairs in a standard ListResourceBundle. Code asks the bundle for a key, and the Java
 * ResourceBundle machinery reads the pairs from getContents to find the German text. A key not
 * found here is passed on to the bundle's parent, as usual for ResourceBundle lookup. Some values
 * are pieces of a longer sentence: their leading dashes and spaces, and their trailing spaces, are
 * part of the text, so the pieces line up when shown one after another.
 */
package spade.analysis.tools;

import java.util.ListResourceBundle;

/**
* Provides German localization for the names used in buttons, menus,
* dialogs, error and informational messages, etc.
*/
public class Res_de extends ListResourceBundle {
  /**
   * Each row is a pair: the lookup key first, then its German text. Both must be non-null, because
   * ListResourceBundle throws a NullPointerException when it loads a pair with a null key or
   * value. Making the array a String[][] means every value is a String, so getString works on any
   * key. Pairs that follow each other, such as "Click_in_the_map_on" and "objects_you_wish_to", or
   * "Clicking_on_an" and "allow_you_to_remove", split one sentence across two keys. The
   * "Construct_or_edit_the" text ends with an opening quotation mark for the text that follows it.
   */
  static final Object[][] contents = new String[][] {
    { "Select_attribute_for", "W\u00e4hlen Sie Attribut f\u00fcr X" },
    { "Select_attribute_for1", "W\u00e4hlen Sie Attribut f\u00fcr Y" },
    { "Select_attribute_for2", "W\u00e4hlen Sie Attribut f\u00fcr Z (Color)" },
    { "_optional_Select_1st","(optional) W\u00e4hlen Sie das erste Attribut zum Scrollen" },
    { "_optional_Select_2nd","(optional) W\u00e4hlen Sie das zweite Attribut zum Scrollen" },
    { "Filter_objects_by","Objekte durch Abfrage filtern" },
    { "At_least_3_criteria","Wenigstens 3 Kriterien sollten selektiert werden" },
    { "First_3_criteria","Die ersten 3 Kriterien sollten sich unterscheiden" },
    { "Select_the_table_for","W\u00e4hlen Sie die Analyse-Tabelle" },
    { "RGDB_shell","RGDB shell" },
    { "Following_objects","Following objects have undefined" },
    { "values_of_some", "values of some criteria:" },
    { "Possible_actions_","M\u00f6gliche Vorgehensweisen:" },
    { "replace_missing","Fehlende Werte durch geringsten Wert ersetzen" },
    { "remove_objects_with","Objekte mit fehlenden Werten l\u00f6schen" },
    { "do_not_build_decision", "do not build decision map" },
    { "distance_measurement", "Distanzmessung" },
    { "Click_in_the_map_to", "Setzen Sie den Anfangspunkt indem Sie mit der Maus in die Karte klicken. " },
    { "Move_the_mouse_over", "Bewegen Sie dann die Maus \u00fcber die Karte und klicken Sie um Zwischenpunkte zu setzen." },
    { "Double_click_to", "Ein Doppel-Klick beendet die Distanzmessungslinie." },
    { "Distance_from_last", "Distanz zum letzten Punkt:" },
    { "Total_distance_", "Gesamtdistanz:" },
    { "Distance_measuring", "Distanzmessung" },
    { "Measure_distances", "Distanzen messen" },
    { "Edit_or_construct_map", "Karten-Layer erzeugen oder editieren" },
    { "Decision_map", "Decision map" },
    { "Perspective_view", "3-D Ansicht thematischer Daten" },
    { "Data_pipelines", "Daten pipelines" },
    { "entering_geographical", "Geographische Objekte einf\u00fcgen" },
    { "Edit_layer_", "Layer editieren:" },
    { "_points_", " (Punkte)" },
    { "_lines_", " (Linien)" },
    { "_areas_", " (Fl\u00e4chen)" },
    { "Add_a_new_layer", "ein neues Layer hinzuf\u00fcgen" },
    { "Layer_to_edit", "zu editierendes Layer" },
    { "Layer_name_", "Layer Name:" },
    { "The_type_of_objects", "Objekttyp des Layers:" },
    { "point", "Punkt" },
    { "line", "Linie" },
    { "area", "Fl\u00e4che" },
    { "Define_the_layer", "Layer-Ausdehnung definieren:" },
    { "Layer_type", "Layer-Typ" },
    { "Click_in_the_map_on", "- Klicken Sie in die Karte um an dieser Stelle " },
    { "objects_you_wish_to", "ein Punktobjekt herzustellen." },
    { "Move_the_mouse_over1", "Bewegen Sie die Maus \u00fcber die Karte und klicken Sie um weitere Punkte herzustellen." },
    { "Pressing_the_right", "- Ein rechter Maus-Klick entfernt den " },
    { "entered_point_", "letzten Punkt." },
    { "Double_click_finishes", "- Ein Doppel-Klick beendet die Linieneingabe." },
    { "The_contour_will_be", "- Die Konturlinie wird automatisch geschlossen." },
    { "Clicking_on_an", "- Sie k\u00f6nnen ein Objekt entfernen oder seine Attributwerte " },
    { "allow_you_to_remove", "editieren, indem Sie auf das Objekt klicken." },
    { "Construct_or_edit_the", "Konstruieren oder Editieren von Layer \"" },
    { "Total_number_of", "- Gesamtzahl an Objekten im Layer:" },
    { "Editing_or", "Konstruktion oder Editieren eines Layers" },
    { "edit", "editieren" },
    { "remove", "entfernen" },
    { "Edit_or_remove", "Editieren oder entfernen" },
    { "Edit_data_about", "Daten editieren f\u00fcr Objekt " },
    { "Object_information", "Objekt Information" },
    { "Complete_data_about", "Daten vervollst\u00e4ndigen f\u00fcr Objekt " },
    { "Enter_information", "Geben Sie Informationen ein f\u00fcr das Objekt" },
    { "Identifier_", "Identifier:" },
    { "Name_", "Name:" },
    { "Add_attribute", "Attribut hinzuf\u00fcgen" },
    { "Adding_a_new", "Neues Attribut hinzuf\u00fcgen" },
    { "Type_", "Typ:" },
    { "real_number", "reelle Zahl" },
    { "integer_number", "ganze Zahl" },
    { "string", "Zeichenkette" },
    { "logical", "logischer Wert" },
    { "date_time", "Datum/Uhrzeit" },
    { "Define_a_new", "Neues Attribut defineren" },
    { "No_map_found!", "Keine Karte gefunden!" },

    { "classify", "Objekte klassifizieren" },
    { "Select_table_or_layer", "W\u00e4hlen Sie eine Tabelle oder ein Layer" },
    { "Select_table", "W\u00e4hlen Sie eine Tabelle" },
    { "Select_layer", "W\u00e4hlen Sie ein Layer" },
    { "tables", "Tabellen" },
    { "layers", "Layers" },
    { "too_few_objects", "Es wurden zu wenige Objekte f\u00fcr die Kalssifizierung ausgew\u00e4hlt" },
    { "give_attr_text", "Geben Sie einen Namen f\u00fcr einen neuen Attribut, der die Klassifizierung darstellt, ein. Sie k\u00f6nnen auch ein bereits vorhandenen Attribut selektieren." },
    { "give_new_name", "Name:" },
    { "give_old_name", "Attribut:" },
    { "cb_class_createneu", "ein neues Attribut erzeugen" },
    { "cb_class_createold", "ein neues Attribut unter Verwendung eines vorhandenen Erzeugen" },
    { "cb_class_editold", "ein vorhandenes Attribut editieren" },

    { "class_attribute", "Klassifizierungsattribut" },
    { "class_attr_type", "Geben Sie den Typ des neuen oder des editierbaren Attributs f\u00fcr die Darstellung der Klassifizierung ein:" },
    { "class_attr_num", "Quantitativ (numerisch)" },
    { "class_attr_tex", "Qualitativ (textlich)" },
    { "apply", "\u00c4nderungen anwenden" },
    { "close", "Schliessen" },

    { "wrong_input", "Eingabefehler" },
    { "wrong_classname_format", "Der Wert des Attributs must numerisch sein. \nBitte korrigieren Sie Ihre Eingabe." },
    { "alert_classvalue_format", "Sie haben den Typ numerisch f\u00fcr die Attributwerte gew\u00e4hlt. Bitte korrigieren Sie gegebenfalls die Attributwerte!" },

    { "class", "Klasse" },
    { "classification", "Klassifizierung" },
    { "objects", "Objekte" },
    { "remainder", "\u00dcbrige" },
    { "sel_to_class", "Auswahl >> Klasse" },
    { "rem_to_class", ">> aktive Klasse" },
    { "show_objects", "Objektliste zeigen" },
    { "add_class", "Klasse hinzuf\u00fcgen" },
    { "remove_class", "Klasse wegnehmen" },
    { "broadcast", "Klassen verbreiten" },
    { "use_old_attr",       "Ein existierendes Attribut benutzen" },
    { "already_classified","This object set is currently being used by another classifier"},
    { "no_objects","Keine Objekte"},
    { "no_objects_in_class","Keine Objekte in der Klasse" },
    { "remove_object","Objekt wegnehmen" },
    { "remove_all","Alle Objekte wegnehmen" }
  };

  /**
   * ListResourceBundle calls this the first time a key is looked up and builds its key table from
   * the result. The same static array is returned on every call.
   */
  @Override
  public Object[][] getContents() {
    return contents;
  }
}
