/*
 * Packs the regular files of one folder into a zip archive and unpacks an archive into a folder,
 * streaming each entry's bytes with transferTo. The two static methods share no state and may be
 * called in any order.
 */
package latitude.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	/**
	 * Zip the files of a folder, at the root of the archive
	 */
	public static void zip(String folderPath, String zipFilePath) throws IOException {
		// listFiles gives null when the path is not a readable folder; this turns that into an
		// IOException with the path instead of a NullPointerException in the loop.
		File[] files = new File(folderPath).listFiles();
		if (files == null) {
			throw new IOException("Dossier introuvable : " + folderPath);
		}
		try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
			for (File file : files) {
				// Only regular files are stored, each under its bare name at the archive root, so
				// subfolders and everything inside them are left out.
				if (file.isFile()) {
					zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
					try (InputStream input = new FileInputStream(file)) {
						input.transferTo(zipOutputStream);
					}
					zipOutputStream.closeEntry();
				}
			}
		}
	}

	/**
	 * Unzip an archive into a folder
	 */
	public static void unzip(String zipFilePath, String folderPath) throws IOException {
		try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFilePath))) {
			ZipEntry entry;
			while ((entry = zipInputStream.getNextEntry()) != null) {
				File file = new File(folderPath, entry.getName());
				if (!file.getCanonicalFile().toPath().startsWith(new File(folderPath).getCanonicalFile().toPath())) {
					throw new IOException("Entrée hors du dossier : " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parent folders are created for each file because a file entry may come
					// before, or without, the entry of its folder.
					file.getParentFile().mkdirs();
					try (OutputStream output = new FileOutputStream(file)) {
						zipInputStream.transferTo(output);
					}
				}
			}
		}
	}
}
