//--------------------------------------------------------------------
//                   Reference to multilingual resources
//--------------------------------------------------------------------

public class EnglishTextsCHCC {
    /**
     * Prints the message, then creates a Res instance from each of 20 packages and keeps none of
     * them. Unlike RestrictedEnglishTexts, it includes spade.analysis.calc, generators and tools
     * but not spade.vis.preference.
     */
    public EnglishTextsCHCC()
    {
        System.out.println("English texts loaded");
    new core.Res();
    new data_load.Res();
    new data_load.readers.Res();
    new spade.analysis.calc.Res();
    new spade.analysis.classification.Res();
    new spade.analysis.generators.Res();
    new spade.analysis.manipulation.Res();
    new spade.analysis.plot.Res();
    new spade.analysis.tools.Res();
    new spade.lib.basicwin.Res();
    new spade.lib.color.Res();
    new spade.lib.font.Res();
    new spade.vis.database.Res();
    new spade.vis.dataview.Res();
    new spade.vis.dmap.Res();
    new spade.vis.event.Res();
    new spade.vis.mapvis.Res();
    new spade.vis.space.Res();
    new ui.Res();
    new ui.bitmap.Res();
  }
}
