package spade.analysis.tools;

/**
* Marks a tool of which the system keeps a single instance: choosing the tool again
* calls run(core) of the same instance, which brings its window to front.
*/
public interface SingleInstanceTool {
}
