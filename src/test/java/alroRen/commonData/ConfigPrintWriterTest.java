/*
 * Checks the static registry of print writers, where each writer is keyed by a numeric id. After a
 * writer's id is deleted, that writer receives no more broadcasts, while the other registered
 * writers still do.
 */
package alroRen.commonData;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

public class ConfigPrintWriterTest {

	@Test
	void deletedWriterGetsNoMoreBroadcasts() {
		StringWriter first = new StringWriter(), second = new StringWriter();
		ConfigPrintWriter.addWriter(new PrintWriter(first, true), 1001);
		ConfigPrintWriter.addWriter(new PrintWriter(second, true), 1002);
		ConfigPrintWriter.delete(1001);
		ConfigPrintWriter.broadcast_all("Update:Model:1");
		assertEquals("", first.toString());
		assertEquals("Update:Model:1", second.toString().trim());
		// The registry is static, so the remaining writer is removed too and later tests start
		// without it.
		ConfigPrintWriter.delete(1002);
	}
}
