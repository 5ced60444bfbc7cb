package spade.kbase.tasks;

/**
* 
* Describes a mapping of a component of a task domain or space in an
* analysis result onto a component of the task domain or space in the
* current task. Used for parameter mappings and context mappings.
*/
public class ContextMapping {
  /**
  * The identifier of the task whose analysis result is used as a context
  */
  public String taskId=null;
  /**
  * The name or id of the source component of the task context
  */
  public String from=null;
  /**
  * The name or id of the target component of the current task context
  */
  public String to=null;
  
  /**
  * Checks if this mapping description is correct (has both the source and
  * the target defined)
  */
  public boolean isValid() {
    // taskId is not checked, so a mapping without a task identifier still counts as valid.
    return from!=null && to!=null;
  }
}
