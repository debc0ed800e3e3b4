/*
 * Checks that readLines returns every newline-separated line unsplit: a comma stays inside its
 * line, a blank line becomes "", and an unterminated last line still counts.
 */
package com.pritazo;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

public class CsvReaderTest {

	@Test
	public void readsEveryLineWhole() {
		CsvReader reader = new CsvReader(new ByteArrayInputStream("Appendicectomy\nHip, total\n\nLast".getBytes()));
		assertEquals(Arrays.asList("Appendicectomy", "Hip, total", "", "Last"), reader.readLines());
	}
}
