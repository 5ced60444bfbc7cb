/*
 * Wraps Files.readAllLines and Files.write with ISO-8859-1, which maps every byte to a character,
 * so decoding cannot fail. A failed read prints its stack trace and returns an empty list; a
 * failed write is only printed.
 */
package io;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Reads a text file into its lines and writes lines into a text file. Errors are printed and give an empty list.
 */
public class TextIO {

	public ArrayList<String> readFile(String path) {
		try {
			return new ArrayList<String>(Files.readAllLines(Paths.get(path), StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			e.printStackTrace();
			return new ArrayList<String>();
		}
	}

	public void saveFile(ArrayList<String> lines, String path) {
		try {
			// Without open options, Files.write creates the file or truncates an existing one.
			Files.write(Paths.get(path), lines, StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
