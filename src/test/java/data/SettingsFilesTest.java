/*
 * Checks that view settings and weights round-trip through files. A window is opened on data,
 * settings are changed through its Controller and saved, and all windows are closed. The data, or
 * a settings file, is then reopened and the values are compared. Every test closes all windows
 * afterwards so that none carry over to the next test.
 */
package data;

import static gui.Windows.onEdt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gui.MainWindow;
import gui.Windows;
import main.Controller;

class SettingsFilesTest {

	@TempDir
	Path dir;

	@AfterEach
	void close() throws Exception {
		Windows.closeAll();
	}

	private Controller saveSettingsBesideData(File data) throws Exception {
		// The returned controller belongs to a window that is closed before the method returns, so
		// callers must open a new window to check the results.
		Controller c = Windows.open("0", data.getPath()).getController();
		onEdt(() -> {
			c.resetView(2);
			c.setSelectedClassId(2);
			c.setEdgeBarRatio(0.3f);
			c.selectTimeMoments(new ArrayList<>(List.of(2, 4)), false);
			c.updateData();
			// The target dir/tracks ends up as tracks.cfg beside tracks.fv2, which is what the
			// second test moves.
			c.getDataStorage().saveSettings(dir.resolve("tracks").toFile());
		});
		Windows.closeAll();
		return c;
	}

	@Test
	void settingsBesideTheDataAreKeptWhenItIsLoaded() throws Exception {
		// A copy of the sample is used so that the saved cfg sits next to data private to this
		// test.
		File data = Files.copy(Windows.sample().toPath(), dir.resolve("tracks.fv2")).toFile();
		saveSettingsBesideData(data);
		Controller c = Windows.open("0", data.getPath()).getController();
		assertEquals(2, c.getSelectedClassId());
		assertEquals(List.of(2, 4), c.getSelectedTimeMoments());
		assertEquals(0.3f, c.getEdgeBarRatio());
	}

	@Test
	void aSettingsFileOpensTheDataItNames() throws Exception {
		File data = Files.copy(Windows.sample().toPath(), dir.resolve("tracks.fv2")).toFile();
		saveSettingsBesideData(data);
		// Moving and renaming the cfg shows that the data is found through the path stored inside
		// the file, not through the cfg's own name or folder.
		Path cfg = Files.move(dir.resolve("tracks.cfg"), Files.createDirectories(dir.resolve("saved")).resolve("mine.cfg"));
		MainWindow mw = Windows.open("0", cfg.toString());
		Controller c = mw.getController();
		assertEquals(6, c.getDataStorage().getSizeTimeIDs());
		// Both sides are made absolute so that a relative and an absolute path to the same file
		// compare equal.
		assertEquals(data.getAbsoluteFile(), c.getVo().getFile().getAbsoluteFile());
		assertEquals(2, c.getSelectedClassId());
		assertEquals(List.of(2, 4), c.getSelectedTimeMoments());
	}

	@Test
	void weightsSurviveSaveAndLoad() throws Exception {
		Controller c = Windows.open("0", Windows.sample().getPath()).getController();
		// before any weighting only the header is saved
		assertEquals("from\tto\tvalue", c.getDataStorage().getWeightData());
		// The last two arguments are the cell indices, since getWeights()[0][1] is asserted to be
		// 2.5 after loading.
		c.getVo().setWeight(2.5f, 3, 3, 0, 1);
		c.getVo().setWeight(0f, 3, 3, 2, 2);
		// The outer array and every row are cloned, so later setWeight calls cannot change the
		// snapshot even if getWeights returns the live array.
		double[][] saved = c.getVo().getWeights().clone();
		for (int i = 0; i < saved.length; i++)
			saved[i] = saved[i].clone();
		File wgt = Files.writeString(dir.resolve("w.wgt"), c.getDataStorage().getWeightData()).toFile();
		// Resetting both cells to 1 gives the load step something to restore.
		c.getVo().setWeight(1f, 3, 3, 0, 1);
		c.getVo().setWeight(1f, 3, 3, 2, 2);
		onEdt(() -> c.getDataStorage().loadWeights(wgt));
		// The comparison covers the whole matrix, including the 0 stored at [2][2].
		assertArrayEquals(saved, c.getVo().getWeights());
		assertEquals(2.5, c.getVo().getWeights()[0][1]);
	}
}
