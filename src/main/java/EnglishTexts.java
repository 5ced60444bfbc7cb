//--------------------------------------------------------------------
//                   Reference to multilingual resources
//--------------------------------------------------------------------

public class EnglishTexts {
    /**
     * Prints the message first, then creates one Res instance from each listed package in turn,
     * keeping no reference to any of them. The message is printed even if a later constructor
     * throws.
     */
    public EnglishTexts()
    {
        System.out.println("English texts loaded");
    // This is the longest of the three lists and the only one with data_load.cache, the database
    // and Oracle readers, data_update, export, decision, geocomp, transform, vis3d and the
    // spade.time packages.
    new configstart.Res();
    new core.Res();
    new data_load.Res();
    new data_load.cache.Res();
    new data_load.readers.Res();
    new data_load.read_db.Res();
    new data_load.read_oracle.Res();
    new data_update.Res();
    new export.Res();
    new spade.analysis.calc.Res();
    new spade.analysis.classification.Res();
    new spade.analysis.decision.Res();
    new spade.analysis.generators.Res();
    new spade.analysis.geocomp.Res();
    new spade.analysis.manipulation.Res();
    new spade.analysis.plot.Res();
    new spade.analysis.transform.Res();
    new spade.analysis.tools.Res();
    new spade.analysis.vis3d.Res();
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
    new spade.time.Res();
    new spade.time.vis.Res();
    new spade.time.ui.Res();
    new spade.time.transform.Res();
    new spade.time.query.Res();
    new ui.Res();
    new ui.bitmap.Res();
  }
}
