package spade.vis.spec;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import spade.lib.util.StringUtil;

/**
* Contains names of attributes needed for displaying state machines: a
* parameter for trajectory events characterizing states (well, actually, the
* records of this parameter are usually specified in symbolic form) and another
* parameter for trajectory events characterizing state transitions. The
* transitions must clearly indicate what are the source and destination states.
* For each state, a state machine has aggregated attributes characterizing this
* state: frequency of occurrence (number of times visited), average weight
* (average time spent in it), etc. These attributes are filled by aggregation
* functions: COUNT and AVG, respectively. For transitions, only the frequency
* is aggregated. The attributes as well as the mandatory basic parameter
* (source attribute) may be stored in a table that has a row for each transition
* (e.g. in the same table that contains the trajectory events characterizing the
* transitions) or in any other table that has a row for each state. In the
* latter case, there should be special attribute (state/transition identifier)
* that may be used for joining the table with statistics to the table
* containing the state/transition characterizing events).
*/
public class StateMachinesDescriptor implements TagReader, Serializable {
  /**
   * Whether several occurrences of the same transition must be represented with
   * a single transition on graphics by averaging the weights.
   */
  public boolean weightsToBeAveraged = true;

  /**
  * The name of the event parameter/attribute characterizing the states
  */
  public String stateParamName = null;

  /**
  * The name of the event parameter/attribute characterizing the state
  * transitions
  */
  public String transitParamName = null;

  /**
   * The name of the trajectory events column where the identifiers of moving
   * objects (with which the events are associated) are stored
   */
  public String objIdColumnName = null;

  /**
   * The name of the trajectory events column where the times of events occurrence are
   * stored.
   */
  public String timeColumnName = null;

  /**
   * The names of the attributes of the state attribute table including the sum
   * of occurrence counts of states from all state machines
   */
  public String stateOccurSumCountAttrName = null;

  /**
   * The names of the attributes of the transition attribute table including the
   * sum of occurrence counts of transitions from all state machines
   */
  public String transitOccurSumCountAttrName = null;

  /**
  * The names of the attributes of the state attribute table including the
  * frequencies (counts) of states occurrences
  */
  public String stateFrequencyAttrName = null;

  /**
  * The names of the attributes of the state attribute table including the
  * weights (time durations) of states
  */
  public String stateWeightAttrName = null;

  /**
  * The names of the attributes of the transition attribute table including the
  * frequencies (counts) of transitions
  */
  public String transitFrequencyAttrName = null;

  /**
  * The names of the attributes of the transition attribute table including the
  * weights (time durations) of transitions
  */
  public String transitWeightAttrName = null;

  /**
  * Writes the contents of the object into the specified DataOutputStream;
  * begins with the keyword "<StateMachinesInfo" and ends with
  * "</StateMachinesInfo>". Nothing is written unless both the state and
  * the transition parameter names are set.
  */
  @Override
  public void writeDescription(DataOutputStream writer) throws IOException {
    // A null stream writes nothing and raises no error.
    if (writer == null)
      return;
    // Both parameter names are mandatory, so no block is written without them. The reader would
    // reject such a block anyway, because it returns false when either name is missing.
    if (stateParamName == null || transitParamName == null)
      return;
    // The tag names and keys written here are the ones readDescription matches. If one is renamed
    // here, it must also be renamed in the reader, or saved files will no longer load.
    writer.writeBytes("<StateMachinesInfo>\r\n");

    writer.writeBytes("weightsToBeAveraged=" + Boolean.toString(weightsToBeAveraged)
        + "\r\n");
    // String values are written in double quotes, and the reader passes them through
    // StringUtil.removeQuotes. writeBytes keeps only the low byte of each character.
    writer.writeBytes("stateParamName=\"" + stateParamName + "\"\r\n");
    writer.writeBytes("transitParamName=\"" + transitParamName + "\"\r\n");
    // Optional names are written only when set. Omitted keys leave the matching field untouched on
    // reading.
    if (objIdColumnName != null)
      writer.writeBytes("objIdColumnName=\"" + objIdColumnName + "\"\r\n");
    if (timeColumnName != null)
      writer.writeBytes("timeColumnName=\"" + timeColumnName + "\"\r\n");
    if (stateOccurSumCountAttrName != null)
      writer.writeBytes("stateOccurSumCountAttrName=\"" + stateOccurSumCountAttrName
          + "\"\r\n");
    if (transitOccurSumCountAttrName != null)
      writer.writeBytes("transitOccurSumCountAttrName=\"" + transitOccurSumCountAttrName
          + "\"\r\n");
    if (stateFrequencyAttrName != null)
      writer.writeBytes("stateFrequencyAttrName=\"" + stateFrequencyAttrName + "\"\r\n");
    if (stateWeightAttrName != null)
      writer.writeBytes("stateWeightAttrName=\"" + stateWeightAttrName + "\"\r\n");
    if (transitFrequencyAttrName != null)
      writer.writeBytes("transitFrequencyAttrName=\"" + transitFrequencyAttrName
          + "\"\r\n");
    if (transitWeightAttrName != null)
      writer.writeBytes("transitWeightAttrName=\"" + transitWeightAttrName + "\"\r\n");

    writer.writeBytes("</StateMachinesInfo>\r\n");
  }

  /**
  * Tries to read the description of the state machines from the provided
  * reader; returns true if the closing tag was found and both the state and
  * the transition parameter names were read, false otherwise
  */
  @Override
  public boolean readDescription(String line, BufferedReader br) throws IOException {
    if (line == null || br == null)
      return false;
    // The opening tag is matched without regard to case, and only by prefix. "<StateMachinesInfo"
    // with or without a closing ">" is accepted. The line itself is not trimmed here.
    if (line.startsWith("<") && line.substring(1).toLowerCase().startsWith("statemachinesinfo")) {
      boolean endFound = false;
      while (true) {
        // Fields are assigned as keys are read and are never reset first. After a failed read, any
        // values already parsed remain, together with values set before the call.
        line = br.readLine();
        if (line == null)
          break;
        line = line.trim();
        // Blank lines and lines starting with "*" are skipped as comment lines.
        if (line.length() < 1 || line.startsWith("*"))
          continue;
        if (line.equalsIgnoreCase("</StateMachinesInfo>")) {
          endFound = true;
          break;
        }
        int idx = line.indexOf("=");
        // Lines with no "=", or with "=" as the first character, are ignored. So are keys that are
        // not listed below.
        if (idx > 0) {
          String key = line.substring(0, idx).trim();
          String value = StringUtil.removeQuotes(line.substring(idx + 1).trim());
          if (key.equalsIgnoreCase("weightsToBeAveraged")) {
            // Boolean.parseBoolean returns true only for "true" in any letter case. Any other
            // text, including "yes" or "1", gives false.
            weightsToBeAveraged = Boolean.parseBoolean(value);
          } else if (key.equalsIgnoreCase("stateParamName")) {
            stateParamName = value;
          } else if (key.equalsIgnoreCase("transitParamName")) {
            transitParamName = value;
          } else if (key.equalsIgnoreCase("objIdColumnName")) {
            objIdColumnName = value;
          } else if (key.equalsIgnoreCase("timeColumnName")) {
            timeColumnName = value;
          } else if (key.equalsIgnoreCase("stateOccurSumCountAttrName")) {
            stateOccurSumCountAttrName = value;
          } else if (key.equalsIgnoreCase("transitOccurSumCountAttrName")) {
            transitOccurSumCountAttrName = value;
          } else if (key.equalsIgnoreCase("stateFrequencyAttrName")) {
            stateFrequencyAttrName = value;
          } else if (key.equalsIgnoreCase("stateWeightAttrName") ||
              key.equalsIgnoreCase("stateDurationAttrName")) {
            stateWeightAttrName = value;
          } else if (key.equalsIgnoreCase("transitFrequencyAttrName")) {
            transitFrequencyAttrName = value;
          } else if (key.equalsIgnoreCase("transitWeightAttrName") ||
              key.equalsIgnoreCase("transitDurationAttrName")) {
            transitWeightAttrName = value;
          }
        }
      }
      // Reaching end of input without the closing tag counts as failure, even if both names were
      // read.
      if (!endFound || stateParamName == null || transitParamName == null)
        return false;
      else
        return true;
    }
    return false;
  }
}
