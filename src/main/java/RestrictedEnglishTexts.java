//--------------------------------------------------------------------
//                   Reference to multilingual resources
//--------------------------------------------------------------------

public class RestrictedEnglishTexts {
    /**
     * Prints the message, then creates a Res instance from each of 18 packages and keeps none of
     * them. The set has no spade.analysis.calc, generators or tools but does include
     * spade.vis.preference.
     */
    public RestrictedEnglishTexts()
    {
        System.out.println("English texts loaded");
    new core.Res();
    new data_load.Res();
    new data_load.readers.Res();
    new spade.analysis.classification.Res();
    new spade.analysis.manipulation.Res();
    new spade.analysis.plot.Res();
    new spade.lib.basicwin.Res();
    new spade.lib.color.Res();
    new spade.lib.font.Res();
    new spade.vis.database.Res();
    new spade.vis.dataview.Res();
    new spade.vis.dmap.Res();
    new spade.vis.event.Res();
    new spade.vis.mapvis.Res();
    new spade.vis.preference.Res();
    new spade.vis.space.Res();
    new ui.Res();
    new ui.bitmap.Res();
  }
}
